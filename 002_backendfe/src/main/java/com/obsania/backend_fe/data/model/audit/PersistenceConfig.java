/*
 * Turns on Spring Data JPA auditing, taking the current auditor from the bean named
 * auditorProvider.
 */
package com.obsania.backend_fe.data.model.audit;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@EnableJpaAuditing(auditorAwareRef = "auditorProvider")
public class PersistenceConfig {
    /* Empty. Except for the annotations */}
