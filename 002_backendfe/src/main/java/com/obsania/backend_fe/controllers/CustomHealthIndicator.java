/*
 * Adds a customService entry to the Actuator health report, with an UP status and detail OK when
 * serviceOk holds, or a DOWN status and detail Error! otherwise.
 */
package com.obsania.backend_fe.controllers;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class CustomHealthIndicator implements HealthIndicator {

    @Override
    public Health health() {
        // Lógica personalizada
        boolean serviceOk = true;

        if (serviceOk) {
            return Health.up().withDetail("customService", "OK").build();
        } else {
            return Health.down().withDetail("customService", "Error!").build();
        }
    }


}
