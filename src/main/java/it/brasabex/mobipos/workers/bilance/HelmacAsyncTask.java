/*
 * Sends the products of a price list to a network scale as PLU records on a background thread,
 * while a progress dialog is shown. doInBackground connects, reads the scale info, loads the
 * products that have a PLU from the database, sets how many records follow, then sends them one at
 * a time. count and pluNonInviati record each outcome, and onPostExecute turns them and the 0 or
 * -3 result into a success, warning or error message.
 */
package it.brasabex.mobipos.workers.bilance;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.helmac.Common;
import it.brasabex.helmac.HelmacScale;
import it.brasabex.helmac.PLU;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class HelmacAsyncTask extends AsyncTask<Void,Void,Integer> {
    private final ModelBilancia modelBilancia;
    private final Listino listino;
    private final DBHandler dbHandler;
    private final PuntoVendita pv;
    private CustomProgressDialog pd;
    private final Context mContext ;
    /**
     * Number of PLU records the scale accepted; it is shown in the final message.
     */
    private int count;
    /**
     * Records whose send returned false; the warning message lists them by description and ID.
     */
    private final ArrayList<PLU> pluNonInviati ;

    public HelmacAsyncTask(Context ctx ,Listino listino , ModelBilancia modelBilancia){
        this.mContext = ctx;
        count = 0 ;
        pluNonInviati = new ArrayList<>();
        // The point of sale is read once here, and its country id filters the products later.
        this.pv = MobiPOSApplication.getPv(ctx);
        this.listino = listino;
        this.dbHandler = DBHandler.getInstance(ctx);
        this.modelBilancia = modelBilancia;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.esportPluLoading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        HelmacScale bilancia = new HelmacScale(modelBilancia.getIp(),modelBilancia.getPorta());
        // When the connection fails, -3 is returned so the user sees an error message.
        if (bilancia.Connect()) {
            HelmacScale.ScaleInfo info =  bilancia.getScaleInfo();
            // A missing info object or a PLU capacity of zero is handled like a failed connection
            // and yields -3.
            if (info != null && info.PLU > 0) {
                DebugLogger.getInstance().write("info.plu", String.valueOf(info.PLU));
                ArrayList<PLU> plu = new ArrayList<>() ;

                // The product query is capped at the maximum PLU count of the base scale model, so
                // the list never holds more records than that model allows.
                ArrayList<Prodotto> prodotti = dbHandler.getProductWithPLU(pv.getCountryId(), listino, modelBilancia.getModelloBaseBilancia().getMaxPlu(mContext));

                for(Prodotto prodotto : prodotti){
                    // A null or empty PLU code becomes 0, and price and tare are narrowed from
                    // double to float for the PLU record.
                    plu.add(new PLU(Utils.zeroIfNullOrEmptyToInt(prodotto.getPlu()), (float) prodotto.getPrice(), prodotto.getDescrizione(), (float) prodotto.getTara()));
                }

                // Imposto il numero di PLU da inviare alla bilancia
                int numeroPlu = plu.size();
                // The total is set before sending, and each Send_PLU call passes it again with a
                // 1-based position, e.g. positions 1 to 5 of 5.
                HelmacScale.TransmissionPLU.setCount_PLU(bilancia,numeroPlu);
                for(int i=0;i<numeroPlu;i++){
                    // Ora invio ogni plu presente al suo interno
                    PLU temp = plu.get(i);
                    if(HelmacScale.TransmissionPLU.Send_PLU(bilancia,temp,i+1,numeroPlu))
                    {
                        count++;
                        // The 100 ms pause follows only a successful send; a failed record moves
                        // straight on to the next one.
                        Common.Sleep(100);
                    }else{
                        pluNonInviati.add(plu.get(i));
                    }
                }
                bilancia.Disconnect();
            } else {
                return -3;
            }
        } else {
            return -3;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        pd.dismiss();
        switch (result) {
            case 0:
                // doInBackground only returns 0 or -3. Example: 5 records with 2 failures give
                // count 3 and a warning that names the 2 failed records; with no failures a
                // success message shows the count.
                if (pluNonInviati.isEmpty()) {
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.sendingPluCompleted, count));
                } else {
                    MessageController.generateMessage(mContext, DialogType.WARNING, mContext.getString(R.string.exportPluCompleted, count, Utils.joinString(",", pluNonInviati, plu -> plu.getDescrizione1() + " - " + plu.getID())));
                }
                break;
            case -3:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.scaleModelReadingError);
                break;
        }
    }
}
