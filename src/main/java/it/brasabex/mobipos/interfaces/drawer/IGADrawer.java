package it.brasabex.mobipos.interfaces.drawer;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;

import java.util.ArrayList;

/**
 * Float ("fondo cassa") page of a cash drawer: it reads the contents and sets the new float.
 */
public interface IGADrawer {

    void RequestInventory(InventoryDrawerOperation inventoryDrawerOperation);

    void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate);

    void PredisponiFondo(boolean azzera);

    ArrayList<ItemDenominationStampa> GetInvetory();

    interface InventoryDrawerOperation {
        void CompleteComunicatoin(int pzInv, double totInv, int pzFondo, double totFondo, int pzNFondo, double totNFondo, double totArchiviare, double totValigia);

        void ErrorComunication(String message, boolean showButtonRetry, CustomProgressDialog dialog);

        void CancelComunication(String message);
    }

    interface InventoryDrawerUpdate {
        void UpdateDenomination(int pezziNFondo, double totNFondo, double totArchiviare);
    }
}
