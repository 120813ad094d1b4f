package it.brasabex.mobipos.models.gestmag.scarto;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;

/**
 * One row of a waste operation: product, unit of measure, quantity, amount and row type.
 */
public class ScartoRow implements Serializable {
    private final long id;
    private final long idProdotto;
    private final String descrizioneProdotto;
    private final String uom;
    private final int idUom;
    private final double qty;
    private final double totale;
    private final String tipo;

    public ScartoRow(long id, long idProdotto, String descrizioneProdotto, String uom, int idUom, double qty, double totale, String tipo) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.descrizioneProdotto = descrizioneProdotto;
        this.uom = uom;
        this.idUom = idUom;
        this.qty = qty;
        this.totale = totale;
        this.tipo = tipo;
    }

    public long getId() {
        return id;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public String getDescrizioneProdotto(int pad) {
        return Utils.substring(Utils.fixStringSf20(descrizioneProdotto.trim()), pad);
    }

    public String getUom() {
        return uom;
    }

    public int getIdUom() {
        return idUom;
    }

    public double getQty() {
        return qty;
    }

    public double getTotale() {
        return totale;
    }

    public String getTipo() {
        return tipo;
    }
}
