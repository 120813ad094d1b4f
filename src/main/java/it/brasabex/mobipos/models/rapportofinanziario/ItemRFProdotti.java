/*
 * Holds one immutable row per product: code, description, quantity, total, and the category and
 * subcategory ids. The getters that take a length shape the code and description through Utils for
 * output. getPezziStr prints a whole quantity without decimals.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Utils;

public class ItemRFProdotti{

    private final String codice;

    private final String descrizione;

    private final double pezzi;

    private final double totale;

    private final long idCat;

    private final long idSottoCat;

    public ItemRFProdotti(String codice, String descrizione, double pezzi, double totale, long idCat, long idSottoCat){
        this.codice = codice;
        this.idCat = idCat;
        this.idSottoCat = idSottoCat;
        this.descrizione = descrizione;
        this.pezzi = pezzi;
        this.totale = totale;
    }

    public String getCodice() {
        return codice;
    }

    /**
     * Runs the code through Utils.fixStringSf20 and then Utils.substring with the given length.
     * Unlike ItemRFCategorie, no trim happens in between, and getDescrizione(int) follows the same
     * steps.
     */
    public String getCodice(int length) {
        return Utils.substring(Utils.fixStringSf20(getCodice()), length);
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getDescrizione(int length) {
        return Utils.substring(Utils.fixStringSf20(getDescrizione()), length);
    }

    public double getPezzi() {

        return pezzi;
    }

    public double getTotale() {
        return totale;
    }

    public long getIdCat() {
        return idCat;
    }

    public long getIdSottoCat() {
        return idSottoCat;
    }

    /**
     * A quantity of 4.0 gives "4" through the long cast, while 0.25 is not whole and goes to
     * Utils.threeDecimalFormat.
     */
    public String getPezziStr() {
        return (getPezzi() % 1 == 0) ? String.valueOf((long) getPezzi()) : Utils.threeDecimalFormat(getPezzi());
    }
}
