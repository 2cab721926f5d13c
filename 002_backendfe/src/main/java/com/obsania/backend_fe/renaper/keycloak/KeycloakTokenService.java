/*
 * Gets an access token from Keycloak with the client credentials grant. It sends one form POST
 * carrying the client id and secret to the realm's token endpoint and reads access_token from the
 * JSON reply. The request is lazy: it goes out only when the returned Mono is subscribed, and a
 * new request goes out on each subscription, because no token is cached.
 */
package com.obsania.backend_fe.renaper.keycloak;

import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class KeycloakTokenService {
    Logger logger = LoggerFactory.getLogger(KeycloakTokenService.class);

    @Autowired
    @Qualifier("webClient")
    private WebClient webClient;

    @Value("${keycloak.realm}")
    private String realm;

    @Value("${keycloak.resource}")
    private String clientId;

    @Value("${keycloak.credentials.secret}")
    private String clientSecret;

    /**
     * Pide un token a Keycloak con client credentials; el webClient ya apunta a keycloak.auth-server-url.
     */
    public Mono<String> obtenerToken() {
        logger.info("Backend-fe - Solicitando token Keycloak para el cliente {}", clientId);
        // retrieve() turns a 4xx or 5xx reply, such as 401 for a wrong secret, into an error
        // signal. If the reply has no access_token, get returns null and asText throws inside map,
        // which also ends the Mono with an error.
        return webClient.post()
                .uri("/realms/{realm}/protocol/openid-connect/token", realm)
                .contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .body(BodyInserters.fromFormData("grant_type", "client_credentials")
                        .with("client_id", clientId)
                        .with("client_secret", clientSecret))
                .retrieve()
                .bodyToMono(JsonNode.class)
                .map(respuesta -> respuesta.get("access_token").asText());
    }
}
