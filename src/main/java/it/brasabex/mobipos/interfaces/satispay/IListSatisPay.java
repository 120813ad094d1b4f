package it.brasabex.mobipos.interfaces.satispay;

import it.brasabex.mobipos.epayments.satispay.SatispayItem;

import java.util.ArrayList;

/**
 * Result of a page of Satispay payments; canAddItem tells whether more pages follow.
 */
public interface IListSatisPay {
    void completeOperation(ArrayList<SatispayItem> items, boolean canAddItem);

    void errorResponse(int code, String message);
}
