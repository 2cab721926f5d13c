/*
 * Jackson-mappable shape of a RENAPER failure body: public fields with a top-level apiVersion and
 * appName, plus a nested error detail. RenaperClient fills it from non-200 bodies and logs its
 * toString output.
 */
package com.obsania.backend_fe.renaper.backend;

public class RenaperErrorResponse extends RenaperResponse{
    public String apiVersion = "";
    /**
     * This default stays whenever the parsed body has no appName field.
     */
    public String appName = "quarkus-sota-process";
    public RenaperError error;
    /**
     * A public no-argument constructor and public fields let Jackson bind the nested error object
     * directly.
     */
    public static class RenaperError {
        public int code;
        public String message;
        public String reason;
        public String errType;
        public String correlationId;

        public RenaperError() {
        }

        public RenaperError(int code, String message, String reason, String errType, String correlationId) {
            this.code = code;
            this.message = message;
            this.reason = reason;
            this.errType = errType;
            this.correlationId = correlationId;
        }

        @Override
        public String toString() {
            return "RenaperError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", reason='" + reason + '\'' +
                    ", errType='" + errType + '\'' +
                    ", correlationId='" + correlationId + '\'' +
                    '}';
        }
    }

    public RenaperErrorResponse() {
    }

    /**
     * Builds a local error with code 500 and the given message, leaving reason, type and
     * correlation id as empty strings.
     */
    public RenaperErrorResponse(String errorMessage) {
        this.error = new RenaperError(500, errorMessage, "", "", "");
    }

    @Override
    public String toString() {
        return "RenaperErrorResponse{" +
                "apiVersion='" + apiVersion + '\'' +
                ", appName='" + appName + '\'' +
                ", error=" + error +
                '}';
    }
}
