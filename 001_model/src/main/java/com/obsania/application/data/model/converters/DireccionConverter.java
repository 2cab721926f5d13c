/*
 * Maps a Direccion attribute to a JSON text column and back through Jackson, so JPA stores the
 * whole address as one string.
 */
package com.obsania.application.data.model.converters;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obsania.application.data.entity.cliente.Direccion;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

// Converter for storing Direccion objects as JSON in the database
@Converter
public class DireccionConverter implements AttributeConverter<Direccion, String> {
    /**
     * One static mapper serves both directions and is never reconfigured, which Jackson allows to
     * be shared across threads.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String convertToDatabaseColumn(Direccion direccion) {
        try {
            return objectMapper.writeValueAsString(direccion);
        } catch (JsonProcessingException e) {
            // The checked Jackson error is wrapped unchecked because the AttributeConverter
            // methods declare no checked exceptions.
            throw new RuntimeException("Error converting Direccion to JSON", e);
        }
    }

    @Override
    public Direccion convertToEntityAttribute(String dbData) {
        try {
            return objectMapper.readValue(dbData, Direccion.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Error reading JSON to Direccion", e);
        }
    }
}
