/*
 * Provides HTTP endpoints under /monitor for inspecting a Redis stream and purging its processed
 * entries. Both endpoints delegate to RedisMonitorService.
 */
package com.obsania.backend_fe.renaper.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/monitor")
public class RedisMonitorController {

    @Autowired
    private RedisMonitorService monitorService;

    /**
     * The full path is /monitor/monitor because of the class-level prefix. The streamKey query
     * parameter defaults to image_stream.
     */
    @GetMapping("/monitor")
    public ResponseEntity<RedisStreamMonitorDTO> monitorStream(
            @RequestParam(defaultValue = "image_stream") String streamKey) {

        RedisStreamMonitorDTO details = monitorService.getStreamDetails(streamKey);
        return ResponseEntity.ok(details);
    }

    /**
     * DELETE /monitor/depurar takes no stream parameter. The service always purges its fixed
     * image_stream key.
     */
    @DeleteMapping("/depurar")
    public ResponseEntity<String> depurar() {
        monitorService.depurarMensajesProcesados();
        return ResponseEntity.ok("Mensajes procesados eliminados");
    }
}
