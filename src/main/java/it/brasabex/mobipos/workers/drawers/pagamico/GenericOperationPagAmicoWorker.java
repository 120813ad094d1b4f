/*
 * Runs one drawer or POS command, chosen by DrawerFeatures, against a PagAmico device in the
 * background while a progress dialog is shown. A plain command yields a generic result that wraps
 * its integer code. The totals and last-operation commands return the library's own result object,
 * and any exception yields null. onPostExecute dismisses the dialog. For a successful receipt or
 * closing result, it first prints through the configured ECR printer worker and lets that worker's
 * code decide between completeOperation and errorComunication. Other results go straight to one of
 * these callbacks.
 */
package it.brasabex.mobipos.workers.drawers.pagamico;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.pos.PagAmicoPos;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.printer.PrintRicevutaPosWorker;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultChiusuraPos;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultGeneric;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncassoPos;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;

import org.json.JSONObject;

public class GenericOperationPagAmicoWorker extends AsyncTask<Void, Void, PagAmicoResultAbstract> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final IOperationGeneric<PagAmicoResultAbstract> iResOp;
    private final PagamicoConfiguration.DrawerFeatures drawerFeatures;
    private final Cassiere cassiere;
    private final PagAmico pagaAmico;

    /**
     * Connects with the drawer configuration's address; the other constructor uses a POS entry's
     * address, and the two differ only there.
     */
    public GenericOperationPagAmicoWorker(Context mContext, Cassiere cassiere, PagamicoConfiguration configuration, PagamicoConfiguration.DrawerFeatures drawerFeatures, IOperationGeneric<PagAmicoResultAbstract> iResOp) {
        this.mContext = mContext;
        this.iResOp = iResOp;
        this.cassiere = cassiere;
        this.pagaAmico = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        this.drawerFeatures = drawerFeatures;
    }

    public GenericOperationPagAmicoWorker(Context mContext, Cassiere cassiere, PagAmicoPos pagAmicoPos, PagamicoConfiguration.DrawerFeatures drawerFeatures, IOperationGeneric<PagAmicoResultAbstract> iResOp) {
        this.mContext = mContext;
        this.iResOp = iResOp;
        this.cassiere = cassiere;
        this.pagaAmico = new PagAmico(pagAmicoPos.getIp(), pagAmicoPos.getPorta(), PagaAmicoLogger.getInstance(mContext));
        this.drawerFeatures = drawerFeatures;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(drawerFeatures.getLoadingStr());
        pd.show();

    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        try {
            PagaAmicoLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation %s", drawerFeatures));
            // Stays -1 when drawerFeatures matches no case, which onPostExecute then reports as a
            // communication error.
            int result = -1;
            switch (drawerFeatures) {
                // Cancel payment, complete insertion, then clear the monitor, with 5 s between
                // calls, so this branch blocks about 10 s. Only the code from cancellaMonitor
                // becomes the result.
                case RESET:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Reset Cassetto");
                    pagaAmico.annulloPagamento();
                    Thread.sleep(5000);
                    pagaAmico.completaInserimento();
                    Thread.sleep(5000);
                    result = pagaAmico.cancellaMonitor();
                    break;
                case RIAVVIA:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Riavvio Cassetto");
                    result = pagaAmico.riavvia();
                    break;
                case RIAVVIA_POS:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Reset POS Cassetto");
                    result = pagaAmico.riavviaPos();
                    break;
                case PRIMO_DLL:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Primo DLL");
                    result = pagaAmico.primoPosDll();
                    break;
                case CHIUSURA_POS:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Lettura totali Pos Cassetto");
                    // The totals are read before the closure, and this reading is the object
                    // returned and later printed.
                    PagAmicoResultAbstract op = pagaAmico.letturaTotaliPos();
                    Thread.sleep(500);
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Chiusura Pos Cassetto");
                    pagaAmico.chiusuraPos();
                    return op;
                case ULTIMA_OP_POS:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Ultima operazione Pos Cassetto");
                    return pagaAmico.ultimaOpPos();
            }
            // The integer code is wrapped with an empty JSON object and empty text, so
            // onPostExecute checks every outcome through getResult.
            return new PagAmicoResultGeneric(new JSONObject(), result, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PagaAmicoLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation %s | Exception -> %s ", drawerFeatures, e.getMessage()));
            // The connection is dropped before returning null, so the next task starts a fresh
            // session.
            pagaAmico.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract result) {
        if (pd != null && pd.isShowing())
            pd.dismiss();

        if (result == null) {
            PagaAmicoLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation %s | Response  -> null ", drawerFeatures));
            iResOp.errorComunication(null, mContext.getString(R.string.errorCommuncation));
        } else {
            PagaAmicoLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation %s | Response -> %s ", drawerFeatures, result.getFullResponse()));
            // Any non-zero code, including the -1 default, takes the final else and reports a
            // communication error while still passing the result.
            if (result.getResult() == 0) {
                ModelPrinter modPos = MobiPOSApplication.getPc(mContext).getModelloEcr();
                // A POS payment result carries receipt text. It is printed, and the print worker's
                // code r decides the callback: 0 completes, anything else passes its message tr as
                // the error.
                if (result instanceof PagAmicoResultIncassoPos) {
                    if (modPos.isConfigured()) {
                        new PrintRicevutaPosWorker(pd.getMContext(), modPos, ((PagAmicoResultIncassoPos) result).getRicevuta(), (r, tr) -> {
                            if (r == 0) {
                                iResOp.completeOperation(result);
                            } else
                                iResOp.errorComunication(result, tr);
                        }).execute();
                    } else
                        iResOp.errorComunication(result, mContext.getString(R.string.noPrinters));
                } else if (result instanceof PagAmicoResultChiusuraPos) {
                    // If no printer is configured, a closing result is reported as an error,
                    // like the receipt branch.
                    if (modPos.isConfigured())
                        new PrintChiusuraPagamicoWorker(pd.getMContext(), modPos, cassiere, (PagAmicoResultChiusuraPos) result, (r, tr) -> {
                            if (r == 0) {
                                iResOp.completeOperation(result);
                            } else
                                iResOp.errorComunication(result, tr);
                        }).execute();
                    else
                        iResOp.errorComunication(result, mContext.getString(R.string.noPrinters));
                } else
                    iResOp.completeOperation(result);
            } else
                iResOp.errorComunication(result, mContext.getString(R.string.errorCommuncation));

        }
    }
}
