// Stand-in for Keycloak, the sign-in service that backend-fe asks for a token. It is not Keycloak:
// it only answers the client credentials grant of one client, so that the service can run here.
// Start: java stubs/KeycloakStandIn.java [port] [realm] [clientId] [secret]
// (defaults: 8180 obsania backend-fe backend-fe-secret, as application.properties names them).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class KeycloakStandIn {

    public static void main(String[] args) throws IOException {
        int puerto = Integer.parseInt(args.length > 0 ? args[0] : "8180");
        String realm = args.length > 1 ? args[1] : "obsania";
        String clientId = args.length > 2 ? args[2] : "backend-fe";
        String secret = args.length > 3 ? args[3] : "backend-fe-secret";
        SecureRandom random = new SecureRandom();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/realms/" + realm + "/protocol/openid-connect/token", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                responder(exchange, 405, "{\"error\":\"invalid_request\",\"error_description\":\"POST only\"}");
                return;
            }
            Map<String, String> form = leerFormulario(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"client_credentials".equals(form.get("grant_type"))) {
                responder(exchange, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Unsupported grant_type\"}");
            } else if (!clientId.equals(form.get("client_id")) || !secret.equals(form.get("client_secret"))) {
                responder(exchange, 401, "{\"error\":\"unauthorized_client\",\"error_description\":\"Invalid client or Invalid client credentials\"}");
            } else {
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                // The token is 32 random bytes in base64url, not a signed JWT as Keycloak issues,
                // so it carries no claims to decode or verify.
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                responder(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":300}");
            }
        });
        server.start();
        System.out.println("Keycloak stand-in on http://127.0.0.1:" + puerto + ", realm " + realm + ", client " + clientId);
    }

    private static Map<String, String> leerFormulario(String cuerpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            String[] partes = par.split("=", 2);
            if (partes.length == 2) {
                campos.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8), URLDecoder.decode(partes[1], StandardCharsets.UTF_8));
            }
        }
        return campos;
    }

    private static void responder(HttpExchange exchange, int status, String json) throws IOException {
        byte[] cuerpo = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, cuerpo.length);
        exchange.getResponseBody().write(cuerpo);
        exchange.close();
    }
}
