/*
 * Holds one cash movement as an immutable value: an operation text, date and time strings, a type
 * code, the cashier, an amount and a sync flag. Every constructor funnels into the nine-argument
 * one. That constructor turns the integer sync into a boolean and stores the row id, while the
 * shorter forms default id, sync and idRow to zero.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

public class MovimentiCassa {

    /**
     * The three type codes a movement can carry in tipo.
     */
    public static final String TIPO_FONDOCASSA = "FND";
    public static final String TIPO_PRELIEVO = "PRL";
    public static final String TIPO_VERSAMENTO = "VRS";

    private final int id, idCassiere;
    private final boolean sync;
    private final String operazione, data, tipo, ora;
    private final double valore;
    private final long idRow;

    public MovimentiCassa(String operazione, String data, String ora, String tipo, int idCassiere, double valore) {
        this(0, operazione, data, ora, tipo, idCassiere, valore, 0);
    }

    /**
     * Takes description, date, time and type from the Causale, so a movement built this way
     * inherits the causale's type code.
     */
    public MovimentiCassa(Causale causale, int idCassiere, double valore) {
        this(0, causale.getDescrizione(), causale.getDateMov(), causale.getOra(), causale.getType(), idCassiere, valore, 0);
    }

    /**
     * Copies every field of cassa except two: the id is replaced, and idRow falls back to 0L
     * through the eight-argument constructor.
     */
    public MovimentiCassa(int id, MovimentiCassa cassa) {
        this(id, cassa.getOperazione(), cassa.getData(), cassa.getOra(), cassa.getTipo(), cassa.getIdCassiere(), cassa.getValore(), (cassa.isSync() ? 1 : 0));
    }

    public MovimentiCassa(int id, String operazione, String data, String ora, String tipo, int idCassiere, double valore, int sync) {
        this(id, operazione, data, ora, tipo, idCassiere, valore, sync, 0L);
    }

    public MovimentiCassa(int id, String operazione, String data, String ora, String tipo, int idCassiere, double valore, int sync, long idRow) {
        this.id = id;
        this.operazione = operazione;
        this.data = data;
        this.tipo = tipo;
        this.valore = valore;
        this.idCassiere = idCassiere;
        this.ora = ora;
        // Only 1 counts as synced; 0, 2 or any other value gives false.
        this.sync = sync == 1;
        this.idRow = idRow;
    }

    public long getIdRow() {
        return idRow;
    }

    public String getTipo() {
        return tipo;
    }

    public int getId() {
        return id;
    }

    public String getOperazione() {
        return operazione;
    }

    /**
     * Trims before calling Utils.substring with the given length.
     */
    public String getOperazione(int length) {
        return Utils.substring(this.operazione.trim(), length);
    }

    public String getData() {
        return data;
    }

    public double getValore() {
        return valore;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getOra() {
        return ora;
    }

    public boolean isSync() {
        return sync;
    }
}
