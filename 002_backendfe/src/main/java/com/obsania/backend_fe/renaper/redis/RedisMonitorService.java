/*
 * Reads and maintains Redis stream state for the monitor endpoints. getStreamDetails gathers the
 * stream length, the last id, and pending data per group and per consumer into a
 * RedisStreamMonitorDTO. depurarMensajesProcesados deletes from image_stream the entries that
 * every consumer group has already received and acknowledged.
 */
package com.obsania.backend_fe.renaper.redis;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Range;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.PendingMessage;
import org.springframework.data.redis.connection.stream.RecordId;
import org.springframework.data.redis.connection.stream.StreamInfo;
import org.springframework.data.redis.core.StreamOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisMonitorService {
    /**
     * Used only by the purge. getStreamDetails takes its key as a parameter that shadows this
     * field.
     */
    private final String streamKey = "image_stream";
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Issues one XINFO STREAM, one XINFO GROUPS and one XINFO CONSUMERS per group, so the cost
     * grows with the number of groups.
     */
    public RedisStreamMonitorDTO getStreamDetails(String streamKey) {

        RedisStreamMonitorDTO dto = new RedisStreamMonitorDTO();

        // Información de stream
        StreamInfo.XInfoStream streamInfo = redisTemplate.opsForStream().info(streamKey);
        dto.setStreamLength(streamInfo.streamLength());
        dto.setLastGeneratedId(streamInfo.lastGeneratedId());

        // Información de grupos
        StreamInfo.XInfoGroups groupsInfo = redisTemplate.opsForStream().groups(streamKey);
        for (StreamInfo.XInfoGroup group : groupsInfo) {
            RedisStreamMonitorDTO.GroupInfo groupDTO = new RedisStreamMonitorDTO.GroupInfo();
            groupDTO.setGroupName(group.groupName());
            groupDTO.setPendingCount(group.pendingCount());
            groupDTO.setLastDeliveredId(group.lastDeliveredId());

            // Información de consumidores
            StreamInfo.XInfoConsumers consumers = redisTemplate.opsForStream().consumers(streamKey, group.groupName());
            for (StreamInfo.XInfoConsumer consumer : consumers) {
                RedisStreamMonitorDTO.ConsumerInfo consumerDTO = new RedisStreamMonitorDTO.ConsumerInfo();
                consumerDTO.setConsumerName(consumer.consumerName());
                consumerDTO.setPendingCount(consumer.pendingCount());
                consumerDTO.setIdleTime(consumer.idleTime());
                groupDTO.getConsumers().add(consumerDTO);
            }

            dto.getGroups().add(groupDTO);
        }

        return dto;
    }


    public void depurarMensajesProcesados() {
        StreamOperations<String, String, String> streamOps = redisTemplate.opsForStream();

        // Loads the whole stream into memory at once. The list is then narrowed group by group.
        List<MapRecord<String, String, String>> records = streamOps.range(streamKey, Range.unbounded());

        if (records.isEmpty()) return;

        // Procesado: entregado a cada grupo y confirmado con ACK (fuera de sus pendientes)
        for (StreamInfo.XInfoGroup grupo : streamOps.groups(streamKey)) {
            RecordId ultimo = RecordId.of(grupo.lastDeliveredId());
            // group.pendingCount is used as the limit, so every pending entry of the group is
            // fetched.
            List<RecordId> pendientes = streamOps.pending(streamKey, grupo.groupName(), Range.unbounded(), grupo.pendingCount())
                    .stream().map(PendingMessage::getId).toList();
            // Ids are compared by timestamp, then by sequence. Example: with lastDeliveredId 11-0
            // and pending [10-1], the entries 10-0, 10-1, 11-0 and 12-0 narrow to 10-0 and 11-0.
            // 10-1 is still unacknowledged and 12-0 was never delivered.
            records = records.stream().filter(r -> !pendientes.contains(r.getId()) && (r.getId().getTimestamp() < ultimo.getTimestamp()
                    || r.getId().getTimestamp().equals(ultimo.getTimestamp()) && r.getId().getSequence() <= ultimo.getSequence())).toList();
        }
        if (records.isEmpty()) return;

        streamOps.delete(streamKey, records.stream()
                .map(org.springframework.data.redis.connection.stream.Record::getId)
                .toArray(RecordId[]::new));
    }
}
