/*
 * Empty class with no fields, methods or Spring annotations.
 */
package com.obsania.backend_fe.renaper.redis;

public class RedisRecoveryService {
}
