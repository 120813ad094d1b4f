package it.brasabex.mobipos.interfaces.mag;

import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The warehouse document being edited, as its tabs see it (handed to them in their arguments,
 * hence Serializable).
 */
public interface IUpdateDoc extends Serializable {
    void updateTotaliAndIva(ArrayList<ProdottoDoc> list);

    void startSearchByBarcode(String barCode);

    Listino getListino();

    boolean isEditedListino();
}
