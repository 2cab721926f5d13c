/*
 * Exposes a reactive Redis stream receiver built on the application's connection factory, for
 * consumer-group reads. It decodes each entry as a map with string keys and string values, using
 * default receiver options.
 */
package com.obsania.backend_fe.renaper.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.ReactiveRedisConnectionFactory;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.stream.StreamReceiver;

@Configuration
public class RedisReactiveConfig {

    @Bean
    public StreamReceiver<String, MapRecord<String, String, String>> streamReceiver(ReactiveRedisConnectionFactory factory) {
        return StreamReceiver.create(factory);
    }
}
