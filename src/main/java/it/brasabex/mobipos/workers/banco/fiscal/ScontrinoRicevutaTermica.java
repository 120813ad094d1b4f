/*
 * Prints a sale on a thermal printer and reports the outcome through IBaseFiscale. Network or
 * serial printers are driven in doInBackground, USB printers in onPostExecute, and both paths use
 * the same print() choice between a receipt and a fiscal ticket. On a Kozen printer the cash
 * drawer may also be opened. The response object is created in the constructor and marked as
 * printed only after a successful reply.
 */
package it.brasabex.mobipos.workers.banco.fiscal;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemResponseFiscale;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;

import org.json.JSONArray;

public class ScontrinoRicevutaTermica extends AsyncTask<Void, Void, TermicReplyPacketData> {
    private final Context mContext;
    private final TermicPrinter termicPrinter;
    private final ItemFiscaleStampa itemFiscaleStampa;
    private final ItemResponseFiscale itemResponseFiscale;
    private final FiscalController.IBaseFiscale iBaseFiscale;
    private CustomProgressDialog pd;

    public ScontrinoRicevutaTermica(Context mContext, ModelPrinter modelPrinter, ItemFiscaleStampa itemFiscaleStampa, FiscalController.IBaseFiscale iBaseFiscale) {
        this.mContext = mContext;
        this.itemFiscaleStampa = itemFiscaleStampa;
        // The response starts out carrying only the sale number, with zeroed counters, an empty
        // string and an empty JSON array.
        this.itemResponseFiscale = new ItemResponseFiscale("", 0, itemFiscaleStampa.getVenban().getNumero(), 0, 0, 0, new JSONArray());
        this.iBaseFiscale = iBaseFiscale;
        this.termicPrinter = new TermicPrinter(mContext, modelPrinter);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str31);
        pd.show();
    }

    @Override
    protected TermicReplyPacketData doInBackground(Void... voids) {
        TermicReplyPacketData rp = null;
        // For USB printers rp stays null here and is filled in onPostExecute.
        if (!termicPrinter.isUsb())
            rp = print();
        if (termicPrinter.getModello().equals(ModelloEcr.KOZENPRINTER)) {
            boolean escludi = DBHandler.getInstance(mContext).getNoEscludiFiscale(itemFiscaleStampa.getVenban().getId());
            // The drawer opens only when the database check for this sale returns false. This
            // happens in the background, so for USB printers it comes before the print.
            if (!escludi)
                CashBoxUtils.getInstance().openDrawer();
        }
        return rp;
    }

    private TermicReplyPacketData print() {
        // A positive thermal barcode-stub setting on the point of sale selects the receipt layout
        // with rows, cashier, fidelity, cloud orders and card data; zero or negative prints the
        // fiscal ticket.
        if (itemFiscaleStampa.getPc().getTallonBarcodeTermica() > 0) {
            return termicPrinter.stampaRicevuta(itemFiscaleStampa.getVenbanRows(), itemFiscaleStampa.getVenban(), itemFiscaleStampa.getCassiere(), itemFiscaleStampa.getFidelity(), itemFiscaleStampa.getCloudOrdini(),
                    itemFiscaleStampa.getReleasePayCard());
        } else {
            return termicPrinter.stampaScontrinoFiscale(itemFiscaleStampa);
        }
    }

    @Override
    protected void onPostExecute(TermicReplyPacketData rp) {
        // USB printers are driven from the main thread
        if (termicPrinter.isUsb())
            rp = print();

        if (pd.isShowing())
            pd.dismiss();
        // Success is taken only from the printer reply; on failure its status and message go to
        // ErrorOperation unchanged.
        if (rp.isSuccess()) {
            itemResponseFiscale.setStampato(true);

            iBaseFiscale.SuccessOperation(itemResponseFiscale);
        } else {
            iBaseFiscale.ErrorOperation(rp.getStatus(), rp.getErrorMessage());
        }
    }
}
