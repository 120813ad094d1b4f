/*
 * Holds the activation data of a sales point as one Serializable value: client identity, sales and
 * till point ids, dates, an auth code, the web service endpoint, the database name, the billing
 * provider and a set of module switches. The constructor receives every switch as an int and
 * stores it as a boolean, while most setters take booleans directly. getWSEndpoint normalises the
 * stored endpoint in place, so its first call can change what later calls and serialization see.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.evalue.ProviderFat;

import java.io.Serializable;

public class ActivationObject implements Serializable {

    private String _name, _surname, _rs;
    /**
     * Client, sales point and till point ids; there is no validation, so 0 or negative values are
     * stored unchanged.
     */
    private int _cl_id, id_punto_vendita, id_punto_cassa;
    /**
     * Every flag here is set from an int in the constructor and is true only when that int is
     * exactly 1; 0, 2 or -1 all become false.
     */
    private boolean isTrial, moduloRistorazione, customSplash, moduloFidelity, moduloMagazzino, moduloMobiMenu, moduloPresentationDisplay,
            moduloEStore, moduloPagamentiElettronici, moduloBuoniPastoElettronici, moduloKitchenMonitors, moduloKiosk, moduloMonitorProduzione,
            moduloPuntiPreparazione, checkCreditiFat, moduloValoriNutrizionali;
    /**
     * Dates are kept as strings exactly as received; nothing in this class parses or compares
     * them.
     */
    private String endDate, lastDate, authCode, WSEndpoint, dataScadenzaPuntoVendita, dbName, dataScadenzaFatturazione;
    /**
     * Built from an integer id through ProviderFat.fromInt, both in the constructor and in
     * setProviderFat.
     */
    private ProviderFat providerFat;
    private String piva;

    /**
     * Takes every field in a fixed positional order, many of them ints, so a swapped argument
     * still compiles and callers must match this order exactly. centralinoFatturazioneId gets no
     * field of its own but is turned into providerFat.
     */
    public ActivationObject(String name, String surname, String rs, int cl_id, int id_punto_vendita, int id_punto_cassa,
                            int isTrial, int moduloRistorazione, int customSplash, String endDate, String lastDate, String authCode, int moduloFidelity,
                            int moduloMagazzino, String WSEndpoint, int moduloMobiMenu, int moduloPresentationDisplay,
                            int moduloEStore, int moduloPagamentiElettronici, int moduloBuoniPastoElettronici, int moduloKitchenMonitors,
                            int moduloKiosk, String dataScadenzaPuntoVendita, int moduloMonitorProduzione, int moduloPuntiPreparazione, String dbName,
                            String dataScadenzaFatturazione, int centralinoFatturazioneId, int checkCreditiFat, int moduloValoriNutrizionali,
                            String piva) {
        // Plain strings and ids are stored as received, with no null or range checks.
        this._name = name;
        this._surname = surname;
        this._rs = rs;
        this._cl_id = cl_id;
        this.id_punto_vendita = id_punto_vendita;
        this.id_punto_cassa = id_punto_cassa;
        this.isTrial = isTrial == 1;
        this.moduloRistorazione = moduloRistorazione == 1;
        this.customSplash = customSplash == 1;
        this.endDate = endDate;
        this.lastDate = lastDate;
        this.authCode = authCode;
        this.moduloFidelity = moduloFidelity == 1;
        this.moduloMagazzino = moduloMagazzino == 1;
        this.WSEndpoint = WSEndpoint;
        this.moduloMobiMenu = moduloMobiMenu == 1;
        this.moduloPresentationDisplay = moduloPresentationDisplay == 1;
        this.moduloEStore = moduloEStore == 1;
        this.moduloPagamentiElettronici = moduloPagamentiElettronici == 1;
        this.moduloBuoniPastoElettronici = moduloBuoniPastoElettronici == 1;
        this.moduloKitchenMonitors = moduloKitchenMonitors == 1;
        this.moduloKiosk = moduloKiosk == 1;
        this.dataScadenzaPuntoVendita = dataScadenzaPuntoVendita;
        this.moduloMonitorProduzione = moduloMonitorProduzione == 1;
        this.moduloPuntiPreparazione = moduloPuntiPreparazione == 1;
        this.dbName = dbName;
        this.dataScadenzaFatturazione = dataScadenzaFatturazione;
        // The same conversion is repeated in setProviderFat, so both paths yield the same provider
        // for the same id.
        this.providerFat = ProviderFat.fromInt(centralinoFatturazioneId);
        this.checkCreditiFat = checkCreditiFat == 1;
        this.moduloValoriNutrizionali = moduloValoriNutrizionali == 1;
        this.piva = piva;
    }

    public boolean isModuloValoriNutrizionali() {
        return moduloValoriNutrizionali;
    }

    /**
     * Setters for the module flags take booleans directly, bypassing the 1-means-true conversion
     * used by the constructor.
     */
    public void setModuloValoriNutrizionali(boolean moduloValoriNutrizionali) {
        this.moduloValoriNutrizionali = moduloValoriNutrizionali;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public boolean isModuloPuntiPreparazione() {
        return moduloPuntiPreparazione;
    }

    public void setModuloPuntiPreparazione(boolean moduloPuntiPreparazione) {
        this.moduloPuntiPreparazione = moduloPuntiPreparazione;
    }

    public boolean isModuloMonitorProduzione() {
        return moduloMonitorProduzione;
    }

    public void setModuloMonitorProduzione(boolean moduloMonitorProduzione) {
        this.moduloMonitorProduzione = moduloMonitorProduzione;
    }

    public String getDataScadenzaPuntoVendita() {
        return dataScadenzaPuntoVendita;
    }

    public void setDataScadenzaPuntoVendita(String dataScadenzaPuntoVendita) {
        this.dataScadenzaPuntoVendita = dataScadenzaPuntoVendita;
    }

    public boolean isModuloKiosk() {
        return moduloKiosk;
    }

    public void setModuloKiosk(boolean moduloKiosk) {
        this.moduloKiosk = moduloKiosk;
    }

    public boolean isModuloKitchenMonitors() {
        return moduloKitchenMonitors;
    }

    public void setModuloKitchenMonitors(boolean moduloKitchenMonitors) {
        this.moduloKitchenMonitors = moduloKitchenMonitors;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public boolean isModuloRistorazione() {
        return moduloRistorazione;
    }

    public void setModuloRistorazione(boolean moduloRistorazione) {
        this.moduloRistorazione = moduloRistorazione;
    }

    /**
     * customSplash has no setter, so it keeps the value given to the constructor.
     */
    public boolean isCustomSplash() {
        return customSplash;
    }

    public boolean isModuloFidelity() {
        return moduloFidelity;
    }

    public void setModuloFidelity(boolean moduloFidelity) {
        this.moduloFidelity = moduloFidelity;
    }

    public boolean isModuloMagazzino() {
        return moduloMagazzino;
    }

    public void setModuloMagazzino(boolean moduloMagazzino) {
        this.moduloMagazzino = moduloMagazzino;
    }

    public boolean isModuloMobiMenu() {
        return moduloMobiMenu;
    }

    public void setModuloMobiMenu(boolean moduloMobiMenu) {
        this.moduloMobiMenu = moduloMobiMenu;
    }

    public boolean isModuloPresentationDisplay() {
        return moduloPresentationDisplay;
    }

    public void setModuloPresentationDisplay(boolean moduloPresentationDisplay) {
        this.moduloPresentationDisplay = moduloPresentationDisplay;
    }

    public boolean isModuloPagamentiElettronici() {
        return moduloPagamentiElettronici;
    }

    public void setModuloPagamentiElettronici(boolean moduloPagamentiElettronici) {
        this.moduloPagamentiElettronici = moduloPagamentiElettronici;
    }

    public boolean isModuloBuoniPastoElettronici() {
        return moduloBuoniPastoElettronici;
    }

    public void setModuloBuoniPastoElettronici(boolean moduloBuoniPastoElettronici) {
        this.moduloBuoniPastoElettronici = moduloBuoniPastoElettronici;
    }

    public boolean getModuloEStore() {
        return moduloEStore;
    }

    /**
     * Takes an int, unlike the other module setters, and applies the constructor's rule: only 1
     * enables the e-store module.
     */
    public void setModuloEStore(int moduloEStore) {
        this.moduloEStore = moduloEStore == 1;
    }

    public String getWSEndpoint() {
        if (!WSEndpoint.startsWith("http"))
            WSEndpoint = "http" + WSEndpoint;
        return WSEndpoint;
    }

    /**
     * Stores the value as given; the http prefix is added only later, when getWSEndpoint is
     * called.
     */
    public void setWSEndpoint(String WSEndpoint) {
        this.WSEndpoint = WSEndpoint;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * lastDate has no setter and stays as the constructor set it.
     */
    public String getLastDate() {
        return lastDate;
    }

    public int getIdPuntoCassa() {
        return id_punto_cassa;
    }

    public void setIdPuntoCassa(int id_punto_cassa) {
        this.id_punto_cassa = id_punto_cassa;
    }

    public int getIdPuntoVendita() {
        return id_punto_vendita;
    }

    public void setIdPuntoVendita(int id_punto_vendita) {
        this.id_punto_vendita = id_punto_vendita;
    }

    /**
     * Also the value that isAlicePizza compares against.
     */
    public int getClId() {
        return _cl_id;
    }

    /**
     * True only when the client id equals 183; any other id, including 0, gives false.
     */
    public boolean isAlicePizza() {
        return getClId() == 183;
    }

    public void setClId(int _cl_id) {
        this._cl_id = _cl_id;
    }

    public String getRs() {
        return _rs;
    }

    public void setRs(String _rs) {
        this._rs = _rs;
    }

    public String getSurname() {
        return _surname;
    }

    public void setSurname(String _surname) {
        this._surname = _surname;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getDataScadenzaFatturazione() {
        return dataScadenzaFatturazione;
    }

    public void setDataScadenzaFatturazione(String dataScadenzaFatturazione) {
        this.dataScadenzaFatturazione = dataScadenzaFatturazione;
    }

    public void setProviderFat(int providerFat) {
        this.providerFat = ProviderFat.fromInt(providerFat);
    }

    /**
     * Returns whatever ProviderFat.fromInt produced for the last id given.
     */
    public ProviderFat getProviderFat() {
        return providerFat;
    }

    /**
     * Like the other flags, true only if the constructor received exactly 1 or a setter later
     * passed true.
     */
    public boolean isCheckCreditiFat() {
        return checkCreditiFat;
    }

    public void setCheckCreditiFat(boolean checkCreditiFat) {
        this.checkCreditiFat = checkCreditiFat;
    }

    public String getPiva() {
        return piva;
    }

    public void setPiva(String piva) {
        this.piva = piva;
    }
}
