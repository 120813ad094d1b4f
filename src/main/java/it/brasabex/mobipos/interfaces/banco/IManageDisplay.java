/*
 * Declares output to a customer display and presentation screen: opening and closing it, and
 * writing sale rows, discounts, product and price, and totals. It also sends a string through
 * sendCommandFiscal. Because it extends Serializable, every implementation must be serializable.
 */
package it.brasabex.mobipos.interfaces.banco;

import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.RigaVenditaAbstract;

import java.io.Serializable;
import java.util.ArrayList;

public interface IManageDisplay extends Serializable {
    void manageDisplayClose();

    void manageDisplayOpen();

    /**
     * All writePresentRow overloads share the width parameters wSpaceImport and wSpaceDescrizione.
     * They differ in whether a row list, a PresentationDisplayRow, or both are supplied.
     */
    void writePresentRow(double wSpaceImport, double wSpaceDescrizione);

    void writePresentTotale(ArrayList<? extends RigaVenditaAbstract> righe, double wSpaceImport, double wSpaceDescrizione);

    void writePresentTotaleAndRow(ArrayList<? extends RigaVenditaAbstract> righe, PresentationDisplayRow row, double wSpaceImport, double wSpaceDescrizione);

    void writePresentRow(ArrayList<? extends RigaVenditaAbstract> nRigas, PresentationDisplayRow presentationDisplayRow, double wSpaceImport, double wSpaceDescrizione);

    void manageDisplay(String toDisp, String replaceTastiera, boolean removeOneCh);

    void manageDisplayNewRow(RigaVenditaAbstract riga);

    void manageDisplaySconto(RigaVenditaAbstract selRow, double scontoApp);

    void manageDisplayProdEPrezzo(String descProd, double price);

    void manageDisplayTotale();

    void manageDisplayTotale(double importo);

    void sendCommandFiscal(String sendValue);

    void writePresentRow(PresentationDisplayRow row, double wSpaceImport, double wSpaceDescrizione);
}
