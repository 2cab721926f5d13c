/*
 * Exposes a successful reply's score as getData().getScore(); with no setters, both stay null
 * until the private fields are filled.
 */
package com.obsania.backend_fe.renaper.backend;

/**
 * Respuesta 200 del RENAPER: {"data":{"score":...}}.
 */
public class RenaperSuccessResponse extends RenaperResponse {
    private Data data;

    public static class Data {
        private Double score;

        public Double getScore() {
            return score;
        }
    }

    public Data getData() {
        return data;
    }
}
