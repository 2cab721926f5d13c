/*
 * Builds two reactive HTTP clients on Reactor Netty, both with a 5-second connect timeout, a
 * 5-second response timeout and the same switchable TLS trust setting. webClient is bound to the
 * keycloak auth server base URL. renaperWebClient has no base URL, so it expects absolute URIs,
 * which RenaperClient supplies. The keycloak.ssl.insecure flag is read once and applies to both
 * beans.
 */
package com.obsania.backend_fe.renaper.config;

import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import jakarta.annotation.PostConstruct;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;

@Configuration
public class WebClientConfig {

    @Value("${keycloak.ssl.insecure:false}")
    private boolean insecureSsl;

    /**
     * No default is given, so startup fails if keycloak.auth-server-url is not set.
     */
    @Value("${keycloak.auth-server-url}")
    private String baseUrl;

    // Verificar en el log al iniciar la app
    @PostConstruct
    public void init() {
        // Runs after property injection, so the value printed is the one both beans use.
        System.out.println("🔧 WebClientConfig - SSL Insecure: " + insecureSsl);
    }

    @Bean
    public WebClient webClient() {
        HttpClient httpClient = HttpClient.create()
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .responseTimeout(Duration.ofSeconds(5)); // 5s máximo para responder

        // SSL Insecure controlado por configuración
        if (insecureSsl) {
            // When the flag is true, the TLS context trusts server certificates through
            // InsecureTrustManagerFactory. Otherwise HttpClient keeps its default TLS handling.
            httpClient = httpClient.secure(ssl -> {
                try {
                    ssl.sslContext(
                            SslContextBuilder.forClient()
                                    .trustManager(InsecureTrustManagerFactory.INSTANCE)
                                    .build());
                } catch (Exception e) {
                    // SslContextBuilder.build declares the checked SSLException, which the secure
                    // callback cannot throw, so it is wrapped in an unchecked exception.
                    throw new RuntimeException(e);
                }
            });
        }

        return WebClient.builder()
                .baseUrl(baseUrl)
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .build();
    }

    @Bean
    public WebClient renaperWebClient() {
        HttpClient httpClient = HttpClient.create()
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)   // 5 segundos para conectar
                .responseTimeout(Duration.ofSeconds(5));               // 5 segundos para esperar respuesta

        // Ignora la validación SSL si keycloak.ssl.insecure está activo
        if (insecureSsl) {
            httpClient = httpClient.secure(ssl -> {
                try {
                    ssl.sslContext(
                            SslContextBuilder.forClient()
                                    .trustManager(InsecureTrustManagerFactory.INSTANCE)
                                    .build()
                    );
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }

        // No baseUrl here, so each call must pass a full URI.
        return WebClient.builder()
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .build();
    }

}
