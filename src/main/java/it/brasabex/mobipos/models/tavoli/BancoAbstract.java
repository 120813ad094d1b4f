/*
 * Serializable base for a counter, table or takeaway slot. It holds the id, room, description,
 * list of accounts and the 1-based index of the selected account. The per-account operations
 * (lock, booking, pre-bill print flag) all go through getContoSelected. That method falls back to
 * a new placeholder account when the list does not cover the index. The kind of slot is read from
 * id and room: both zero means the counter, a non-zero id with room 0 means takeaway, and the same
 * split picks the default order reference.
 */
package it.brasabex.mobipos.models.tavoli;

import it.brasabex.mobipos.evalue.ServizioTipo;
import it.brasabex.mobipos.evalue.SorgenteTipo;
import it.brasabex.mobipos.models.RiferimentoComanda;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BancoAbstract implements Serializable {

    private static final long serialVersionUID = -5808860999811943354L;
    protected int id;
    protected int idSala;
    protected String descrizione;
    protected boolean isSelected;
    protected int nConto;
    protected ArrayList<ContoTavolo> conti;
    protected RiferimentoComanda riferimentoComanda;

    /**
     * nPersone is stored as the selected account index nConto. conti is kept as passed and may be
     * null.
     */
    public BancoAbstract(int id, int idSala, String desc, int nPersone, ArrayList<ContoTavolo> conti) {
        this.id = id;
        this.idSala = idSala;
        this.descrizione = desc;
        this.isSelected = false;
        this.nConto = nPersone;
        this.conti = conti;
    }

    public int getId() {
        return id;
    }

    public int getIdSala() {
        return idSala;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdSala(int idSala) {
        this.idSala = idSala;
    }

    public void setDescrizioneTavolo(String descrizioneTavolo) {
        this.descrizione = descrizioneTavolo;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getnConto() {
        return nConto;
    }

    /**
     * nConto is 1-based: with three accounts, nConto 2 returns conti.get(1). A null or empty list,
     * or an index past the end, yields a new placeholder labelled "CONTO : n". That placeholder is
     * not stored, so setLocked or setPrecontoPrint on it leaves nothing behind.
     */
    public ContoTavolo getContoSelected() {
        if (conti == null || conti.isEmpty() || nConto - 1 >= conti.size())
            return new ContoTavolo(id, nConto, 0, 0, "", "", "CONTO : " + nConto, 0d, 0, 0d, 0, 1, 1, 0);

        return conti.get(nConto - 1);
    }

    public void setLockedCurrentConto(boolean locked) {
        getContoSelected().setLocked(locked);
    }

    public boolean isLockedCurrentConto() {
        return getContoSelected().isLocked();
    }

    public int currentBooking() {
        return getContoSelected().getIdBooking();
    }

    public ArrayList<ContoTavolo> getConti() {
        return conti;
    }

    public void setConti(ArrayList<ContoTavolo> conti) {
        this.conti = conti;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    /**
     * When no reference has been set, builds a new one on each call from id and room. It is a
     * counter for 0/0, takeaway with the description for a non-zero id in room 0, and a table
     * otherwise. The result is not cached, so changes to it are lost unless it is passed to
     * setRiferimentoComanda.
     */
    public RiferimentoComanda getRiferimentoComanda() {

        if (riferimentoComanda == null) {
            if (id == 0 && idSala == 0)
                return new RiferimentoComanda("", SorgenteTipo.BANCO, ServizioTipo.MANGIAQUI, "");
            else if (id != 0 && idSala == 0)
                return new RiferimentoComanda("", SorgenteTipo.ASPORTO, ServizioTipo.ASPORTO, this.getDescrizione());
            else
                return new RiferimentoComanda("", SorgenteTipo.TAVOLO, ServizioTipo.MANGIAQUI, "");

        }

        return riferimentoComanda;
    }

    public int precontoStampato() {
        return getContoSelected().getPrecontoPrint();
    }

    public void setPrecontoStampato(int printed) {
        getContoSelected().setPrecontoPrint(printed);
    }

    public void setRiferimentoComanda(RiferimentoComanda riferimentoComanda) {
        this.riferimentoComanda = riferimentoComanda;
    }

    /**
     * Requires id > 0, while getRiferimentoComanda treats any non-zero id in room 0 as takeaway.
     */
    public boolean isTipoAspDom() {
        return id > 0 && idSala == 0;
    }

    public boolean isBanco() {
        return id == 0 && idSala == 0;
    }
}
