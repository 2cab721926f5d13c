/*
 * Checks that a Direccion survives a round trip through DireccionConverter: all five fields are
 * set, the object is turned into its column value and straight back, and each field of the result
 * must equal what was set.
 */
package com.obsania.application.data.model.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obsania.application.data.entity.cliente.Direccion;

import org.junit.jupiter.api.Test;

class DireccionConverterTest {

    @Test
    void direccionVuelveConLosMismosCampos() {
        Direccion direccion = new Direccion();
        direccion.setCalle("Av. Corrientes");
        direccion.setNumero("1234");
        direccion.setLocalidad("CABA");
        direccion.setProvincia("Buenos Aires");
        direccion.setCodigoPostal("C1043");

        DireccionConverter converter = new DireccionConverter();
        // The column value is fed back directly, so no database takes part.
        Direccion leida = converter.convertToEntityAttribute(converter.convertToDatabaseColumn(direccion));

        assertEquals("Av. Corrientes", leida.getCalle());
        assertEquals("1234", leida.getNumero());
        assertEquals("CABA", leida.getLocalidad());
        assertEquals("Buenos Aires", leida.getProvincia());
        assertEquals("C1043", leida.getCodigoPostal());
    }
}
