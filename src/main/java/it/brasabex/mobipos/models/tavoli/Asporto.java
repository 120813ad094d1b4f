/*
 * Models a takeaway or home-delivery order as a Tavolo in room 0. It holds the customer, delivery
 * time, notes, address, rider, payment and automatic-print state. An instance comes from the full
 * constructor, from shorter constructors that fill defaults or copy another order, or from a JSON
 * object. toVenbanSync and toCondSync write it back out as JSON. Two ids exist side by side: the
 * row id kept in the Tavolo parent (getIdAsporto) and the numeric uniqueId string returned by
 * getId. The integer codes for tipo, payment and print state become the nested enums, and unknown
 * codes fall back to a default constant.
 */
package it.brasabex.mobipos.models.tavoli;

import android.content.Context;

import com.google.common.base.Splitter;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Asporto extends Tavolo {

    private static final long serialVersionUID = 7586383864882215887L;
    private String uniqueId;
    private int numero;
    private final long idClienteAsporto;
    private final String dataOraConsegna;
    private final double restoCosegnato;
    private final double totale;
    private final double pagatoCon;
    private final String dataModifica;
    private final String descRider;
    private final String note;
    private final String indirizzo;
    private final StatoStampatoAutomatico statoStampatoAutomatico;
    private final Tipo tipo;
    private final TipoPagamento tipoPagamento;
    private boolean locked;
    private final long idVenban;
    private final long pc;
    private final double pezzi;
    private final int pezziProduzione;

    /**
     * Builds an order that is not yet saved. The id, number, room, state, total, pieces, lock,
     * Venban id and pc are zero, and uniqueId and dataModifica are empty. getId needs setUniqueId
     * to be called first, because Integer.parseInt rejects an empty string.
     */
    public Asporto(String tipoDesc, long idClienteAsporto, String dataOraConsegna, String note, String indirizzo, String descRider, int tipo, double restoCosegnato, double pagatoCon, int tipoPagamento) {
        this(0, "", 0, tipoDesc, 0, idClienteAsporto, dataOraConsegna, note, indirizzo, descRider, 0, 0, tipo, restoCosegnato, 0, pagatoCon, 0, "", 0, 0, tipoPagamento, 0, 0);
    }

    /**
     * Forwards the row id, description, state and room to Tavolo, with constant values for its
     * other arguments. The integer codes become enums through getByVal, and locked is true only
     * for exactly 1.
     */
    public Asporto(int idAsporto, String uniqueId, int sala, String tipoDesc, int numero, long idClienteAsporto, String dataOraConsegna, String note, String indirizzo, String descRider, int stato, int statoStampatoAutomatico, int tipo, double restoCosegnato, double totale, double pagatoCon, int locked, String dataModifica, double pezzi, int pezziProduzione, int tipoPagamento, long idVenban, long pc) {
        super(idAsporto, tipoDesc, 0, stato, sala, 1,0,0,0,0,0);
        this.numero = numero;
        this.uniqueId = uniqueId;
        this.idClienteAsporto = idClienteAsporto;
        this.dataOraConsegna = dataOraConsegna;
        this.statoStampatoAutomatico = StatoStampatoAutomatico.getByVal(statoStampatoAutomatico);
        this.note = note;
        this.indirizzo = indirizzo;
        this.descRider = descRider;
        this.restoCosegnato = restoCosegnato;
        this.totale = totale;
        this.pagatoCon = pagatoCon;
        this.locked = locked == 1;
        this.dataModifica = dataModifica;
        this.pezzi = pezzi;
        this.pezziProduzione = pezziProduzione;
        this.tipo = Tipo.getByVal(tipo);
        this.idVenban = idVenban;
        this.pc = pc;
        this.tipoPagamento = TipoPagamento.getByVal(tipoPagamento);
    }

    /**
     * Copies the identity fields (ids, room, description, number, customer, state, print state)
     * from asp and takes the editable fields from the arguments. The total, pieces, production
     * pieces, lock, modification date, Venban id and pc are reset to zero or empty rather than
     * copied.
     */
    public Asporto(Asporto asp,String dataOraConsegna, String note, String indirizzo, String descRider, int tipo, double restoCosegnato, double pagatoCon, int tipoPagamento) {
        this(asp.getIdAsporto(), asp.getUniqueId(), asp.getIdSala(), asp.getDescrizione(), asp.getNumero(), asp.getIdClienteAsporto(),  dataOraConsegna, note, indirizzo, descRider, asp.getStato(), asp.getStatoStampatoAutomatico().getVal(), tipo, restoCosegnato, 0, pagatoCon, 0, "", 0, 0, tipoPagamento, 0, 0);
    }

    /**
     * Copies every field of asp and replaces only the delivery time, but still resets the total,
     * Venban id and pc to 0. tipo passes through its ordinal, which getByVal maps back to the same
     * constant.
     */
    public Asporto(Asporto asp,String dataOraConsegna) {
        // Passes asp.getIdAsporto(), the row id, like the constructor above.
        this(asp.getIdAsporto(), asp.getUniqueId(), asp.getIdSala(), asp.getDescrizione(), asp.getNumero(), asp.getIdClienteAsporto(),  dataOraConsegna, asp.getNote(), asp.getIndirizzo(), asp.getDescRider(), asp.getStato(), asp.getStatoStampatoAutomatico().getVal(), asp.getTipo().ordinal(), asp.getRestoCosegnato(), 0, asp.getPagatoCon(), asp.isLocked() ? 1:0, asp.getDataModifica(), asp.getPezzi(), asp.getPezziProduzione(), asp.getTipoPagamentoInt(), 0, 0);
    }

    /**
     * Reads each field by key, and getString, getInt and the others throw JSONException when a key
     * is missing. Only tipoPagamento, idVenban and idPc are optional and default to 0. The room is
     * forced to 0, and the row id comes from the argument rather than the JSON.
     */
    public Asporto(int idAsporto, JSONObject asp) throws JSONException {
        this(idAsporto, asp.getString("uniqueId"), 0, asp.getString("descrizione"), asp.getInt("numero"), asp.getLong("idCliente"), asp.getString("dataOraConsegna"), asp.getString("note"), asp.getString("indirizzo"), asp.getString("rider"), asp.getInt("stato"), asp.getInt("stampatoAutomatico"), asp.getInt("tipo"), asp.getDouble("restoConsegnato"), asp.getDouble("totale"), asp.getDouble("pagatoCliente"), asp.getInt("locked"), asp.getString("modifica"), asp.getDouble("pezzi"), asp.getInt("pezziProduzione"), asp.has("tipoPagamento")?asp.getInt("tipoPagamento"):0, asp.has("idVenban")?asp.getLong("idVenban"):0, asp.has("idPc")?asp.getLong("idPc"):0);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Replaces the Tavolo id with the parsed uniqueId, so "42" gives 42. An empty or non-numeric
     * uniqueId throws NumberFormatException.
     */
    @Override
    public int getId() {
        return Integer.parseInt(uniqueId);
    }

    /**
     * Returns the row id stored in the parent, bypassing the getId override above.
     */
    public int getIdAsporto(){
        return super.getId();
    }

    public long getIdClienteAsporto() {
        return idClienteAsporto;
    }

    public String getDataOraConsegna() {
        return dataOraConsegna;
    }

    public String getNote() {
        return note;
    }
    /**
     * Splits the notes on newlines, turns carriage returns into spaces, cuts each line into chunks
     * of at most sizeRow characters and strips accents. For example, "ciao mondo" with sizeRow 4
     * gives "ciao", " mon", "do". sizeRow must be positive, because Guava rejects a zero length.
     */
    public ArrayList<String> getNote(int sizeRow){
        ArrayList<String> ret = new ArrayList<>();
        for(String r : this.getNote().split("\n")){
            for (String c : Splitter.fixedLength(sizeRow).split(r.replace("\r", " "))) {
                ret.add(StringUtils.stripAccents(c));
            }
        }
        return ret;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getDataOraConsegnaCurrent(Context context) {
        return DateController.getInstance(context).toCurrentPattern(getDataOraConsegna());
    }

    public double getPagatoCon() {
        return pagatoCon;
    }

    /**
     * Keeps the leading ten characters of dataOraConsegna through Utils.substring.
     */
    public String getDataConsegna(){
        return Utils.substring(this.dataOraConsegna,10);
    }

    public StatoStampatoAutomatico getStatoStampatoAutomatico() {
        return statoStampatoAutomatico;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    /**
     * Wraps the address the same way getNote(int) wraps the notes.
     */
    public ArrayList<String> getIndirizzoInfoToPrintArray(int sizeRow){
        ArrayList<String> ret = new ArrayList<>();
        for(String r : this.getIndirizzo().split("\n")){
            for (String c : Splitter.fixedLength(sizeRow).split(r.replace("\r", " "))) {
                ret.add(StringUtils.stripAccents(c));
            }
        }
        return ret;
    }

    public Tipo getTipo() {
        return tipo;
    }

    /**
     * Any tipo other than DOMICILIO (ordinal 1) shows the takeaway label.
     */
    public String getTipoDesc(Context ctx) {
        return getTipo().ordinal() != 1 ? ctx.getString(R.string.takeAway1) : ctx.getString(R.string.delivery);
    }

    /**
     * Calendar numbers the days from Sunday 1 to Saturday 7, so (d+5)%7 maps Monday 2 to 0,
     * Saturday 7 to 5 and Sunday 1 to 6. A parse failure, such as a delivery time not in the
     * international pattern, is logged and returns 0, the same value as Monday.
     */
    public int getDayOfWeek(){
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateController.getInternationalPattern().parse(getDataOraConsegna()));

            // Monday = 0 ... Sunday = 6
            int management_format_of_day = ((calendar.get(Calendar.DAY_OF_WEEK)+5)%7);
            return  management_format_of_day;
        }

        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            return 0;
        }
    }

    public String getDataModifica() {
        return dataModifica;
    }

    public String getDescRider() {
        return descRider;
    }

    public double getRestoCosegnato() {
        return restoCosegnato;
    }

    public double getTotale() {
        return totale;
    }

    @Override
    public int getStato() {
        return stato;
    }

    /**
     * Minimal payload: customer, number, delivery time, notes, tipo as its ordinal, and address.
     * It leaves out the ids, state and amounts that toCondSync carries.
     */
    public JSONObject toVenbanSync() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("idCliente",getIdClienteAsporto());
        jo.put("numero",getNumero());
        jo.put("dataOraConsegna",getDataOraConsegna());
        jo.put("note",getNote());
        jo.put("tipo",getTipo().ordinal());
        jo.put("indirizzo",getIndirizzo());
        return jo;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The lock belongs to the order itself rather than to a selected ContoTavolo as in
     * BancoAbstract, so both overrides read and write the locked flag.
     */
    @Override
    public boolean isLockedCurrentConto() {
        return isLocked();
    }

    @Override
    public void setLockedCurrentConto(boolean locked) {
        setLocked(locked);
    }

    public int getPezziProduzione() {
        return pezziProduzione;
    }

    public double getPezzi() {
        return pezzi;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public long getPc() {
        return pc;
    }

    /**
     * The ordinal matches the code that getByVal accepts (CONTANTI 0, POS 1), so the value makes
     * the round trip through the constructors.
     */
    public int getTipoPagamentoInt() {
        return tipoPagamento.ordinal();
    }

    public TipoPagamento getTipoPagamento(){
        return tipoPagamento;
    }

    public String getTipoPagamentoPrint(){
        return tipoPagamento.getPrint();
    }

    /**
     * Indexes the spnTipoPagamentoAsporto array by ordinal, so that array needs one entry per
     * constant, in declaration order.
     */
    public String getTipoPagamentoPrint(Context ctx){
        return tipoPagamento.getPrint(ctx);
    }
    /**
     * Full payload whose keys match those read by the JSON constructor, plus idTavolo (getId, the
     * parsed uniqueId) and idSala (fixed at 0), which that constructor does not read.
     */
    public JSONObject toCondSync() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("idCliente",getIdClienteAsporto());
        jo.put("numero",getNumero());
        jo.put("descrizione",getDescrizione());
        jo.put("dataOraConsegna",getDataOraConsegna());
        jo.put("note",getNote());
        jo.put("tipo",getTipo().ordinal());
        jo.put("indirizzo",getIndirizzo());
        jo.put("modifica",getDataModifica());
        jo.put("uniqueId",getUniqueId());
        jo.put("idTavolo",getId());
        jo.put("idSala",0);
        jo.put("stato",getStato());
        jo.put("stampatoAutomatico",getStatoStampatoAutomatico().getVal());
        jo.put("rider",getDescRider());
        jo.put("restoConsegnato",getRestoCosegnato());
        jo.put("totale",getTotale());
        jo.put("pagatoCliente",getPagatoCon());
        jo.put("pezziProduzione",getPezziProduzione());
        jo.put("pezzi",getPezzi());
        jo.put("locked",isLocked() ? 1:0);
        jo.put("idVenban",getIdVenban());
        jo.put("tipoPagamento", getTipoPagamentoInt());
        jo.put("idPc", getPc());
        return jo;
    }

    /**
     * getByVal maps 1 to DOMICILIO and every other code to ASPORTO, which matches the ordinal
     * written by the sync methods.
     */
    public enum Tipo {
        ASPORTO,
        DOMICILIO;

        public static Tipo getByVal(int tipo){
            switch (tipo){
                case 1: return DOMICILIO;
                default: return ASPORTO;
            }
        }
    }

    public enum TipoPagamento{
        CONTANTI,
        POS;

        public static TipoPagamento getByVal(int tipoPagamento){
            switch (tipoPagamento){
                case 1: return POS;
                default: return CONTANTI;
            }
        }

        /**
         * Short fixed label: any constant other than POS prints "CON".
         */
        public String getPrint(){
            switch (this){
                case POS:
                    return "POS";
                default:
                    return "CON";
            }
        }

        public String getPrint(Context ctx){
            String[] lPrint = ctx.getResources().getStringArray(R.array.spnTipoPagamentoAsporto);
            return lPrint[ordinal()];
        }
    }

    /**
     * Uses explicit codes, including -1 for a failed print. The constructors and toCondSync
     * exchange getVal, not the ordinal, and unknown codes map to DASTAMPARE.
     */
    public enum StatoStampatoAutomatico {
        DASTAMPARE(0),
        STAMPATO(1),
        ERRORESTAMPA(-1);

        private final int val;

        private StatoStampatoAutomatico(int val){
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public static StatoStampatoAutomatico getByVal(int stato){
            switch (stato){
                case -1:
                    return ERRORESTAMPA;
                case 1:
                    return STAMPATO;
                default:
                    return DASTAMPARE;
            }
        }
    }

    /**
     * byOrdinal maps code -1 to NO_OPERAZIONE, whose ordinal is 4. Codes 1 to 3 match the ordinals
     * of the other constants, and any other code gives ATTIVO.
     */
    public enum Stato
    {
        ATTIVO,
        SCONTRINATO,
        CHIUSO,
        CONSEGNATO,
        NO_OPERAZIONE;

        public static Stato byOrdinal(int ord){
            switch (ord){
                case -1: return NO_OPERAZIONE;
                case 1: return SCONTRINATO;
                case 2: return CHIUSO;
                case 3: return CONSEGNATO;
                default: return ATTIVO;
            }
        }
    }
}
