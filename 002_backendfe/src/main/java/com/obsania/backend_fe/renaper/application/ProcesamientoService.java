/*
 * Turns one incoming message, given as a map of strings, into a biometric check. It validates the
 * required keys, builds a ProcesamientoMessageRequest, gets a token from KeycloakTokenService,
 * sends the request through RenaperClient and stores the returned score through
 * InformacionBiometricaService, in that order within one Mono chain. The result is false on
 * invalid input or any error signal.
 */
package com.obsania.backend_fe.renaper.application;

import com.obsania.backend_fe.data.service.localServices.cliente.InformacionBiometricaService;
import com.obsania.backend_fe.renaper.backend.RenaperClient;
import com.obsania.backend_fe.renaper.keycloak.KeycloakTokenService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class ProcesamientoService {
    Logger logger = LoggerFactory.getLogger(ProcesamientoService.class);
    /**
     * Map keys checked before processing; idInformacionBiometrica and tipoInformacionBiometrica
     * fill the request's idInfoBio and tipoInfoBio fields.
     */
    private final String[] requiredKeys = {
            "uid", "idInformacionBiometrica", "tipoInformacionBiometrica",
            "foto", "dni", "sexo", "backendURL", "vaadinSessionId", "idSolicitud",
            "fotoDNIFrente", "fotoDNIReverso"
    };

    @Autowired
    private KeycloakTokenService tokenService;

    @Autowired
    private RenaperClient renaperClient;

    @Autowired
    private InformacionBiometricaService informacionBiometricaService;

    public Mono<Boolean> procesar(Map<String, String> data, String mensajeId) {
        // Validación de datos obligatorios
        for (String key : requiredKeys) {
            // A key counts as missing when it is absent, null or empty. The loop stops at the
            // first missing key in array order, so a message lacking both dni and sexo logs only
            // dni.
            if (!data.containsKey(key) || data.get(key) == null || data.get(key).isEmpty()) {
                logger.warn("Backend-fe - Faltan datos obligatorios en el mensaje {}: clave faltante '{}'", mensajeId, key);
                return Mono.just(false);
            }
        }

        ProcesamientoMessageRequest msgRequest = new ProcesamientoMessageRequest(
                data.get("uid"),
                data.get("idInformacionBiometrica"),
                data.get("tipoInformacionBiometrica"),
                data.get("foto"),
                data.get("dni"),
                data.get("sexo"),
                data.get("backendURL"),
                data.get("vaadinSessionId"),
                data.get("idSolicitud"),
                data.get("fotoDNIFrente"),
                data.get("fotoDNIReverso")
        );

        ProcesamientoMessageResponse msgResponse = new ProcesamientoMessageResponse();

        logger.info("------------------------------------------------------------------------------");
        logger.info("Backend-fe - {} - Iniciando Procesamiento de mensajes con ID {}", msgRequest.getUid(), mensajeId);

        return tokenService.obtenerToken()
                .doOnNext(token -> {
                    logger.info("Backend-fe - {} - Token Keycloak obtenido", msgRequest.getUid());
                    msgRequest.setToken(token);
                })
                .flatMap(token -> renaperClient.consultarRenaper(msgRequest))
                .flatMap(response -> {
                    // actualizarScore emits no value, only completion, so thenReturn(true) below
                    // produces the true result. A non-numeric idInfoBio makes Long.parseLong throw
                    // inside this lambda, and Reactor turns that into an error signal.
                    return informacionBiometricaService.actualizarScore(
                            msgRequest.getVaadinSessionId(),
                            Long.parseLong(msgRequest.getIdInfoBio()),
                            String.valueOf(response.getData().getScore())
                    );
                })
                .thenReturn(true)
                .doOnSuccess(ok -> {
                    if (ok != null && ok) {
                        logger.info("------------------------------------------------------------------------------");
                    }
                })
                .onErrorResume(e -> {
                    // Errors from the token, client, parsing or saving steps end here; each is
                    // logged with its message and becomes false instead of propagating.
                    logger.info("Backend-fe - {} - Error procesando mensaje {}. Detalle: {}", msgRequest.getVaadinSessionId(), mensajeId, e.getMessage());
                    logger.info("------------------------------------------------------------------------------");
                    return Mono.just(false);
                });
    }

}
