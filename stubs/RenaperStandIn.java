// Stand-in for the RENAPER backend that a message's backendURL names. It is not RENAPER and holds
// no registry: it checks the request the way backend-fe's callers need and scores how alike the
// two photos are, so that the service can run here.
// Start: java stubs/RenaperStandIn.java [port]   (default 8181)
// POST /biometria/renaper: an empty jwtToken header or a dni that is not 7 or 8 digits answers an
// error body of RenaperErrorResponse's shape; otherwise 200 {"data":{"score": N}}, N from 0 to 100
// being the share of equal bytes of foto and fotoDNIFrente (equal images give 100).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenaperStandIn {

    public static void main(String[] args) throws IOException {
        int puerto = Integer.parseInt(args.length > 0 ? args[0] : "8181");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/biometria/renaper", RenaperStandIn::consultar);
        server.start();
        System.out.println("RENAPER stand-in on http://127.0.0.1:" + puerto + "/biometria/renaper");
    }

    private static void consultar(HttpExchange exchange) throws IOException {
        String correlationId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("correlationid", correlationId);
        String cuerpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("jwtToken");
        String dni = campo(cuerpo, "dni");

        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "Metodo no permitido", "Solo POST", correlationId);
        } else if (token == null || token.isBlank()) {
            error(exchange, 401, "Token ausente", "El header jwtToken esta vacio", correlationId);
        } else if (dni == null || !dni.matches("\\d{7,8}")) {
            error(exchange, 400, "DNI invalido", "El dni debe tener 7 u 8 digitos", correlationId);
        } else {
            int score = parecido(imagen(campo(cuerpo, "foto")), imagen(campo(cuerpo, "fotoDNIFrente")));
            responder(exchange, 200, "{\"data\":{\"score\":" + score + "}}");
        }
    }

    // Share of equal bytes at the same position, over the longer image, from 0 to 100.
    private static int parecido(byte[] a, byte[] b) {
        int largo = Math.max(a.length, b.length);
        if (largo == 0) {
            return 100;
        }
        int iguales = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] == b[i]) {
                iguales++;
            }
        }
        return iguales * 100 / largo;
    }

    // Images come as base64; anything else is compared as its own text.
    private static byte[] imagen(String valor) {
        if (valor == null) {
            return new byte[0];
        }
        try {
            return Base64.getMimeDecoder().decode(valor);
        } catch (IllegalArgumentException e) {
            return valor.getBytes(StandardCharsets.UTF_8);
        }
    }

    // The request's top-level string fields; photos and ids hold no quotes.
    private static String campo(String json, String nombre) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(nombre) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void error(HttpExchange exchange, int status, String mensaje, String motivo, String correlationId) throws IOException {
        responder(exchange, status, "{\"apiVersion\":\"1.0\",\"appName\":\"renaper-stand-in\",\"error\":{\"code\":" + status
                + ",\"message\":\"" + mensaje + "\",\"reason\":\"" + motivo + "\",\"errType\":\"VALIDATION\",\"correlationId\":\""
                + correlationId + "\"}}");
    }

    private static void responder(HttpExchange exchange, int status, String json) throws IOException {
        byte[] cuerpo = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, cuerpo.length);
        exchange.getResponseBody().write(cuerpo);
        exchange.close();
    }
}
