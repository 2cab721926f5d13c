/*
 * Sends an identity query to a RENAPER endpoint under a base URL that the caller supplies, and
 * turns the HTTP outcome into a reactive result. consultarRenaper posts the whole request object
 * as JSON and logs the correlation header. A 200 body is decoded as RenaperSuccessResponse. Any
 * other status has its body parsed as RenaperErrorResponse and fails with RenaperClientException.
 * A timeout covers the whole exchange, and a final error mapper passes RenaperClientException
 * through unchanged while wrapping every other failure in a RuntimeException.
 */
package com.obsania.backend_fe.renaper.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obsania.backend_fe.renaper.application.ProcesamientoMessageRequest;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Mono;

@Service
public class RenaperClient {
    Logger logger = LoggerFactory.getLogger(RenaperClient.class);

    /**
     * Seconds allowed for the whole call, 5 when the property is absent. The renaperWebClient's
     * own 5-second response timeout applies as well.
     */
    @Value("${timeout.renaper:5}")
    private Long renaperTimeout;


    private final WebClient webClient;
    /**
     * Uses default Jackson settings, so an error body with a field that RenaperErrorResponse lacks
     * fails to parse and takes the parse-error path.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    public RenaperClient(@Qualifier("renaperWebClient") WebClient webClient) {
        this.webClient = webClient;
    }

    public Mono<RenaperSuccessResponse> consultarRenaper(ProcesamientoMessageRequest request) {
        // The path is appended as is, because renaperWebClient has no base URL. A base ending in
        // /api gives .../api/biometria/renaper.
        String url = request.getBackendURL() + "/biometria/renaper";
        logger.info("Backend-fe - {} - Consultando servicio RENAPER {}", request.getUid(), request.getBackendURL());
        return webClient.post()
                .uri(url)
                .header("Content-Type", "application/json")
                .header("jwtToken", request.getToken())
                .header("vaadinSessionId", request.getUid())
                .header("entidad", "SOTA")
                .bodyValue(request)
                .exchange()
                .flatMap(response -> {
                    String correlationId = response.headers().asHttpHeaders().getFirst("correlationid");
                    logger.info("Backend-fe - {} - Servicio RENAPER respeusta con Correlation Id: {}", request.getUid(), correlationId);
                    // Only an exact 200 counts as success, so 201 or 204 also go through the error
                    // parse.
                    if (response.statusCode().value() != 200) {
                        return response.bodyToMono(String.class)
                                .defaultIfEmpty("")
                                .flatMap(errorBody -> {
                                    try {
                                        RenaperErrorResponse error = objectMapper.readValue(errorBody, RenaperErrorResponse.class);
                                        logger.error("Backend-fe - Error en la respuesta del RENAPER - Correlation Id: {}", error.toString());
                                        return Mono.error(new RenaperClientException(error));

                                    } catch (Exception e) {
                                        logger.error("Backend-fe - {} Error parseando respuesta del RENAPER: {}", request.getUid(), e.getMessage());
                                        // This is not a RenaperClientException, so the
                                        // onErrorResume below catches it as well and wraps it
                                        // again under the "No se pudo conectar" message.
                                        return Mono.error(new RuntimeException("Backend-fe - Error al parsear respuesta de Renaper", e));
                                    }
                                });
                    }
                    return response.bodyToMono(RenaperSuccessResponse.class);
                })
                .timeout(Duration.ofSeconds(renaperTimeout))
                .onErrorResume(throwable -> !(throwable instanceof RenaperClientException), throwable -> {
                    logger.error("Error al conectar al servicio RENAPER: {}", throwable.getMessage());
                    if (throwable instanceof WebClientResponseException) {
                        logger.error("Backend-fe - {} Error invocando RENAPER: {}",request.getUid(), throwable.getMessage());
                        return Mono.error(new RuntimeException("Backend-fe - Error al parsear respuesta de Renaper", throwable));
                    } else {
                        logger.error("Backend-fe - {} No se pudo conectar al servicio RENAPER: {}",request.getUid(), throwable.getMessage());
                        return Mono.error(new RuntimeException("Backend-fe - No se pudo conectar al servicio RENAPER", throwable));
                    }
                });
    }
}
