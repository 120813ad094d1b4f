package it.brasabex.mobipos.workers.banco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.messages.operatori.GestioneOperatoriRequest;
import it.brasabex.messages.operatori.GestioneOperatoriResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.loggers.OperatoriServiceLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.FilteredObjectInputStream;
import it.brasabex.mobipos.utils.TreeNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Operator management: the operator who starts working on this till asks every other till of the shop (its address
 * and operator port) for the counter rows left open there, as OperatoriService answers a GestioneOperatoriRequest.
 * The rows come here with their coupons, cloud orders and fidelity points; the other till deletes them and logs the
 * operator out. The result is the number of tills that could not be asked.
 */
@SuppressLint("StaticFieldLeak")
public class GestioneOperatoriRequestWorker extends AsyncTask<Void, Void, Integer> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private final ICommunication iCommunication;
    private CustomProgressDialog pd;

    public GestioneOperatoriRequestWorker(Context mContext, Cassiere cassiere, ICommunication iCommunication) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
        this.iCommunication = iCommunication;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.drc3);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int notReached = 0;
        for (PuntoCassa p : dbHandler.getPuntiCassa(new FiltroPuntoCassa(MobiPOSApplication.getPv(mContext).getId(), MobiPOSApplication.getPc(mContext).getId(), ""))) {
            if (StringUtils.isEmpty(p.getIpPuntoCassa()) || p.getPortaGestioneOperatori() == 0)
                continue;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(p.getIpPuntoCassa(), p.getPortaGestioneOperatori()), 3000);
                ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                oos.writeObject(new GestioneOperatoriRequest(cassiere.getId()));
                oos.flush();

                ObjectInputStream ois = new FilteredObjectInputStream(new BufferedInputStream(socket.getInputStream()), "it.brasabex.", "java.lang.", "java.util.");
                GestioneOperatoriResponse response = (GestioneOperatoriResponse) ois.readObject();
                OperatoriServiceLogger.getInstance(mContext).writeLog("RICHIESTO OPERATORE " + cassiere.getId() + " ALLA CASSA " + p.getId() + " - " + response.getResponse());
                if (!response.getResponse().equalsIgnoreCase("DATA"))
                    continue;

                for (CloudOrdini ordine : response.getCloudOrdinis())
                    dbHandler.updateOrdiniCloud(ordine);
                dbHandler.updateTrasferScoresFidelity(response.getScoresFidelities());

                // The rows are written again here, each child referring to its parent's new id
                HashMap<Long, ArrayList<Coupon>> coupons = response.getCoupons();
                TreeNode<MovimentoRisto> rows = response.getData();
                rows.doOperationTree((data, parent) -> {
                    data.setRiferimento(parent != null ? parent.getId() : 0);
                    long oldId = data.getId();
                    data.setId(dbHandler.newMovimentoRisto(new MovimentoRisto(0, data)));
                    if (coupons != null && coupons.get(oldId) != null)
                        for (Coupon coupon : coupons.get(oldId))
                            dbHandler.writeVenbanCouponRisto(coupon, data.getId());
                });
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                OperatoriServiceLogger.getInstance(mContext).writeLog("RICHIESTA OPERATORE " + cassiere.getId() + " ALLA CASSA " + p.getId() + " NON RIUSCITA - " + e.getMessage());
                notReached++;
            }
        }
        return notReached;
    }

    @Override
    protected void onPostExecute(Integer notReached) {
        if (pd.isShowing())
            pd.dismiss();
        if (notReached == 0)
            iCommunication.SuccessCommunication();
        else
            iCommunication.ErrorCommunication(notReached);
    }
}
