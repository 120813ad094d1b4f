/*
 * Category with a fixed id, description and turn plus a quantity that grows through increaseQty;
 * getQtyPrint formats that quantity for printing and TurnoComparator orders categories by turn.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

import java.util.Comparator;

public class CategoriaMerceologica {
    private final int id, turno;
    private final String descrizione;
    private double qty;

    public CategoriaMerceologica(int id, String descrizione, int turno, double qty) {
        this.id = id;
        this.descrizione = descrizione;
        this.turno = turno;
        this.qty = qty;
    }

    public CategoriaMerceologica(int id, String descrizione) {
        this(id, descrizione, 0, 0);
    }

    public double getQty() {
        return qty;
    }

    /**
     * Adds rather than replaces; a negative argument lowers the total.
     */
    public void increaseQty(double qty) {
        this.qty += qty;
    }

    public int getTurno() {
        return turno;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getDescrizione(int lenght) {
        return Utils.substring(getDescrizione(), lenght);
    }

    /**
     * Whole numbers print without decimals, e.g. 3.0 gives "3", while any fractional part, e.g.
     * 2.5, goes through Utils.threeDecimalFormat.
     */
    public String getQtyPrint() {
        return (getQty() % 1) != 0 ? Utils.threeDecimalFormat(getQty()) : String.valueOf((int) getQty());
    }

    /**
     * Orders ascending by turno, computed by subtraction.
     */
    public static class TurnoComparator implements Comparator<CategoriaMerceologica> {
        @Override
        public int compare(CategoriaMerceologica c1, CategoriaMerceologica c2) {
            return c1.getTurno() - c2.getTurno();
        }
    }
}
