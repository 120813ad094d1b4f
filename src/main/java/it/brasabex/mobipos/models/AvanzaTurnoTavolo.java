/*
 * Immutable triple of a table id, a bill number and a turn number, set once by the constructor and
 * read through getters.
 */
package it.brasabex.mobipos.models;

public class AvanzaTurnoTavolo {
    private final int idTavolo, nConto, turno;

    public AvanzaTurnoTavolo(int idTavolo, int nConto, int turno) {
        this.idTavolo = idTavolo;
        this.nConto = nConto;
        this.turno = turno;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getnConto() {
        return nConto;
    }

    public int getTurno() {
        return turno;
    }
}
