/*
 * Holds one sale line of a receipt: its description, quantity, list and discounted price, total,
 * type code, menu section, refund data and remote ids, and is serializable so whole rows can be
 * passed around. Most logic classifies the row by comparing its tipo case-insensitively against
 * the code constants below, and those classifications drive printing, editing, transmission and
 * loyalty-point decisions elsewhere. The money fields are kept consistent by updateQty and
 * updateSconto, which recompute totale from prezzoScontato. It also formats descriptions and
 * quantities for the receipt, splits a row into a fiscal quantity and price pair, and reports what
 * changed against an updated copy of itself.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import com.google.common.base.CharMatcher;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete subclasses must supply copy(). Every tipo test in this class uses equalsIgnoreCase, so
 * "ve" and "VE" classify the same way. Methods that call getFrazioneMix().isEmpty(), or that read
 * descrizioneProdottoEcr, tipo or descrizioneProdotto, expect those fields to be non-null.
 */
public abstract class RigaVenditaAbstract implements Serializable {

    /**
     * Fixed so rows written by Java serialization can still be read back; changing it makes
     * earlier serialized rows unreadable.
     */
    private static final long serialVersionUID = -6295858653294951474L;
    /**
     * Type codes stored in tipo. They are plain strings, so a new code only takes part in a
     * classification if it is added to the matching method or array.
     */
    public final static String TIPO_VENDITA_PRELIEVO = "PVP";
    public final static String TIPO_VENDITA_PREPAGATA = "PC";
    public final static String TIPO_VENDITA_GIFT = "GC";
    public final static String TIPO_VENDITA_GENERICA = "VG";
    public final static String TIPO_INGREDIENTE = "I";
    public final static String TIPO_VARIANTE = "V";
    public final static String TIPO_COMMENTO = "C";
    public final static String TIPO_SCONTO = "SC";
    public static final String TIPO_SERVIZIO = "SRV";
    public static final String TIPO_ACCONTO = "AC";
    public static final String TIPO_VENDITA = "VE";
    public static final String TIPO_PROMO = "PR";
    public static final String TIPO_MENU = "ME";
    public static final String TIPO_PIETANZA = "P";
    public static final String TIPO_COPERTO = "O";
    public static final String TIPO_RESO = "RE";
    public static final String TIPO_MAG = "MG";
    public static final String TIPO_PREPAGATA = "PP";
    public static final String TIPO_GIFT = "GF";
    public static final String TIPO_SCONTO_GIFT = "SGF";
    public static final String TIPO_SCONTO_COUPON = "SCC";
    public static final String TIPO_SCONTO_PREPAGATA = "SPP";
    public static final String TIPO_SCONTO_FID = "SCF";
    public final static String TIPO_MENU_RIGA = "MR";
    public static final String TIPO_MANCE = "MN";
    /**
     * Groups of type codes, matched by isTipoSecondario and isTipoVariante through a
     * case-insensitive search. Both methods read these arrays at call time, so any change to an
     * array takes effect for every row.
     */
    public static String[] TIPI_NOT_PRINTABLE = {TIPO_SCONTO, TIPO_SCONTO_COUPON, TIPO_ACCONTO, TIPO_MANCE, TIPO_SERVIZIO, TIPO_COMMENTO, TIPO_SCONTO_PREPAGATA, TIPO_SCONTO_FID, TIPO_SCONTO_GIFT, TIPO_PREPAGATA, TIPO_GIFT, TIPO_VENDITA_PREPAGATA, TIPO_VENDITA_GIFT, TIPO_MAG};
    public static String[] TIPO_VEN_PRINTABLE = {TIPO_PIETANZA, TIPO_PROMO, TIPO_MENU, TIPO_MENU_RIGA, TIPO_VENDITA_GENERICA, TIPO_VENDITA};
    public static String[] TIPO_VEN_TO_PRINT = {TIPO_PIETANZA, TIPO_PROMO, TIPO_MENU, TIPO_MENU_RIGA, TIPO_VENDITA_GENERICA, TIPO_VENDITA, TIPO_RESO};
    public static String[] TIPI_VARIANTI = {TIPO_VARIANTE, TIPO_COMMENTO, TIPO_INGREDIENTE};
    /**
     * Secondary rows hang off another row. getRiferimento returns the stored reference only for
     * these four types.
     */
    public static String[] TIPI_SECONDARI = {TIPO_VARIANTE, TIPO_COMMENTO, TIPO_INGREDIENTE, TIPO_MENU_RIGA};
    public static String[] TIPI_TABACCHI_PRINTABLE = {TIPO_MANCE, TIPO_SERVIZIO, TIPO_VENDITA_PREPAGATA, TIPO_VENDITA_GIFT};

    private String descrizioneProdotto;
    private String descrizioneProdottoEcr;
    private double sconto;
    private double qty;
    private double prezzo;
    private double prezzoScontato;
    private double totale;
    private double tara;
    private long idProdotto;
    private long id;
    private int idIva;
    private int idColore;
    private int idListino;
    private int idCassiere;
    private String tipo;
    private String frazioneMix;
    private String barcode;
    private String dataIns;
    private String dataVar;
    private long riferimento;
    private long remoteVenbanRowId;
    private long remoteVenbanId;
    //refund
    private String matricolaReso;
    private int zClosureReso;
    private String dateReso;
    private int numeroReso;
    private long refundedVid;

    private long idSezioneMenu;
    private boolean isExtraMenu;

    private boolean stampato;

    private int idCameriere;

    /**
     * Copies every argument into its field as given, except the printed flag. That flag comes in
     * as an int and becomes true only for exactly 1, so 0, 2 or -1 all give false.
     */
    public RigaVenditaAbstract(String descrizioneProdotto, String descrizioneProdottoEcr, double sconto, double qty, double prezzo, double prezzoScontato, double totale, double tara, long idProdotto, long id, int idIva, int idColore, int idListino, int idCassiere, String tipo, String frazioneMix, String barcode, String dataIns, String dataVar, long riferimento, long remoteVenbanRowId, long remoteVenbanId, String matricolaReso, int zClosureReso, String dateReso, int numeroReso, long refundedVid, long idSezioneMenu, boolean isExtraMenu, int stampato, int idCameriere) {
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.sconto = sconto;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
        this.tara = tara;
        this.idProdotto = idProdotto;
        this.id = id;
        this.idIva = idIva;
        this.idColore = idColore;
        this.idListino = idListino;
        this.idCassiere = idCassiere;
        this.tipo = tipo;
        this.frazioneMix = frazioneMix;
        this.barcode = barcode;
        this.dataIns = dataIns;
        this.dataVar = dataVar;
        this.riferimento = riferimento;
        this.remoteVenbanRowId = remoteVenbanRowId;
        this.remoteVenbanId = remoteVenbanId;
        this.matricolaReso = matricolaReso;
        this.zClosureReso = zClosureReso;
        this.dateReso = dateReso;
        this.numeroReso = numeroReso;
        this.refundedVid = refundedVid;
        this.idSezioneMenu = idSezioneMenu;
        this.isExtraMenu = isExtraMenu;
        // Only the value 1 means printed. Any other number is stored as false.
        this.stampato = (stampato == 1);
        this.idCameriere = idCameriere;
    }

    public boolean getStampato() {
        return stampato;
    }

    public long getIdSezioneMenu() {
        return idSezioneMenu;
    }

    /**
     * A mix row is a menu line (MR) with a negative menu section and a non-empty fraction string.
     * For example, section -2 with fraction "1/2" qualifies.
     */
    public boolean isRowMix() {
        return tipo.equalsIgnoreCase(TIPO_MENU_RIGA) && idSezioneMenu < 0 && !getFrazioneMix().isEmpty();
    }

    /**
     * An exploded row is a menu line whose section is exactly -1 and whose fraction string is
     * empty. A row therefore cannot be both this and a mix row, since they need opposite fraction
     * states.
     */
    public boolean isRowEsplosione() {
        return tipo.equalsIgnoreCase(TIPO_MENU_RIGA) && idSezioneMenu == -1 && getFrazioneMix().isEmpty();
    }

    public void setIdSezioneMenu(long idSezioneMenu) {
        this.idSezioneMenu = idSezioneMenu;
    }

    public boolean isExtraMenu() {
        return isExtraMenu;
    }

    public void setExtraMenu(boolean extraMenu) {
        isExtraMenu = extraMenu;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public String getDescrizioneProdottoEcr() {
        // Menu lines (MR) get a leading "*" unless the stored text already starts with one. The
        // check looks at the raw text before it is cleaned, and the cleaned text is appended after
        // the prefix.
        return (descrizioneProdottoEcr.startsWith("*") || !tipo.equalsIgnoreCase(TIPO_MENU_RIGA) ? "" : "*") + pulisciDescrizioneScontrino(descrizioneProdottoEcr);
    }

    public String getDescrizioneProdottoEcr(int length) {
        // Same text as the no-argument overload, then cut down by Utils.substring to the given
        // length, so the "*" prefix counts toward that length.
        return Utils.substring((descrizioneProdottoEcr.startsWith("*") || !tipo.equalsIgnoreCase(TIPO_MENU_RIGA) ? "" : "*") + pulisciDescrizioneScontrino(descrizioneProdottoEcr), length);
    }

    public void setDescrizioneProdottoEcr(String descrizioneProdottoEcr) {
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
    }

    public double getSconto() {
        return sconto;
    }

    public boolean haveDifferenzaSconto() {
        // Compares the line at list price with the line at discounted price, without rounding. Any
        // positive gap counts, so qty 3 at prices 10 and 9.999 reports a difference even though it
        // might vanish at two decimals.
        return Utils.substract((getQty() * getPrezzo()), (getQty() * getPrezzoScontato())) != 0;
    }

    public void setSconto(double sconto) {
        this.sconto = sconto;
    }

    public double getQty() {
        return qty;
    }

    public double getTotaleSconto() {
        // Unlike haveDifferenzaSconto, each amount is rounded half-up to two decimals before
        // subtracting. For example, qty 3, prezzo 10 and prezzoScontato 9 give 30.00 - 27.00 =
        // 3.00.
        return Utils.substract(Precision.round(getPrezzo() * getQty(), 2, BigDecimal.ROUND_HALF_UP), Precision.round(getPrezzoScontato() * getQty(), 2, BigDecimal.ROUND_HALF_UP));
    }

    public String getQtyToPrint() {
        // Uses three steps. If the menu section is negative and a fraction is set, the fraction
        // string is printed as is; this does not check tipo. Otherwise a whole quantity prints
        // without decimals, so 2.0 becomes "2". Any other value goes to Utils.threeDecimalFormat.
        return (idSezioneMenu < 0 && !getFrazioneMix().isEmpty()) ? getFrazioneMix() : getQty() % 1 == 0 ? String.valueOf((int) getQty()) : Utils.threeDecimalFormat(getQty());
    }

    public String getQtyToPrint(int length) {
        return Utils.substring(getQtyToPrint(), length);
    }

    public String getTotaleToPrint() {
        // Rounds the stored total half-up to two decimals before Utils.decimalFormat formats it.
        return Utils.decimalFormat(Precision.round(getTotale(), 2, BigDecimal.ROUND_HALF_UP));
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    /**
     * Recomputes the total from the current prezzoScontato, so the discounted price must already
     * be up to date. For example, new qty 4 at prezzoScontato 2.5 gives totale 10.00. Always
     * returns true.
     */
    public boolean updateQty(double new_qty) {
        setQty(new_qty);
        setTotale(Precision.round(new_qty * getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP));
        return true;
    }

    /**
     * Treats sconto as a percentage of prezzo. For example, prezzo 20 and sconto 10 give
     * prezzoScontato 20 - 2 = 18, then totale becomes qty × 18. The discounted price is set before
     * the total because the total reads it. prezzo itself is left unchanged.
     */
    public void updateSconto(double sconto) {
        setPrezzoScontato(Utils.substract(getPrezzo(), (getPrezzo() * sconto / 100)));
        setTotale(Precision.round(getQty() * getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP));
        setSconto(sconto);
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public void setPrezzoScontato(double prezzoScontato) {
        this.prezzoScontato = prezzoScontato;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public double getTara() {
        return tara;
    }

    public void setTara(double tara) {
        this.tara = tara;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdIva() {
        return idIva;
    }

    public void setIdIva(int idIva) {
        this.idIva = idIva;
    }

    public int getIdColore() {
        return idColore;
    }

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTipoVenToRisto(Context context) {
        // The description match takes precedence over tipo. A row whose description equals the
        // localized cover or service string is reported as O or SRV whatever its stored type.
        if (descrizioneProdotto.equalsIgnoreCase(context.getString(R.string.coperto))) {
            return TIPO_COPERTO;
        } else if (descrizioneProdotto.equalsIgnoreCase(context.getString(R.string.servizio))) {
            return TIPO_SERVIZIO;
        } else
            return getTipo().equalsIgnoreCase(TIPO_VENDITA) ? TIPO_PIETANZA : tipo;
    }

    public boolean isDiscountRow(boolean printable) {
        // The five discount codes always count. Stock rows (MG) count only when printable is true,
        // so the same MG row gives different answers depending on the caller's flag.
        return getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_SCONTO_FID) || getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_SCONTO_COUPON) || getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_SCONTO) || (printable && getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_MAG));
    }

    public boolean isRowEditQty() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO) || getTipo().equalsIgnoreCase(TIPO_COPERTO);
    }

    public boolean isRowCantTransmitt() {
        // Lists every type code that must not be transmitted. Any code not named here, such as P,
        // VE, ME, PR or MR, is transmittable.
        return getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_COUPON) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_MAG) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_PRELIEVO) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GIFT) || getTipo().equalsIgnoreCase(TIPO_VENDITA_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_GIFT) || getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_FID) || getTipo().equalsIgnoreCase(TIPO_VARIANTE) || getTipo().equalsIgnoreCase(TIPO_INGREDIENTE) || getTipo().equalsIgnoreCase(TIPO_COMMENTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_MANCE) || getTipo().equalsIgnoreCase(TIPO_ACCONTO);
    }

    public boolean isRowGroup() {
        return getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_PROMO) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_MAG);
    }

    public abstract RigaVenditaAbstract copy();

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFrazioneMix() {
        return frazioneMix;
    }

    public void setFrazioneMix(String frazioneMix) {
        this.frazioneMix = frazioneMix;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public long getRiferimento() {
        // Only secondary types return the stored reference, and every other row reads as 0. The
        // setter stores the value for any type, so changing a row's tipo can make a stored
        // reference appear or disappear.
        return isTipoSecondario() ? riferimento : 0;
    }

    public void setRiferimento(long riferimento) {
        this.riferimento = riferimento;
    }

    public long getRemoteVenbanRowId() {
        return remoteVenbanRowId;
    }

    public void setRemoteVenbanRowId(long remoteVenbanRowId) {
        this.remoteVenbanRowId = remoteVenbanRowId;
    }

    public long getRemoteVenbanId() {
        return remoteVenbanId;
    }

    public void setRemoteVenbanId(long remoteVenbanId) {
        this.remoteVenbanId = remoteVenbanId;
    }

    public String getMatricolaReso() {
        return matricolaReso;
    }

    public void setMatricolaReso(String matricolaReso) {
        this.matricolaReso = matricolaReso;
    }

    public int getzClosureReso() {
        return zClosureReso;
    }

    public void setzClosureReso(int zClosureReso) {
        this.zClosureReso = zClosureReso;
    }

    public String getDateReso() {
        return dateReso;
    }

    public void setDateReso(String dateReso) {
        this.dateReso = dateReso;
    }

    public int getNumeroReso() {
        return numeroReso;
    }

    public void setNumeroReso(int numeroReso) {
        this.numeroReso = numeroReso;
    }

    public long getRefundedVid() {
        return refundedVid;
    }

    public void setRefundedVid(long refundedVid) {
        this.refundedVid = refundedVid;
    }

    public boolean isTipoSecondario() {
        // Searches TIPI_SECONDARI case-insensitively. A null tipo simply matches nothing, because
        // the lambda calls equalsIgnoreCase on the array element.
        return Arrays.stream(TIPI_SECONDARI).anyMatch(s -> s.equalsIgnoreCase(this.tipo));
    }

    public boolean isTipoVariante() {
        return Arrays.stream(TIPI_VARIANTI).anyMatch(s -> s.equalsIgnoreCase(this.tipo));
    }

    private String pulisciDescrizioneScontrino(String descrizione) {
        // The upper-casing uses the device's default locale, so the result can depend on the
        // locale settings.
        descrizione = descrizione.toUpperCase(Locale.getDefault());
        // Accents are removed before the non-ASCII filter so the base letters survive. For
        // example, "caffè/latte" becomes "CAFFE-LATTE". If the steps ran the other way round, the
        // È would be dropped entirely.
        descrizione = StringUtils.stripAccents(descrizione);
        descrizione = descrizione.replaceAll("/", "-");
        CharMatcher ascii = CharMatcher.ascii();
        // Keeps only ASCII characters (Guava CharMatcher). Any character still outside ASCII after
        // stripping accents is deleted, not replaced.
        descrizione = ascii.retainFrom(descrizione);
        descrizione = Utils.fixStringSf20(descrizione);
        return descrizione;
    }

    public boolean isRowVendita() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO);
    }

    public boolean isRowToCalPuntiFid() {
        // Uses the same type set as isRowVendita, and also requires a positive product id, so rows
        // without a product never earn points.
        return getIdProdotto() > 0 && (getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO));
    }

    public boolean isRowUpdateRif() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO) || getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GIFT) || getTipo().equalsIgnoreCase(TIPO_VENDITA_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(TIPO_SCONTO_FID) || getTipo().equalsIgnoreCase(TIPO_SCONTO_COUPON) || getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_MANCE) || getTipo().equalsIgnoreCase(TIPO_MAG) || getTipo().equalsIgnoreCase(TIPO_GIFT) || getTipo().equalsIgnoreCase(TIPO_ACCONTO);
    }

    public boolean isRowVenditaPrint() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_COPERTO) || getTipo().equalsIgnoreCase(TIPO_SERVIZIO) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GIFT) || getTipo().equalsIgnoreCase(TIPO_VENDITA_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_MENU_RIGA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO) || getTipo().equalsIgnoreCase(TIPO_RESO) || getTipo().equalsIgnoreCase(TIPO_SCONTO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_SCONTO_FID) || getTipo().equalsIgnoreCase(TIPO_SCONTO_GIFT) || getTipo().equalsIgnoreCase(TIPO_SCONTO_COUPON) || getTipo().equalsIgnoreCase(TIPO_SCONTO) || getTipo().equalsIgnoreCase(TIPO_PREPAGATA) || getTipo().equalsIgnoreCase(TIPO_MANCE) || getTipo().equalsIgnoreCase(TIPO_MAG) || getTipo().equalsIgnoreCase(TIPO_GIFT) || getTipo().equalsIgnoreCase(TIPO_ACCONTO);
    }

    public boolean isVariante() {
        return getTipo().equalsIgnoreCase(TIPO_VARIANTE) || getTipo().equalsIgnoreCase(TIPO_INGREDIENTE);
    }

    public boolean isModifierType() {
        return getTipo().equalsIgnoreCase(TIPO_VARIANTE) || getTipo().equalsIgnoreCase(TIPO_INGREDIENTE) || getTipo().equalsIgnoreCase(TIPO_COMMENTO);
    }

    public boolean isRowNoZero() {
        return getTipo().equalsIgnoreCase(TIPO_PIETANZA) || getTipo().equalsIgnoreCase(TIPO_VENDITA) || getTipo().equalsIgnoreCase(TIPO_VENDITA_GENERICA) || getTipo().equalsIgnoreCase(TIPO_MENU) || getTipo().equalsIgnoreCase(TIPO_PROMO);
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public void setIdCameriere(int idCameriere) {
        this.idCameriere = idCameriere;
    }

    public double getQtyFixFiscal() {
        // The fiscal quantity pairs with getRowPrezzoFixFiscal, and both methods must take the
        // same branch for the same row. A variant or ingredient inside a mix is sent as quantity
        // 1, with its total as the price.
        if (((this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VARIANTE)) || (this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_INGREDIENTE))) && !this.getFrazioneMix().isEmpty())
            return 1;
        else if (this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VENDITA_GENERICA) || !this.getFrazioneMix().isEmpty())
            return this.getQty();
        else {
            // Counts the characters after the dot in Double.toString of the absolute quantity. For
            // example, 0.1234 gives "0.1234", so 6 - 1 - 1 = 4 decimals, which is more than 3 and
            // sets bypass.
            String s = Double.toString(Math.abs(this.getQty()));
            int digitsQty = s.indexOf('.');
            boolean bypass = s.length() - digitsQty - 1 > 3;
            String s1 = Double.toString(Math.abs(this.getPrezzo()));
            int digitsPrice = s1.indexOf('.');
            // Keeps the real quantity only when the price has fewer than three decimals and the
            // quantity has at most three. For example, price 1.5 gives "1.5", so 3 - 1 - 1 = 1
            // decimal and qty is kept. Price 1.125 has 3 decimals, so the row collapses to
            // quantity 1.
            if (s1.length() - digitsPrice - 1 < 3 && !bypass)
                return this.qty;
            else
                return 1;
        }
    }

    public int getFrazionato() {
        // Negates the menu section id. Mix sections are stored as negative numbers, so section -2
        // yields 2.
        return (int) (this.getIdSezioneMenu() * -1);
    }

    public double getRowPrezzoFixFiscal(int decimals) {
        // Mirrors getQtyFixFiscal branch for branch. Mix modifiers, which have quantity 1, return
        // their total as the price.
        if ((this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VARIANTE) || this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_INGREDIENTE)) && !this.getFrazioneMix().isEmpty())
            return this.getTotale();
        else if (this.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VENDITA_GENERICA) || !this.getFrazioneMix().isEmpty())
            return Precision.round(this.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP);
        else {
            String s = Double.toString(Math.abs(this.getQty()));
            int digitsQty = s.indexOf('.');
            boolean bypass = s.length() - digitsQty - 1 > 3;
            String s1 = Double.toString(Math.abs(this.getPrezzo()));
            int digitsPrice = s1.indexOf('.');
            // This matches the case where getQtyFixFiscal keeps the real quantity, so the unit
            // price is rounded to the caller's decimals.
            if (s1.length() - digitsPrice - 1 < 3 && !bypass)
                return Precision.round(this.getPrezzo(), decimals, BigDecimal.ROUND_HALF_UP);
            else
                return Precision.round(this.getPrezzo() * this.getQty(), 2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Reads price, discount and quantity from the updated row and compares each with this row.
     * Each changed field adds "Label -> newValue," in a fixed order.
     */
    public String checkdifference(RigaVenditaAbstract rigaVenditaUpdate) {
        StringBuilder sb = new StringBuilder();
        if (Utils.substract(rigaVenditaUpdate.getPrezzo(), this.getPrezzo()) != 0)
            sb.append("Prezzo -> ").append(rigaVenditaUpdate.getPrezzo()).append(",");
        if (Utils.substract(rigaVenditaUpdate.getSconto(), this.getSconto()) != 0)
            sb.append("Sconto -> ").append(rigaVenditaUpdate.getSconto()).append(",");
        if (Utils.substract(rigaVenditaUpdate.getQty(), this.getQty()) != 0)
            sb.append("Qta -> ").append(rigaVenditaUpdate.getQty()).append(",");
        // Drops the trailing comma. For example, if only the quantity changed to 3, the result is
        // "Qta -> 3.0". With no change, an empty string is returned.
        if (!sb.toString().isEmpty())
            return sb.toString().substring(0, sb.length() - 1);
        return "";
    }

    public int checkTypeDifference(RigaVenditaAbstract rigaVenditaUpdate) {
        /**
         * 1 = PREZZO
         * 2 = SCONTO
         * 4 = QTY
         */
        int diff = 0;
        // Each changed field adds a distinct power of two, so the sum identifies the exact
        // combination. For example, a change to both price and quantity gives 1 + 4 = 5.
        if (Utils.substract(rigaVenditaUpdate.getPrezzo(), this.getPrezzo()) != 0)
            diff += 1;
        if (Utils.substract(rigaVenditaUpdate.getSconto(), this.getSconto()) != 0)
            diff += 2;
        if (Utils.substract(rigaVenditaUpdate.getQty(), this.getQty()) != 0)
            diff += 4;
        return diff;
    }

    public int checkStringTypeDifference(RigaVenditaAbstract rigaVendita) {
        int diff = this.checkTypeDifference(rigaVendita);
        // Only a single changed field maps to its own message. Any combination, and also 0 (no
        // change at all), falls to editedPrezzoQta. For example, 3 (price plus discount) shows the
        // price-and-quantity message.
        switch (diff) {
            case 1:
                return R.string.editedPrezzo;
            case 2:
                return R.string.editedSconto;
            case 4:
                return R.string.editedQta;
            default:
                return R.string.editedPrezzoQta;
        }
    }
}
