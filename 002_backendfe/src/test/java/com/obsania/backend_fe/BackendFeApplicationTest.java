/*
 * Starts the whole application on a random port and checks two effects of startup. CustomBanner
 * must print the service name with a three-part version. The image_stream Redis stream must hold a
 * consumer group named procesadores.
 */
package com.obsania.backend_fe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obsania.backend_fe.config.CustomBanner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BackendFeApplicationTest {

    @Autowired
    private Environment environment;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void arranqueMuestraLaVersionYCreaElGrupo() {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        new CustomBanner().printBanner(environment, BackendFeApplication.class, new PrintStream(salida));

        // (?s) lets .* cross the banner's line breaks; the version must start as
        // digits.digits.digits, and any suffix may follow it before the closing parenthesis.
        assertTrue(salida.toString().matches("(?s).*Backend For FE \\(v\\d+\\.\\d+\\.\\d+[^)]*\\).*"), salida.toString());
        assertTrue(redisTemplate.opsForStream().groups("image_stream").stream()
                .anyMatch(grupo -> grupo.groupName().equals("procesadores")));
    }
}
