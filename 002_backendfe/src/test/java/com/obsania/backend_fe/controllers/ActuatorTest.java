/*
 * Calls the actuator health and info endpoints of the running application over HTTP and checks
 * their JSON. Health must be UP overall, with a custom component reporting customService OK and
 * with db and redis both UP. Info must give a version and the name backend-fe.
 */
package com.obsania.backend_fe.controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ActuatorTest {

    @Autowired
    private WebTestClient webTestClient;

    @Test
    void healthMuestraCustomServiceJuntoADbYRedis() {
        webTestClient.get().uri("/actuator/health").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.status").isEqualTo("UP")
                .jsonPath("$.components.custom.details.customService").isEqualTo("OK")
                .jsonPath("$.components.db.status").isEqualTo("UP")
                .jsonPath("$.components.redis.status").isEqualTo("UP");
    }

    @Test
    void infoMuestraVersionYNombre() {
        // The version is cast to String and must begin with three dot-separated numbers; the
        // bracket form keeps the hyphenated key application-name as one name.
        webTestClient.get().uri("/actuator/info").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.version").value(version -> assertTrue(((String) version).matches("\\d+\\.\\d+\\.\\d+.*"), (String) version))
                .jsonPath("$['application-name']").isEqualTo("backend-fe");
    }
}
