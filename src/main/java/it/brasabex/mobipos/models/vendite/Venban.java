/*
 * Represents one sale header: numbering, per-slot payment amounts, totals, cashier, table and
 * room, external order ids, fidelity data and a set of status flags. The short constructor builds
 * a new sale from an activation object, a cashier and a table, stamps the dates through
 * DateController.internToday() and zeroes the remaining flags, then passes everything to the long
 * constructor, which turns each int flag into a boolean. The description methods turn idTavolo and
 * idSala into text using string resources and DBHandler lookups, and the payment accessors sort or
 * scan the list of custom payments.
 */
package it.brasabex.mobipos.models.vendite;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class Venban implements Serializable {

    /**
     * Integer kind codes, kept apart from the string tipoMovimento codes below; nothing in this
     * class reads or stores them.
     */
    public static final int TIPO_VENBAN = 0;
    public static final int TIPO_RISTO = 1;

    /**
     * String codes meant for tipoMovimento; setTipoMovimento and the constructors accept any
     * string, so nothing here limits the value to these six.
     */
    public static final String TIPO_VENBAN_SCONTRINO = "SC";
    public static final String TIPO_VENBAN_CONTO_ROMANA = "CR";
    public static final String TIPO_VENBAN_PRECONTO = "PR";
    public static final String TIPO_VENBAN_ANNULLATO = "AN";
    public static final String TIPO_VENBAN_FATTURA = "FT";
    public static final String TIPO_MOVIMENTO_TRASFERIMENTO = "TR";

    private long id;
    private int idPuntoVendita;
    private int idPuntoCassa;
    private int numero;
    private int tipoPagamento;
    private double paga1;
    private double paga2;
    private double paga3;
    private double paga4;
    private double paga9;
    private double paga10;
    private int idCassiere;
    /**
     * data, dataIns and dataVar are kept as strings in the form internToday() produces;
     * getData(Context) and getDataNoSec convert data only for display.
     */
    private String data;
    private String dataIns;
    private String dataVar;
    private double totalePezzi;
    private double totale;
    /**
     * Flags such as this one are booleans here but reach the long constructor as ints, where only
     * the value 1 gives true.
     */
    private boolean sync;
    /**
     * Taken from the table's getnConto() when a new sale is built.
     */
    private int nConto;
    private boolean completed;
    private String tipoMovimento;
    private String scontrinoParlante;
    private double totaleScontato;
    private boolean fiscaleStampato;
    /**
     * Stored as passed, possibly null; the short constructor forwards its own venbanFidelity
     * argument unchanged.
     */
    private VenbanFidelity venbanFidelity;
    private int idCliente;
    /**
     * idTavolo and idSala come from the Tavolo in the short constructor; the description methods
     * treat 0 in either as a special case rather than as a database id.
     */
    private int idTavolo;
    private int idSala;
    private long numeroTicket;
    private boolean rfPrinted;
    private boolean ristampaFiscale;
    /**
     * oldNumero and oldData start at 0 and empty for a new sale and change only through their
     * setters.
     */
    private int oldNumero;
    private String oldData;
    private boolean locked;
    private boolean resync;
    private String matricola;
    private int zClosure;
    private double pagaResoMerce;
    /**
     * getPagamentiPersonalizzati and getLastPaymentContanti both iterate this list directly, so it
     * must be non-null before either is called; the constructors and the setter store whatever
     * reference they receive.
     */
    private ArrayList<VenbanPayment> pagamentiPersonalizzati;
    private boolean invoiced;
    private long idOrdineEstore;
    private boolean segueFattura;
    /**
     * setIdOrdine fills at most one of these three external order ids per call, and each keeps
     * whatever the constructor received until then.
     */
    private long idOrdineDeliverect;
    private long idOrdineMenuDigitale;
    private String fiscalVoidDate;
    private String dataMonitorProduzione;
    /**
     * Not a constructor parameter: every construction resets it to false, and only setChecked
     * changes it.
     */
    private boolean isChecked;
    private boolean stampatoDaFiscaleOrdini;
    /**
     * For a new sale this comes from the table's currentBooking(); afterwards only setBookingId
     * changes it.
     */
    private int bookingId;
    private String serie;
    /**
     * No constructor sets this, so it stays null until setVenbanGenerazioneCoupon is called.
     */
    private VenbanGenerazioneCoupon venbanGenerazioneCoupon;

    /**
     * Assigned only by the long constructor and exposed without a setter, so it cannot change
     * after construction.
     */
    private int senderRetry;

    /**
     * Builds a new sale with id 0. The activation object supplies idPuntoVendita and idPuntoCassa,
     * the cashier its id, and the table its nConto, id, idSala and current booking. a, c and t are
     * all dereferenced, so none may be null. Every status flag, oldNumero, zClosure and
     * senderRetry start at 0, while oldData, matricola and fiscalVoidDate start empty.
     */
    public Venban(ActivationObject a, int numero, int tipoPagamento, double paga1, double paga2, double paga3,
                  double paga4, double paga9, double paga10, Cassiere c, double totalePezzi,
                  double totale, Tavolo t, String tipoMovimento, String scontrinoParlante, double totaleScontato,
                  int idCliente, long numeroTicket, double pagaResoMerce, ArrayList<VenbanPayment> pagamentiPersonalizzati, long idOrdineEstore,
                  boolean segueFattura, long idOrdineDeliverect, VenbanFidelity venbanFidelity, long idOrdineMenuDigitale,
                  String serie) {
        // Arguments match the long constructor by position only, and many neighbouring parameters
        // are ints or doubles, so a shifted argument still compiles. internToday() is evaluated
        // four times, once each for data, dataIns, dataVar and dataMonitorProduzione.
        this(0, a.getIdPuntoVendita(), a.getIdPuntoCassa(), numero, tipoPagamento, paga1, paga2, paga3,
                paga4, paga9, paga10, c.getId(), DateController.internToday(), DateController.internToday(), DateController.internToday(), totalePezzi,
                totale, 0, t.getnConto(), 0, tipoMovimento, scontrinoParlante, totaleScontato, 0, idCliente,
                t.getId(), t.getIdSala(), numeroTicket, 0, 0, 0, "", 0, 0,
                "", 0, pagaResoMerce, pagamentiPersonalizzati, 0, idOrdineEstore, segueFattura, idOrdineDeliverect, "", DateController.internToday(), venbanFidelity, idOrdineMenuDigitale, 0, t.currentBooking(), serie, 0);
    }

    /**
     * Full constructor taking every stored field. Flag parameters are ints and only exactly 1
     * becomes true, so 2 or -1 both end up false. venbanGenerazioneCoupon is not among the
     * parameters, and isChecked is forced to false.
     */
    public Venban(long id, int idPuntoVendita, int idPuntoCassa, int numero, int tipoPagamento, double paga1, double paga2, double paga3,
                  double paga4, double paga9, double paga10, int idCassiere, String data, String dataIns, String dataVar, double totalePezzi,
                  double totale, int sync, int nConto, int completed, String tipoMovimento, String scontrinoParlante, double totaleScontato,
                  int fiscaleStampato, int idCliente, int idTavolo, int idSala, long numeroTicket, int rfPrinted, int ristampaFiscale,
                  int oldNumero, String oldData, int locked, int resync, String matricola, int zClosure, double pagaResoMerce,
                  ArrayList<VenbanPayment> pagamentiPersonalizzati, int invoiced, long idOrdineEstore, boolean segueFattura, long idOrdineDeliverect,
                  String fiscalVoidDate, String dataMonitorProduzione, VenbanFidelity venbanFidelity, long idOrdineMenuDigitale,
                  int stampatoDaFiscaleOrdini, int bookingId, String serie, int senderRetry) {
        super();
        this.id = id;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idPuntoCassa;
        this.numero = numero;
        this.tipoPagamento = tipoPagamento;
        this.paga1 = paga1;
        this.paga2 = paga2;
        this.paga3 = paga3;
        this.paga4 = paga4;
        this.paga9 = paga9;
        this.paga10 = paga10;
        this.idCassiere = idCassiere;
        this.data = data;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.totalePezzi = totalePezzi;
        this.totale = totale;
        this.sync = sync == 1;
        this.nConto = nConto;
        this.completed = completed == 1;
        this.tipoMovimento = tipoMovimento;
        this.scontrinoParlante = scontrinoParlante;
        this.totaleScontato = totaleScontato;
        this.fiscaleStampato = fiscaleStampato == 1;
        this.idCliente = idCliente;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.numeroTicket = numeroTicket;
        this.rfPrinted = rfPrinted == 1;
        this.ristampaFiscale = ristampaFiscale == 1;
        this.oldNumero = oldNumero;
        this.oldData = oldData;
        this.locked = locked == 1;
        this.resync = resync == 1;
        this.matricola = matricola;
        this.zClosure = zClosure;
        this.pagaResoMerce = pagaResoMerce;
        this.pagamentiPersonalizzati = pagamentiPersonalizzati;
        this.invoiced = invoiced == 1;
        this.idOrdineEstore = idOrdineEstore;
        this.segueFattura = segueFattura;
        this.idOrdineDeliverect = idOrdineDeliverect;
        this.fiscalVoidDate = fiscalVoidDate;
        this.dataMonitorProduzione = dataMonitorProduzione;
        this.venbanFidelity = venbanFidelity;
        this.isChecked = false;
        this.idOrdineMenuDigitale = idOrdineMenuDigitale;
        this.stampatoDaFiscaleOrdini = stampatoDaFiscaleOrdini == 1;
        this.bookingId = bookingId;
        this.serie = serie;
        this.senderRetry = senderRetry;
    }

    public VenbanGenerazioneCoupon getVenbanGenerazioneCoupon() {
        return venbanGenerazioneCoupon;
    }

    public void setVenbanGenerazioneCoupon(VenbanGenerazioneCoupon venbanGenerazioneCoupon) {
        this.venbanGenerazioneCoupon = venbanGenerazioneCoupon;
    }

    public String getDataMonitorProduzione() {
        return dataMonitorProduzione;
    }

    public String getFiscalVoidDate() {
        return fiscalVoidDate;
    }

    public void setFiscalVoidDate(String fiscalVoidDate) {
        this.fiscalVoidDate = fiscalVoidDate;
    }

    public long getIdOrdineDeliverect() {
        return idOrdineDeliverect;
    }

    public void setIdOrdineDeliverect(long idOrdineDeliverect) {
        this.idOrdineDeliverect = idOrdineDeliverect;
    }

    public boolean isSegueFattura() {
        return segueFattura;
    }

    public void setSegueFattura(boolean segueFattura) {
        this.segueFattura = segueFattura;
    }

    public long getIdOrdineEstore() {
        return idOrdineEstore;
    }

    public void setIdOrdineEstore(long idOrdineEstore) {
        this.idOrdineEstore = idOrdineEstore;
    }

    /**
     * Routes the external order id to one field chosen by order type. A DELIVERECT order with id
     * 42 sets idOrdineDeliverect to 42, DELIVERY_MOBIPOS sets idOrdineEstore, and MENU_DIGITALE
     * sets idOrdineMenuDigitale. The other two ids are left as they were, and a type outside these
     * three changes nothing.
     */
    public void setIdOrdine(CloudOrdini cloudOrdini) {
        switch (cloudOrdini.getOrdineTipo()) {
            case DELIVERECT:
                setIdOrdineDeliverect(cloudOrdini.getIdOrdine());
                break;
            case DELIVERY_MOBIPOS:
                setIdOrdineEstore(cloudOrdini.getIdOrdine());
                break;
            case MENU_DIGITALE:
                setIdOrdineMenuDigitale(cloudOrdini.getIdOrdine());
                break;
        }
    }

    public long getIdOrdineMenuDigitale() {
        return idOrdineMenuDigitale;
    }

    public void setIdOrdineMenuDigitale(long idOrdineMenuDigitale) {
        this.idOrdineMenuDigitale = idOrdineMenuDigitale;
    }

    public boolean getInvoiced() {
        return invoiced;
    }

    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    public String getMatricola() {
        return matricola;
    }

    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }

    public int getzClosure() {
        return zClosure;
    }

    public void setzClosure(int zClosure) {
        this.zClosure = zClosure;
    }

    public double getPagaResoMerce() {
        return pagaResoMerce;
    }

    public void setPagaResoMerce(double pagaResoMerce) {
        this.pagaResoMerce = pagaResoMerce;
    }

    public boolean getResync() {
        return resync;
    }

    public void setResync(boolean resync) {
        this.resync = resync;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getOldData() {
        return oldData;
    }

    public void setOldData(String oldData) {
        this.oldData = oldData;
    }

    public boolean getRistampaFiscale() {
        return ristampaFiscale;
    }

    public void setRistampaFiscale(boolean ristampaFiscale) {
        this.ristampaFiscale = ristampaFiscale;
    }

    public int getOldNumero() {
        return oldNumero;
    }

    public void setOldNumero(int oldNumero) {
        this.oldNumero = oldNumero;
    }

    public boolean getRfPrinted() {
        return rfPrinted;
    }

    public void setRfPrinted(boolean rfPrinted) {
        this.rfPrinted = rfPrinted;
    }

    public long getNumeroTicket() {
        return numeroTicket;
    }

    public void setNumeroTicket(long numeroTicket) {
        this.numeroTicket = numeroTicket;
    }

    /**
     * Checks idTavolo before idSala, so idTavolo 0 yields the banco string whatever idSala holds,
     * and idTavolo 5 with idSala 0 yields takeAway1. Only when both ids are nonzero does it query
     * DBHandler, returning the room and table descriptions joined by " - ", or an empty string if
     * either row is not found.
     */
    public String getDescSalaTavolo(Context context) {
        if (this.idTavolo == 0)
            return context.getString(R.string.banco);
        else if (this.idSala == 0)
            return context.getString(R.string.takeAway1);
        else {
            Tavolo t = DBHandler.getInstance(context).getTavoloById(this.idTavolo);
            Sala s = DBHandler.getInstance(context).getSalaById(this.idSala);
            if (t != null && s != null)
                return s.getDescrizione() + " - " + t.getDescrizioneOriginale();
            else
                return "";
        }
    }

    /**
     * Unlike getDescSalaTavolo, both the banco case (idTavolo 0) and the takeaway case (idSala 0)
     * give an empty string here; a nonzero pair queries only the table and falls back to empty
     * when it is not found.
     */
    public String getDescTavolo(Context context) {
        if (this.idTavolo == 0 || this.idSala == 0)
            return "";
        else {
            Tavolo t = DBHandler.getInstance(context).getTavoloById(this.idTavolo);
            if (t != null)
                return t.getDescrizioneOriginale();
            else
                return "";
        }
    }


    /**
     * Uses the same branch order as getDescSalaTavolo but looks up only the room, so a table
     * missing from the database does not blank the result.
     */
    public String getDescSala(Context context) {
        if (this.idTavolo == 0)
            return context.getString(R.string.banco);
        else if (this.idSala == 0)
            return context.getString(R.string.takeAway1);
        else {
            Sala s = DBHandler.getInstance(context).getSalaById(this.idSala);
            if (s != null)
                return s.getDescrizione();
            else
                return "";
        }
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public void setIdTavolo(int idTavolo) {
        this.idTavolo = idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean getFiscaleStampato() {
        return fiscaleStampato;
    }

    public void setFiscaleStampato(boolean fiscaleStampato) {
        this.fiscaleStampato = fiscaleStampato;
    }

    public double getTotaleScontato() {
        return totaleScontato;
    }

    public void setTotaleScontato(double totaleScontato) {
        this.totaleScontato = totaleScontato;
    }

    public String getScontrinoParlante() {
        return scontrinoParlante;
    }

    public void setScontrinoParlante(String scontrinoParlante) {
        this.scontrinoParlante = scontrinoParlante;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }

    public void setTipoMovimento(String tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getNConto() {
        return nConto;
    }

    public void setNConto(int nConto) {
        this.nConto = nConto;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public void setIdPuntoVendita(int idPuntoVendita) {
        this.idPuntoVendita = idPuntoVendita;
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    public void setIdPuntoCassa(int idPuntoCassa) {
        this.idPuntoCassa = idPuntoCassa;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public double getPaga1() {
        return paga1;
    }

    public void setPaga1(double paga1) {
        this.paga1 = paga1;
    }

    public double getPaga2() {
        return paga2;
    }

    public void setPaga2(double paga2) {
        this.paga2 = paga2;
    }

    public double getPaga3() {
        return paga3;
    }

    public void setPaga3(double paga3) {
        this.paga3 = paga3;
    }

    public double getPaga4() {
        return paga4;
    }

    public void setPaga4(double paga4) {
        this.paga4 = paga4;
    }

    public double getPaga9() {
        return paga9;
    }

    public void setPaga9(double paga9) {
        this.paga9 = paga9;
    }

    public double getPaga10() {
        return paga10;
    }

    public void setPaga10(double paga10) {
        this.paga10 = paga10;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getData() {
        return data;
    }

    /**
     * Reformats the stored data string into DateController's current display pattern; the field
     * itself is left unchanged, and the no-argument getData returns it raw.
     */
    public String getData(Context context) {
        return DateController.getInstance(context).toCurrentPattern(this.data);
    }

    /**
     * Same conversion as getData(Context), using DateController's pattern without seconds.
     */
    public String getDataNoSec(Context context) {
        return DateController.getInstance(context).toCurrentPatternNoSec(this.data);
    }

    public void setData(String data) {
        this.data = data;
    }

    public VenbanFidelity getVenbanFidelity() {
        return venbanFidelity;
    }

    public void setVenbanFidelity(VenbanFidelity venbanFidelity) {
        this.venbanFidelity = venbanFidelity;
    }

    public String getDataIns() {
        return dataIns;
    }

    public void setDataIns(String dataIns) {
        this.dataIns = dataIns;
    }

    public String getDataVar() {
        return dataVar;
    }

    public void setDataVar(String dataVar) {
        this.dataVar = dataVar;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }

    public void setTotalePezzi(double totalePezzi) {
        this.totalePezzi = totalePezzi;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public ArrayList<VenbanPayment> getPagamentiPersonalizzati() {
        // Returns a new list ordered by tipoPagamento descending, because the comparator compares
        // t1 against payment; types 0, 2, 1 come back as 2, 1, 0. The stream sort is stable, so
        // payments of equal type keep their stored order, and reordering the returned list leaves
        // the field untouched even though the elements are shared.
        return (ArrayList<VenbanPayment>) this.pagamentiPersonalizzati.stream().sorted((payment, t1) -> Integer.compare(t1.getTipoPagamento(), payment.getTipoPagamento())).collect(Collectors.toList());
    }

    /**
     * Scans the whole list and overwrites the match each time, so it returns the last payment with
     * tipoPagamento 0, not the first: for types 0, 1, 0 it returns the third entry. Returns null
     * when no payment has type 0.
     */
    public VenbanPayment getLastPaymentContanti() {
        VenbanPayment venbanPayment = null;
        for (VenbanPayment v : this.pagamentiPersonalizzati) {
            if (v.getTipoPagamento() == 0) {
                venbanPayment = v;
            }
        }
        return venbanPayment;
    }

    public void setPagamentiPersonalizzati(ArrayList<VenbanPayment> pagamentiPersonalizzati) {
        this.pagamentiPersonalizzati = pagamentiPersonalizzati;
    }

    public boolean isStampatoDaFiscaleOrdini() {
        return stampatoDaFiscaleOrdini;
    }

    public void setStampatoDaFiscaleOrdini(boolean stampatoDaFiscaleOrdini) {
        this.stampatoDaFiscaleOrdini = stampatoDaFiscaleOrdini;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * serie has no setter; only the constructors set it.
     */
    public String getSerie() {
        return serie;
    }

    public int getSenderRetry() {
        return senderRetry;
    }
}
