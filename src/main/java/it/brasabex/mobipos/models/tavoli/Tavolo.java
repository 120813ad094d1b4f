/*
 * Models a table, or the counter (banco), on top of BancoAbstract, adding layout data such as
 * shape, order, zone and max covers to the ContoTavolo list handed to the superclass. Getters for
 * account number, description and preconto-printed flag branch on isBanco(): the counter reads
 * them from a ContiPuntoVendita, a table from the superclass. The shown status is computed from
 * the accounts in getStato, not read from the stored stato field. Every constructor ends in the
 * fourteen-argument one.
 */
package it.brasabex.mobipos.models.tavoli;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.configurazione.sala.CFTavolo;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class Tavolo extends BancoAbstract {

    public static final int TB_LIBERO = 0;
    public static final int TB_OCCUPATO = 1;
    public static final int TB_PRECONTO = 2;
    public static final int TB_CONTO = 3;
    public static final int TB_PRENOTATO = 4;
    public static final int TB_OCCUPATO_NON_INVIATA = 5;
    public static final int TB_USCITA = 6;
    public static final int TB_DA_CONFERMARE = 7;
    private static final long serialVersionUID = -644866966431565146L;
    private CFTavolo cfTavolo;
    protected int forma;
    /**
     * Stored status, read back only through getTempStato; getStato ignores it.
     */
    protected int stato;
    protected int idUnitoSorgente;
    protected int idUnitoDestinatario;
    protected int ordinamento;
    private int idZona;
    private ContiPuntoVendita conto;
    protected int maxCoperti;
    private int timeSlow;
    private int selfOrderMode;

    public Tavolo(Context context) {
        // Builds the counter entry: id 0, the localized banco label, account number 1 and every
        // other value 0, through the eleven-argument constructor below.
        this(0, context.getString(R.string.banco), 0, 0, 0, 1, 0, 0, 0, 0, 0);
    }

    public Tavolo(String descrizione, int forma, int stato, int idSala, int nConto, int idUnitoSorgente,
                  int idUnitoDestinatario, int ordinamento, int maxCoperti, int idZona) {
        this(-1, descrizione, forma, stato, idSala, nConto, idUnitoSorgente, idUnitoDestinatario, ordinamento,
                new ArrayList<>(), maxCoperti, idZona, 0, 0);
    }

    public Tavolo(int id, String descrizione, int forma, int stato, int idSala, int nConto, int idUnitoSorgente,
                  int idUnitoDestinatario, int ordinamento, int maxCoperti, int idZona) {
        this(id, descrizione, forma, stato, idSala, nConto, idUnitoSorgente, idUnitoDestinatario, ordinamento,
                new ArrayList<>(), maxCoperti, idZona, 0, 0);
    }

    public Tavolo(int id, String descrizione, int forma, int stato, int idSala, int nConto, int idUnitoSorgente,
                  int idUnitoDestinatario, int ordinamento, ArrayList<ContoTavolo> contoTavolo, int maxCoperti,
                  int idZona, int timeSlow, int selfOrderMode) {
        super(id, idSala, descrizione, nConto, contoTavolo);
        this.forma = forma;
        this.stato = stato;
        this.idSala = idSala;
        this.idUnitoSorgente = idUnitoSorgente;
        this.idUnitoDestinatario = idUnitoDestinatario;
        this.ordinamento = ordinamento;
        this.maxCoperti = maxCoperti;
        this.idZona = idZona;
        this.timeSlow = timeSlow;
        this.selfOrderMode = selfOrderMode;
    }

    public boolean isSelfDisabled() {
        return true;
    }

    public int getSelfOrderMode() {
        return selfOrderMode;
    }

    /**
     * True only when selfOrderMode is exactly 40.
     */
    public boolean canGeneratePin() {
        return this.selfOrderMode == 40;
    }

    public int getIdZona() {
        return idZona;
    }

    public void setIdZona(int idZona) {
        this.idZona = idZona;
    }

    public ContiPuntoVendita getConto() {
        // With no ContiPuntoVendita set, a new default one is built on each call and not stored,
        // so changes made to it are not kept.
        return conto != null ? conto : new ContiPuntoVendita(0, 0, "1", false);
    }

    public void setConto(ContiPuntoVendita conto) {
        this.conto = conto;
    }

    public String getDescrizioneConto() {
        // For the counter, the description of its ContiPuntoVendita; for a table, the superclass
        // account number as text, e.g. 3 gives "3".
        return isBanco() && getConto() != null ? getConto().getDescrizione() : String.valueOf(super.getnConto());
    }

    public String getDescrizioneOriginale() {
        return super.getDescrizione();
    }

    @Override
    public String getDescrizione() {
        // Prefers the first account's description when present and non-empty; with no accounts or
        // a blank name it falls back to the superclass value, which getDescrizioneOriginale always
        // returns.
        return conti != null && !conti.isEmpty() && conti.get(0) != null && !conti.get(0).getDescrizione().isEmpty() ? conti.get(0).getDescrizione() : super.getDescrizione();
    }

    public String getDescrizionePrint() {
        return Utils.fixStringAndAccents(getDescrizione());
    }

    @Override
    public int getnConto() {
        return isBanco() && getConto() != null ? getConto().getId() : super.getnConto();
    }

    @Override
    public int precontoStampato() {
        // Counter: 1 if its ContiPuntoVendita is marked printed, else 0; tables defer to the
        // superclass.
        return isBanco() && getConto() != null ? getConto().isStampato() ? 1 : 0 : super.precontoStampato();
    }

    @Override
    public void setPrecontoStampato(int precontoStampato) {
        // For the counter only the value 1 sets the printed flag; any other value clears it.
        if (isBanco())
            getConto().setStampato(precontoStampato == 1);
        else
            super.setPrecontoStampato(precontoStampato);
    }

    public int getIdUnitoDestinatario() {
        return idUnitoDestinatario;
    }

    public void setIdUnitoDestinatario(int idUnitoDestinatario) {
        this.idUnitoDestinatario = idUnitoDestinatario;
    }

    public int getIdUnitoSorgente() {
        return idUnitoSorgente;
    }

    public void setIdUnitoSorgente(int idUnitoSorgente) {
        this.idUnitoSorgente = idUnitoSorgente;
    }

    public int getForma() {
        return forma;
    }

    public void setForma(int forma) {
        this.forma = forma;
    }

    public String getNameStato(Context context) {
        // Indexes the statoTavolo resource array with the computed status, so that array needs an
        // entry at each index from 0 to 7.
        return context.getResources().getStringArray(R.array.statoTavolo)[getStato()];
    }

    public int getStato() {
        // A single account gives its own status directly, including TB_PRECONTO or
        // TB_DA_CONFERMARE.
        if (conti.size() == 1)
            return conti.get(0).getStato();
        // With zero or several accounts, the first account that is not TB_LIBERO makes the table
        // TB_OCCUPATO; e.g. statuses 0 then 2 give 1, and an empty list gives TB_LIBERO.
        for (ContoTavolo conto : conti) {
            if (conto.getStato() != TB_LIBERO)
                return TB_OCCUPATO;
            if (conto.getStato() == TB_DA_CONFERMARE)
                return TB_DA_CONFERMARE;
        }
        return TB_LIBERO;
    }

    public int getTempStato() {
        return stato;
    }

    public void setStato(int stato) {
        this.stato = stato;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public void setOrdinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    public CFTavolo getCfTavolo() {
        return cfTavolo;
    }

    public void setCfTavolo(CFTavolo cfTavolo) {
        this.cfTavolo = cfTavolo;
    }

    public int getMaxCoperti() {
        return maxCoperti;
    }

    public int getTimeSlow() {
        return timeSlow;
    }
}
