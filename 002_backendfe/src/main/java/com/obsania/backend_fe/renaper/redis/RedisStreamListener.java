/*
 * Consumes image_stream as a member of the procesadores consumer group, from bean start until
 * shutdown. Each message's field map and id go to ProcesamientoService.procesar. The entry is
 * acknowledged only when procesar reports true, so failures stay in the group's pending list. Read
 * errors are logged, and the subscription is re-established every 5 seconds.
 */
package com.obsania.backend_fe.renaper.redis;

import com.obsania.backend_fe.renaper.application.ProcesamientoService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.data.redis.connection.stream.Consumer;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.stream.StreamReceiver;
import org.springframework.stereotype.Component;

import reactor.core.Disposable;
import reactor.util.retry.Retry;

@Component
public class RedisStreamListener {
    Logger logger = LoggerFactory.getLogger(RedisStreamListener.class);

    /**
     * Handle kept so detenerLectura can cancel the read loop at shutdown.
     */
    private Disposable streamSubscription;

    @Autowired
    private StreamReceiver<String, MapRecord<String, String, String>> streamReceiver;

    @Autowired
    private ProcesamientoService procesamientoService;

    @Autowired
    private StringRedisTemplate redisTemplate;

    private final String STREAM_KEY = "image_stream";
    private final String GROUP_NAME = "procesadores";
    /**
     * A new random name is chosen per instance and per restart. Entries left pending under a
     * previous name are therefore not read again by this consumer.
     */
    private final String CONSUMER_NAME = UUID.randomUUID().toString();

    @PostConstruct
    public void iniciarLectura() {
        streamSubscription = streamReceiver.receive(
                        Consumer.from(GROUP_NAME, CONSUMER_NAME),
                        StreamOffset.create(STREAM_KEY, ReadOffset.lastConsumed()))
                .doOnNext(message -> {
                    String mensajeId = message.getId().getValue();
                    Map<String,String> data = message.getValue();
                    logger.info("Backend-fe - Mensaje Recibido");
                    // The inner subscribe starts processing and returns at once. The stream
                    // therefore hands over the next message without waiting for this one to
                    // finish, and several messages can be processed at the same time.
                    procesamientoService.procesar(data,mensajeId)
                            .doOnSuccess(ok -> {
                                if (ok) {
                                    // ACK después de procesar
                                    redisTemplate.opsForStream().acknowledge(STREAM_KEY, GROUP_NAME, message.getId());
                                    logger.info("Backend-fe - ACK enviado {}", mensajeId);
                                } else {
                                    logger.error("Backend-fe - Mensaje con error (sin ACK): {}", mensajeId);
                                }
                            })
                            .doOnError(e -> {
                                logger.error("Backend-fe - Mensaje con error (sin ACK): {} {}", mensajeId, e.getMessage());
                            })
                            .subscribe();
                })
                .doOnError(e -> logger.error("Backend-fe - Error leyendo el stream {}: {}", STREAM_KEY, NestedExceptionUtils.getMostSpecificCause(e).getMessage()))
                .retryWhen(Retry.fixedDelay(Long.MAX_VALUE, Duration.ofSeconds(5)))
                .subscribe();
    }

    @PreDestroy
    public void detenerLectura() {
        if (streamSubscription != null && !streamSubscription.isDisposed()) {
            streamSubscription.dispose();
            logger.info("Lectura de Redis Stream detenida correctamente");
        }
    }
}
