/*
 * Drives the application's image_stream listener end to end against a local HTTP server that
 * answers for both the token endpoint and RENAPER. Each test prepares rows in
 * informacion_biometrica, adds messages to the stream, and then polls the database, the group's
 * pending list and the captured console output. A successful message must have its score stored
 * and be acknowledged. A failing message must leave the score null, stay pending and log its
 * record id.
 */
package com.obsania.backend_fe.renaper.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obsania.backend_fe.renaper.application.ProcesamientoMessageRequest;
import com.obsania.backend_fe.renaper.backend.RenaperClient;
import com.obsania.backend_fe.renaper.backend.RenaperClientException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.domain.Range;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.RecordId;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Keycloak y el RENAPER se sirven aquí, en el puerto que fija src/test/resources/config/application.properties.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class RedisStreamListenerTest {

    /**
     * Must equal the port that iniciarServidor binds; messages carry this as backendURL, so the
     * listener's RENAPER calls reach this server.
     */
    private static final String BACKEND_URL = "http://localhost:18180";
    /**
     * Handed out by the token context, and the only value the RENAPER context accepts in jwtToken,
     * so a stored score shows the fetched token was forwarded.
     */
    private static final String TOKEN = "token-de-prueba";
    private static HttpServer server;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RenaperClient renaperClient;

    @BeforeAll
    static void iniciarServidor() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 18180), 0);
        // Substring checks on the raw form: all three pairs must appear, in any order, or the
        // reply is 401.
        server.createContext("/realms/obsania/protocol/openid-connect/token", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean valido = form.contains("grant_type=client_credentials") && form.contains("client_id=backend-fe")
                    && form.contains("client_secret=backend-fe-secret");
            responder(exchange, valido ? 200 : 401, valido ? "{\"access_token\":\"" + TOKEN + "\"}" : "{\"error\":\"unauthorized_client\"}");
        });
        server.createContext("/biometria/renaper", exchange -> {
            JsonNode pedido = new ObjectMapper().readTree(exchange.getRequestBody());
            // Succeeds only with the test token and a dni of 7 or 8 digits, and always scores 87;
            // for example, dni 12 gets a 400 body whose error.message is DNI invalido.
            if (TOKEN.equals(exchange.getRequestHeaders().getFirst("jwtToken")) && pedido.path("dni").asText().matches("\\d{7,8}")) {
                responder(exchange, 200, "{\"data\":{\"score\":87}}");
            } else {
                responder(exchange, 400, "{\"apiVersion\":\"1\",\"appName\":\"test\",\"error\":{\"code\":400,\"message\":\"DNI invalido\","
                        + "\"reason\":\"formato\",\"errType\":\"VALIDATION\",\"correlationId\":\"c-1\"}}");
            }
        });
        // A backendURL ending in /vacio sends the call here, to cover an error reply with no JSON
        // to read.
        server.createContext("/vacio/biometria/renaper", exchange -> responder(exchange, 503, ""));
        server.start();
    }

    @AfterAll
    static void detenerServidor() {
        server.stop(0);
    }

    @Test
    void mensajeCompletoGuardaElScoreYHaceAck() {
        crearFila(900001L);
        RecordId id = enviar(mensaje(900001L, "30123456"));

        // The 87 in the reply is expected back as the text 87.0; leaving the pending list means
        // the message was acknowledged.
        esperar(() -> "87.0".equals(score(900001L)) && !pendiente(id));
    }

    @Test
    void mensajesConErrorQuedanPendientesSinScore(CapturedOutput output) {
        crearFila(900002L);
        crearFila(900003L);
        crearFila(900005L);
        // Id 900004 is removed and not recreated, so its message has no row to update.
        jdbcTemplate.update("delete from informacion_biometrica where id = ?", 900004L);
        Map<String, String> sinFoto = mensaje(900002L, "30123456");
        sinFoto.put("foto", "");
        Map<String, String> sinCuerpo = mensaje(900005L, "30123456");
        sinCuerpo.put("backendURL", BACKEND_URL + "/vacio");

        RecordId faltaClave = enviar(sinFoto);
        RecordId errorRenaper = enviar(mensaje(900003L, "12"));
        RecordId sinFila = enviar(mensaje(900004L, "30123456"));
        RecordId errorSinCuerpo = enviar(sinCuerpo);

        // Each id is awaited in turn until its own error line appears, and is then checked as
        // still pending.
        for (RecordId id : new RecordId[]{faltaClave, errorRenaper, sinFila, errorSinCuerpo}) {
            esperar(() -> output.getOut().contains("Mensaje con error (sin ACK): " + id.getValue()));
            assertTrue(pendiente(id));
        }
        assertNull(score(900002L));
        assertNull(score(900003L));
        assertNull(score(900005L));
        assertTrue(output.getOut().contains("Error en la respuesta del RENAPER"));
    }

    @Test
    void respuestaDeErrorDelRenaperLlegaComoRenaperClientException() {
        // Calls the client directly, without Redis: dni 12 takes the 400 path, and block()
        // rethrows the failure as RenaperClientException with the parsed body.
        ProcesamientoMessageRequest request = new ProcesamientoMessageRequest("u-1", "1", "SELFIE", "Zm90bw==", "12", "M",
                BACKEND_URL, "s-1", "10", "Zm90bw==", "cmV2ZXJzbw==");
        request.setToken(TOKEN);

        RenaperClientException error = assertThrows(RenaperClientException.class, () -> renaperClient.consultarRenaper(request).block());
        assertEquals("DNI invalido", error.getErrorResponse().error.message);
    }

    @Test
    void lecturaSigueTrasPerderElGrupo(CapturedOutput output) {
        // Removing the group makes the listener's reads fail with NOGROUP. Once that is logged,
        // the group is recreated at the latest offset, so only new entries are delivered. A fresh
        // message must then be processed, which shows that reading resumed.
        redisTemplate.opsForStream().destroyGroup("image_stream", "procesadores");
        esperar(() -> output.getOut().contains("NOGROUP"));
        redisTemplate.opsForStream().createGroup("image_stream", ReadOffset.latest(), "procesadores");
        crearFila(900006L);
        RecordId id = enviar(mensaje(900006L, "30123456"));

        esperar(() -> "87.0".equals(score(900006L)) && !pendiente(id));
    }

    private Map<String, String> mensaje(long idInformacionBiometrica, String dni) {
        Map<String, String> mensaje = new HashMap<>();
        mensaje.put("uid", "u-" + idInformacionBiometrica);
        mensaje.put("idInformacionBiometrica", String.valueOf(idInformacionBiometrica));
        mensaje.put("tipoInformacionBiometrica", "SELFIE");
        mensaje.put("foto", "Zm90bw==");
        mensaje.put("dni", dni);
        mensaje.put("sexo", "M");
        mensaje.put("backendURL", BACKEND_URL);
        mensaje.put("vaadinSessionId", "s-" + idInformacionBiometrica);
        mensaje.put("idSolicitud", "10");
        mensaje.put("fotoDNIFrente", "Zm90bw==");
        mensaje.put("fotoDNIReverso", "cmV2ZXJzbw==");
        return mensaje;
    }

    private RecordId enviar(Map<String, String> mensaje) {
        return redisTemplate.opsForStream().add("image_stream", mensaje);
    }

    /**
     * XPENDING over the closed range from the id to itself, with a count of 1; an empty result
     * means acknowledged or never delivered.
     */
    private boolean pendiente(RecordId id) {
        return !redisTemplate.opsForStream()
                .pending("image_stream", "procesadores", Range.closed(id.getValue(), id.getValue()), 1).isEmpty();
    }

    private void crearFila(long id) {
        jdbcTemplate.update("delete from informacion_biometrica where id = ?", id);
        jdbcTemplate.update("insert into informacion_biometrica (id) values (?)", id);
    }

    /**
     * Gives null while renaper_score is null; queryForObject throws when the row is missing, so it
     * is called only for ids that crearFila made.
     */
    private String score(long id) {
        return jdbcTemplate.queryForObject("select renaper_score from informacion_biometrica where id = ?", String.class, id);
    }

    /**
     * Polls every 100 ms for up to 15 s; fail throws, ending the loop and the test. An interrupt
     * restores the thread's flag before failing.
     */
    private static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("La condición no se cumplió en 15 segundos");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrumpido");
            }
        }
    }

    /**
     * For an empty json, the length 0 makes HttpServer use chunked transfer, where -1 would mean
     * no body; close ends the body either way.
     */
    private static void responder(HttpExchange exchange, int status, String json) throws IOException {
        byte[] cuerpo = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, cuerpo.length);
        exchange.getResponseBody().write(cuerpo);
        exchange.close();
    }
}
