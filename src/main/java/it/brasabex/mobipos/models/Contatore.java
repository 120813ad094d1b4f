/*
 * Immutable holder that pairs a numero counter value with its data and serie strings.
 */
package it.brasabex.mobipos.models;

public class Contatore {
    private final long numero;
    private final String data, serie;

    public Contatore(long numero, String data, String serie) {
        this.numero = numero;
        this.data = data;
        this.serie = serie;
    }

    public String getSerie() {
        return serie;
    }

    public long getNumero() {
        return numero;
    }

    public String getData() {
        return data;
    }
}
