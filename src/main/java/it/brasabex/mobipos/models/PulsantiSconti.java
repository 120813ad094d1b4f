/*
 * Holds an id, a description, a discount amount and an int type code, all fixed in the constructor
 * and exposed through getters; the code puts no range on sconto or tipo.
 */
package it.brasabex.mobipos.models;

public class PulsantiSconti {
    private final int id, tipo;
    private final String descrizione;
    private final double sconto;

    public PulsantiSconti(int id, String descrizione, double sconto, int tipo) {
        this.id = id;
        this.descrizione = descrizione;
        this.sconto = sconto;
        this.tipo = tipo;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getSconto() {
        return sconto;
    }

    public int getTipo() {
        return tipo;
    }
}
