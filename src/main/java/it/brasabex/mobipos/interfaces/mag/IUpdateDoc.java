package it.brasabex.mobipos.interfaces.mag;

import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;

import java.util.ArrayList;

/**
 * The warehouse document being edited, as its tabs see it.
 */
public interface IUpdateDoc {
    void updateTotaliAndIva(ArrayList<ProdottoDoc> list);

    void startSearchByBarcode(String barCode);

    Listino getListino();

    boolean isEditedListino();
}
