package com.obsania.backend_fe.renaper.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.RecordId;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StreamOperations;
import org.springframework.stereotype.Component;

@Component
public class RedisStreamSetup {
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Asegura que el grupo de consumidores exista. Si ya existe, lo ignora.
     *
     * @param streamKey  La clave del stream (ej: image_stream)
     * @param groupName  El nombre del grupo de consumidores (ej: procesadores)
     */
    public void ensureGroupExists(String streamKey, String groupName) {
        StreamOperations<String, String, String> streamOps = redisTemplate.opsForStream();

        try {
            streamOps.createGroup(streamKey, ReadOffset.latest(), groupName);
            System.out.println("✅ Grupo creado: " + groupName);
        } catch (Exception e) {
            // BUSYGROUP llega en el mensaje de la causa, no en el de RedisSystemException
            String mensaje = NestedExceptionUtils.getMostSpecificCause(e).getMessage();
            if (mensaje != null && mensaje.contains("BUSYGROUP")) {
                System.out.println("ℹ️ Grupo ya existente: " + groupName);
            } else {
                throw e; // otro error real
            }
        }
    }

    /**
     * Marca un mensaje como procesado, quitándolo de los pendientes del grupo de consumidores.
     *
     * @param streamKey  La clave del stream
     * @param groupName  El grupo de consumidores
     * @param recordId   El ID del mensaje procesado
     */
    public void acknowledgeMessage(String streamKey, String groupName, RecordId recordId) {
        redisTemplate.opsForStream().acknowledge(streamKey, groupName, recordId);
        System.out.println("🗑️ ACK enviado para mensaje " + recordId.getValue());
    }
}
