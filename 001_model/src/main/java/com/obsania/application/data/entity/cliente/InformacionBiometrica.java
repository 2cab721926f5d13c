package com.obsania.application.data.entity.cliente;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

/**
 * Información biométrica de un contacto; backend-fe guarda en ella el score que devuelve el RENAPER.
 */
@Entity
public class InformacionBiometrica {
    @Id
    private Long id;

    private String renaperScore;

    public Long getId() {
        return id;
    }

    public String getRenaperScore() {
        return renaperScore;
    }

    public void setRenaperScore(String renaperScore) {
        this.renaperScore = renaperScore;
    }
}
