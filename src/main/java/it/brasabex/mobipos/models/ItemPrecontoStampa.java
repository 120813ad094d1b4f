/*
 * Holds the data for one pre-bill printout: sale header, ticket and account numbers, operator,
 * table and room, row tree, orders and the conto romana count. Payment, change, rows, table, room,
 * cash movements and the prelievo total can change after construction. getResto reports change
 * only once a positive payment is set, and havePrintConto decides from table and room.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.TreeNode;

import java.util.ArrayList;

public class ItemPrecontoStampa {
    private final long numeroTicket;
    private final Venban venban;
    private final long nConto;
    private final OperatoreAbstract operatore;
    private final ArrayList<EliminaCode> eliminaCodes;
    private final int numeroContiRomana;
    private final ArrayList<CloudOrdini> listOrdini;
    private final boolean isContoRomana;
    private TreeNode<? extends RigaVenditaAbstract> venbanRows;
    private Tavolo tavolo;
    private Sala sala;
    /**
     * Left at 0 by both constructors, so getResto returns 0 until setPagamento stores a positive
     * amount.
     */
    private double pagamento;
    private double resto;
    private ArrayList<MovimentiCassa> movCassa;
    private double totaleWithPaymentPrelievo;

    /**
     * Passes null for both the row tree and the room; note that this constructor takes table
     * before operator, while the full one takes operator before table.
     */
    public ItemPrecontoStampa(Venban venban, long numeroTicket, long nConto, Tavolo tavolo, OperatoreAbstract operatore, ArrayList<CloudOrdini> listOrdini, int numeroContiRomana, boolean isContoRomana) {
        this(venban, null, numeroTicket, nConto, operatore, tavolo, null, listOrdini, numeroContiRomana, isContoRomana);
    }

    public ItemPrecontoStampa(Venban venban, TreeNode<? extends RigaVenditaAbstract> venbanRows, long numeroTicket, long nConto, OperatoreAbstract operatore, Tavolo tavolo, Sala sala, ArrayList<CloudOrdini> listOrdini, int numeroContiRomana, boolean isContoRomana) {
        // Cash movements and codes start as empty lists and the prelievo total at 0; the order
        // list is stored as passed and may be null.
        this.venbanRows = venbanRows;
        this.numeroTicket = numeroTicket;
        this.venban = venban;
        this.nConto = nConto;
        this.operatore = operatore;
        this.tavolo = tavolo;
        this.sala = sala;
        this.movCassa = new ArrayList<>();
        this.eliminaCodes = new ArrayList<>();
        this.numeroContiRomana = numeroContiRomana;
        this.totaleWithPaymentPrelievo = 0;
        this.listOrdini = listOrdini;
        this.isContoRomana = isContoRomana;
    }

    public double getPagamento() {
        return pagamento;
    }

    public void setPagamento(double pagamento) {
        this.pagamento = pagamento;
    }

    public double getResto() {
        // For payment 20 and stored change -3.5 this returns 3.5; any payment of 0 or less gives
        // 0, whatever change is stored.
        if (pagamento > 0)
            return Math.abs(resto);
        else return 0;
    }

    public void setResto(double resto) {
        this.resto = resto;
    }

    public TreeNode<? extends RigaVenditaAbstract> getVenbanRows() {
        return venbanRows;
    }

    public void setVenbanRows(TreeNode<? extends RigaVenditaAbstract> venbanRows) {
        this.venbanRows = venbanRows;
    }

    public long getNumeroTicket() {
        return numeroTicket;
    }

    public long getnConto() {
        return nConto;
    }

    public String getDescConto() {
        // Falls back to the account number as text when there is no table, so account 12 gives
        // "12".
        return (tavolo != null) ? tavolo.getDescrizione() : String.valueOf(nConto);
    }

    public OperatoreAbstract getOperatore() {
        return operatore;
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    public Sala getSala() {
        return sala;
    }

    public int getNumeroContiRomana() {
        return numeroContiRomana;
    }

    /**
     * There is no setter; callers add codes through the list returned here.
     */
    public ArrayList<EliminaCode> getEliminaCodes() {
        return eliminaCodes;
    }

    public Venban getVenban() {
        return venban;
    }

    public void setTavolo(Tavolo tavolo) {
        this.tavolo = tavolo;
    }

    public void setSala(Sala sala) {
        this.sala = sala;
    }

    public void setTotaleWithPaymentPrelievo(double totaleWithPaymentPrelievo) {
        this.totaleWithPaymentPrelievo = totaleWithPaymentPrelievo;
    }

    public double getTotaleWithPaymentPrelievo() {
        return totaleWithPaymentPrelievo;
    }

    public void setMovCassa(ArrayList<MovimentiCassa> movCassa) {
        this.movCassa = movCassa;
    }

    public ArrayList<MovimentiCassa> getMovCassa() {
        return movCassa;
    }

    public boolean havePrintConto() {
        // Because && binds tighter than ||, this is true when both table and room are null, or
        // when the table exists and is a counter; a room with no table, or a table that is not a
        // counter, gives false.
        return (getTavolo() == null && getSala() == null || getTavolo() != null && getTavolo().isBanco());
    }

    public boolean hasOrdini() {
        return listOrdini != null && !listOrdini.isEmpty();
    }

    public boolean hasOrdiniDeliveryOrSelf() {
        return listOrdini != null && listOrdini.stream().anyMatch(ordini -> ordini.hasOrdineDelivery() || ordini.hasOrdineMenuDigitale());
    }

    public ArrayList<CloudOrdini> getCloudOrdini() {
        return listOrdini;
    }

    public CloudOrdini getFirstCloudOrdini() {
        return (listOrdini != null && !listOrdini.isEmpty()) ? listOrdini.get(0) : null;
    }

    public boolean printTicket(PuntoCassa pc) {
        // Uses this object's own ticket number rather than the one in the sale header, and the
        // register passed in must be non-null.
        return pc.getStampaNumeroTicket() && this.getNumeroTicket() != 0;
    }

    public boolean isContoRomana() {
        return isContoRomana;
    }
}
