/*
 * Starts a refund by reading a receipt's 16-character barcode. It can also hand control back to
 * the caller in a manual or tobacco refund mode through resoType. A barcode first goes to
 * CheckVenbanWorker, which uses local barcode data to ask the web service for the matching sale
 * documents. It falls back to the local database when the server returns no data or there is no
 * connection. The chosen document's rows are picked in MovimentoDettagliDialog. When that dialog
 * closes, this one copies its rows into resi and closes too, so getResoType and getResi are meant
 * to be read after this dialog is dismissed. The barcode field keeps the soft keyboard hidden,
 * since input is expected from a scanner sending ENTER.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ResoType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RefundLocalVenbanBarcodeData;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundDialog extends BasicDialog {
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final DBHandler dbHandler;
    private ImageButton close, search;
    private Button resoTabacchiButton, ManualRefundButton;
    private EditText barcodeScontrino;
    /**
     * Rows picked for refund; emptied again when the dialog is closed with the close button.
     */
    private ArrayList<VenbanRow> resi;
    /**
     * Mode the caller reads after dismissal: DISATTIVO for none, RESO for manual, RESO_TABACCHI
     * for tobacco.
     */
    private ResoType resoType;

    public RefundDialog(Context context, Cassiere cassiere, PuntoCassa pc) {
        super(context);
        this.cassiere = cassiere;
        this.pc = pc;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_refund);
        resi = new ArrayList<>();
        //Leggo barcode
        barcodeScontrino.setOnKeyListener((v, keyCode, event) -> {
            // Only ENTER on key down triggers a lookup, and only when the trimmed text is exactly
            // 16 characters long.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                //Effettuo il reso
                if (barcodeScontrino.getText().toString().trim().isEmpty() || barcodeScontrino.getText().toString().trim().length() != 16)
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorBarcodeFiscalDocumentRead);
                else
                    new CheckVenbanWorker(getMContext(), barcodeScontrino.getText().toString().trim()).execute();
            }

            // Returning false lets the field go on handling the key as usual.
            return false;
        });

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                // Closing resets both outputs so the caller sees no refund.
                case R.id.close:
                    resi = new ArrayList<>();
                    resoType = ResoType.DISATTIVO;
                    dismiss();
                    break;
                case R.id.resoTabacchiButton:
                    resoType = ResoType.RESO_TABACCHI;
                    dismiss();
                    break;
                case R.id.ManualRefundButton:
                    resoType = ResoType.RESO;
                    dismiss();
                    break;
                // Same length check and lookup as the ENTER key, for users who tap search.
                case R.id.p_search:
                    if (barcodeScontrino.getText().toString().trim().isEmpty() || barcodeScontrino.getText().toString().trim().length() != 16)
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorBarcodeFiscalDocumentRead);
                    else
                        new CheckVenbanWorker(getMContext(), barcodeScontrino.getText().toString().trim()).execute();
                    break;
            }
        };

        //Listeners for all buttons
        close.setOnClickListener(listener);
        search.setOnClickListener(listener);
        ManualRefundButton.setOnClickListener(listener);
        resoTabacchiButton.setOnClickListener(listener);

        //Check if i show resoTabacchiButton
        ManualRefundButton.setVisibility(cassiere.getResoManuale() ? View.VISIBLE : View.GONE);
        // Both buttons need the cashier's manual refund permission; the tobacco one also needs at
        // least one product the database reports as excluded from fiscal handling.
        resoTabacchiButton.setVisibility(cassiere.getResoManuale() && dbHandler.haveOneProductEsclusoFiscale() ? View.VISIBLE : View.GONE);

        //Cursore a fine testo e tastiera nascosta
        barcodeScontrino.setSelection(barcodeScontrino.getText().toString().trim().length());
        // Keeps the keyboard closed when the field gets focus, so scanner input goes in without it
        // covering the dialog.
        barcodeScontrino.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        resoTabacchiButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                barcodeScontrino.setSelection(barcodeScontrino.getText().toString().trim().length());
            }
        });
        // The event is passed to the view by hand so the cursor still moves, then consumed with
        // true after hiding the keyboard.
        barcodeScontrino.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);
            v.performClick();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        });

        // Focus is asked for after a short delay, presumably once the dialog window can take it,
        // so a scan is received without tapping first.
        barcodeScontrino.postDelayed(() -> barcodeScontrino.requestFocus(), 200);

        //Modifico testo se gestisco xml 70
        if (pc.isXml70())
            ManualRefundButton.setText(R.string.rendByOtherRif);
    }

    /**
     * Select resi from docs
     *
     * @param selectedVenban: Documento selezione
     */
    private void selectVenbanRows(ItemListExpadable<Venban, VenbanRow> selectedVenban) {
        // Opened in selection mode; when the user closes it, its chosen rows become resi and this
        // dialog also closes, passing control back to the caller.
        MovimentoDettagliDialog movimentoDettagliDialog = new MovimentoDettagliDialog(getMContext(), selectedVenban, true);
        movimentoDettagliDialog.setOnDismissListener(d -> {
            resi = movimentoDettagliDialog.getResi();
            dismiss();
        });
        movimentoDettagliDialog.show();
    }

    public ResoType getResoType() {
        return resoType;
    }

    public ArrayList<VenbanRow> getResi() {
        // Rows are grouped by the controller before being returned, so the list may differ from
        // what the details dialog produced.
        return MobiposController.raggruppaResi(resi);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart so it takes effect once the dialog window is there.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void bindView() {
        close = findViewById(R.id.close);
        search = findViewById(R.id.p_search);
        resoTabacchiButton = findViewById(R.id.resoTabacchiButton);
        ManualRefundButton = findViewById(R.id.ManualRefundButton);
        barcodeScontrino = findViewById(R.id.barcodeScontrino);
    }

    /**
     * Looks up the scanned document off the main thread and encodes the outcome as an integer. 200
     * means server data were parsed into refundItems. -900 means the server returned an empty data
     * array, and -3 means no internet. 500 means the barcode is not known locally or an exception
     * was thrown. Any other value is the HTTP code when the response had no JSON body.
     */
    private class CheckVenbanWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String barcode;
        private CustomProgressDialog pd;
        private ArrayList<ItemListExpadable<Venban, VenbanRow>> refundItems;


        public CheckVenbanWorker(Context context, String barcode) {
            mContext = context;
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingDocVendita);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Reset on each lookup so an earlier mode does not carry over.
                resoType = ResoType.DISATTIVO;
                if (Utils.internetAvailability()) {
                    //Carico dati da locale per recuperare JSON da API
                    RefundLocalVenbanBarcodeData refundLocalVenbanBarcodeData = MobiposController.getRefundLocalVenbanBarcodeData(barcode);
                    // The barcode must map to a known local sale; its ids are what the server
                    // request is built from.
                    if (refundLocalVenbanBarcodeData != null) {
                        ActivationObject ao = MobiPOSApplication.getAo(mContext);
                        Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                        JSONObject params = new JSONObject();
                        params.put("authCode", ao.getDbName());
                        params.put("localVenbanId", String.valueOf(refundLocalVenbanBarcodeData.getLocalVenbanId()));
                        params.put("idPuntoCassa", String.valueOf(refundLocalVenbanBarcodeData.getIdPuntoCassa()));
                        params.put("idPuntoVendita", String.valueOf(refundLocalVenbanBarcodeData.getIdPuntoVendita()));
                        params.put("version", MobiposController.getNumericVersione());

                        // Headers and endpoint both come from the activation data, so the request
                        // goes to the configured service.
                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/refund/getdata", params, headers);
                        JSONObject jSObject = response.getJsonObject();
                        if (jSObject != null) {
                            JSONArray jSArray = jSObject.getJSONArray("data");
                            // An empty array is reported as -900 so onPostExecute falls back to
                            // the local database.
                            if (jSArray.length() > 0) {
                                refundItems = MobiposController.getRefunItemByJS(jSArray, pc);
                                return 200;
                            } else
                                return -900;
                        } else
                            return response.getHttpCode();
                    } else
                        return 500;
                } else
                    return -3;
            } catch (Exception e) {
                // Any failure, including JSON parsing, is logged and reported as 500, which leads
                // to the generic error message.
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (pd.isShowing())
                pd.dismiss();

            // The field is cleared whatever the outcome, ready for the next scan.
            barcodeScontrino.setText("");

            // With no server data or no connection, the document is rebuilt from local tables by
            // re-reading the barcode data.
            if (code == -900 || code == -3) {
                RefundLocalVenbanBarcodeData refundLocalVenbanBarcodeData = MobiposController.getRefundLocalVenbanBarcodeData(barcode);
                if (refundLocalVenbanBarcodeData != null) {
                    // A barcode known locally whose sale row is missing leads to the manual refund
                    // offer below.
                    Venban venban = dbHandler.getVenbanByIdVenban(refundLocalVenbanBarcodeData.getLocalVenbanId());
                    if (venban != null) {
                        // Tips and deposit rows are attached as extra children so they appear
                        // among the refundable rows.
                        TreeNode<VenbanRow> VenbanRows = dbHandler.getVenbanRowsByRefund(venban);
                        VenbanRows.addChild(dbHandler.getVenbanRowsManceByVenbanId(venban.getId()));
                        VenbanRows.addChild(dbHandler.getVenbanRowsAccontoByVenbanId(venban.getId()));
                        ArrayList<VenbanRow> tmp = new ArrayList<>();
                        for (VenbanRow row : VenbanRows.toValueList()) {
                            boolean isSC = false;
                            // Types SC, SCF and AC are matched without regard to case.
                            if (row.getTipo().equalsIgnoreCase("SC") || row.getTipo().equalsIgnoreCase("SCF") || row.getTipo().equalsIgnoreCase("AC"))
                                isSC = true;

                            // The matricola is replaced on the shared venban, so this row and
                            // every later row in the loop record the replaced value.
                            if (isSC) {
                                if (pc.isXml70())
                                    venban.setMatricola(ManualRefund.TIPO_RESO.ND.toString());
                                else
                                    venban.setMatricola("99MEX999999");
                            }
                            // Each row is stamped with the original sale's matricola, closure,
                            // number and date, which identify it as a return.
                            row.setMatricolaReso(venban.getMatricola());
                            row.setzClosureReso(venban.getzClosure());
                            row.setNumeroReso(venban.getNumero());
                            row.setDateReso(venban.getData());

                            //Aggiungo robba alla lista resi
                            tmp.add(row);
                        }
                        // Documents marked as followed by an invoice are refused with a warning
                        // instead of opening row selection.
                        ItemListExpadable<Venban, VenbanRow> vendita = new ItemListExpadable<>(venban, tmp);
                        //Controllo che sia un documento che segue fattura
                        if (venban.isSegueFattura())
                            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.cantDorendWithNRF);
                        else
                            selectVenbanRows(vendita);
                    } else {
                        //Check if have permission
                        if (cassiere.getResoManuale()) {
                            // Only cashiers allowed manual refunds get this choice; yes closes in
                            // RESO mode, no closes with no refund.
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setTitle(R.string.rendProductManual);
                            confirmDialog.setSubtitle(R.string.notFoundDocByBarcodeRendManual);
                            confirmDialog.setPositiveButton(R.string.yes, v -> {
                                resoType = ResoType.RESO;
                                dismiss();
                            });
                            confirmDialog.setNegativeButton(R.string.no, v -> {
                                resoType = ResoType.DISATTIVO;
                                dismiss();
                            });
                            confirmDialog.show();
                        } else
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.notFoundDocByBarcode);
                    }
                } else
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            } else if ((code == 0 || code == 200) && refundItems != null) {
                // Server answers with 0 or 200 are accepted only when items were parsed. With more
                // than one document the user first picks one, and cancelling that picker leaves
                // this dialog open.
                if (refundItems.size() > 1) {
                    ShowVenbansResoDialog showVenbansResoDialog = new ShowVenbansResoDialog(mContext, refundItems);
                    showVenbansResoDialog.setOnDismissListener(x -> {
                        if (showVenbansResoDialog.getRefundItem() != null) {
                            if (showVenbansResoDialog.getRefundItem().getMainItem().isSegueFattura())
                                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.cantDorendWithNRF);
                            else
                                selectVenbanRows(showVenbansResoDialog.getRefundItem());
                        }
                    });
                    showVenbansResoDialog.show();
                } else {
                    // A single document goes straight to row selection unless it is followed by an
                    // invoice.
                    if (refundItems.get(0).getMainItem().isSegueFattura())
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.cantDorendWithNRF);
                    else
                        selectVenbanRows(refundItems.get(0));
                }
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}
