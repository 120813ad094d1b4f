/*
 * Mutable record of points taken and points used, together with a date string. The class does no
 * arithmetic; it only stores and returns these three values.
 */
package it.brasabex.mobipos.models.cards.fidelity;

public class Score {

    private int puntiPresi, puntiUsati;
    private String data;

    public Score(int puntiPresi, int puntiUsati, String data) {
        this.puntiPresi = puntiPresi;
        this.puntiUsati = puntiUsati;
        this.data = data;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    public void setPuntiPresi(int puntiPresi) {
        this.puntiPresi = puntiPresi;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
