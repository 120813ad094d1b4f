/*
 * Gathers one sale's data into a single object that other code reads: cashier, register and sale
 * point, sale header and its tree of rows, table and room, customer code, fidelity card, orders,
 * and the amounts split by payment kind. Five shortcut constructors fill in zeros, empty strings,
 * an empty payment map or null for whatever their case lacks, and all of them end in the full
 * constructor. Amount getters round to two decimals on each read, while setters store the raw
 * value. Static helpers keep a per-register counter in preferences and format it as a nine-digit
 * string.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Instances are mutable: payment amounts, sale header, row tree, note, card lists, codes, extra
 * prints and cash movements can be replaced after construction, while cashier, register, sale
 * point, table, room, customer code, fidelity, covers, orders and the conto romana flag stay
 * fixed.
 */
public class ItemFiscaleStampa {
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final PuntoVendita pv;
    private final Tavolo tavolo;
    private final Sala sala;
    /**
     * The shortcut constructors pass an empty string here; getCfScontrinoParlante calls trim on
     * it, so callers of the full and Banco constructors must pass a non-null value.
     */
    private final String cfScontrinoParlante;
    private final Fidelity fidelity;
    /**
     * Payment amounts are kept unrounded; only their getters round, so a value set to 1.236 is
     * still 1.236 here and reads back as 1.24.
     */
    private double contanti;
    private double resto;
    /**
     * Zero for every object built through a Banco constructor, which has no cover count parameter.
     */
    private final int numOfCoperti;
    /**
     * May be null; hasOrdini, hasOrdiniDeliveryOrSelf and getFirstCloudOrdini each check for null
     * before use.
     */
    private final ArrayList<CloudOrdini> listOrdini;
    private final boolean isContoRomana;
    private Venban venban;
    private TreeNode<VenbanRow> venbanRows;
    private double carte;
    private double credito;
    private double assegni;
    /**
     * Keyed by a string; the cash-only shortcut constructors store a fresh empty map here instead
     * of null.
     */
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private final VenditaVoceGenerica venditaVoceGenerica;
    private String note;
    private final String emailScontrinoDigitale;
    /**
     * No constructor sets this list, so it stays null until setUsedPayedCard is called.
     */
    private ArrayList<PayedCardBasic> usedPayedCard;
    private PayedCardBasic releasePayCard;
    /**
     * Also left null by every constructor; getEliminaCodes returns null until setEliminaCodes
     * runs.
     */
    private ArrayList<EliminaCode> eliminaCodes;
    /**
     * Starts at 0, with completeOperationPrelievo false, and is only changed through its setter.
     */
    private double totaleWithPaymentPrelievo;
    private ArrayList<MovimentiCassa> movCassa;
    private boolean completeOperationPrelievo;
    /**
     * Starts as an empty list, which getExtraPrints(TypeExtra) relies on to stream without a null
     * check.
     */
    private ArrayList<VenbanExtraPrint> extraPrints;

    /**
     * Every other constructor ends here. Beyond copying its arguments it sets the note to an empty
     * string, the prelievo total to 0, extra prints and cash movements to new empty lists and the
     * prelievo flag to false. The order list and payment map are stored by reference, so later
     * changes to them by the caller show through this object.
     */
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             Tavolo tavolo,
                             Sala sala,
                             TreeNode<VenbanRow> venbanRows,
                             String cfScontrinoParlante,
                             Fidelity fidelity,
                             double contanti,
                             double carte,
                             double credito,
                             double assegni,
                             double resto,
                             int numOfCoperti,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid,
                             ArrayList<CloudOrdini> listOrdini,
                             VenditaVoceGenerica venditaVoceGenerica,
                             String emailScontrinoDigitale,
                             PayedCardBasic releasePayCard,
                             boolean isContoRomana) {
        this.cassiere = cassiere;
        this.venban = venban;
        this.pc = pc;
        this.pv = pv;
        this.tavolo = tavolo;
        this.sala = sala;
        this.venbanRows = venbanRows;
        this.cfScontrinoParlante = cfScontrinoParlante;
        this.fidelity = fidelity;
        this.contanti = contanti;
        this.carte = carte;
        this.credito = credito;
        this.assegni = assegni;
        this.resto = resto;
        this.numOfCoperti = numOfCoperti;
        this.listOrdini = listOrdini;
        this.electronicPaymentsPaid = electronicPaymentsPaid;
        this.venditaVoceGenerica = venditaVoceGenerica;
        this.note = "";
        this.emailScontrinoDigitale = emailScontrinoDigitale;
        this.releasePayCard = releasePayCard;
        this.totaleWithPaymentPrelievo = 0;
        this.extraPrints = new ArrayList<>();
        this.movCassa = new ArrayList<>();
        this.completeOperationPrelievo = false;
        this.isContoRomana = isContoRomana;
    }

    //Tavolo
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             Tavolo tavolo,
                             Sala sala,
                             TreeNode<VenbanRow> venbanRows,
                             Fidelity fidelity,
                             double contanti,
                             double resto,
                             ArrayList<CloudOrdini> listOrdini,
                             int numOfCoperti,
                             PayedCardBasic releasePayCard) {
        // Table sale paid in cash: card, credit and cheque amounts are 0, the payment map is new
        // and empty, customer code and email are empty strings, the generic item is null and conto
        // romana is false.
        this(cassiere,
                pc,
                pv,
                venban,
                tavolo,
                sala,
                venbanRows,
                "",
                fidelity,
                contanti,
                0,
                0,
                0,
                resto,
                numOfCoperti,
                new HashMap<>(),
                listOrdini,
                null,
                "",
                releasePayCard,
                false);
    }

    //Tavolo Carte
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             Tavolo tavolo,
                             Sala sala,
                             TreeNode<VenbanRow> venbanRows,
                             Fidelity fidelity,
                             double carte,
                             ArrayList<CloudOrdini> listOrdini,
                             int numOfCoperti,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid,
                             PayedCardBasic releasePayCard) {
        // Table sale paid by card: cash and change are 0, and the caller's electronic payment map
        // is kept as given.
        this(cassiere,
                pc,
                pv,
                venban,
                tavolo,
                sala,
                venbanRows,
                "",
                fidelity,
                0,
                carte,
                0,
                0,
                0,
                numOfCoperti,
                electronicPaymentsPaid,
                listOrdini,
                null,
                "",
                releasePayCard,
                false);
    }

    //Banco
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             TreeNode<VenbanRow> venbanRows,
                             String cfScontrinoParlante,
                             Fidelity fidelity,
                             double contanti,
                             double carte,
                             double credito,
                             double assegni,
                             double resto,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid,
                             ArrayList<CloudOrdini> listOrdini,
                             VenditaVoceGenerica venditaVoceGenerica,
                             String emailScontrinoDigitale,
                             PayedCardBasic releasePayCard) {
        // Counter sale with every payment kind: table and room are null, covers are 0 and conto
        // romana is false.
        this(cassiere,
                pc,
                pv,
                venban,
                null,
                null,
                venbanRows,
                cfScontrinoParlante,
                fidelity,
                contanti,
                carte,
                credito,
                assegni,
                resto,
                0,
                electronicPaymentsPaid,
                listOrdini,
                venditaVoceGenerica,
                emailScontrinoDigitale,
                releasePayCard,
                false);
    }

    //Banco
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             TreeNode<VenbanRow> venbanRows,
                             Fidelity fidelity,
                             double contanti,
                             double resto,
                             ArrayList<CloudOrdini> listOrdini,
                             PayedCardBasic releasePayCard) {
        // Delegates to the seventeen-argument Banco constructor rather than the full one, so
        // table, room, covers and conto romana are set there; only cash and change carry values,
        // other amounts are 0.
        this(cassiere,
                pc,
                pv,
                venban,
                venbanRows,
                "",
                fidelity,
                contanti,
                0,
                0,
                0,
                resto,
                new HashMap<>(),
                listOrdini,
                null,
                "",
                releasePayCard);
    }

    //Banco Carte
    public ItemFiscaleStampa(Cassiere cassiere,
                             PuntoCassa pc,
                             PuntoVendita pv,
                             Venban venban,
                             TreeNode<VenbanRow> venbanRows,
                             Fidelity fidelity,
                             double carte,
                             ArrayList<CloudOrdini> listOrdini,
                             HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid,
                             PayedCardBasic releasePayCard) {
        // Counter sale paid by card, again through the seventeen-argument Banco constructor, with
        // cash and change at 0.
        this(cassiere,
                pc,
                pv,
                venban,
                venbanRows,
                "",
                fidelity,
                0,
                carte,
                0,
                0,
                0,
                electronicPaymentsPaid,
                listOrdini,
                null,
                "",
                releasePayCard);
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    public Sala getSala() {
        return sala;
    }

    public Cassiere getCassiere() {
        return cassiere;
    }

    public Venban getVenban() {
        return venban;
    }

    public TreeNode<VenbanRow> getVenbanRows() {
        return venbanRows;
    }

    public String getCfScontrinoParlante() {
        // Trims on every read, so a stored value of " ABC " is returned as "ABC"; the stored field
        // itself is left untouched.
        return cfScontrinoParlante.trim();
    }

    public Fidelity getFidelity() {
        return fidelity;
    }

    public double getContanti() {
        // Rounds to two decimals, half up, through Precision; for example 1.236 gives 1.24 and
        // 3.004 gives 3.0. The card, credit, cheque and change getters below use the same rule.
        return Precision.round(contanti, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getCarte() {
        return Precision.round(carte, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getCredito() {
        return Precision.round(credito, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getAssegni() {
        return Precision.round(assegni, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getResto() {
        return Precision.round(resto, 2, BigDecimal.ROUND_HALF_UP);
    }

    public HashMap<String, ElectronicPaymentStructure> getElectronicPaymentsPaid() {
        // Returns the stored map itself, so entries put into it change this object's payment data.
        return electronicPaymentsPaid;
    }

    public PuntoCassa getPc() {
        return pc;
    }

    public int getNumOfCoperti() {
        return numOfCoperti;
    }

    public void setVenbanRows(TreeNode<VenbanRow> venbanRows) {
        this.venbanRows = venbanRows;
    }

    public void setVenban(Venban venban) {
        this.venban = venban;
    }

    /**
     * Stores the amount as given; rounding happens only when getContanti reads it.
     */
    public void setContanti(double contanti) {
        this.contanti = contanti;
    }

    public void setCarte(double carte) {
        this.carte = carte;
    }

    public void setCredito(double credito) {
        this.credito = credito;
    }

    public void setAssegni(double assegni) {
        this.assegni = assegni;
    }

    public void setResto(double resto) {
        this.resto = resto;
    }

    public ArrayList<CloudOrdini> getCloudOrdini() {
        return listOrdini;
    }

    public CloudOrdini getFirstCloudOrdini() {
        // Returns null both when the order list is null and when it is empty.
        return (listOrdini != null && !listOrdini.isEmpty()) ? listOrdini.get(0) : null;
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEmailScontrinoDigitale() {
        return emailScontrinoDigitale;
    }

    /**
     * Reads the preference stored under "digital_sc_" plus the register code, passing the type tag
     * "int" and 1, and casts the result to int; register code "01" uses the key "digital_sc_01".
     */
    public static int getLastNumberDigitalSc(Context context, String codcassa) {
        return (int) Utils.LoadPreferences("digital_sc_" + codcassa, context, "int", 1);
    }

    /**
     * Formats the stored number without changing it: nothing is written back, so a new value must
     * be saved through setValueDigitalSc.
     */
    public static String digitalScIncrementa(Context context, String codcassa) {
        int num = getLastNumberDigitalSc(context, codcassa);
        StringBuilder res = new StringBuilder();
        // Pads with zeros to nine characters, so 42 becomes "000000042"; a number of ten digits
        // makes repeat receive a negative count, which throws IllegalArgumentException.
        res.append("0".repeat(9 - String.valueOf(num).length()));
        res.append(num);
        return res.toString();
    }

    public static void setValueDigitalSc(Context context, int numberDigitalSc, String codCassa) {
        // Writes under the same key format that getLastNumberDigitalSc reads, so the register code
        // must match for the value to be found.
        Utils.SavePreference("digital_sc_" + codCassa, numberDigitalSc, context);
    }

    public ArrayList<EliminaCode> getEliminaCodes() {
        return eliminaCodes;
    }

    public void setEliminaCodes(ArrayList<EliminaCode> eliminaCodes) {
        this.eliminaCodes = eliminaCodes;
    }

    public PuntoVendita getPv() {
        return pv;
    }

    public ArrayList<PayedCardBasic> getUsedPayedCard() {
        return usedPayedCard;
    }

    public void setUsedPayedCard(ArrayList<PayedCardBasic> usedPayedCard) {
        this.usedPayedCard = usedPayedCard;
    }

    public PayedCardBasic getReleasePayCard() {
        return releasePayCard;
    }

    public void setReleasePayCard(PayedCardBasic releasePayCard) {
        this.releasePayCard = releasePayCard;
    }

    public ArrayList<VenbanExtraPrint> getExtraPrints() {
        return extraPrints;
    }

    public void setExtraPrints(ArrayList<VenbanExtraPrint> extraPrints) {
        this.extraPrints = extraPrints;
    }

    public ArrayList<VenbanExtraPrint> getExtraPrints(VenbanExtraPrint.TypeExtra extra) {
        // Builds a new list holding only the entries whose type equals the argument; the list on
        // this object is not altered. getType must not return null, since equals is called on it.
        return getExtraPrints().stream()
                .filter(venbanExtraPrint -> venbanExtraPrint.getType().equals(extra))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public double getTotaleWithPaymentPrelievo() {
        return totaleWithPaymentPrelievo;
    }

    public void setTotaleWithPaymentPrelievo(double totaleWithPaymentPrelievo) {
        this.totaleWithPaymentPrelievo = totaleWithPaymentPrelievo;
    }

    public void setMovCassa(ArrayList<MovimentiCassa> movCassa) {
        this.movCassa = movCassa;
    }

    public ArrayList<MovimentiCassa> getMovCassa() {
        return movCassa;
    }

    public boolean printTicket() {
        // True only when the register enables ticket numbers and the sale header has a nonzero
        // ticket number; the header is read only if the register flag is true.
        return this.pc.getStampaNumeroTicket() && this.getVenban().getNumeroTicket() != 0;
    }

    public boolean isCompleteOperationPrelievo() {
        return completeOperationPrelievo;
    }

    public void setCompleteOperationPrelievo(boolean completeOperationPrelievo) {
        this.completeOperationPrelievo = completeOperationPrelievo;
    }

    public boolean isContoRomana() {
        return isContoRomana;
    }

    public boolean hasOrdini() {
        // True exactly when getFirstCloudOrdini finds a first element in the list.
        return listOrdini != null && !listOrdini.isEmpty();
    }

    public boolean hasOrdiniDeliveryOrSelf() {
        // False for a null or empty list; true as soon as one order has a delivery order or a
        // digital menu order.
        return listOrdini != null && listOrdini.stream().anyMatch(ordini -> ordini.hasOrdineDelivery() || ordini.hasOrdineMenuDigitale());
    }
}
