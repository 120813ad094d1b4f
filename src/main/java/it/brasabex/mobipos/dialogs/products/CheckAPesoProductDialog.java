/*
 * Lets the cashier review and correct the weighed-product rows of a sale before continuing. After
 * a short delay a background task keeps only sale rows with positive quantity whose product the
 * database marks as weighed, then fills the list with them. Tapping a row opens
 * ProductEditPesoImportDialog, which changes that row object in place. Confirming after any edit
 * writes every listed row back through DBHandler. Afterwards isClose and isEdited tell the caller
 * whether the dialog was closed or confirmed and whether any row changed.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.CheckAPesoProductAdapter;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class CheckAPesoProductDialog extends BasicDialog {
    private RecyclerView listView;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    private final Cassiere cassiere;
    private final PuntoVendita pv;
    /**
     * Starts as the caller's list and is replaced by the filtered list once loading finds rows;
     * the row objects are the ones the caller holds, so edits made here show up in the caller's
     * rows as well.
     */
    private ArrayList<MovimentoRisto> movimenti;
    private CheckAPesoProductAdapter productAdapter;
    private final FidelitySaleObject currentFidelitySaleObject;

    /**
     * Set once any row edit is confirmed in the child dialog; it gates the database write on
     * confirm.
     */
    private boolean isEdited;
    /**
     * True when dismissed through the close button, false after confirm.
     */
    private boolean close;

    public CheckAPesoProductDialog(Context context, Cassiere cassiere, ArrayList<MovimentoRisto> movimenti, PuntoCassa pc, PuntoVendita pv, FidelitySaleObject currentFidelitySaleObject) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.movimenti = movimenti;
        this.pc = pc;
        this.cassiere = cassiere;
        this.pv = pv;
        this.currentFidelitySaleObject = currentFidelitySaleObject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_check_a_peso);

        // listView is assigned in bindView, which has to have run inside super.onCreate because
        // the list is used right here.
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        close = true;

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                // The close button falls through to dismiss with close still true.
                case R.id.close: break;
                case R.id.btConferma: {
                    // Rows are saved only if some edit was confirmed, but close becomes false on
                    // confirm either way.
                    if (isEdited) {
                        for(MovimentoRisto mv: movimenti){
                            dbHandler.updateMovimentoRistoById(mv, true);
                        }
                    }
                    close = false;
                    break;
                }
                // Any other view id returns early, so the dialog stays open.
                default: return;
            }
            dismiss();
        };

        findViewById(R.id.btConferma).setOnClickListener(onClickListener);
        findViewById(R.id.close).setOnClickListener(onClickListener);

        (new Handler()).postDelayed(() -> new LoaderMovimenti(getMContext()).execute(), 200);
    }

    @Override
    public void bindView() {
        listView = findViewById(R.id.list);
    }

    public boolean isClose() {
        return close;
    }

    private class LoaderMovimenti extends AsyncTask<Void, Void, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final ArrayList<MovimentoRisto> movOnlyPeso;

        public LoaderMovimenti(Context mContext) {
            this.mContext = mContext;
            this.movOnlyPeso = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg) {

            for(MovimentoRisto mv: movimenti) {
                // Runs on a worker thread and queries the database once per row; only sale rows
                // with quantity above zero are checked, so zero-quantity and non-sale rows never
                // appear.
                if(mv.isRowVendita() && mv.getQty() > 0 && dbHandler.isPesoProduct(mv.getIdProdotto())) {
                    movOnlyPeso.add(mv);
                }
            }
            // False when no row qualifies; the list is then left without an adapter and movimenti
            // keeps the caller's full list.
            return !movOnlyPeso.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {


            if (result) {
                movimenti = movOnlyPeso;
                productAdapter = new CheckAPesoProductAdapter(movimenti, view -> {
                    // The row comes from the adapter's last click, and its promotion, product and
                    // price list are looked up fresh on every tap.
                    PromozioneProdotto promozione = dbHandler.getPromozioniByIdProdotto(productAdapter.getLastClicked().getIdProdotto());
                    Prodotto p = dbHandler.getProductById(productAdapter.getLastClicked().getIdProdotto(), pv.getCountryId());
                    Listino listino = dbHandler.getListinoById(productAdapter.getLastClicked().getIdListino());
                    final ProductEditPesoImportDialog pDialog = new ProductEditPesoImportDialog(mContext, cassiere, productAdapter.getLastClicked(), pc, p, promozione, currentFidelitySaleObject, listino);
                    pDialog.setOnDismissListener(dialogInterface -> {
                        if (pDialog.isEdited()) {
                            // The tag of the tapped view is cast to int and passed to the adapter
                            // to mark that entry as edited.
                            productAdapter.addItemActive((int) view.getTag());
                            isEdited = true;
                        }
                    });
                    pDialog.show();
                });

                listView.setAdapter(productAdapter);
            }

            // The progress dialog is dismissed whether or not rows were found.
            pd.dismiss();
        }
    }

    public boolean isEdited() {
        return isEdited;
    }
}
