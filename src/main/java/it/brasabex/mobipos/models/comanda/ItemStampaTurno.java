package it.brasabex.mobipos.models.comanda;

import it.brasabex.mobipos.interfaces.IOperationComanda;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.Turno;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

/**
 * What a "print course" job needs: cash point, shop, table, room, cashier, the course, whether the
 * course is advanced, and the devices to reprint on (null or empty for all).
 */
public class ItemStampaTurno {
    private final PuntoCassa pc;
    private final PuntoVendita pv;
    private final Tavolo tavolo;
    private final Sala sala;
    private final Cassiere cassiere;
    private final Turno turno;
    private final boolean avanzaTurno;
    private final ArrayList<ComandaBase> reprint;
    private final IOperationComanda iOperationComanda;

    public ItemStampaTurno(PuntoCassa pc, PuntoVendita pv, Tavolo tavolo, Sala sala, Cassiere cassiere, Turno turno, boolean avanzaTurno,
                           ArrayList<ComandaBase> reprint, IOperationComanda iOperationComanda) {
        this.pc = pc;
        this.pv = pv;
        this.tavolo = tavolo;
        this.sala = sala;
        this.cassiere = cassiere;
        this.turno = turno;
        this.avanzaTurno = avanzaTurno;
        this.reprint = reprint;
        this.iOperationComanda = iOperationComanda;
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

    public Turno getTurno() {
        return turno;
    }

    public int getConto() {
        return tavolo.getnConto();
    }

    public int getIdCassa() {
        return pc.getId();
    }

    public boolean isAvanzaTurno() {
        return avanzaTurno;
    }

    public ArrayList<ComandaBase> getReprint() {
        return reprint;
    }

    public boolean haveReprint() {
        return reprint != null && !reprint.isEmpty();
    }

    public void completeOperation(ComandaResponse response) {
        if (iOperationComanda != null)
            iOperationComanda.completeOperation(response);
    }
}
