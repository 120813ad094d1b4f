/*
 * Issues a fiscal command from the customer's fiscal code, VAT, lottery code and a Causale, and
 * also exposes a Context.
 */
package it.brasabex.mobipos.interfaces;

import android.content.Context;

import it.brasabex.mobipos.models.Causale;

public interface IFiscalOp {
    void commandoToFiscal(String customerFiscalCode, String customerVat, String customerLotteryCode, Causale causale);
    boolean isOnlyPrelievo();
    Context getContext();
}
