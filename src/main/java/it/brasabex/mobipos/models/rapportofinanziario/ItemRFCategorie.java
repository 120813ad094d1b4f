/*
 * Keeps one row per category and subcategory pair. The ids and descriptions are fixed at
 * construction, while pezzi and totale can grow through updatePezzi and updateTotale. The getters
 * that take a length shape the descriptions through Utils for output, and getPezziStr renders the
 * quantity without decimals when it is whole.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Utils;

public class ItemRFCategorie {
    private final long idCat;
    private final long idSottoCat;
    private final String descrizione;
    private final String descrizioneSottoCat;
    private double pezzi;
    private double totale;

    /**
     * Always false after construction, whatever the arguments; only setWithSottoCategorie changes
     * it.
     */
    private boolean withSottoCategorie;

    public ItemRFCategorie(String descrizione, String descrizioneSottoCat, double pezzi, double totale, long idCat, long idSottoCat){
        this.idCat = idCat;
        this.idSottoCat = idSottoCat;
        this.descrizione = descrizione;
        this.descrizioneSottoCat = descrizioneSottoCat;
        this.pezzi = pezzi;
        this.totale = totale;
        withSottoCategorie = false;
    }

    public boolean isWithSottoCategorie() {
        return withSottoCategorie;
    }

    public void setWithSottoCategorie(boolean withSottoCategorie) {
        this.withSottoCategorie = withSottoCategorie;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Passes the description through Utils.fixStringSf20, trims the result, and then hands it to
     * Utils.substring with the given length. getDescrizioneSottoCat(int) follows the same steps.
     */
    public String getDescrizione(int length) {
        return Utils.substring(Utils.fixStringSf20(descrizione).trim(), length);
    }

    public String getDescrizioneSottoCat() {
        return descrizioneSottoCat;
    }

    public String getDescrizioneSottoCat(int length) {
        return Utils.substring(Utils.fixStringSf20(descrizioneSottoCat).trim(), length);
    }

    public double getPezzi() {
        return pezzi;
    }

    public double getTotale() {
        return totale;
    }

    public long getIdSottoCat() {
        return idSottoCat;
    }

    public long getIdCat() {
        return idCat;
    }

    /**
     * Adds to pezzi rather than replacing it, so 2.0 plus 1.5 gives 3.5. updateTotale works the
     * same way on totale.
     */
    public void updatePezzi(double pezzi){
        this.pezzi += pezzi;
    }

    public void updateTotale(double totale){
        this.totale += totale;
    }

    /**
     * A whole value such as 3.0 passes the modulo test and gives "3" through the long cast, while
     * 2.5 goes to Utils.threeDecimalFormat. NaN fails the test and also takes the formatting path.
     */
    public String getPezziStr() {
        return (getPezzi() % 1 == 0) ? String.valueOf((long) getPezzi()) : Utils.threeDecimalFormat(getPezzi());
    }
}
