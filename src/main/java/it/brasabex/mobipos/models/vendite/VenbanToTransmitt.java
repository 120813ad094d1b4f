/*
 * Carries one venban record for transmission: header values as primitives and strings, with its
 * rows, coupons, payments and other child lists as JSON the caller has already built. Every value
 * is set once through the constructor and read through getters; there are no setters.
 * venbanToJSONObject reads those getters to assemble the outgoing payload. It renames several
 * fields, pads the payment slots, and leaves out optional parts that are absent or empty.
 */
package it.brasabex.mobipos.models.vendite;

import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are final, but the JSON values are stored as passed and not copied. A caller that
 * changes one of those arrays after construction therefore changes what venbanToJSONObject sends.
 */
public class VenbanToTransmitt {
    private final long id;
    private final int idPuntoVendita;
    private final int idPuntoCassa;
    private final int numero;
    private final int puntiPresi;
    private final int puntiUsati;
    private final int tipoPagamento;
    /**
     * Only payment slots 1 to 4, 9 and 10 are held here; venbanToJSONObject writes slots 5 to 8 as
     * 0.
     */
    private final double paga1;
    private final double paga2;
    private final double paga3;
    private final double paga4;
    private final double paga9;
    private final double paga10;
    private final int idCassiere;
    private final String data;
    private final String fidelity;
    private final String dataIns;
    private final String dataVar;
    private final double totalePezzi;
    private final double totale;
    private final int nConto;
    private final String tipoMovimento;
    private final String scontrinoParlante;
    private final int idTavolo;
    private final int idSala;
    private final int ristampaFiscale;
    private final int oldNumero;
    private final String oldData;
    private final String matricola;
    private final int zClosure;
    private final double pagaResoMerce;
    private final JSONArray pagamentiPersonalizzati;
    private final long idOrdineEstore;
    /**
     * Kept as a boolean but read through isSegueFattura, which returns an int, so the payload
     * carries 1 or 0.
     */
    private final boolean segueFattura;
    private final String fiscalVoidDate;
    private final long idOrdineDeliverect;
    private final long idFidelity;
    private final long idCliente;
    private final long idOrdineMenuDigitale;
    private final JSONObject scontrinoDigitale;
    /**
     * These rows arrive already serialized; this class does not build them and only places the
     * array under venbanRows.
     */
    private final JSONArray venbanRows;
    private final JSONArray couponVenban;
    private final JSONArray couponsGenerati;
    private final JSONArray storicoCard;
    private final int idBooking;
    private final JSONArray manceVenban;
    private final JSONArray accontoVenban;
    private final JSONObject venbanAsporto;
    private final JSONArray opMovCass;
    private final String serie;
    private final int counterRetry;

    /**
     * Every value is taken by position, and the parameter order does not follow the field order:
     * idBooking comes right after idOrdineMenuDigitale, before scontrinoDigitale. Callers must
     * match this signature exactly. Neighbouring parameters of the same type, such as the six paga
     * amounts or the long ids, would be swapped silently by a misordered call.
     */
    public VenbanToTransmitt(long id, int idPuntoVendita, int idPuntoCassa, int numero, int puntiPresi, int puntiUsati, int tipoPagamento, double paga1, double paga2, double paga3, double paga4, double paga9, double paga10, int idCassiere, String data, String fidelity, String dataIns, String dataVar, double totalePezzi, double totale, int nConto, String tipoMovimento, String scontrinoParlante, int idTavolo, int idSala, int ristampaFiscale, int oldNumero, String oldData, String matricola, int zClosure, double pagaResoMerce, JSONArray pagamentiPersonalizzati, long idOrdineEstore, boolean segueFattura, String fiscalVoidDate, long idOrdineDeliverect, long idFidelity, long idCliente, long idOrdineMenuDigitale, int idBooking, JSONObject scontrinoDigitale, JSONArray venbanRows, JSONArray couponVenban, JSONArray couponsGenerati, JSONArray storicoCard, JSONArray manceVenban, JSONArray accontoVenban, JSONObject venbanAsporto, JSONArray opMovCass, String serie, int counterRetry) {
        this.id = id;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idPuntoCassa;
        this.numero = numero;
        this.puntiPresi = puntiPresi;
        this.puntiUsati = puntiUsati;
        this.tipoPagamento = tipoPagamento;
        this.paga1 = paga1;
        this.paga2 = paga2;
        this.paga3 = paga3;
        this.paga4 = paga4;
        this.paga9 = paga9;
        this.paga10 = paga10;
        this.idCassiere = idCassiere;
        this.data = data;
        this.fidelity = fidelity;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.totalePezzi = totalePezzi;
        this.totale = totale;
        this.nConto = nConto;
        this.tipoMovimento = tipoMovimento;
        this.scontrinoParlante = scontrinoParlante;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.ristampaFiscale = ristampaFiscale;
        this.oldNumero = oldNumero;
        this.oldData = oldData;
        this.matricola = matricola;
        this.zClosure = zClosure;
        this.pagaResoMerce = pagaResoMerce;
        this.pagamentiPersonalizzati = pagamentiPersonalizzati;
        this.idOrdineEstore = idOrdineEstore;
        this.segueFattura = segueFattura;
        this.fiscalVoidDate = fiscalVoidDate;
        this.idOrdineDeliverect = idOrdineDeliverect;
        this.idFidelity = idFidelity;
        this.idCliente = idCliente;
        this.idOrdineMenuDigitale = idOrdineMenuDigitale;
        this.scontrinoDigitale = scontrinoDigitale;
        this.venbanRows = venbanRows;
        this.couponVenban = couponVenban;
        this.couponsGenerati = couponsGenerati;
        this.storicoCard = storicoCard;
        this.idBooking = idBooking;
        this.manceVenban = manceVenban;
        this.accontoVenban = accontoVenban;
        this.venbanAsporto = venbanAsporto;
        this.opMovCass = opMovCass;
        this.serie = serie;
        this.counterRetry = counterRetry;
    }

    public long getIdOrdineMenuDigitale() {
        return idOrdineMenuDigitale;
    }

    public long getIdFidelity() {
        return idFidelity;
    }

    public long getIdCliente() {
        return idCliente;
    }

    /**
     * Builds the payload key by key from the getters. Most keys match the field names, but some
     * are renamed: pagamentiPersonalizzati becomes venbanPayments, couponVenban venbanCoupons,
     * storicoCard venbanGiftPrepagate, idBooking bookingId, serie serieScontrino and
     * scontrinoDigitale scontrinoDigitaleData. In org.json, putting a null value removes the key,
     * so null strings or arrays simply do not appear in the result.
     */
    public JSONObject venbanToJSONObject() {
        JSONObject o = new JSONObject();

        try {

            o.put("id", getId());
            o.put("idPuntoVendita", getIdPuntoVendita());
            o.put("idPuntoCassa", getIdPuntoCassa());
            o.put("numero", getNumero());
            o.put("puntiPresi", getPuntiPresi());
            o.put("puntiUsati", getPuntiUsati());
            o.put("tipoPagamento", getTipoPagamento());
            o.put("paga1", getPaga1());
            o.put("paga2", getPaga2());
            o.put("paga3", getPaga3());
            o.put("paga4", getPaga4());
            // Slots 5 to 8 have no field in this class and are always sent as 0, so the receiver
            // still sees all ten slots.
            o.put("paga5", 0);
            o.put("paga6", 0);
            o.put("paga7", 0);
            o.put("paga8", 0);
            o.put("paga9", getPaga9());
            o.put("paga10", getPaga10());
            o.put("idCassiere", getIdCassiere());
            o.put("data", getData());
            o.put("fidelity", getFidelity());
            o.put("dataIns", getDataIns());
            o.put("dataVar", getDataVar());
            o.put("totalePezzi", getTotalePezzi());
            o.put("totale", getTotale());
            o.put("nConto", getNConto());
            o.put("tipoMovimento", getTipoMovimento());
            o.put("scontrinoParlante", getScontrinoParlante());
            o.put("idTavolo", getIdTavolo());
            o.put("idSala", getIdSala());
            o.put("ristampaFiscale", getRistampaFiscale());
            // isSegueFattura returns an int, so this goes out as the number 1 or 0 rather than a
            // JSON boolean.
            o.put("segueFattura", isSegueFattura());
            o.put("oldNumero", getOldNumero());
            o.put("oldData", getOldData());
            o.put("matricola", getMatricola());
            // The key is written all in lower case as zclosure, unlike the field and getter names.
            o.put("zclosure", getzClosure());
            o.put("pagaResoMerce", getPagaResoMerce());
            o.put("idOrdineEstore", getIdOrdineEstore());
            o.put("fiscalVoidDate", getFiscalVoidDate());
            o.put("idOrdineDeliverect", getIdOrdineDeliverect());
            o.put("idOrdineMenuDigitale", getIdOrdineMenuDigitale());
            o.put("venbanPayments", getPagamentiPersonalizzati());
            o.put("venbanRows", getVenbanRows());
            o.put("venbanCoupons", getCouponVenban());
            o.put("idFidelity", getIdFidelity());
            o.put("idCliente", getIdCliente());
            o.put("venbanCouponsGenerati", getCouponsGenerati());
            o.put("scontrinoDigitaleData", getScontrinoDigitale());
            o.put("venbanGiftPrepagate", getStoricoCard());
            o.put("bookingId", getIdBooking());
            o.put("venbanAcconti", getAccontoVenban());
            o.put("venbanMance", getManceVenban());
            o.put("serieScontrino", getSerie());
            o.put("counterRetry", getCounterRetry());

            // The takeaway object is added only when it is present.
            if (getVenbanAsporto() != null) {
                o.put("venbanAsporto", getVenbanAsporto());
            }

            // Cash operations are sent only when the array exists and holds at least one element,
            // so an empty array is left out rather than sent as [].
            if (getOpMovCass() != null && getOpMovCass().length() > 0) {
                o.put("venbanOperazioniCassa", getOpMovCass());
            }
            return o;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    /**
     * Reported exactly as given at construction; nothing in this class increments it.
     */
    public int getCounterRetry() {
        return counterRetry;
    }

    public String getSerie() {
        return serie;
    }

    public JSONArray getOpMovCass() {
        return opMovCass;
    }

    public JSONObject getScontrinoDigitale() {
        return scontrinoDigitale;
    }

    public long getIdOrdineDeliverect() {
        return idOrdineDeliverect;
    }

    public String getFiscalVoidDate() {
        return fiscalVoidDate;
    }

    /**
     * Named like a boolean getter, but returns 1 when segueFattura is true and 0 otherwise.
     */
    public int isSegueFattura() {
        return segueFattura ? 1 : 0;
    }

    public long getIdOrdineEstore() {
        return idOrdineEstore;
    }

    public String getMatricola() {
        return matricola;
    }

    public int getzClosure() {
        return zClosure;
    }

    public double getPagaResoMerce() {
        return pagaResoMerce;
    }

    public String getOldData() {
        return oldData;
    }

    public int getRistampaFiscale() {
        return ristampaFiscale;
    }

    public int getOldNumero() {
        return oldNumero;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public String getScontrinoParlante() {
        return scontrinoParlante;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }

    public JSONArray getVenbanRows() {
        return venbanRows;
    }

    /**
     * getNConto and getnConto further down both return nConto; venbanToJSONObject uses this one.
     */
    public int getNConto() {
        return nConto;
    }

    public long getId() {
        return id;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    public int getNumero() {
        return numero;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public double getPaga1() {
        return paga1;
    }

    public double getPaga2() {
        return paga2;
    }

    public double getPaga3() {
        return paga3;
    }

    public double getPaga4() {
        return paga4;
    }

    public double getPaga9() {
        return paga9;
    }

    public double getPaga10() {
        return paga10;
    }

    public int getnConto() {
        return nConto;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getData() {
        return data;
    }

    public String getFidelity() {
        return fidelity;
    }

    public String getDataIns() {
        return dataIns;
    }

    public String getDataVar() {
        return dataVar;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }

    public double getTotale() {
        return totale;
    }

    public JSONArray getPagamentiPersonalizzati() {
        return pagamentiPersonalizzati;
    }

    public JSONArray getCouponVenban() {
        return couponVenban;
    }

    public JSONArray getCouponsGenerati() {
        return couponsGenerati;
    }

    public JSONArray getStoricoCard() {
        return storicoCard;
    }

    public JSONArray getManceVenban() {
        return manceVenban;
    }

    public JSONArray getAccontoVenban() {
        return accontoVenban;
    }

    public int getIdBooking() {
        return idBooking;
    }

    public JSONObject getVenbanAsporto() {
        return venbanAsporto;
    }
}
