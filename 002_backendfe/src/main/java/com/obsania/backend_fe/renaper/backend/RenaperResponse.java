/*
 * Empty abstract base shared by the RENAPER response types, grouping them under one type.
 */
package com.obsania.backend_fe.renaper.backend;

public abstract class RenaperResponse {
}
