package com.obsania.backend_fe.data.model.audit;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

/**
 * El auditor que PersistenceConfig pide por nombre: esta aplicación, que no tiene usuarios propios.
 */
@Component("auditorProvider")
public class AuditorProvider implements AuditorAware<String> {

    @Value("${spring.application.name}")
    private String nombreAplicacion;

    @Override
    public Optional<String> getCurrentAuditor() {
        return Optional.of(nombreAplicacion);
    }
}
