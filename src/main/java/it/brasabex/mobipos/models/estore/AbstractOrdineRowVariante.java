/*
 * Abstract variant attached to one order row, with immutable ids, description, quantity and unit
 * price, and a line total computed from them. Subclasses supply the movement type and the printed
 * comanda text.
 */
package it.brasabex.mobipos.models.estore;

import it.brasabex.mobipos.models.extra.Variante;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

/**
 * Rappresenta una variante di una singola riga di un ordine.
 */
public abstract class AbstractOrdineRowVariante {

    protected final long idVariante;
    protected final long idOrdine;
    protected final String descrizioneRow;
    /**
     * Quantity is an int, so a variant row always counts whole units.
     */
    protected final int qty;
    protected final double prezzo;

    public abstract String getTipoMov();

    public abstract String getDescrizioneMov();

    public abstract String getDescComanda(Variante var);
    
    public AbstractOrdineRowVariante(long idVariante, long idOrdine, String descrizioneRow, int qty, double prezzo) {
        this.idVariante = idVariante;
        this.idOrdine = idOrdine;
        this.descrizioneRow = descrizioneRow;
        this.qty = qty;
        this.prezzo = prezzo;
    }

    public long getIdVariante() {
        return idVariante;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public String getDescrizioneRow() {
        return descrizioneRow;
    }

    public int getQty() {
        return qty;
    }

    public double getPrezzo() {
        return prezzo;
    }

    /**
     * Multiplies qty by prezzo as a double, then rounds to two decimals half up; for example qty 2
     * and prezzo 1.25 give 2.5. The result is recomputed on every call, since nothing caches it.
     */
    public double getTotale() {
        return Precision.round(qty * prezzo, 2, BigDecimal.ROUND_HALF_UP);
    }

}
