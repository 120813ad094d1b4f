package it.brasabex.mobipos.interfaces.ordini;

import java.util.ArrayList;

/**
 * Result of a page of online orders: the orders and the total count of the query.
 */
public interface IListOrdini<T> {
    void completeOperation(ArrayList<T> ordini, int maxSize);

    void errorResponse(int statusCode, String message);
}
