/*
 * Holds one account of a table as loaded from stored values: table and account ids, a numeric
 * status, covers, opening and last-operation times as strings, totals, booking, shift counters, a
 * lock flag and a preconto print counter. The constructor turns the integer lock value into a
 * boolean. getLongTimeUltOp turns the last-operation string into epoch milliseconds when it is
 * called.
 */
package it.brasabex.mobipos.models.tavoli;

import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.text.ParseException;

public class ContoTavolo implements Serializable {

    private static final long serialVersionUID = -1382769876171631325L;
    private int idTavolo;
    private int conto;
    private int stato;
    private int coperti;
    private String timeUltOp;
    private String timeApertura;
    private String descrizione;
    /**
     * Final and set only by the constructor: unlike totaleCoperti, a changed total needs a new
     * instance.
     */
    private final double totale;
    private double totaleCoperti;
    private int idBooking;
    private int numTurni;
    private int currentTurno;
    private boolean locked;
    private int precontoPrint;

    public ContoTavolo(int idTavolo, int conto, int stato, int coperti, String timeUltOp, String timeApertura,
                       String descrizione, double totale, int locked, double totaleCoperti, int idBooking,
                       int numTurni, int currentTurno, int precontoPrint) {
        this.idTavolo = idTavolo;
        this.conto = conto;
        this.stato = stato;
        this.coperti = coperti;
        this.timeUltOp = timeUltOp;
        this.timeApertura = timeApertura;
        this.descrizione = descrizione;
        this.totale = totale;
        this.totaleCoperti = totaleCoperti;
        this.idBooking = idBooking;
        this.numTurni = numTurni;
        this.currentTurno = currentTurno;
        // Only the value 1 locks; 0, 2 or -1 all give false.
        this.locked = locked == 1;
        this.precontoPrint = precontoPrint;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getTotaleCoperti() {
        return totaleCoperti;
    }

    public void setTotaleCoperti(double totaleCoperti) {
        this.totaleCoperti = totaleCoperti;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getConto() {
        return conto;
    }

    public int getStato() {
        return stato;
    }

    public int getCoperti() {
        return coperti;
    }

    public String getTimeUltOp() {
        return timeUltOp;
    }

    /**
     * Parses timeUltOp with the shared international date pattern and returns its epoch
     * milliseconds; a null or empty string, or one that fails to parse, yields 0 instead of an
     * exception.
     */
    public Long getLongTimeUltOp() {
        try {
            // The conditional widens the int literal 0 to long, so both branches box to a Long on
            // return.
            return timeUltOp != null && !timeUltOp.isEmpty() ? DateController.getInternationalPattern().parse(timeUltOp).getTime() : 0;
        } catch (ParseException ignore) {
        }
        // Reached only when parsing threw ParseException.
        return 0L;
    }

    public int getNumTurni() {
        return numTurni;
    }

    public int getCurrentTurno() {
        return currentTurno;
    }

    public String getTimeApertura() {
        return timeApertura;
    }

    public double getTotale() {
        return totale;
    }

    public int getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(int idBooking) {
        this.idBooking = idBooking;
    }

    public int getPrecontoPrint() {
        return precontoPrint;
    }

    public void setPrecontoPrint(int precontoPrint) {
        this.precontoPrint = precontoPrint;
    }
}
