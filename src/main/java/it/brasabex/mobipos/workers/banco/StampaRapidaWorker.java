/*
 * Prints either a copy of a Venban's receipt (typeOperation 0) or a courtesy receipt, using the
 * printer model configured on the current PuntoCassa, and reports the result through IOperation.
 * doInBackground first checks getNoEscludiFiscale for the sale and returns an empty
 * TermicReplyPacketData when it is false; otherwise it chooses a driver by ModelloEcr. Thermal
 * printers that are not on USB print in the background. For USB thermal printers only the
 * TermicPrinter is created there, and onPostExecute prints on the UI thread, reusing the pc and pv
 * fields set in doInBackground.
 */
package it.brasabex.mobipos.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;

public class StampaRapidaWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final int typeOperation;
    private final IOperation operation;
    private final Venban venban;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private PuntoCassa pc;
    private PuntoVendita pv;
    /**
     * Set only when a thermal model is selected; onPostExecute uses it to decide whether printing
     * still has to happen.
     */
    private TermicPrinter termicPrinter;

    public StampaRapidaWorker(Context mContext, Cassiere cassiere, Venban venban, int typeOperation, IOperation operation) {
        this.mContext = mContext;
        this.typeOperation = typeOperation;
        this.operation = operation;
        this.cassiere = cassiere;
        this.venban = venban;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        pc = MobiPOSApplication.getPc(mContext);
        pv = MobiPOSApplication.getPv(mContext);
        ModelPrinter modelPrinter = pc.getModelloEcr();
        // When the check fails, nothing is printed and the caller gets the empty packet, whose
        // isSuccess value decides the reported outcome.
        if (!dbHandler.getNoEscludiFiscale(venban.getId()))
            return new TermicReplyPacketData(0, "");
        try {
            // Models without a case, and typeOperation values other than 0 or 1 for the Epson, RCH
            // and Axon branches, fall through to the empty packet at the end.
            switch ((ModelloEcr) modelPrinter.getModello()) {
                case EPSONFP81: {
                    switch (typeOperation) {
                        case 0:
                            EpsonFP81IIPrinter portali = EpsonFP81IIPrinter.getInstance(mContext, modelPrinter);
                            return portali.stampaCopiaScontrino(cassiere, venban);
                        case 1:
                            EpsonFP81IIPrinter portali1 = EpsonFP81IIPrinter.getInstance(mContext, modelPrinter);
                            return portali1.stampaScontrinoCortesia(venban, cassiere);
                    }
                    break;
                }
                case RCHPRINTF: {
                    switch (typeOperation) {
                        case 0:
                            RCHPrinter rch = RCHPrinter.getInstance(mContext, modelPrinter);
                            return rch.stampaCopiaScontrino(venban, cassiere);
                        case 1:
                            RCHPrinter rch1 = RCHPrinter.getInstance(mContext, modelPrinter);
                            return rch1.stampaScontrinoCortesia(venban, cassiere);
                    }
                    break;
                }
                case TERMICA80:
                case TERMICA57:
                case KOZENPRINTER: {
                    // The thermal path treats every typeOperation other than 0 as a courtesy
                    // receipt, unlike the other models.
                    termicPrinter = new TermicPrinter(mContext, modelPrinter);
                    // USB printers are driven from onPostExecute
                    if (!termicPrinter.isUsb())
                        return printTermic(pc, pv);
                    break;
                }
                case AXONSF20:
                case AXONSERVICE:
                case AXONDCRFISCAL:{
                    SF20Printer sf20Printer = new SF20Printer(mContext, modelPrinter);
                    TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsBy(venban.getId());
                    switch (typeOperation){
                        case 0:
                            return sf20Printer.stampaCopiaScontrinoNonFiscale(venban, rows);
                        case 1:
                            return sf20Printer.stampaScontrinoCortesia(venban,cassiere);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any driver exception is only logged, and the method then returns the empty packet.
            DebugLogger.getInstance().writeException(e);
        }
        return new TermicReplyPacketData(0, "");
    }

    /**
     * For typeOperation 0 it prints a plain receipt when launchTallonTermica allows it. Otherwise
     * it prints a fiscal receipt when getNoEscludiFiscale is true, and if neither applies it
     * returns the empty packet. Any other type prints a courtesy receipt.
     */
    private TermicReplyPacketData printTermic(PuntoCassa pc, PuntoVendita pv) {
        TermicReplyPacketData flusso = new TermicReplyPacketData(0, "");
        switch (typeOperation) {
            case 0:
                TreeNode<VenbanRow> venbanRowTN = dbHandler.getVenbanRowsBy(venban.getId());
                if (launchTallonTermica(pc))
                    return termicPrinter.stampaRicevuta(venbanRowTN, venban, cassiere, dbHandler.getFidelityFromFidelityId(venban.getVenbanFidelity().getIdFidelity(), false), null);
                // The fiscal receipt is built from the sale's own cashier, looked up by
                // venban.getIdCassiere(), not from the cassiere field.
                if (dbHandler.getNoEscludiFiscale(venban.getId()))
                    return termicPrinter.stampaScontrinoFiscale(new ItemFiscaleStampa(dbHandler.getCassiereSync(venban.getIdCassiere(), null, false),
                            pc, pv, venban, venbanRowTN, venban.getScontrinoParlante(), dbHandler.getFidelityFromFidelityId(venban.getVenbanFidelity().getIdFidelity(), false), venban.getPaga1(),
                            venban.getPaga2(), venban.getPaga3(), venban.getPaga4(), venban.getPagaResoMerce(), null, null, null, "", null));
                break;
            default:
                return termicPrinter.stampaScontrinoCortesia(venban, cassiere);
        }
        return flusso;
    }

    @Override
    protected void onPostExecute(ReplyPacketData response) {
        if (termicPrinter != null && termicPrinter.isUsb()) {
            // For USB printers doInBackground returned the empty packet; that placeholder is
            // replaced here by the real print result.
            response = printTermic(pc, pv);
        }
        if (pd.isShowing()) pd.dismiss();
        // A null reply is reported as a generic error with code -1; success always reports code 0
        // with an empty message.
        if (response == null) {
            operation.completeOperation(-1, mContext.getString(R.string.generic_error));
            return;
        }
        if (response.isSuccess()) {
            operation.completeOperation(0, "");
        } else {
            operation.completeOperation(-1, response.getErrorMessage());
        }
    }

    /**
     * True only when the PuntoCassa has a positive tallon barcode setting, a positive ECR model
     * id, and that model is thermal. Example: a setting of 1 with model id 0 gives false.
     */
    private boolean launchTallonTermica(PuntoCassa pc) {
        if (pc.getTallonBarcodeTermica() > 0) {
            if (pc.getIdModelloEcr() > 0) return pc.getModelloEcr().isTermic();
        }
        return false;
    }
}
