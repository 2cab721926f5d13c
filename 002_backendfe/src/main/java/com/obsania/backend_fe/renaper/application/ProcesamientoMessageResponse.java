/*
 * Declares a class with no fields, methods or constructors.
 */
package com.obsania.backend_fe.renaper.application;

public class ProcesamientoMessageResponse {
}
