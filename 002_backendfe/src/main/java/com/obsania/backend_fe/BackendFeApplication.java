package com.obsania.backend_fe;

import com.obsania.backend_fe.config.CustomBanner;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Scans all of com.obsania for components, but JPA repositories only under localServices and entities
 * only in the two listed packages.
 */
@SpringBootApplication(scanBasePackages = "com.obsania")
@EnableJpaRepositories(basePackages = "com.obsania.backend_fe.data.service.localServices")
@EntityScan(basePackages = { "com.obsania.backend_fe.data.model.audit", "com.obsania.application.data.entity" })
@EnableScheduling
public class BackendFeApplication {

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(BackendFeApplication.class);
        // The banner must be set before run, which prints it during startup.
        app.setBanner(new CustomBanner());
        app.run(args);
    }

}
