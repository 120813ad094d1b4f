/*
 * Holds one sala's settings: descrizione, coperto, listino id, service percentage, booking alert
 * minutes and flags, plus its CFSala layout. The constructors take the flags as integers and store
 * them as booleans, where only 1 counts as true. The two short constructors fill in defaults by
 * calling the full one. idPuntoVendita and the layout are set only through setters after
 * construction.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.configurazione.sala.CFSala;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Sala implements Serializable {

    private static final long serialVersionUID = -7307783293765221429L;
    /**
     * No constructor sets this, so getCfLayout returns null until setCfLayout has been called.
     */
    private CFSala cfSala;

    /**
     * No constructor assigns this, so it stays 0 until setIdPuntoVendita is called.
     */
    private int idPuntoVendita;
    private int id;
    private String descrizione;
    private double coperto;
    private int idListino;
    private double servizioPerc;
    private boolean copertoObbligatorio;
    private boolean servizioAutomatico;
    /**
     * Final with no setter, so it is fixed at construction; the constructor turns null or empty
     * input into "", so it is never null.
     */
    private final String dataBackUp;

    private int alertPrenotazioneMin;

    /**
     * The argument order differs from the full constructor, where servizioPerc comes second to
     * last; here id is 0, dataBackUp is empty, alertPrenotazioneMin is 15 and servizioAutomatico
     * is off.
     */
    public Sala(String descrizione, double coperto, int idListino, int copertoObbligatorio, double servizioPerc){
        this(0, descrizione, coperto, idListino, copertoObbligatorio,"",15, servizioPerc, 0);
    }

    public Sala(int id, String descrizione) {
        // Every numeric setting becomes 0 and both flags false, e.g. getCoperto and
        // getServizioPerc both return 0.0.
        this(id, descrizione, 0, 0, 0,"", 0, 0, 0);
    }

    public Sala(int id, String descrizione, double coperto, int idListino, int copertoObbligatorio, String dataBackUp, int alertPrenotazioneMin, double servizioPerc, int servizioAutomatico) {
        this.id = id;
        this.descrizione = descrizione;
        this.coperto = coperto;
        this.idListino = idListino;
        this.servizioPerc = servizioPerc;
        // Any value other than 1 gives false, e.g. 2 or -1 both leave the flag off.
        this.copertoObbligatorio = copertoObbligatorio == 1;
        this.servizioAutomatico = servizioAutomatico == 1;
        this.dataBackUp = StringUtils.isEmpty(dataBackUp) ? "":dataBackUp;
        this.alertPrenotazioneMin = alertPrenotazioneMin;
    }

    public boolean getCopertoObbligatorio() {
        return copertoObbligatorio;
    }

    /**
     * Same rule as the constructor: only 1 sets the flag.
     */
    public void setCopertoObbligatorio(int copertoObbligatorio) {
        this.copertoObbligatorio = copertoObbligatorio == 1;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public void setIdPuntoVendita(int idPuntoVendita) {
        this.idPuntoVendita = idPuntoVendita;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getCoperto() {
        return coperto;
    }

    public void setCoperto(double coperto) {
        this.coperto = coperto;
    }

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public CFSala getCfLayout() {
        return cfSala;
    }

    public void setCfLayout(CFSala cfSala) {
        this.cfSala = cfSala;
    }

    public String getDataBackUp() {
        return dataBackUp;
    }

    public int getAlertPrenotazioneMin() { return alertPrenotazioneMin; }

    public void setAlertPrenotazioneMin(int alertPrenotazioneMin) { this.alertPrenotazioneMin = alertPrenotazioneMin; }

    public double getServizioPerc() {
        return servizioPerc;
    }

    public boolean isServizioAutomatico() {
        return servizioAutomatico;
    }

    @Override
    public String toString() {
        return getDescrizione();
    }

}
