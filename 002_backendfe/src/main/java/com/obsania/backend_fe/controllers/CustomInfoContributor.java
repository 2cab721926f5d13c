/*
 * Adds the application version and name to the Actuator info report under the keys version and
 * application-name, reading both from the Spring Environment on each call.
 */
package com.obsania.backend_fe.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class CustomInfoContributor implements InfoContributor {

    private final Environment environment;

    @Autowired
    public CustomInfoContributor(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void contribute(Info.Builder builder) {
        // Each property has its own default, unknown for the version and no-name for the name, so
        // both keys are always present.
        String appVersion = environment.getProperty("application.version", "unknown");
        String appName = environment.getProperty("spring.application.name", "no-name");
        builder.withDetail("version", appVersion)
                .withDetail("application-name", appName);
    }
}
