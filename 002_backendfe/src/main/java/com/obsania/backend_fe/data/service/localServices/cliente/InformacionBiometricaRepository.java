/*
 * Spring Data repository for biometric records keyed by Long; Spring generates the implementation,
 * and findById returns an empty Optional when no row matches.
 */
package com.obsania.backend_fe.data.service.localServices.cliente;

import com.obsania.application.data.entity.cliente.InformacionBiometrica;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface InformacionBiometricaRepository extends JpaRepository<InformacionBiometrica, Long> {
    @Override
    Optional<InformacionBiometrica> findById(Long id);
}
