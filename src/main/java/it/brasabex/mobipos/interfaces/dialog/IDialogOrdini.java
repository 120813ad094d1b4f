/*
 * Exposes the selected OrdineDeliverect or OrdineEstore and the isEmettiScontrinoFiscale choice.
 * changeMainDialog and getIDialog both return an IDialogOrdini.
 */
package it.brasabex.mobipos.interfaces.dialog;

import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;

public interface IDialogOrdini {
    OrdineDeliverect getSelectedOrdineDeliverect();

    OrdineEstore getSelectedOrdineEstore();

    boolean isEmettiScontrinoFiscale();

    IDialogOrdini changeMainDialog();

    IDialogOrdini getIDialog();
}
