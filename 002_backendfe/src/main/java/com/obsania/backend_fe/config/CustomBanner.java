/*
 * Prints a fixed ASCII-art banner at startup, then a line with the application version read from
 * the application.version property and a line with the running Spring Boot version.
 */
package com.obsania.backend_fe.config;

import java.io.PrintStream;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringBootVersion;
import org.springframework.core.env.Environment;

public class CustomBanner implements Banner {
    @Override
    public void printBanner(Environment environment, Class<?> sourceClass, PrintStream out) {
        out.println(" _______  _______ _________ _______ ");
        out.println("(  ____ \\(  ___  )\\__   __/(  ___  )");
        out.println("| (_____ | |   | |   | |   | (___) |");
        out.println("(_____  )| |   | |   | |   |  ___  |");
        out.println("      ) || |   | |   | |   | (   ) |");
        out.println("/\\____) || (___) |   | |   | )   ( |");
        out.println("\\_______)(_______)   )_(   |/     \\|");
        out.println();
        // Falls back to the text unknown when the property is not set, so the banner never prints
        // a null version.
        String appVersion = environment.getProperty("application.version", "unknown");
        out.println("Backend For FE (v" + appVersion + ")");
        out.println(":: Spring Boot ::                (v" + SpringBootVersion.getVersion() + ")");
    }

}
