/*
 * Holds a postal address as five plain strings with a getter and a setter for each and no checks,
 * so any field may be null, empty or in any format.
 */
package com.obsania.application.data.entity.cliente;

/**
 * Dirección postal de un cliente. DireccionConverter la guarda como JSON.
 */
public class Direccion {
    private String calle;
    private String numero;
    private String localidad;
    private String provincia;
    private String codigoPostal;

    /**
     * Leaves every field null; a field stays null until its setter is called.
     */
    public Direccion() {
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }
}
