package it.brasabex.mobipos.interfaces.drawer;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;

import java.util.ArrayList;

/**
 * Inventory page of a cash drawer (one per device model): it reads the drawer's contents and runs
 * the withdrawal, deposit and cassette operations, reporting back through the nested callbacks.
 */
public interface IDrawerInventory {

    void PredisponePrelievo(PrelievoType prelievoType);

    void AggiornaInventario(CustomProgressDialog customProgressDialog, InventoryDrawerListner inventoryDrawerListner, boolean revision);

    void AggiornaFocus();

    void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate);

    void Versamento(String tipoOperazione, InventoryDrawerOperation inventoryDrawerOperation);

    void RemoveValigia(ValigiaType valigiaType);

    void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation);

    void Prelievo(InventoryDrawerOperation inventoryDrawerOperation);

    void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa);

    ArrayList<ItemDenominationStampa> GetInvetory();

    void AzzeraStacker(InventoryDrawerOperation inventoryDrawerOperation);

    void AzzeraValigia(InventoryDrawerOperation inventoryDrawerOperation);

    void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation);

    /**
     * Outcome of one drawer operation.
     */
    interface InventoryDrawerOperation {
        void CompleteComunicatoin(double amount);

        void ErrorComunication(String message, boolean showButton, CustomProgressDialog progressDialog);

        void CancelComunication(String message);

        void PrintValigia();

        void UpdateFondoCassa(ArrayList<ItemDenominationStampa> denominations);
    }

    /**
     * Totals of a read inventory.
     */
    interface InventoryDrawerListner {
        void UpdateTotali(int pzValigia, int pzBanconote, double totBanconote, double pzOverflow, int pzMonete, double totMonete,
                          double totAggiornamento, double fondoCassa, double versamento, double totValigia, CustomProgressDialog pd);

        void ErrorComunication(String error, boolean isRety, CustomProgressDialog pd);

        void RemovedValigia(double total, CustomProgressDialog pb);

        void ShowPopUpMessage(String msg);
    }

    /**
     * Selected amounts and pieces after a click on a denomination.
     */
    interface InventoryDrawerUpdate {
        void UpdateDenomination(double totBanconote, double totMonete, int pzBanconote, int pzMonete, boolean isGlory);
    }

    /**
     * The inventory and the float, ready to print.
     */
    interface InventoryDrawerStampa {
        void AfertCalucalteInventory(ArrayList<ItemDenominationStampa> inventario, ArrayList<ItemDenominationStampa> fondoCassa);
    }
}
