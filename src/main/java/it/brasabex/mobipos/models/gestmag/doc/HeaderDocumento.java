/*
 * Holds a warehouse document header together with its rows, customer, payment, bank, price list,
 * shipping data and extra charges, and converts it to and from JSON. The JSONObject constructor
 * reads a server record but fills only the summary fields. Before toJsonObject builds the outgoing
 * payload, the caller uses the setters to attach cliente, listino, banca and the three spese rows,
 * plus the row list where the constructor left it null. toJsonObject dereferences each attached
 * object, hands the rows to getProdottiJson and ProdottoDoc.toJsonObj, and takes the remaining
 * header fields from the HeaderDocCloud getters.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.gestmag.HeaderDocCloud;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderDocumento extends HeaderDocCloud {
    /**
     * Document rows in insertion order. The short constructor leaves this null, so setProdotti
     * must be called before getProdottiJson or toJsonObject iterates it.
     */
    private ArrayList<ProdottoDoc> prodotti;
    /**
     * Header-level total and discount percentages. toJsonObject sends them exactly as stored and
     * never recomputes them from the rows.
     */
    private double totale, sconto1, sconto2, sconto3, sconto4;
    private String tipoFatt;
    private CausaleDoc causale;
    private PagamentoDoc pagamento;
    private boolean hasScadenze, canShowPdf, canDelete, splitPayment, canEdit;
    private AccompagnatoriData accompagnatoriData;
    private Cliente cliente;
    private Banca banca;
    private FtPaData ftPaData;
    private Listino listino;
    private String tipoSoggetto;
    /**
     * Extra charges are modelled as rows. toJsonObject reads each one's total and VAT id, so all
     * three must be set before serializing.
     */
    private ProdottoDoc speseTrasporto, speseVarie, speseIncasso;
    private Intestazione intestazione;

    /**
     * Bare header with only the base-class fields. Every other field keeps its Java default of
     * null, false or zero.
     */
    public HeaderDocumento(long id, String dataIns, String dataDocumento, String serieDocumento, String note, String eUser,
                           int numeroDocumento) {
        super(id, dataIns, dataDocumento, serieDocumento, note, eUser, numeroDocumento);
    }

    /**
     * Summary constructor. It stores the flags and total, starts an empty row list and wraps the
     * destination text into shipping data.
     */
    public HeaderDocumento(long id, String dataIns, String dataDocumento, String serieDocumento, String tipoSoggetto,
                           String note, String euser, int numeroDocumento, double totale, String tipoFatt, String destinazione,
                           CausaleDoc causale, PagamentoDoc pagamento, boolean hasScadenze, boolean canShowPdf, boolean canDelete,
                           boolean canEdit, boolean splitPayment) {
        super(id, dataIns, dataDocumento, serieDocumento, note, euser, numeroDocumento);
        this.totale = totale;
        this.tipoFatt = tipoFatt;
        // Only the destination text is known here, so the destination gets id 0 and the carrier,
        // transport mean and other shipping fields start empty or zero. toJsonObject therefore
        // sends 0 for those ids unless setAccompagnatoriData replaces this object.
        accompagnatoriData = new AccompagnatoriData(new Destinazione(0, destinazione),
                new VettoreDoc("", ""), new MezzoTrasportoDoc(""),
                "", "", 0, "", "");
        this.causale = causale;
        this.pagamento = pagamento;
        this.hasScadenze = hasScadenze;
        this.canShowPdf = canShowPdf;
        this.canDelete = canDelete;
        this.splitPayment = splitPayment;
        this.canEdit = canEdit;
        this.tipoSoggetto = tipoSoggetto;
        prodotti = new ArrayList<>();
    }

    /**
     * Parses a server header record. getString, getLong, getDouble, getInt and getBoolean throw
     * JSONException when a key is absent. Only pagamento, which may be null, and canEditDocument,
     * which may be missing and then counts as false, are optional.
     */
    public HeaderDocumento(JSONObject h) throws JSONException {
        // numeroSerie joins number and series with a slash. For "12/A" the series is "A" and "12"
        // goes to Utils.zeroIfNullOrEmptyToIntWClear; plain "12" gives an empty series and the
        // whole text as the number. The split limit -1 keeps the trailing empty part, so "12/"
        // still has an index 1. hasScadenze is true only for the integer 1 and splitPayment only
        // for "Si" in any letter case. The payment is built from its description alone, so its id
        // is 0.
        this(h.getLong("id"), h.getString("datains"), h.getString("dataDocumento"),
                h.getString("numeroSerie").contains("/") ? h.getString("numeroSerie").split("/", -1)[1] : "",
                h.getString("tipo_soggetto"), h.getString("note"), h.getString("euser"),
                h.getString("numeroSerie").contains("/") ? Utils.zeroIfNullOrEmptyToIntWClear(h.getString("numeroSerie").split("/")[0])
                        : Utils.zeroIfNullOrEmptyToIntWClear(h.getString("numeroSerie")), h.getDouble("totale"),
                h.getString("fatturato"),
                h.getString("destinazione"), new CausaleDoc(h.getString("descrizione"),
                CausaleDoc.TipoMovimento.getByDesc(h.getString("tipo_movimento")), CausaleDoc.TipoDocumento.getByDesc(h.getString("tipo")), null),
                new PagamentoDoc(!h.isNull("pagamento") ? h.getString("pagamento") : ""), h.getInt("hasScadenze") == 1,
                h.getBoolean("canShowPdf"), h.getBoolean("canDeleteDocument"), h.has("canEditDocument") && h.getBoolean("canEditDocument"),
                h.getString("splitPayment").equalsIgnoreCase("Si"));
    }

    public ArrayList<ProdottoDoc> getProdotti() {
        return prodotti;
    }

    public double getTotale() {
        return totale;
    }

    public String getTipoFatt() {
        return tipoFatt;
    }

    public PagamentoDoc getPagamento() {
        return pagamento;
    }

    public CausaleDoc getCausale() {
        return causale;
    }

    /**
     * Shortcut into the causale. It throws NullPointerException when no causale is set, as after
     * the short constructor.
     */
    public CausaleDoc.TipoMovimento getTipoMov() {
        return getCausale().getTipoMov();
    }

    public CausaleDoc.TipoDocumento getTipoDoc() {
        return getCausale().getTipoDoc();
    }

    public boolean isCanShowPdf() {
        return canShowPdf;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isSplitPayment() {
        return splitPayment;
    }

    public String getTipoSoggetto() {
        return tipoSoggetto;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public Banca getBanca() {
        return banca;
    }

    public FtPaData getFtPaData() {
        return ftPaData;
    }

    public AccompagnatoriData getAccompagnatoriData() {
        return accompagnatoriData;
    }

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Builds the save payload. causale, cliente, listino, pagamento, banca and the three spese
     * rows must all be non-null, since each is dereferenced without a check. ftPaData and
     * accompagnatoriData are optional, and their keys are left out when null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject h = new JSONObject();
        // The document id is sent only when positive, so a header without an online id is posted
        // without idDocumento.
        if(getIdOnline() > 0)
            h.put("idDocumento", getIdOnline());
        // These keys are always sent as zero or an empty array, whatever the header holds.
        h.put("idPdv", 0);
        h.put("idImpegno", 0);
        h.put("arrScadenze", new JSONArray());
        h.put("isPartita", 0);
        h.put("idCausale", getCausale().getId());
        // Booleans travel as the integers 1 or 0; here the flag is whether the causale amounts
        // include VAT.
        h.put("checkIvati", getCausale().isImportiIvati() ? 1 : 0);
        h.put("idCliente", getCliente().getId());
        h.put("dataDocumento", getDataDocumento());
        h.put("dataRegistrazioneDocumento", getDataIns());
        h.put("numero", getNumeroDocumento());
        h.put("serie", getSerieDocumento());
        h.put("idListino", getListino().getId());
        h.put("idMetodoDiPagamento", getPagamento().getId());
        h.put("idBanca", getBanca().getId());
        h.put("totDoc", getTotale());
        h.put("sconto1", getSconto1());
        h.put("sconto2", getSconto2());
        h.put("sconto3", getSconto3());
        h.put("sconto4", getSconto4());
        h.put("spesaTrasporto", getSpeseTrasporto().getTotale());
        h.put("spesaVarie", getSpeseVarie().getTotale());
        h.put("spesaIncasso", getSpeseIncasso().getTotale());
        h.put("idIvaSpesaTrasporto", getSpeseTrasporto().getIdAliquota());
        h.put("idIvaValueSpesaVarie", getSpeseVarie().getIdAliquota());
        h.put("idIvaValueSpesaIncasso", getSpeseIncasso().getIdAliquota());
        // The split-payment flag comes from the customer, not from this header's own splitPayment
        // field.
        h.put("splitPayment", getCliente().isSplitPayment() ? 1 : 0);
        if(getFtPaData() != null) {
            h.put("riferimentoAmministrativo", getFtPaData().getRiferimentoAmministrativo().getRiferimento());
            JSONObject contratto = new JSONObject();
            contratto.put("tipo", getFtPaData().getRiferimentoContratto().getTipoContratto());
            contratto.put("identificativo", getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
            // The contract date key is omitted when the date is null or empty, while the other
            // contract keys are always written.
            if(getFtPaData().getRiferimentoContratto().getDataContratto() != null && !getFtPaData().getRiferimentoContratto().getDataContratto().isEmpty())
                contratto.put("data", getFtPaData().getRiferimentoContratto().getDataContratto());
            contratto.put("codiceCommessaConvenzione", getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
            contratto.put("cig", getFtPaData().getRiferimentoContratto().getCig());
            contratto.put("cup", getFtPaData().getRiferimentoContratto().getCup());
            h.put("contratto", contratto);
        }
        if(getAccompagnatoriData() != null) {
            h.put("dataTrasporto", getAccompagnatoriData().getDataTrasporto());
            h.put("oraTrasporto", getAccompagnatoriData().getOraAsporto());
            h.put("destinazione", getAccompagnatoriData().getDestinazione().getId());
            h.put("vettore", getAccompagnatoriData().getVettore().getId());
            h.put("mezzoTrasporto", getAccompagnatoriData().getMezzoTrasporto().getId());
            h.put("aspetto", getAccompagnatoriData().getAspettoBeni());
            h.put("tipoPorto", getAccompagnatoriData().getTipoPorto());
            h.put("colli", getAccompagnatoriData().getNumColli());
        }
        h.put("note", getNote());
        // Rows are serialized through getProdottiJson in list order.
        h.put("documentBody", getProdottiJson());
        // Movement and causale types are sent as their getVal codes rather than their
        // descriptions.
        h.put("tipoMovimento", getCausale().getTipoMov().getVal());
        h.put("tipoCausale", getCausale().getTipoDoc().getVal());
        return h;
    }

    /**
     * Maps each row through ProdottoDoc.toJsonObj. An empty list gives an empty array; a null list
     * throws NullPointerException.
     */
    public JSONArray getProdottiJson() throws JSONException {
        JSONArray rows = new JSONArray();

        for(ProdottoDoc prodotto : prodotti) {
            rows.put(prodotto.toJsonObj());
        }
        return rows;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public double getSconto1() {
        return sconto1;
    }

    public void setSconto1(double sconto1) {
        this.sconto1 = sconto1;
    }

    public double getSconto2() {
        return sconto2;
    }

    public void setSconto2(double sconto2) {
        this.sconto2 = sconto2;
    }

    public double getSconto3() {
        return sconto3;
    }

    public void setSconto3(double sconto3) {
        this.sconto3 = sconto3;
    }

    public double getSconto4() {
        return sconto4;
    }

    public void setSconto4(double sconto4) {
        this.sconto4 = sconto4;
    }

    public void setPagamento(PagamentoDoc pagamento) {
        this.pagamento = pagamento;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in getProdotti and in
     * the JSON.
     */
    public void setProdotti(ArrayList<ProdottoDoc> prodotti) {
        this.prodotti = prodotti;
    }

    public void setCausale(CausaleDoc causale) {
        this.causale = causale;
    }

    public void setBanca(Banca banca) {
        this.banca = banca;
    }

    public void setFtPaData(FtPaData ftPaData) {
        this.ftPaData = ftPaData;
    }

    public Listino getListino() {
        return listino;
    }

    public void setListino(Listino listino) {
        this.listino = listino;
    }

    public void setAccompagnatoriData(AccompagnatoriData accompagnatoriData) {
        this.accompagnatoriData = accompagnatoriData;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public ProdottoDoc getSpeseTrasporto() {
        return speseTrasporto;
    }

    public void setSpeseTrasporto(ProdottoDoc speseTrasporto) {
        this.speseTrasporto = speseTrasporto;
    }

    public ProdottoDoc getSpeseVarie() {
        return speseVarie;
    }

    public void setSpeseVarie(ProdottoDoc speseVarie) {
        this.speseVarie = speseVarie;
    }

    public ProdottoDoc getSpeseIncasso() {
        return speseIncasso;
    }

    public void setSpeseIncasso(ProdottoDoc speseIncasso) {
        this.speseIncasso = speseIncasso;
    }

    public Intestazione getIntestazione() {
        return intestazione;
    }

    public void setIntestazione(Intestazione intestazione) {
        this.intestazione = intestazione;
    }
}
