package it.brasabex.mobipos.models.comanda;

import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.interfaces.IOperationComanda;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

/**
 * What an order-ticket job needs: cash point, shop, table, room, cashier, bill, the devices to
 * reprint on (null or empty for all) and the queue displays, with the callback for the outcome.
 */
public class ItemStampaComanda {
    private final PuntoCassa pc;
    private final PuntoVendita pv;
    private final Tavolo tavolo;
    private final Sala sala;
    private final Cassiere cassiere;
    private final long numeroTicket;
    private final boolean onlyTurno;
    private final ArrayList<ComandaBase> reprint;
    private final ArrayList<EliminaCode> eliminaCodes;
    private final MovTypeConto movTypeConto;
    private final IOperationComanda iOperationComanda;

    public ItemStampaComanda(PuntoCassa pc, PuntoVendita pv, Tavolo tavolo, Sala sala, Cassiere cassiere, long numeroTicket, boolean onlyTurno,
                             ArrayList<ComandaBase> reprint, ArrayList<EliminaCode> eliminaCodes, MovTypeConto movTypeConto, IOperationComanda iOperationComanda) {
        this.pc = pc;
        this.pv = pv;
        this.tavolo = tavolo;
        this.sala = sala;
        this.cassiere = cassiere;
        this.numeroTicket = numeroTicket;
        this.onlyTurno = onlyTurno;
        this.reprint = reprint;
        this.eliminaCodes = eliminaCodes;
        this.movTypeConto = movTypeConto;
        this.iOperationComanda = iOperationComanda;
    }

    public ItemStampaComanda(PuntoCassa pc, PuntoVendita pv, Tavolo tavolo, Sala sala, Cassiere cassiere, long numeroTicket, boolean onlyTurno,
                             ArrayList<ComandaBase> reprint, ArrayList<EliminaCode> eliminaCodes, IOperationComanda iOperationComanda) {
        this(pc, pv, tavolo, sala, cassiere, numeroTicket, onlyTurno, reprint, eliminaCodes, MovTypeConto.ALL, iOperationComanda);
    }

    public PuntoCassa getPc() {
        return pc;
    }

    public PuntoVendita getPv() {
        return pv;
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

    public int getIdTavolo() {
        return tavolo.getId();
    }

    public int getIdSala() {
        return sala.getId();
    }

    public int getConto() {
        return tavolo.getnConto();
    }

    public int getIdCassa() {
        return pc.getId();
    }

    public long getNumeroTicket() {
        return numeroTicket;
    }

    public boolean isOnlyTurno() {
        return onlyTurno;
    }

    public MovTypeConto getMovTypeConto() {
        return movTypeConto;
    }

    public ArrayList<ComandaBase> getReprint() {
        return reprint;
    }

    public boolean haveReprint() {
        return reprint != null && !reprint.isEmpty();
    }

    /**
     * A reprint job is one that names the devices to print on again.
     */
    public boolean isReprint() {
        return haveReprint();
    }

    /**
     * The preparation queues of all the queue displays of the job.
     */
    public ArrayList<PreparazioneCode> getPreparazioneCode() {
        ArrayList<PreparazioneCode> codes = new ArrayList<>();
        if (eliminaCodes != null)
            for (EliminaCode e : eliminaCodes)
                codes.addAll(e.getPreparazioneCodes());
        return codes;
    }

    public void completeOperation(ComandaResponse response) {
        if (iOperationComanda != null)
            iOperationComanda.completeOperation(response);
    }
}
