/*
 * Updates the stored score of one biometric record inside a Mono: it loads the record through the
 * repository, sets the new value and saves it.
 */
package com.obsania.backend_fe.data.service.localServices.cliente;

import com.obsania.application.data.entity.cliente.InformacionBiometrica;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
public class InformacionBiometricaService {
    Logger logger = LoggerFactory.getLogger(InformacionBiometricaService.class);


    @Autowired
    private InformacionBiometricaRepository repository;

    public Mono<Void> actualizarScore(String vaadinSessionId, Long id, String score) {
        // Nothing runs until the Mono is subscribed; the blocking JPA work is moved to the
        // boundedElastic scheduler, and then() drops the true so callers see only completion or an
        // error.
        return Mono.fromCallable(() -> {
            logger.info("Backend-fe - {} - Actualizando Información Biometrica. Id {} Con score {}", vaadinSessionId, id, score);
            // A missing id becomes an IllegalArgumentException, delivered as the Mono's error
            // signal.
            InformacionBiometrica info = repository.findById(id)
                    .orElseThrow(() -> new IllegalArgumentException("No se encontró información biométrica para el contacto " + id));
            info.setRenaperScore(score);
            repository.save(info);
            logger.info("Backend-fe - {} - Información Biometrica. Id {} Con score {} actualizada.", vaadinSessionId, id, score);
            return true;
        }).subscribeOn(Schedulers.boundedElastic()).then();
    }


}
