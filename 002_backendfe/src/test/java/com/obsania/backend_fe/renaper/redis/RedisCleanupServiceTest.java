/*
 * Adds 350 entries to image_stream, runs limpiarStream once, and expects the stream to be left
 * with between 100 and 199 entries.
 */
package com.obsania.backend_fe.renaper.redis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisCleanupServiceTest {

    @Autowired
    private RedisCleanupService cleanupService;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void limpiarStreamDejaUnasCienEntradas() {
        for (int i = 0; i < 350; i++) {
            redisTemplate.opsForStream().add("image_stream", Map.of("uid", "limpieza-" + i));
        }

        cleanupService.limpiarStream();

        long largo = redisTemplate.opsForStream().size("image_stream");
        // The test checks a range and not an exact count, because the stream is not emptied first
        // and may already hold entries added earlier.
        assertTrue(largo >= 100 && largo < 200, "largo " + largo);
    }
}
