/*
 * Shows the details of one sale (a Venban): non-zero payment amounts, number and date, zero-padded
 * register ids, its rows and, in the restaurant module, the table and room. onCreate wires the
 * buttons and posts loadPage to run once the views are attached. loadPage fills the header, then
 * after 150 ms starts a background task that gathers the rows, custom payments, table and room,
 * and estimates the list height. Back on the UI thread, that task builds the payment rows and the
 * adapter. When withCheck is true, rows can be ticked for a goods return, and the caller reads
 * them through getResi after the dialog closes.
 */
package it.brasabex.mobipos.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.VenbanRowDettaglioAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class MovimentoDettagliDialog extends BasicDialog {

    private final Venban venban;
    /**
     * When non-null, the rows come from this item's list instead of the database, and custom
     * payments are not loaded.
     */
    private final ItemListExpadable<Venban, VenbanRow> refundItem;
    /**
     * Shows the select-all and return buttons, and makes product rows tickable.
     */
    private final boolean withCheck;
    private final DBHandler dbHandler;
    private final boolean isRisto;
    private final PuntoCassa pc;
    /**
     * Stays null until the task finds at least one row, so each handler that uses it checks for
     * null first.
     */
    private VenbanRowDettaglioAdapter adapter;
    private Button btnSelectAll, btnResoMerce;
    /**
     * Set to true from the background task when any row has type SC or SCF. It is never reset. The
     * return confirmation reads it to decide whether the return matricola is stamped.
     */
    private boolean hasDiscount;
    private TextView txtTotaleScontrino, txtInfoScontrino, txtTitleScontrino, txtNumeroScontrino, txtDataScontrino, txtContantiScontrino, txtCarteScontrino, txtAssegniScontrino,
            txtCreditoScontrino, txtTavolo, txtSala;
    private LinearLayout llContanti, llCarte, llAssegni, llCredito, llPagamenti, llRisto;
    private ImageButton btnCloseScontrinoDialog;
    private RecyclerView listViewScontrino;

    /**
     * Reads the restaurant-module flag and the point of sale once, when the dialog is built.
     */
    public MovimentoDettagliDialog(Context context, Venban venban, ItemListExpadable<Venban, VenbanRow> refundItem, boolean withCheck) {
        super(context);
        this.venban = venban;
        hasDiscount = false;
        this.refundItem = refundItem;
        this.withCheck = withCheck;
        this.dbHandler = DBHandler.getInstance(context);
        this.isRisto = MobiPOSApplication.getAo(context).isModuloRistorazione();
        this.pc = MobiPOSApplication.getPc(context);
    }

    /**
     * Read-only view: rows come from the database and nothing can be ticked.
     */
    public MovimentoDettagliDialog(Context context, Venban venban) {
        this(context, venban, null, false);
    }

    /**
     * Uses the item's main entry as the sale and the item's own rows as the list.
     */
    public MovimentoDettagliDialog(Context context, @NonNull ItemListExpadable<Venban, VenbanRow> i, boolean withCheck) {
        this(context, i.getMainItem(), i, withCheck);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_movimento);

        // The tag holds the next action: true means the next click ticks every row. The tag then
        // flips, so clicks alternate between ticking and clearing, and the label changes to match.
        btnSelectAll.setVisibility(View.GONE);
        btnSelectAll.setTag(true);
        btnSelectAll.setOnClickListener(view -> {
            boolean tag = (boolean) btnSelectAll.getTag();
            if (adapter != null)
                adapter.selectAll(tag, venban);
            btnSelectAll.setText(tag ? R.string.deselectAll : R.string.selectAll);
            btnSelectAll.setTag(!tag);
        });

        btnResoMerce.setVisibility(View.GONE);
        btnResoMerce.setOnClickListener(view -> {
            // adapter is created only in onPostExecute when at least one row exists. Until then,
            // no row counts as ticked.
            ArrayList<VenbanRow> venbanRows = adapter == null ? new ArrayList<>() : adapter.getChecked();
            if (venbanRows.isEmpty())
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectLeasteProduct);
            else {
                ConfirmDialog cd = new ConfirmDialog(getMContext());
                cd.setTitle(R.string.rendProduct);
                cd.setSubtitle(R.string.secureRendProduct);
                // On confirm, each ticked row is adjusted in place and the dialog closes with the
                // ticks kept, so getResi returns these changed rows.
                cd.setPositiveButton(R.string.yes, vew -> {
                    for (VenbanRow v : venbanRows) {
                        // For sales with discount rows, each returned row gets the ND name when
                        // the point of sale is isXml70, or a fixed matricola string otherwise.
                        if (hasDiscount) {
                            if (pc.isXml70())
                                v.setMatricolaReso(ManualRefund.TIPO_RESO.ND.toString());
                            else
                                v.setMatricolaReso("99MEX999999");
                        }
                        // A discounted row is flattened to its net price, for example prezzo 10
                        // with prezzoScontato 8 becomes prezzo 8 with sconto 0.
                        if (v.getSconto() > 0) {
                            v.setPrezzo(v.getPrezzoScontato());
                            v.setSconto(0);
                        }
                    }
                    // The sale itself gets the same matricola as its rows, so the rows and their
                    // sale carry matching values.
                    if (hasDiscount) {
                        if (pc.isXml70())
                            venban.setMatricola(ManualRefund.TIPO_RESO.ND.toString());
                        else
                            venban.setMatricola("99MEX999999");
                    }
                    dismiss();
                });
                // Cancel only closes the confirmation. The ticks stay in place.
                cd.setNegativeButton(R.string.cancel, null);
                cd.show();
            }
        });

        // Posting to a view delays loadPage until the view is attached and laid out.
        txtTitleScontrino.post(this::loadPage);

        btnCloseScontrinoDialog.setOnClickListener(view -> {
            // Clears every tick before closing, so getResi returns an empty list after a plain
            // close. Without an adapter there is nothing to clear.
            if (adapter != null)
                adapter.selectAll(false, venban);
            dismiss();
        });
    }

    @Override
    protected void bindView() {
        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnResoMerce = findViewById(R.id.btnResoMerce);
        txtTotaleScontrino = findViewById(R.id.totaleEuroScontrino);
        txtInfoScontrino = findViewById(R.id.infoScontrino);
        llPagamenti = findViewById(R.id.llPagamenti);

        txtTitleScontrino = findViewById(R.id.titleScontrino);
        txtNumeroScontrino = findViewById(R.id.numeroScontrino);
        txtDataScontrino = findViewById(R.id.dataScontrino);
        llContanti = findViewById(R.id.llContanti);
        llCarte = findViewById(R.id.llCarte);
        llAssegni = findViewById(R.id.llAssegni);
        llCredito = findViewById(R.id.llCredito);
        txtCarteScontrino = findViewById(R.id.carteScontrino);
        txtContantiScontrino = findViewById(R.id.contantiScontrino);
        txtAssegniScontrino = findViewById(R.id.assegniScontrino);
        txtCreditoScontrino = findViewById(R.id.creditoScontrino);
        btnCloseScontrinoDialog = findViewById(R.id.closeScontrinoDialog);
        llRisto = findViewById(R.id.llRisto);
        listViewScontrino = findViewById(R.id.listViewScontrino);
        txtTavolo = findViewById(R.id.tavolo);
        txtSala = findViewById(R.id.sala);
    }

    @SuppressLint("SetTextI18n")
    private void loadPage() {
        if (withCheck) {
            btnResoMerce.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.VISIBLE);
        }
        try {
            // Each payment block is hidden first and shown only for a non-zero amount, negative
            // ones included. paga1 to paga4 fill the cash, card, cheque and credit blocks in that
            // order.
            llContanti.setVisibility(View.GONE);
            llCarte.setVisibility(View.GONE);
            llAssegni.setVisibility(View.GONE);
            llCredito.setVisibility(View.GONE);
            if (venban.getPaga1() != 0) {
                llContanti.setVisibility(View.VISIBLE);
                txtContantiScontrino.setText(Utils.decimalFormat(venban.getPaga1()));
            }
            if (venban.getPaga2() != 0) {
                llCarte.setVisibility(View.VISIBLE);
                txtCarteScontrino.setText(Utils.decimalFormat(venban.getPaga2()));
            }
            if (venban.getPaga3() != 0) {
                llAssegni.setVisibility(View.VISIBLE);
                txtAssegniScontrino.setText(Utils.decimalFormat(venban.getPaga3()));
            }
            if (venban.getPaga4() != 0) {
                llCredito.setVisibility(View.VISIBLE);
                txtCreditoScontrino.setText(Utils.decimalFormat(venban.getPaga4()));
            }
            txtNumeroScontrino.setText("NR. " + venban.getNumero());
            String date = DateController.getInstance(getMContext()).toCurrentPattern(venban.getData());
            txtDataScontrino.setText(date);
            txtTitleScontrino.setText(getString(R.string.rifScontrinoFiscal, venban.getNumero(), date));
            txtTotaleScontrino.setText(Utils.decimalFormat(venban.getTotale()));
            // %Ns left-pads with spaces, which are then turned into zeros. Ids 12, 3 and 45 give
            // "0012-0003-00000045". Longer values are kept whole, not cut.
            String row = String.format("%4s", venban.getIdPuntoVendita()).replace(' ', '0') + "-" +
                    String.format("%4s", venban.getIdPuntoCassa()).replace(' ', '0') + "-" +
                    String.format("%8s", venban.getIdCassiere()).replace(' ', '0');
            txtInfoScontrino.setText(row);

            // A divider is added on every call, and loadPage runs once for each onCreate.
            listViewScontrino.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

            // The Handler uses the current thread's looper, here the UI thread. The task is
            // started after a 150 ms delay.
            new Handler().postDelayed(() -> new HeightListviewScontrinoChecker(getMContext(), venban).execute(), 150);
        } catch (Exception ex) {
            // Any failure while filling the header is logged and shown to the user as an error
            // message. The dialog stays open.
            DebugLogger.getInstance().writeException(ex);

            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    /**
     * Returns the rows ticked for return, none if the adapter was never created.
     */
    public ArrayList<VenbanRow> getResi() {
        // After the close button this list is empty, because that path clears every tick.
        return adapter == null ? new ArrayList<>() : adapter.getChecked();
    }

    @SuppressLint("StaticFieldLeak")
    private class HeightListviewScontrinoChecker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final Venban localVenban;
        private ArrayList<VenbanRow> venbanrows;
        private Tavolo tavolo;
        private Sala sala;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private CustomProgressDialog pd;

        public HeightListviewScontrinoChecker(Context mContext, Venban localVenban) {
            this.mContext = mContext;
            this.localVenban = localVenban;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int retval = 0;
            venbanrows = refundItem == null ? dbHandler.getVenbanRowsBy(localVenban.getId()).toValueList() : refundItem.getListOfItem();
            if (refundItem == null)
                venban.setPagamentiPersonalizzati(dbHandler.getVenbanPaymentsByVenbanId(localVenban.getId(), localVenban.getId()));
            if (venbanrows != null) {
                if (refundItem == null) {
                    // When reading from the database, the Mance and Acconto rows are appended
                    // after the ordinary rows, so they appear at the end of the list.
                    venbanrows.addAll(dbHandler.getVenbanRowsManceByVenbanId(localVenban.getId()));
                    venbanrows.addAll(dbHandler.getVenbanRowsAccontoByVenbanId(localVenban.getId()));
                }
                // Height estimate: 65 for a row whose discounted price differs from its price, 35
                // otherwise. Three plain rows and one discounted row give 3*35+65 = 170.
                for (VenbanRow v : venbanrows) {
                    if (v.getPrezzoScontato() != v.getPrezzo()) {
                        retval += 65;
                    } else {
                        retval += 35;
                    }
                    if (v.getTipo().equalsIgnoreCase("SC") || v.getTipo().equalsIgnoreCase("SCF"))
                        hasDiscount = true;
                }
            }
            // Table and room are looked up only in the restaurant module. Either can come back
            // null, which onPostExecute handles.
            if (isRisto) {
                tavolo = dbHandler.getTavoloById(localVenban.getIdTavolo());
                sala = dbHandler.getSalaById(localVenban.getIdSala());
            }
            return retval;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Integer a) {
            if (pd.isShowing())
                pd.dismiss();

            // Each custom payment becomes a horizontal row, with the payment name on the left and
            // the amount right-aligned. Both cells share the same weight-1 params, so they split
            // the width equally.
            if (venban.getPagamentiPersonalizzati() != null) {
                for (VenbanPayment p : venban.getPagamentiPersonalizzati()) {
                    LinearLayout ll = new LinearLayout(mContext);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(llp);
                    TextView txt = new TextView(mContext);
                    LinearLayout.LayoutParams childP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    childP.weight = 1.0f;
                    txt.setLayoutParams(childP);
                    txt.setTextSize(18);
                    txt.setTextColor(Color.BLACK);
                    txt.setText(p.getFormaPagamento());
                    txt.setGravity(Gravity.CENTER_VERTICAL);
                    ll.addView(txt);
                    TextView payT = new TextView(mContext);
                    payT.setLayoutParams(childP);
                    payT.setTextSize(18);
                    payT.setTextColor(Color.BLACK);
                    payT.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    payT.setText(Utils.decimalFormat(p.getImporto()));
                    ll.addView(payT);
                    llPagamenti.addView(ll);
                }
            }

            // With zero rows no adapter is created and the list keeps its layout size.
            if (a > 0) {
                View.OnClickListener listener = null;
                if (withCheck) {
                    // The view tag holds the row position. Only product rows (idProdotto > 0) with
                    // a positive total can toggle. Rows already refunded or of type RE ignore the
                    // click. Any other row is forced unticked and a warning is shown.
                    listener = v -> {
                        VenbanRow item = adapter.getItem((int) v.getTag());
                        if (item.getIdProdotto() > 0 && item.getTotale() > 0) {
                            if (item.getRefunded() != 0 || item.getTipo().equalsIgnoreCase("RE")) {
                                return;
                            }
                            adapter.updateChecked((int) v.getTag(), !item.isChecked());
                        } else {
                            adapter.updateChecked((int) v.getTag(), false);
                            MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.onlySelectOneProduct);
                        }
                    };
                }
                adapter = new VenbanRowDettaglioAdapter(mContext, venbanrows, withCheck, listener);
                listViewScontrino.setAdapter(adapter);
                // The estimate is capped at 350 dp, so 170 gives 170 dp while twelve plain rows
                // (420) give 350 dp and scroll.
                listViewScontrino.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(Math.min(a, 350))));
            }

            llRisto.setVisibility(View.GONE);
            if (isRisto) {
                llRisto.setVisibility(View.VISIBLE);
                // When the table is not found, the sale is shown as a counter sale through a
                // placeholder table.
                tavolo = tavolo == null ? new Tavolo(0, MovimentoDettagliDialog.this.getResources().getString(R.string.banco), 0, 0, 0, 1, 0, 0, 0, 0, 0) : tavolo;
                // A missing room hides its label. A missing table falls back to the counter
                // placeholder above.
                if (sala == null)
                    txtSala.setVisibility(View.GONE);
                else
                    txtSala.setText(getString(R.string.sala) + " " + sala.getDescrizione());
                txtTavolo.setText(getString(R.string.table) + " " + tavolo.getDescrizione());
            }
        }
    }
}
