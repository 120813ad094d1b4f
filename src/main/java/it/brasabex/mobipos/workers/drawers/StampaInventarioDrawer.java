/*
 * Prints the inventory of the automatic cash drawer on the ECR printer and reports success or
 * failure to an InterfaceAfterStampa callback. The constructor collects the database handler, the
 * point-of-sale configuration and the printer. doInBackground first reads the stored drawer float
 * for the models that need it, then prints when the printer is not USB. onPostExecute prints for
 * USB printers, dismisses the progress dialog and calls the callback with a success or error text.
 */
package it.brasabex.mobipos.workers.drawers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;

import java.util.ArrayList;

public class StampaInventarioDrawer extends AsyncTask<Void, Integer, ReplyPacketData> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final AbstractPrinter printer;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final ArrayList<ItemDenominationStampa> inventory;
    /**
     * This field is not final because doInBackground fills it. It stays null when the model's
     * float is not read, and that null is then passed to the printer.
     */
    private ArrayList<ItemDenominationStampa> fondoCassa;
    private final boolean onlyValigia;
    private final double overFlow;
    private final ArrayList<ItemDenominationStampa> dispensable;
    private final IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa;
    /**
     * The configuration is cached here and cast to GloryConfiguration for Glory models below.
     */
    private final AbstractDrawerConfiguration configuration;


    public StampaInventarioDrawer(Context mContext, Cassiere cassiere, ArrayList<ItemDenominationStampa> inventory,
                                  ArrayList<ItemDenominationStampa> dispensable, boolean onlyValigia, double overFlow,
                                  IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa) {
        super();
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.inventory = inventory;
        this.dispensable = dispensable;
        this.interfaceAfterStampa = interfaceAfterStampa;
        this.onlyValigia = onlyValigia;
        this.overFlow = overFlow;
        dbHandler = DBHandler.getInstance(mContext);
        pc = MobiPOSApplication.getPc(mContext);
        printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloEcr());
        configuration = pc.getDrawerConfiguration();
        fondoCassa = null;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(R.string.loadingPrintInventoryDrawer);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        // The model is read from the point-of-sale configuration, while the Glory check casts the
        // cached configuration, which assumes the two agree.
        switch (pc.getDrawerConfiguration().getModelloCassetto()) {
            case GLORY_CI5:
            case GLORY_CI10:
                // When isFondoGlory is true the stored float is not read, and fondoCassa stays
                // null for the print.
                if (!((GloryConfiguration) configuration).isFondoGlory())
                    fondoCassa = dbHandler.getFondoCassaCassettoAutomatico();//Leggo ultimo inventario per stampare la differenza
                break;
            // For CIMA the stored float is always read before printing.
            case CIMA:
                fondoCassa = dbHandler.getFondoCassaCassettoAutomatico();//Leggo ultimo inventario per stampare la differenza
                break;
        }
        // fondoCassa is set before onPostExecute runs, so the USB print path uses the same value
        // as the background path.
        if (printer != null && !printer.isUsb())
            return printer.stampaInventarioDrawer(cassiere, inventory, dispensable, fondoCassa, onlyValigia, overFlow);
        return null;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaInventarioDrawer(cassiere, inventory, dispensable, fondoCassa, onlyValigia, overFlow);
        // The dialog is dismissed only if it is still showing, before the callback runs.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        // A null printer or a null reply counts as failure and sends the inventory error text.
        if (replyPacketData != null && replyPacketData.isSuccess()) {
            interfaceAfterStampa.CompleteOperation(mContext.getString(R.string.printInventoryDrawerSuccess));
        } else {
            interfaceAfterStampa.ErrorOperation(mContext.getString(R.string.printInventoryDrawerError));
        }
    }
}
