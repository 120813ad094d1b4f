/*
 * Immutable snapshot of the last data sync: a row id, a date string, two MD5 strings for the full
 * and the incremental update, and one revision value for each synced table. Every value is set
 * once through the single constructor and read through a plain getter. No value is validated or
 * derived here, so nulls and zeros are kept exactly as passed.
 */
package it.brasabex.mobipos.models;

public class LastUpdate {
    /**
     * Each lastRev field is a long revision value for one table; they are independent of one
     * another, and nothing here compares or orders them.
     */
    private final long id, lastRevClienti, lastRevFidelity, lastRevProdotti, lastRevCassieri, lastRevIva;
    private final long lastRevListini, lastRevMisure, lastRevNegozi, lastRevRaggruppamentiPulsante, lastRevCasse;
    private final long lastRevTastiFunzioni, lastRevPagamenti;
    /**
     * The date is kept as a string and never parsed here, so its format is whatever the caller
     * supplies. The full MD5 and the incremental MD5 are held separately.
     */
    private final String lastDate, lastFullMD5, lastIncMD5;
    private final long lastRevPromo, lastRevPromoArticoli;
    private final long lastRevCamerieri, lastRevCommenti, lastRevVarianti, lastRevSale, lastRevTavoli,
            lastRevStpProdotti, lastRevCategorieMerc, lastRevSottoCategorieMerc, lastRevCausaliScarto;
    private final long lastRevComunicazioni, lastRevAdvs, lastRevAdvsScheduling;
    private final long lastRevKitchenMonitors, lastRevKitchenMonitorsProducts;
    private final long lastRevTipologie;
    private final long lastRevIntestazioni;
    private final long lastRevContenitoriPreparazione;
    private final long lastRevEliminaCode;
    private final long lastRevZone;
    private final long lastRevValoriNutrizionali;
    private final long lastRevStpComande;

    /**
     * The parameter order differs from the field declaration order. lastRevIntestazioni comes
     * right after lastRevPromoArticoli, and lastRevContenitoriPreparazione comes before
     * lastEliminaCode and lastRevZone. Every revision is a long, so two swapped arguments still
     * compile and silently store values in the wrong fields. Calls must therefore follow this
     * parameter list exactly, and adding a table means changing both the list and every call.
     */
    public LastUpdate(long id, String lastDate, String lastFullMD5, String lastIncMD5, long lastRevClienti, long lastRevFidelity, long lastRevProdotti,
                      long lastRevCassieri, long lastRevIva, long lastRevListini, long lastRevMisure, long lastRevNegozi,
                      long lastRevRaggruppamentiPulsante, long lastRevCasse, long lastRevTastiFunzioni, long lastRevPagamenti,
                      long lastRevPromo, long lastRevPromoArticoli, long lastRevIntestazioni,
                      long lastRevCamerieri, long lastRevCommenti, long lastRevVarianti, long lastRevSale, long lastRevTavoli, long lastRevStpProdotti,
                      long lastRevCategorieMerc, long lastRevSottoCategorieMerc, long lastRevCausaliScarto,
                      long lastRevComunicazioni, long lastRevAdvs, long lastRevAdvsScheduling,
                      long lastRevKitchenMonitors, long lastRevKitchenMonitorsProducts, long lastRevTipologie,
                      long lastRevContenitoriPreparazione, long lastEliminaCode, long lastRevZone,
                      long lastRevValoriNutrizionali, long lastRevStpComande) {
        // The assignment order does not matter, since no field depends on another.
        this.id = id;
        this.lastRevClienti = lastRevClienti;
        this.lastRevFidelity = lastRevFidelity;
        this.lastRevProdotti = lastRevProdotti;
        this.lastRevCassieri = lastRevCassieri;
        this.lastRevIva = lastRevIva;

        this.lastRevListini = lastRevListini;
        this.lastRevMisure = lastRevMisure;
        this.lastRevNegozi = lastRevNegozi;
        this.lastRevRaggruppamentiPulsante = lastRevRaggruppamentiPulsante;
        this.lastRevCasse = lastRevCasse;
        this.lastRevTastiFunzioni = lastRevTastiFunzioni;
        this.lastRevPagamenti = lastRevPagamenti;
        this.lastDate = lastDate;
        this.lastFullMD5 = lastFullMD5;
        this.lastIncMD5 = lastIncMD5;

        this.lastRevPromo = lastRevPromo;
        this.lastRevPromoArticoli = lastRevPromoArticoli;
        this.lastRevCamerieri = lastRevCamerieri;
        this.lastRevCommenti = lastRevCommenti;
        this.lastRevVarianti = lastRevVarianti;
        this.lastRevSale = lastRevSale;
        this.lastRevTavoli = lastRevTavoli;
        this.lastRevStpProdotti = lastRevStpProdotti;
        this.lastRevCategorieMerc = lastRevCategorieMerc;
        this.lastRevSottoCategorieMerc = lastRevSottoCategorieMerc;
        this.lastRevCausaliScarto = lastRevCausaliScarto;
        this.lastRevComunicazioni = lastRevComunicazioni;
        this.lastRevAdvs = lastRevAdvs;
        this.lastRevAdvsScheduling = lastRevAdvsScheduling;
        this.lastRevKitchenMonitors = lastRevKitchenMonitors;
        this.lastRevKitchenMonitorsProducts = lastRevKitchenMonitorsProducts;
        this.lastRevTipologie = lastRevTipologie;
        this.lastRevIntestazioni = lastRevIntestazioni;
        this.lastRevContenitoriPreparazione = lastRevContenitoriPreparazione;
        // The parameter lastEliminaCode fills lastRevEliminaCode; the names differ, but this is
        // the only place the value is stored.
        this.lastRevEliminaCode = lastEliminaCode;
        this.lastRevZone = lastRevZone;
        this.lastRevValoriNutrizionali = lastRevValoriNutrizionali;
        this.lastRevStpComande = lastRevStpComande;
    }

    public long getLastRevValoriNutrizionali() {
        return lastRevValoriNutrizionali;
    }

    public long getLastRevZone(){
        return lastRevZone;
    }

    public long getLastRevContenitoriPreparazione(){
        return this.lastRevContenitoriPreparazione;
    }

    public long getLastRevTipologie(){
        return this.lastRevTipologie;
    }

    public long getLastRevKitchenMonitorsProducts() {
        return lastRevKitchenMonitorsProducts;
    }

    public long getLastRevKitchenMonitors() {
        return lastRevKitchenMonitors;
    }

    public long getLastRevAdvs(){
        return this.lastRevAdvs;
    }

    public long getLastRevAdvsScheduling(){
        return this.lastRevAdvsScheduling;
    }

    public long getLastRevComunicazioni(){
        return this.lastRevComunicazioni;
    }
    public long getLastRevCausaliScarto(){
        return this.lastRevCausaliScarto;
    }

    public long getLastRevCategorieMerc(){
        return this.lastRevCategorieMerc;
    }

    public long getLastRevSottoCategorieMerc(){
        return this.lastRevSottoCategorieMerc;
    }
    public long getLastRevStpProdotti(){
        return this.lastRevStpProdotti;
    }

    public long getLastRevCamerieri() {
        return lastRevCamerieri;
    }

    public long getLastRevCommenti() {
        return lastRevCommenti;
    }

    public long getLastRevVarianti() {
        return lastRevVarianti;
    }

    public long getLastRevSale() {
        return lastRevSale;
    }

    public long getLastRevTavoli() {
        return lastRevTavoli;
    }

    public long getLastRevIntestazioni() {
        return lastRevIntestazioni;
    }

    public long getLastRevPromo(){
        return this.lastRevPromo;
    }

    public long getLastRevPromoArticoli(){
        return this.lastRevPromoArticoli;
    }
    public long getLastRevClienti() {
        return lastRevClienti;
    }

    public long getLastRevFidelity() {
        return lastRevFidelity;
    }

    public long getLastRevProdotti() {
        return lastRevProdotti;
    }

    public long getLastRevCassieri() {
        return lastRevCassieri;
    }

    public long getLastRevIva() {
        return lastRevIva;
    }

    public long getLastRevListini() {
        return lastRevListini;
    }

    public long getLastRevMisure() {
        return lastRevMisure;
    }

    public long getLastRevNegozi() {
        return lastRevNegozi;
    }

    public long getLastRevRaggruppamentiPulsante() {
        return lastRevRaggruppamentiPulsante;
    }

    public long getLastRevCasse() {
        return lastRevCasse;
    }

    public long getLastRevTastiFunzioni() {
        return lastRevTastiFunzioni;
    }

    public long getLastRevPagamenti() {
        return lastRevPagamenti;
    }

    public long getId() {
        return id;
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * Returned exactly as passed, so it may be null if the caller passed null; the constructor
     * does no check.
     */
    public String getLastFullMD5() {
        return lastFullMD5;
    }

    public String getLastIncMD5() {
        return lastIncMD5;
    }

    public long getLastRevEliminaCode() {
        return lastRevEliminaCode;
    }

    public long getLastRevStpComande() {
        return lastRevStpComande;
    }
}
