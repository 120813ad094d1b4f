/*
 * Abstract base for the header fields shared by document types. It holds an id fixed at
 * construction, plus dates, series, notes, user and number, which subclasses and callers may
 * change through setters. Dates are kept as strings, and only getDataDocumentoPrint reformats one
 * for display, using the app's current date pattern. Because it is Serializable, subclass objects
 * can be passed whole as long as their own fields are serializable too.
 */
package it.brasabex.mobipos.models.gestmag;

import android.content.Context;

import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;

public abstract class HeaderDocCloud implements Serializable {
    /**
     * The only final field and the only one without a setter, so it stays the same for the
     * lifetime of the object.
     */
    protected final long idOnline;
    protected String dataIns;
    protected String dataDocumento;
    protected String serieDocumento;
    protected String note;
    protected String euser;
    protected int numeroDocumento;

    public HeaderDocCloud(long idOnline, String dataIns, String dataDocumento, String serieDocumento, String note, String euser, int numeroDocumento) {
        this.idOnline = idOnline;
        this.dataIns = dataIns;
        this.dataDocumento = dataDocumento;
        this.serieDocumento = serieDocumento;
        this.note = note;
        this.euser = euser;
        this.numeroDocumento = numeroDocumento;
    }


    public long getIdOnline() {
        return idOnline;
    }

    public String getDataIns() {
        return dataIns;
    }

    public String getDataDocumento() {
        return dataDocumento;
    }

    /**
     * Passes dataDocumento with yyyy-MM-dd as its source pattern and the pattern DateController
     * reports for this context as the target, then turns every slash into a dash. A slash-based
     * display pattern therefore prints with dashes. No empty-string check is made here, unlike in
     * AccompagnatoriData.getDataTrasportoPrint.
     */
    public String getDataDocumentoPrint(Context context) {
        return DateController.traduceDate(dataDocumento, "yyyy-MM-dd", DateController.getInstance(context).getStrCurrPatternData()).replace("/", "-");
    }

    public String getSerieDocumento() {
        return serieDocumento;
    }

    public String getNote() {
        return note;
    }

    public String getEuser() {
        return euser;
    }

    public int getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setDataIns(String dataIns) {
        this.dataIns = dataIns;
    }

    public void setDataDocumento(String dataDocumento) {
        this.dataDocumento = dataDocumento;
    }

    public void setSerieDocumento(String serieDocumento) {
        this.serieDocumento = serieDocumento;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEuser(String euser) {
        this.euser = euser;
    }

    public void setNumeroDocumento(int numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }
}
