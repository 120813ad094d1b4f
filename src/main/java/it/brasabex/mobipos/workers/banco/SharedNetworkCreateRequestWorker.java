/*
 * Pulls a shared bill from another cash point over a TCP socket and stores its rows locally.
 * doInBackground looks up the selected cash point's IP and port, sends a SharedBillRequest through
 * Java serialization and reads a SharedBillResponse. It saves the cloud orders and fidelity
 * scores, then walks the row tree, inserting each movement under a new id and linking its coupons
 * again. The status string it returns is turned by onPostExecute into successCom with nConto for
 * "OK", or errorComm with the string in every other case.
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
import it.brasabex.mobipos.interfaces.banco.IContoPuntoVenditaCom;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.users.Cassiere;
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

public class SharedNetworkCreateRequestWorker extends AsyncTask<Void, String, String> {
    private final Context mContext;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    private final IContoPuntoVenditaCom iOperation;
    private final ContiPuntoVendita nConto;
    private final ContiPuntoVendita currentConto;
    private final Cassiere cassiere;
    private final int selectedPC;
    private final int reqRow;
    private final double reqTotal;
    private final boolean forceToCurrentConto;

    public SharedNetworkCreateRequestWorker(Context mContext, Cassiere cassiere, ContiPuntoVendita nConto, ContiPuntoVendita currentConto, int selectedPC, IContoPuntoVenditaCom iOperation) {
        // Short form: builds its own dialog, never forces the current account, and sends -1 as
        // both row and total in the request.
        this(mContext, null, cassiere, false, nConto, currentConto, selectedPC, -1, -1d, iOperation);
    }

    public SharedNetworkCreateRequestWorker(Context mContext, CustomProgressDialog pd, Cassiere cassiere, boolean forceToCurrentConto, ContiPuntoVendita nConto, ContiPuntoVendita currentConto, int selectedPC, int reqRow, double reqTotal, IContoPuntoVenditaCom iOperation) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.nConto = nConto;
        this.currentConto = currentConto;
        this.cassiere = cassiere;
        this.iOperation = iOperation;
        // A dialog passed in is reused and only shown if not already visible, but onPostExecute
        // always dismisses it.
        this.pd = pd;
        this.selectedPC = selectedPC;
        this.reqTotal = reqTotal;
        this.reqRow = reqRow;
        this.forceToCurrentConto = forceToCurrentConto;
    }

    @Override
    protected void onPreExecute() {
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.drc3));
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    @Override
    protected String doInBackground(Void... insertonly) {
        try {
            // Recupero i dati del punto cassa che sto selezionando dal quale partire per ottenere le righe di quel tavolo
            PuntoCassa puntoCassa = dbHandler.getPuntoCassa(selectedPC);

            // Recupero il punto vendita per la comparazione del tipo di salvataggio
            PuntoVendita pv = MobiPOSApplication.getPv(mContext);

            // Valido se ho l'indirizzo IP e la porta del client
            if (StringUtils.isEmpty(puntoCassa.getIpPuntoCassa()) || puntoCassa.getPortaCondivisioneConti() == 0) {
                // Returned before any socket is opened when the IP is empty or the port is 0.
                return "NOT_CONFIGURED";
            }

            // Inizializzo il socket per la comunicazione
            Socket socket = new Socket();
            // Connection timeout of 3000 ms; a timeout or refused connection ends in the TIMEOUT
            // branch.
            socket.connect(new InetSocketAddress(puntoCassa.getIpPuntoCassa(), puntoCassa.getPortaCondivisioneConti()), 3000);

            // Costruisco l'oggetto di richiesta
            SharedBillRequest request = new SharedBillRequest(selectedPC, nConto.getId(), reqRow, reqTotal);

            // Apro lo stream di out e in
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            objectOutputStream.writeObject(request);
            // The flush pushes the request out of the buffer before this side blocks waiting for
            // the reply.
            objectOutputStream.flush();

            // Built after the flush because the ObjectInputStream constructor blocks reading the
            // peer's stream header; it is given the allowed package prefixes it., java.lang. and
            // java.util.
            ObjectInputStream inputStream = new FilteredObjectInputStream(new BufferedInputStream(socket.getInputStream()), "it.brasabex.", "java.lang.", "java.util.");
            SharedBillResponse response = (SharedBillResponse) inputStream.readObject();

            // NO_DATA and DIFFERENT_DATA return before anything is written to the database.
            if (response.getResponse().equalsIgnoreCase("NO_DATA")) {
                return "NO_DATA";
            } else if (response.getResponse().equalsIgnoreCase("DIFFERENT_DATA")) { // La richiesta effettuata avendo la riga ed il totale, non combaciano
                return "DIFFERENT_DATA";
            }
            // Vado a caricare i dati del nuovo conto salvando tutte le righe fatte e tutti i totali, facendo 2 cases
            // 1) Il salvataggio va a creare un nuovo conto
            // 2) Il salvataggio lo rimetto sul conto corrente

            // Salvo sul database gli ordini cloud e i punteggi fidelity
            dbHandler.updateOrdiniCloud(response.getCloudOrdini());
            dbHandler.updateTrasferScoresFidelity(response.getScoresFidelities());

            TreeNode<MovimentoRisto> treeNode = response.getRows();
            HashMap<Long, ArrayList<Coupon>> hashMapCoupons = response.getCoupons();
            treeNode.doOperationTree((data, parent) -> {
                // Rows go to nConto when the store's account import type is non-zero and forcing
                // is off; in every other case they go to currentConto.
                if (pv.getTipoImportazioneConti() != 0 && !forceToCurrentConto) {
                    data.setnConto(nConto.getId());
                } else {
                    data.setnConto(currentConto.getId());
                }
                // Root rows get 0 as their reference, child rows take the parent's id.
                data.setRiferimento(parent != null ? parent.getId() : 0);
                data.setIdCassiere(cassiere.getId());
                // The original id is kept because the coupon map is keyed by the remote row ids,
                // while setId replaces it with the local one.
                long oldId = data.getId();
                // Inserts a copy with id 0 and writes the generated id back onto the node.
                data.setId(dbHandler.newMovimentoRisto(new MovimentoRisto(0, data)));

                // Riassocio i coupon della riga originale alla nuova riga
                if (hashMapCoupons != null && hashMapCoupons.containsKey(oldId) && hashMapCoupons.get(oldId) != null) {
                    for (Coupon coupon : hashMapCoupons.get(oldId)) {
                        dbHandler.writeVenbanCouponRisto(coupon, data.getId());
                    }
                }
            });

            // Streams and socket are closed only on this success path.
            objectOutputStream.close();
            inputStream.close();
            socket.close();

        } catch (SocketTimeoutException | SocketException | UnknownHostException ex) {
            DebugLogger.getInstance().writeException(ex);
            return "TIMEOUT";
        } catch (IOException | ClassNotFoundException ex) {
            DebugLogger.getInstance().writeException(ex);
            return "EXCEPTION";
        }
        return "OK";
    }

    @Override
    protected void onPostExecute(String responseCode) {
        if (pd.isShowing()) {
            pd.dismiss();
        }

        // Case-insensitive, so it matches the "OK" returned by doInBackground.
        if (responseCode.equalsIgnoreCase("ok")) {
            iOperation.successCom(nConto);
        } else {
            // Every non-OK status goes out with code 0; the string (NOT_CONFIGURED, NO_DATA,
            // DIFFERENT_DATA, TIMEOUT, EXCEPTION) is what tells them apart.
            iOperation.errorComm(0, responseCode);
        }

    }

}
