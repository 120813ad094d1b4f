/*
 * Links a product to a scale PLU code and a key position, with a description for display.
 * AsyncTaskAssociaPlu saves lists of these and sends them to the scale, using getPlu to read each
 * code.
 */
package it.brasabex.mobipos.models.bilance;

public class TastoPlu {

    private long idProdotto;
    private String descrizione;
    private String plu;
    private int posizione;

    public TastoPlu(long idProdotto, String descrizione, String plu, int posizione) {
        this.idProdotto = idProdotto;
        this.descrizione = descrizione;
        this.plu = plu;
        this.posizione = posizione;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public int getPosizione() {
        return posizione;
    }

    public void setPosizione(int posizione) {
        this.posizione = posizione;
    }

    /**
     * Sets only the description, so idProdotto and posizione stay 0 and plu stays null until the
     * setters are called.
     */
    public TastoPlu(String descrizione)
    {
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}
