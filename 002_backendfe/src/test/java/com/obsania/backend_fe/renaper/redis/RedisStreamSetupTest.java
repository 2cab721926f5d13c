/*
 * Checks two RedisStreamSetup methods against a real Redis. Calling ensureGroupExists twice on a
 * stream that was just deleted must leave exactly one group. acknowledgeMessage must remove a
 * delivered entry from that group's pending list.
 */
package com.obsania.backend_fe.renaper.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.stream.Consumer;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisStreamSetupTest {

    @Autowired
    private RedisStreamSetup streamSetup;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void grupoExistenteSeIgnoraYAckQuitaElPendiente() {
        String stream = "setup_test_stream";
        // With the stream deleted, the first ensureGroupExists call must still leave a group in
        // place, and the second call must neither fail nor add another group.
        redisTemplate.delete(stream);

        streamSetup.ensureGroupExists(stream, "grupo_test");
        streamSetup.ensureGroupExists(stream, "grupo_test");
        assertEquals(1, redisTemplate.opsForStream().groups(stream).size());

        redisTemplate.opsForStream().add(stream, Map.of("uid", "1"));
        // The read delivers the new entry to consumidor_test and makes it pending, so the pending
        // count goes from 1 before the acknowledgement to 0 after it.
        List<MapRecord<String, Object, Object>> leidos = redisTemplate.opsForStream().read(
                Consumer.from("grupo_test", "consumidor_test"), StreamOffset.create(stream, ReadOffset.lastConsumed()));
        assertEquals(1, redisTemplate.opsForStream().pending(stream, "grupo_test").getTotalPendingMessages());

        streamSetup.acknowledgeMessage(stream, "grupo_test", leidos.get(0).getId());

        assertEquals(0, redisTemplate.opsForStream().pending(stream, "grupo_test").getTotalPendingMessages());
        redisTemplate.delete(stream);
    }
}
