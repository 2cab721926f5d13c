/*
 * At startup, makes sure the procesadores consumer group exists on image_stream, and treats an
 * already existing group as success.
 */
package com.obsania.backend_fe.renaper.redis;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisGroupInitializer {
    Logger logger = LoggerFactory.getLogger(RedisGroupInitializer.class);
    @Autowired
    private StringRedisTemplate redisTemplate;

    private final String STREAM_KEY = "image_stream";
    private final String GROUP_NAME = "procesadores";

    @PostConstruct
    public void crearGrupoSiNoExiste() {
        try {
            // ReadOffset.latest starts the group at the stream's current end, so the group
            // receives only entries added after it is created.
            redisTemplate.opsForStream().createGroup(STREAM_KEY, ReadOffset.latest(), GROUP_NAME);
            logger.info("Grupo creado: {}", GROUP_NAME);
        } catch (Exception e) {
            // Redis reports an existing group with BUSYGROUP in the root cause's text, not in
            // Spring's wrapping exception, so the code looks up the most specific cause.
            String mensaje = NestedExceptionUtils.getMostSpecificCause(e).getMessage();
            if (mensaje != null && mensaje.contains("BUSYGROUP")) {
                logger.info("Grupo ya existe: {}", GROUP_NAME);
            } else {
                // Other failures are logged and not rethrown, so application startup continues.
                logger.error("Backend-fe - Error creando el grupo {}: {}", GROUP_NAME, mensaje);
            }
        }
    }
}
