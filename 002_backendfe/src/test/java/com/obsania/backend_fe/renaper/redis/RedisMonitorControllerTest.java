/*
 * Exercises the /monitor endpoints against a real Redis. The first test builds a stream of known
 * shape: two entries, one group, and one consumer that has read both without acknowledging them.
 * It then checks the length, last id, group and pending counts that GET /monitor/monitor reports.
 * The second test adds one acknowledged and one unacknowledged entry to image_stream. DELETE
 * /monitor/depurar must then remove only the acknowledged one and keep the procesadores group.
 */
package com.obsania.backend_fe.renaper.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Range;
import org.springframework.data.redis.connection.stream.Consumer;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.RecordId;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisMonitorControllerTest {

    @Autowired
    private WebTestClient webTestClient;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void monitorMuestraStreamGruposYConsumidores() {
        String stream = "monitor_test_stream";
        // Deleting the stream first keeps the expected counts exact even if an earlier run left
        // the stream behind.
        redisTemplate.delete(stream);
        redisTemplate.opsForStream().add(stream, Map.of("uid", "1"));
        // Offset 0 puts the group before the first entry, so the later read delivers both entries
        // and not only the one added after the group.
        redisTemplate.opsForStream().createGroup(stream, ReadOffset.from("0"), "grupo_test");
        RecordId ultimo = redisTemplate.opsForStream().add(stream, Map.of("uid", "2"));
        // Reading from lastConsumed hands both entries to consumidor_test and leaves them
        // unacknowledged, so the group and the consumer must each show 2 pending.
        redisTemplate.opsForStream().read(Consumer.from("grupo_test", "consumidor_test"),
                StreamOffset.create(stream, ReadOffset.lastConsumed()));

        RedisStreamMonitorDTO dto = webTestClient.get().uri("/monitor/monitor?streamKey=" + stream).exchange()
                .expectStatus().isOk()
                .expectBody(RedisStreamMonitorDTO.class).returnResult().getResponseBody();
        // The stream is removed before the asserts run, so a failing assert does not leave it
        // behind.
        redisTemplate.delete(stream);

        assertEquals(2, dto.getStreamLength());
        assertEquals(ultimo.getValue(), dto.getLastGeneratedId());
        assertEquals(1, dto.getGroups().size());
        RedisStreamMonitorDTO.GroupInfo grupo = dto.getGroups().get(0);
        assertEquals("grupo_test", grupo.getGroupName());
        assertEquals(2, grupo.getPendingCount());
        assertEquals("consumidor_test", grupo.getConsumers().get(0).getConsumerName());
        assertEquals(2, grupo.getConsumers().get(0).getPendingCount());
    }

    @Test
    void depurarBorraSoloLosMensajesProcesados() {
        RecordId procesado = redisTemplate.opsForStream().add("image_stream", Map.of("uid", "depurar-1"));
        RecordId pendiente = redisTemplate.opsForStream().add("image_stream", Map.of("uid", "depurar-2"));
        // entregados al grupo (aquí o al listener), sin ACK por faltarles claves
        redisTemplate.opsForStream().read(Consumer.from("procesadores", "consumidor_test"),
                StreamOffset.create("image_stream", ReadOffset.lastConsumed()));
        // Only the first entry is acknowledged; the second stays pending in procesadores, and
        // depurar must keep it.
        redisTemplate.opsForStream().acknowledge("image_stream", "procesadores", procesado);

        webTestClient.delete().uri("/monitor/depurar").exchange()
                .expectStatus().isOk()
                .expectBody(String.class).isEqualTo("Mensajes procesados eliminados");

        List<RecordId> quedan = redisTemplate.opsForStream().range("image_stream", Range.unbounded()).stream()
                .map(MapRecord::getId).toList();
        assertFalse(quedan.contains(procesado));
        assertTrue(quedan.contains(pendiente));
        assertEquals(1, redisTemplate.opsForStream().groups("image_stream").stream()
                .filter(grupo -> grupo.groupName().equals("procesadores")).count());
    }
}
