/*
 * Represents one product chosen or offered inside a menu section, with its price, quantity, print
 * and selection flags, and the MovimentoRisto entries tied to it. Both public constructors route
 * through the private one. The first starts a fresh entry with no section, quantity 1 and no
 * movements; the second copies another entry for a new nTurno. A quantity change made through
 * setQty is pushed to every associated movement, so those movements follow this entry's quantity.
 */
package it.brasabex.mobipos.models.products.menu;

import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;

public class SezioneProdotto {

    public static final int TIPO_SOVRAPREZZO = 0;
    public static final int TIPO_EXTRA = 1;
    /**
     * The reference is final, but the list contents change through addMovimento and
     * addAllMovimenti, and getMovimentiAssociati exposes the list directly.
     */
    private final ArrayList<MovimentoRisto> movimentiAssociati;
    private final int qtaMinVendita;
    private final int qtaMulty;
    private Sezione sezione;
    private Prodotto prodotto;
    private double prezzo;
    private double qty;
    private boolean hasExtra;
    private boolean checked;
    private boolean stampato;
    private long idVenbanRow;
    private int nTurno;

    /**
     * Starts with no section, qty 1 and all flags false; a section can be linked later through
     * setSezione.
     */
    public SezioneProdotto(Prodotto prodotto, double prezzo, int qtaMinVendita, int qtaMulty, long idVenbanRow, int nTurno) {
        this(null, prodotto, prezzo, qtaMinVendita, qtaMulty, 1d, new ArrayList<>(), false, false, false, idVenbanRow, nTurno);
    }

    private SezioneProdotto(Sezione sezione, Prodotto prodotto, double prezzo, int qtaMinVendita, int qtaMulty, double qty, ArrayList<MovimentoRisto> movimentiAssociati, boolean hasExtra, boolean checked, boolean stampato, long idVenbanRow, int nTurno) {
        this.sezione = sezione;
        this.prodotto = prodotto;
        this.prezzo = prezzo;
        this.qty = qty;
        this.movimentiAssociati = movimentiAssociati;
        this.hasExtra = hasExtra;
        this.checked = checked;
        this.stampato = stampato;
        this.idVenbanRow = idVenbanRow;
        this.qtaMinVendita = qtaMinVendita;
        this.qtaMulty = qtaMulty;
        this.nTurno = nTurno;
    }

    /**
     * Copies every value field and shares the same Sezione and Prodotto references, but starts
     * with a new empty movement list. The source's movements are therefore not carried over, and
     * later setQty calls reach only movements added to the copy.
     */
    public SezioneProdotto(SezioneProdotto sezioneProdotto, int nTurno) {
        this(sezioneProdotto.getSezione(), sezioneProdotto.getProdotto(), sezioneProdotto.getPrezzo(), sezioneProdotto.getQtaMinVendita(), sezioneProdotto.getQtaMulty(), sezioneProdotto.getQty(), new ArrayList<>(), sezioneProdotto.hasExtra, sezioneProdotto.isChecked(), sezioneProdotto.isStampato(), sezioneProdotto.getIdVenbanRow(), nTurno);
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHasExtra() {
        return hasExtra;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(double prezzo) {
        this.prezzo = prezzo;
    }

    public Sezione getSezione() {
        return sezione;
    }

    public void setSezione(Sezione sezione) {
        this.sezione = sezione;
    }

    public Prodotto getProdotto() {
        return prodotto;
    }

    public void setProdotto(Prodotto prodotto) {
        this.prodotto = prodotto;
    }

    public long getIdVenbanRow() {
        return idVenbanRow;
    }

    public void setIdVenbanRow(long idVenbanRow) {
        this.idVenbanRow = idVenbanRow;
    }

    public ArrayList<MovimentoRisto> getMovimentiAssociati() {
        return movimentiAssociati;
    }

    public void addAllMovimenti(ArrayList<MovimentoRisto> movimentoRisto) {
        movimentiAssociati.addAll(movimentoRisto);
    }

    public void addMovimento(MovimentoRisto mr) {
        movimentiAssociati.add(mr);
    }

    public void setStampato(boolean stampato) {
        this.stampato = stampato;
    }

    public boolean isStampato() {
        return stampato;
    }

    public double getQty() {
        return qty;
    }

    public int getQtaMinVendita() {
        return qtaMinVendita;
    }

    /**
     * Never below 1: a stored 0 or negative value reads as 1.
     */
    public int getQtaMulty() {
        return Math.max(1, qtaMulty);
    }

    /**
     * The field is set first, then each associated MovimentoRisto receives the same value through
     * updateQty.
     */
    public void setQty(double qty) {
        this.qty = qty;

        for (MovimentoRisto mr : getMovimentiAssociati())
            mr.updateQty(qty);
    }
}
