/*
 * Every five minutes, trims the image_stream Redis stream down to about its newest 100 entries,
 * whatever their delivery or acknowledgement state.
 */
package com.obsania.backend_fe.renaper.redis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class RedisCleanupService {

    private static final Logger log = LoggerFactory.getLogger(RedisCleanupService.class);

    private static final String STREAM_KEY = "image_stream";
    private static final long MAX_STREAM_LENGTH = 100;

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * fixedDelay counts from the end of the previous run, so runs never overlap.
     */
    @Scheduled(fixedDelay = 300000) // cada 5 minutos
    public void limpiarStream() {
        log.info("Ejecutando limpieza de stream {}", STREAM_KEY);

        // The true flag asks for approximate trimming, so Redis may keep somewhat more than 100
        // entries. The returned value is the number of entries removed.
        Long trimmed = redisTemplate.opsForStream().trim(STREAM_KEY, MAX_STREAM_LENGTH, true);

        log.info("Stream {} limpiado, entradas eliminadas: {}", STREAM_KEY, trimmed);
    }
}
