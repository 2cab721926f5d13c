package com.obsania.backend_fe.renaper.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.stream.Consumer;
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
        redisTemplate.delete(stream);
        redisTemplate.opsForStream().add(stream, Map.of("uid", "1"));
        redisTemplate.opsForStream().createGroup(stream, ReadOffset.from("0"), "grupo_test");
        RecordId ultimo = redisTemplate.opsForStream().add(stream, Map.of("uid", "2"));
        redisTemplate.opsForStream().read(Consumer.from("grupo_test", "consumidor_test"),
                StreamOffset.create(stream, ReadOffset.lastConsumed()));

        RedisStreamMonitorDTO dto = webTestClient.get().uri("/monitor/monitor?streamKey=" + stream).exchange()
                .expectStatus().isOk()
                .expectBody(RedisStreamMonitorDTO.class).returnResult().getResponseBody();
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
    void depurarVaciaImageStreamSinBorrarElGrupo() {
        redisTemplate.opsForStream().add("image_stream", Map.of("uid", "depurar"));

        webTestClient.delete().uri("/monitor/depurar").exchange()
                .expectStatus().isOk()
                .expectBody(String.class).isEqualTo("Mensajes procesados eliminados");

        assertEquals(0, redisTemplate.opsForStream().size("image_stream"));
        assertEquals(1, redisTemplate.opsForStream().groups("image_stream").stream()
                .filter(grupo -> grupo.groupName().equals("procesadores")).count());
    }
}
