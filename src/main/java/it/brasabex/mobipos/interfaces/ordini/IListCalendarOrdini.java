package it.brasabex.mobipos.interfaces.ordini;

import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;

import java.util.ArrayList;

/**
 * Result of the orders of the calendar: e-store and Deliverect orders.
 */
public interface IListCalendarOrdini {
    void completeOperation(ArrayList<OrdineEstore> ordini, ArrayList<OrdineDeliverect> ordiniDeliverect);

    void errorResponse(int errorCode, String message);
}
