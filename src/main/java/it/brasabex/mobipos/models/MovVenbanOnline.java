/*
 * Immutable header of a sales movement: store, cash point, date and time strings, movement number,
 * pieces, total, type code, cashier, and an optional table and room. Two shorter constructors fill
 * defaults and delegate to the full one. getSalaTav turns the table and room into a location
 * label.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;

public class MovVenbanOnline {
    private final int id;
    private final String pv;
    private final String pc;
    private final String data;
    private final String ora;
    private final int numero;
    private final double pezzi;
    private final double totale;
    private final int tipo;
    private final String cassiere;
    private final String tavolo;
    private final String sala;

    /**
     * Sets tipo to 0 and reorders its own arguments (id, pv, pc, data, ora, numero, ...) into the
     * order of the full constructor (id, numero, tipo, pv, ...).
     */
    public MovVenbanOnline(int id, String pv, String pc, String data, String ora, int numero, double pezzi, double totale, String cassiere, String tavolo, String sala){
        this(id, numero, 0, pv, pc, data, ora, cassiere, pezzi, totale, tavolo, sala);
    }

    public MovVenbanOnline(int id, int numero, int tipo, String pv, String pc, String data, String ora, String cassiere, double pezzi, double totale){
        // With no table details, tavolo and sala become empty strings, so getSalaTav returns the
        // counter label.
        this(id, numero, tipo, pv, pc, data, ora, cassiere, pezzi, totale, "", "");
    }

    public MovVenbanOnline(int id, int numero, int tipo, String pv, String pc, String data, String ora, String cassiere, double pezzi, double totale, String tavolo, String sala){
        this.id = id;
        this.numero = numero;
        this.tipo = tipo;
        this.pv = pv;
        this.pc = pc;
        this.data = data;
        this.ora = ora;
        this.cassiere = cassiere;
        this.pezzi = pezzi;
        this.totale = totale;
        this.tavolo = tavolo;
        this.sala = sala;
    }

    public int getId() {
        return id;
    }

    public String getPuntoVendita() {
        return pv;
    }

    public String getPuntoCassa() {
        return pc;
    }

    public String getData() {
        return data;
    }

    public String getOra() {
        return ora;
    }

    public int getNumero() {
        return numero;
    }

    public double getPezzi() {
        return pezzi;
    }

    public double getTotale() {
        return totale;
    }

    public int getTipo() {
        return tipo;
    }

    public String getCassiere() {
        return cassiere;
    }

    public String getSalaTav(Context c){
        // A null or empty tavolo gives the R.string.banco label; otherwise the result is sala and
        // tavolo joined by " - ", e.g. "Interna" and "5" give "Interna - 5". sala is not checked,
        // so a null sala concatenates as "null".
        return tavolo == null || tavolo.isEmpty() ? c.getString(R.string.banco) : sala + " - " + tavolo;
    }
}
