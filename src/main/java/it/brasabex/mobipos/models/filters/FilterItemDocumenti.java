/*
 * Mutable criteria for a document search: a date range, document type, client, protocol and
 * destination. toJson turns them into a request object together with a point-of-sale id passed in
 * by the caller.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.models.gestmag.doc.CausaleDoc;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONObject;

public class FilterItemDocumenti {

    private String dal;
    private String al;
    private CausaleDoc.TipoDocumento tipoDocumento;
    private int idCliente;
    private int protocollo;
    private int idDestinazione;

    /**
     * Client, protocol and destination default to 0 and the document type to ALL.
     */
    public FilterItemDocumenti(String dal, String al) {
        this(dal, al, 0, CausaleDoc.TipoDocumento.ALL, 0, 0);
    }

    public FilterItemDocumenti(String dal, String al, int idCliente, CausaleDoc.TipoDocumento tipoDocumento, int protocollo, int idDestinazione) {
        this.dal = dal;
        this.al = al;
        this.tipoDocumento = tipoDocumento;
        this.idCliente = idCliente;
        this.protocollo = protocollo;
        this.idDestinazione = idDestinazione;
    }

    public CausaleDoc.TipoDocumento getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(CausaleDoc.TipoDocumento tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public String getDal() {
        return dal;
    }

    public void setDal(String dal) {
        this.dal = dal;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public int getProtocollo() {
        return protocollo;
    }

    public void setProtocollo(int protocollo) {
        this.protocollo = protocollo;
    }

    public int getIdDestinazione() {
        return idDestinazione;
    }

    public void setIdDestinazione(int idDestinazione) {
        this.idDestinazione = idDestinazione;
    }

    /**
     * Dates go through DateController.toItalianPatternData, so dal and al must be in the form that
     * method reads. pvDest and tipo are always sent as 0 and the document type as its numeric
     * getVal. Any exception is logged and the object is still returned, holding only the keys put
     * before the failure.
     */
    public JSONObject toJson(long idPuntoVendita) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("dateFrom", DateController.toItalianPatternData(dal));
            obj.put("dateTo", DateController.toItalianPatternData(al));
            obj.put("ditta", idCliente);
            obj.put("protocollo", protocollo);
            obj.put("destinazione", idDestinazione);
            obj.put("pvDest", 0);
            obj.put("idPuntoVendita", idPuntoVendita);
            obj.put("tipo", 0);
            // A null tipoDocumento throws here, so the returned object lacks only this key.
            obj.put("tipoDocumento", tipoDocumento.getVal());
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return obj;
    }

}
