/*
 * Carries one biometric check request through the processing flow. The constructor takes every
 * field except the token, which ProcesamientoService sets after obtaining it and before passing
 * the request on. Plain getters and setters expose each field, and toString gives a log-friendly
 * form that shortens the three image fields and leaves out the token.
 */
package com.obsania.backend_fe.renaper.application;

public class ProcesamientoMessageRequest {
    private String uid;
    private String idInfoBio;
    private String tipoInfoBio;
    /**
     * Image data as a string; only its first 15 characters reach toString.
     */
    private String foto;
    private String dni;
    private String sexo;
    private String backendURL;
    private String vaadinSessionId;
    private String idSolicitud;
    /**
     * Not set by the constructor, so it stays null until setToken is called.
     */
    private String token;
    private String fotoDNIFrente;
    private String fotoDNIReverso;

    /**
     * All arguments are positional Strings, so swapping two of them still compiles;
     * ProcesamientoService passes them in this order from its message map.
     */
    public ProcesamientoMessageRequest(String uid, String idInfoBio, String tipoInfoBio, String foto, String dni, String sexo, String backendURL, String vaadinSessionId, String idSolicitud, String fotoDNIFrente, String fotoDNIReverso) {
        this.uid = uid;
        this.idInfoBio = idInfoBio;
        this.tipoInfoBio = tipoInfoBio;
        this.foto = foto;
        this.dni = dni;
        this.sexo = sexo;
        this.backendURL = backendURL;
        this.vaadinSessionId = vaadinSessionId;
        this.idSolicitud = idSolicitud;
        this.fotoDNIFrente = fotoDNIFrente;
        this.fotoDNIReverso = fotoDNIReverso;
    }

    public String getIdInfoBio() {
        return idInfoBio;
    }

    public void setIdInfoBio(String idInfoBio) {
        this.idInfoBio = idInfoBio;
    }

    public String getTipoInfoBio() {
        return tipoInfoBio;
    }

    public void setTipoInfoBio(String tipoInfoBio) {
        this.tipoInfoBio = tipoInfoBio;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getBackendURL() {
        return backendURL;
    }

    public void setBackendURL(String backendURL) {
        this.backendURL = backendURL;
    }

    public String getVaadinSessionId() {
        return vaadinSessionId;
    }

    public void setVaadinSessionId(String vaadinSessionId) {
        this.vaadinSessionId = vaadinSessionId;
    }

    public String getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(String idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    public String getToken() {
        return token;
    }

    public String getFotoDNIFrente() {
        return fotoDNIFrente;
    }

    public void setFotoDNIFrente(String fotoDNIFrente) {
        this.fotoDNIFrente = fotoDNIFrente;
    }

    public String getFotoDNIReverso() {
        return fotoDNIReverso;
    }

    public void setFotoDNIReverso(String fotoDNIReverso) {
        this.fotoDNIReverso = fotoDNIReverso;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // Primeros 15 caracteres de la imagen, para no volcarla entera
    private static String resumen(String valor) {
        // Returns null for a null value. For a 40-character string it returns characters 0 to 14,
        // and a 9-character string comes back whole because Math.min caps the end at the length.
        return valor == null ? null : valor.substring(0, Math.min(15, valor.length()));
    }

    @Override
    public String toString() {
        // Concatenation prints a null image as null followed by ..., and the ellipsis is added
        // even when the value was shorter than 15 characters; the token field is never included.
        return "ProcesamientoMessageRequest{" +
                "uid='" + uid + "'" +
                "idInfoBio='" + idInfoBio + "'" +
                "tipoInfoBio='" + tipoInfoBio + "'" +
                ", foto='" + resumen(foto) +"..." + '\'' +
                ", fotoDNIFrente='" + resumen(fotoDNIFrente) +"..." + '\'' +
                ", fotoDNIReverso='" + resumen(fotoDNIReverso) +"..." + '\'' +
                ", dni='" + dni + '\'' +
                ", sexo='" + sexo + '\'' +
                ", backendURL='" + backendURL + '\'' +
                ", vaadinSessionId='" + vaadinSessionId + '\'' +
                ", idSolicitud='" + idSolicitud + '\'' +
                '}';
    }
}
