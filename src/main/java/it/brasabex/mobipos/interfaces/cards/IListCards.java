/*
 * Callback that reports a loaded list of PayedCardBasic with an int type, or an error code and
 * message.
 */
package it.brasabex.mobipos.interfaces.cards;

import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;

import java.util.ArrayList;

public interface IListCards {
    void completeOperation(ArrayList<PayedCardBasic> cardsBasicsList, int type);

    void errorResponse(int errorCode, String msg);
}
