/*
 * Moves the open rows of bill nConto onto this device, taking them from the local database or else
 * from another PuntoCassa over a socket, and reports failures per terminal. onPreExecute shows the
 * progress dialog. doInBackground first calls getIsLocal, which builds a response from the local
 * open rows and deletes them; if that gives nothing, it sends a SharedBillRequest to each eligible
 * PuntoCassa and stops at the first one that answers with data. Whichever source supplies the
 * rows, loadRistoriazione inserts them again under new ids. onPostExecute turns the collected
 * error codes into one message for errorComm, or calls successCom when the map is empty.
 */
package it.brasabex.mobipos.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.messages.conti.SharedBillRequest;
import it.brasabex.messages.conti.SharedBillResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.interfaces.banco.IContoPuntoVenditaCom;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.services.PrecontoRequestService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.FilteredObjectInputStream;
import it.brasabex.mobipos.utils.TreeNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SharedPrecontoCreateRequestWorker extends AsyncTask<Void, Void, HashMap<String,String>> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final ContiPuntoVendita nConto;
    private final ContiPuntoVendita currentConto;
    private final Cassiere cassiere;
    /**
     * Expected total of the bill; when this or reqRow is positive, the rows from a source must
     * match both values before they are taken.
     */
    private final double reqTotal;
    private final int reqRow;
    /**
     * Not final because onPreExecute creates a dialog when the caller passes null.
     */
    private CustomProgressDialog pd;
    private final IContoPuntoVenditaCom iOperation;
    /**
     * When true, imported rows always go into currentConto, whatever import mode the PuntoVendita
     * has.
     */
    private final boolean forceToCurrentConto;

    public SharedPrecontoCreateRequestWorker(Context context, CustomProgressDialog pd, Cassiere cassiere, boolean forceToCurrentConto, ContiPuntoVendita nConto,
                                             ContiPuntoVendita currentConto, int reqRow, double reqTotal, IContoPuntoVenditaCom iOperation) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
        this.nConto = nConto;
        this.currentConto = currentConto;
        this.cassiere = cassiere;
        this.iOperation = iOperation;
        this.pd = pd;
        this.reqTotal = reqTotal;
        this.reqRow = reqRow;
        this.forceToCurrentConto = forceToCurrentConto;
    }

    @Override
    protected void onPreExecute() {
        // The caller may pass a dialog that is already showing; it is reused, and show() is called
        // only when it is not yet visible.
        if (pd == null) pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.drc3));
        if (!pd.isShowing()) pd.show();
    }

    @Override
    protected HashMap<String,String> doInBackground(Void... voids) {
        PuntoCassa currentPc = MobiPOSApplication.getPc(mContext);
        PuntoVendita currentPv = MobiPOSApplication.getPv(mContext);
        // Each PuntoCassa returned for this filter is tried in list order, and each one can add
        // its own entry to the error map.
        ArrayList<PuntoCassa> pcs = dbHandler.getPuntiCassa(new FiltroPuntoCassa(currentPv.getId(), currentPc.getId(), ""));
        HashMap<String,String> errors = new HashMap<>();
        // A non-null local response means the rows were already read and deleted here, so they are
        // loaded and an empty map signals success without any network traffic.
        SharedBillResponse<MovimentoRisto> response = getIsLocal();
        if (response != null) {
            loadRistoriazione(response,currentPv);
            return errors;
        }else {
            for (PuntoCassa pc : pcs) {
                // Only terminals with an IP and getFunzionePreconto() == 2 are contacted; all
                // others are recorded as NOT_CONFIGURED.
                if (!StringUtils.isEmpty(pc.getIpPuntoCassa()) && pc.getFunzionePreconto() == 2) {
                    try {
                        Socket sock = new Socket();
                        // The connect timeout is 3000 ms; a refused or unreachable host ends in
                        // the first catch and is recorded as TIMEOUT.
                        sock.connect(new InetSocketAddress(pc.getIpPuntoCassa(), PrecontoRequestService.PORT), 3000);
                        // The request carries the target terminal id, the bill id and the expected
                        // row count and total, so the remote side can answer NO_DATA or
                        // DIFFERENT_DATA.
                        SharedBillRequest req = new SharedBillRequest(pc.getId(), nConto.getId(), reqRow, reqTotal);
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                        objectOutputStream.writeObject(req);
                        // The request is flushed before the input stream is built, because the
                        // ObjectInputStream constructor blocks until it reads the peer's stream
                        // header. Building the input stream first could leave both ends waiting on
                        // each other.
                        objectOutputStream.flush();
                        ObjectInputStream objectInputStream = new FilteredObjectInputStream(new BufferedInputStream(sock.getInputStream()), "it.brasabex.", "java.lang.", "java.util.");
                        SharedBillResponse<MovimentoRisto> billResponse = (SharedBillResponse<MovimentoRisto>) objectInputStream.readObject();
                        // NO_DATA and DIFFERENT_DATA are recorded and the loop goes on to the next
                        // terminal; any other response string is treated as data.
                        if (billResponse.getResponse().equalsIgnoreCase("NO_DATA")) {
                            errors.put(pc.getDescrizione(), "NO_DATA");
                        } else if (billResponse.getResponse().equalsIgnoreCase("DIFFERENT_DATA")) {
                            errors.put(pc.getDescrizione(), "DIFFERENT_DATA");
                        } else {
                            // The first terminal that returns data wins. A new empty map is
                            // returned, so errors recorded for earlier terminals are dropped and
                            // onPostExecute reports success.
                            loadRistoriazione(billResponse, currentPv);
                            objectOutputStream.close();
                            objectInputStream.close();
                            sock.close();
                            return new HashMap<>();
                        }
                    } catch (SocketTimeoutException | SocketException | UnknownHostException ex) {
                        DebugLogger.getInstance().writeException(ex);
                        errors.put(pc.getDescrizione(), "TIMEOUT");
                    } catch (IOException | ClassNotFoundException ex) {
                        DebugLogger.getInstance().writeException(ex);
                        errors.put(pc.getDescrizione(), "EXCEPTION");
                    }
                } else {
                    errors.put(pc.getDescrizione(), "NOT_CONFIGURED");
                }
            }
        }
        // Reached only when no source supplied data; the map holds one entry per PuntoCassa
        // description, and entries with the same description overwrite each other.
        return errors;
    }

    /**
     * Snapshots this device's open rows of nConto, their coupons and cloud orders into a "DATA"
     * response, then deletes the rows locally. It returns null when there are no rows, when the
     * expected size or total does not match, or when any step throws.
     */
    private SharedBillResponse<MovimentoRisto> getIsLocal() {
        try {
            TreeNode<MovimentoRisto> movs = dbHandler.getMovimentiRistoApertiByCassiereOrConto(0, nConto.getId());
            double max = dbHandler.getTotaleTavolo(0, 0, nConto.getId(), MovTypeConto.NONINCONTO);
            // The match check applies only when a row count or total was requested. Example: with
            // reqRow 3 and reqTotal 12.5, three local rows totalling 12.5 pass, while a total of
            // 12.0 returns null. With both values at 0, any non-empty tree is accepted.
            if (movs == null || movs.isEmpty() || ((reqRow > 0 || reqTotal > 0) && (movs.getSize() != reqRow || reqTotal != max))) {
                return null;
            }
            // Coupons are keyed by the local row id, which is the same key loadRistoriazione reads
            // back as oldId.
            HashMap<Long, ArrayList<Coupon>> coupons = new HashMap<>();
            for (TreeNode<MovimentoRisto> mov : movs.getChildren()) {
                coupons.put(mov.getValue().getId(), dbHandler.getCouponByVenbanId(mov.getValue().getId(), 1));
            }
            SharedBillResponse<MovimentoRisto> billResponse = new SharedBillResponse<>("DATA", movs, coupons, "", 0,
                    dbHandler.getCloudOrdini(0, nConto.getId()), null);
            // The delete comes last, so rows, coupons and cloud orders are all read into the
            // response before the local copy is removed.
            dbHandler.deleteMovimentiRistoApertiByCassiereOrConto(0, nConto.getId());
            return billResponse;
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
    }

    /**
     * Writes the response's fidelity scores and cloud orders, then walks the row tree. Each row
     * gets its bill, its parent reference and the current cashier, is inserted as a new row, and
     * has its coupons copied to the new id.
     */
    private void loadRistoriazione(SharedBillResponse<MovimentoRisto> billResponse, PuntoVendita currentPv) {
        TreeNode<MovimentoRisto> tn = billResponse.getRows();
        HashMap<Long, ArrayList<Coupon>> coupons = billResponse.getCoupons();
        dbHandler.updateTrasferScoresFidelity(billResponse.getScoresFidelities());
        dbHandler.updateOrdiniCloud(billResponse.getCloudOrdini());
        tn.doOperationTree((movimentoRisto, parent) -> {
            // Example: with getTipoImportazioneConti() 1 and no forcing, rows keep nConto's id.
            // With 0, or when forceToCurrentConto is true, they are moved into currentConto.
            if (currentPv.getTipoImportazioneConti() != 0 && !forceToCurrentConto) {
                movimentoRisto.setnConto(nConto.getId());
            } else
                movimentoRisto.setnConto(currentConto.getId());
            // A row with no parent gets reference 0.
            movimentoRisto.setRiferimento(parent != null ? parent.getId() : 0);
            movimentoRisto.setIdCassiere(cassiere.getId());
            // The source id is captured before setId overwrites it, because the coupon map is
            // keyed by source ids.
            long oldId = movimentoRisto.getId();
            // A copy with id 0 is inserted, and the id returned by newMovimentoRisto replaces the
            // row's id, so the coupons below attach to the new row.
            movimentoRisto.setId(dbHandler.newMovimentoRisto(new MovimentoRisto(0, movimentoRisto)));
            // These null checks let a response carry no coupon map, or a null list for a given
            // row.
            if (coupons != null && coupons.containsKey(oldId) && coupons.get(oldId) != null) {
                for (Coupon item : coupons.get(oldId)) {
                    dbHandler.writeVenbanCouponRisto(item, movimentoRisto.getId());
                }
            }
        });
    }

    @Override
    protected void onPostExecute(HashMap<String,String> errors) {
        if (pd.isShowing()) pd.dismiss();
        if(!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(mContext.getResources().getString(R.string.errorListPc));
            // Each entry becomes a line of the form "description - message". Codes without a case,
            // such as NO_DATA, fall to the default message.
            for (String pcKey : errors.keySet()) {
                String error = errors.get(pcKey);
                switch (error){
                    case "TIMEOUT":
                        sb.append(pcKey).append(" - ").append(mContext.getResources().getString(R.string.drc5));
                        break;
                    case "NOT_CONFIGURED":
                        sb.append(pcKey).append(" - ").append(mContext.getResources().getString(R.string.drc7));
                        break;
                    case "DIFFERENT_DATA":
                        sb.append(pcKey).append(" - ").append(mContext.getResources().getString(R.string.drc8));
                        break;
                    case "EXCEPTION":
                        sb.append(pcKey).append(" - ").append(mContext.getResources().getString(R.string.generic_error));
                        break;
                    default:
                        sb.append(pcKey).append(" - ").append(mContext.getResources().getString(R.string.drc4));
                        break;
                }
                sb.append("\n");
            }
            iOperation.errorComm(0, sb.toString());
        }else{
            iOperation.successCom(nConto);
        }
    }
}
