/*
 * Carries a parsed RENAPER error body to callers. The message is built from error.message, so the
 * response passed in must have a non-null error.
 */
package com.obsania.backend_fe.renaper.backend;

public class RenaperClientException extends RuntimeException {
    private final RenaperErrorResponse errorResponse;

    public RenaperClientException(RenaperErrorResponse errorResponse) {
        super("Error de RENAPER: " + errorResponse.error.message);
        this.errorResponse = errorResponse;
    }

    public RenaperErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
