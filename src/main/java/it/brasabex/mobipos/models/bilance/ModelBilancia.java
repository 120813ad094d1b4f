/*
 * Holds the scale settings as an immutable value: the model, address, port, wait time, display
 * flag and weight-acquisition type. The model is resolved from its numeric id once, in the
 * constructor, and its description is copied from it. The is… methods pass the model checks
 * through, so callers can test the scale kind without reaching the enum.
 */
package it.brasabex.mobipos.models.bilance;

public class ModelBilancia
{
    private final int tipoAcquisizionePeso;
    private final ModelloBaseBilancia modelloBaseBilancia;
    private final String ip;
    private final String desc;
    private final int porta;
    private final int waitingTimeBilancia;
    private final boolean displayBilancia;

    public ModelBilancia(int modello, String ip, int porta, int waitingTimeBilancia, boolean displayBilancia, int tipoAcquisizionePeso)
    {
        // Any id other than 2 or 3 resolves to NESSUNA, so modelloBaseBilancia is never null and
        // the getDescrizione call below always has a model to read.
        this.modelloBaseBilancia = ModelloBaseBilancia.getModelloById(modello);
        this.ip = ip;
        // The stored port is whatever the caller passes in; it is not taken from the model's
        // getPorta.
        this.porta = porta;
        this.desc = modelloBaseBilancia.getDescrizione();
        this.waitingTimeBilancia = waitingTimeBilancia;
        this.displayBilancia = displayBilancia;
        this.tipoAcquisizionePeso = tipoAcquisizionePeso;
    }

    public ModelloBaseBilancia getModelloBaseBilancia() { return modelloBaseBilancia;}
    public int getWaitingTimeBilancia() { return waitingTimeBilancia;}
    public boolean getDisplayBilancia() {return displayBilancia;}
    public int getTipoAcquisizionePeso() { return tipoAcquisizionePeso; }

    public int getPorta() { return porta; }

    public String getDesc() { return desc; }

    public String getIp() { return ip; }

    public boolean isWaage() { return modelloBaseBilancia.isWaage(); }

    public boolean isConfigured() { return modelloBaseBilancia.isConfigured(); }
    public boolean isHelmac() { return modelloBaseBilancia.isHelmac(); }

}
