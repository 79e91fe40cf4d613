/*
 * Converts the string value that a subclass's asString returns for a Configs key into numbers,
 * booleans and dates. Numeric getters treat a null or blank value as unset, giving 0 for
 * primitives and null for wrappers. Date getters parse with fixed patterns and return null for a
 * null value or any parse failure.
 */
package daldanor.service;

import daldanor.entidades.Configs;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BasePdvConfig {

    public abstract String asString(Configs config);

    public double asDouble(Configs config) {
        final String valor = this.asString(config);

        if (valor == null || valor.trim().isEmpty()) {
            return 0;
        }

        // A non-numeric value throws NumberFormatException here; a blank string returns 0, as
        // asInt does.
        return Double.valueOf(valor);
    }

    /**
     * Returns null rather than 0 so callers can tell an unset value from a zero.
     */
    public Double asDoubleObject(Configs config) {
        final String valor = this.asString(config);

        if (valor == null || valor.trim().isEmpty()) {
            return null;
        }

        return Double.valueOf(valor);
    }

    public int asInt(Configs config) {
        final String valor = this.asString(config);

        if (valor == null || valor.trim().isEmpty()) {
            return 0;
        }

        // The blank check trims, but the parse does not, so " 5" throws NumberFormatException.
        return Integer.valueOf(valor);
    }

    public Integer asIntObject(Configs config) {
        final String valor = this.asString(config);

        if (valor == null || valor.trim().isEmpty()) {
            return null;
        }

        return Integer.valueOf(valor);
    }

    public boolean asBoolean(Configs config) {
        final String valor = this.asString(config);

        if (valor == null) {
            return false;
        }

        // Boolean.valueOf is true only for "true" in any letter case; "1" or blank gives false.
        return Boolean.valueOf(valor);
    }

    public Date asDate(Configs config) {
        final String valor = this.asString(config);
        if (valor == null) {
            return null;
        }
        try {
            // Pattern is day, month and four-digit year joined by hyphens; a new formatter is
            // built on each call.
            return new SimpleDateFormat("dd-MM-yyyy").parse(valor);
        } catch (Exception e) {
            return null;
        }
    }

    public Date asTime(Configs config) {
        final String valor = this.asString(config);
        if (valor == null) {
            return null;
        }
        try {
            // With only time fields parsed, SimpleDateFormat puts the result on its default epoch
            // day.
            return new SimpleDateFormat("HH:mm:ss").parse(valor);
        } catch (Exception e) {
            return null;
        }
    }

    public Date asDateTime(Configs config) {
        final String valor = this.asString(config);
        if (valor == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(valor);
        } catch (Exception e) {
            return null;
        }
    }
}
