/*
 * Runs a dialog where a cashier enters or edits a product's quantity and unit price. Text and
 * focus listeners recompute the line total from quantity, price and up to four chained percentage
 * discounts. For a product with a tiered price list, a new line takes its unit price from the
 * quantity, and a label opens a dialog to pick a tier price by hand. A scale button, shown for
 * weighed products on a waage scale, starts a background task that asks the scale for a weight
 * over a socket, checks its checksum, sends the description and price, and writes the weight into
 * the quantity field. Confirming runs validateInputData and then the subclass's validateProduct
 * before closing, while the close button sets the product to null so getProduct returns null.
 */
package it.brasabex.mobipos.dialogs.gestmag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.PriceListiniScalareDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog per l'inserimento o la modifica di un prodotto
 */
public abstract class NewEditProductCloudDialog<T extends ProdottoBase> extends BasicDialog {

    protected TextView t1;
    protected TextView infprezzoDoc;
    protected ImageButton close;
    protected ImageButton apply;
    protected ImageButton bilancia;
    protected LinearLayout llPrezzi;
    protected EditText txtCodiceProdotto, txtDescrizioneProdotto, txtUomProdotto;
    protected EditText txtQtyProdotto, txtPrezzoProdotto, txtPrezzoTotaleProdotto;
    protected LinearLayout llSconti;
    protected LinearLayout llCodice;
    protected LinearLayout llAliquota;
    protected SpinnerView spnAliquota;
    protected EditText edtSconto1, edtSconto2, edtSconto3, edtSconto4;
    /**
     * Chosen at construction; when false, onCreate makes the price panel invisible.
     */
    protected final boolean showPrezzi;
    /**
     * Selects the dialog title and, when false, lets quantity changes reprice a tiered product.
     */
    protected final boolean isEditMode;
    /**
     * Read from the point of sale at construction; supplies the scale type, address, port,
     * settling delay and display flag used by the scale button and its worker.
     */
    private final ModelBilancia modelBilancia;
    /**
     * Not final because the close button sets it to null; getProduct returns this reference.
     */
    protected T product;
    protected final PuntoCassa pc;
    protected final Cassiere cassiere;

    /**
     * pc must not be null, since its scale model is read here.
     */
    public NewEditProductCloudDialog(Context context, Cassiere c, T product, PuntoCassa pc, boolean isEditMode, boolean showPrezzi) {
        super(context);
        this.product = product;
        this.isEditMode = isEditMode;
        this.showPrezzi = showPrezzi;
        this.pc = pc;
        this.cassiere = c;
        this.modelBilancia = pc.getModelloBilancia();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below must already be assigned by bindView at this point, or the
        // first call on them throws.
        super.onCreate(savedInstanceState, R.layout.dialog_product_movimento_magazzino);
        // INVISIBLE rather than GONE keeps the price panel's space in the layout when prices are
        // hidden.
        llPrezzi.setVisibility(showPrezzi ? View.VISIBLE : View.INVISIBLE);

        t1.setText(getString(isEditMode ? R.string.editProduct : R.string.addProduct));
        // The discount and VAT panels are hidden in both modes, but the discount fields are still
        // read by calcolaPrezzoTotale through Utils.zeroIfNullOrEmpty.
        llSconti.setVisibility(View.GONE);
        llAliquota.setVisibility(View.GONE);
        //Aggiornamento prezzo totale
        txtQtyProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double qty = Utils.zeroIfNullOrEmpty(txtQtyProdotto.getText().toString());
                // For a new line whose product has a tiered list, the unit price is looked up by
                // quantity and written into the price field; that setText fires the price watcher,
                // which recomputes the total, so this branch needs no direct call. In edit mode
                // the stored price is kept and only the total changes.
                if (!isEditMode && haveScalare()) {
                    txtPrezzoProdotto.setText(Utils.customDecimalFormat(product.getPriceByQta(qty), product.getPriceDetails().getListino().getDecimali()));
                } else {
                    aggiornaPrezzoTotale();
                }
            }
        });

        //Aggiornamento prezzo totale
        txtPrezzoProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each discount field is enabled only if the one before it holds a positive value
                // and is itself enabled, and the first needs a positive price; e.g. a price of 0
                // disables all four, and with discount 1 at 10 and discount 2 empty, fields 3 and
                // 4 stay disabled.
                edtSconto1.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0);
                edtSconto2.setEnabled(Utils.zeroIfNullOrEmptyWClear(edtSconto1.getText().toString()) > 0 && edtSconto1.isEnabled());
                edtSconto3.setEnabled(Utils.zeroIfNullOrEmptyWClear(edtSconto2.getText().toString()) > 0 && edtSconto2.isEnabled());
                edtSconto4.setEnabled(Utils.zeroIfNullOrEmptyWClear(edtSconto3.getText().toString()) > 0 && edtSconto3.isEnabled());
                aggiornaPrezzoTotale();
            }
        });
        // The watchers above are already attached, so the setText calls in updateProductForm fire
        // them and compute the initial total; because the price is written after the quantity, the
        // product's stored price replaces any tier price the quantity watcher put in.
        updateProductForm();
        txtQtyProdotto.requestFocus();
        // Leaving the quantity or the price field also recomputes the total.
        txtQtyProdotto.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                aggiornaPrezzoTotale();
            }
        });
        txtPrezzoProdotto.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                aggiornaPrezzoTotale();
            }
        });
        // The keyboard's next action moves from quantity to price and then to the confirm button.
        txtQtyProdotto.setNextFocusDownId(txtPrezzoProdotto.getId());
        txtPrezzoProdotto.setNextFocusDownId(apply.getId());
        View.OnClickListener listener = (View v) -> {
            // One listener serves all buttons and tells them apart by view id.
            switch (v.getId()) {
                case R.id.close:
                    // Clearing product before dismissing makes getProduct return null to any
                    // caller reading it after the dialog closes.
                    product = null;
                    dismiss();
                    break;
                case R.id.infprezzoDoc: {
                    /* Apertura dialog Listini a scalare */
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "APERTURA DIALOG LISTINO A SCALARE : " + product.getDescrizione());
                    // This case is reachable only when haveScalare was true in onCreate, so
                    // getPriceDetails is not null here.
                    final PriceListiniScalareDialog dialog = new PriceListiniScalareDialog(getMContext(), this.product.getPriceDetails());
                    dialog.setOnDismissListener((DialogInterface di) -> {
                        // Only a positive selection is applied; writing it into the price field
                        // fires the price watcher, which updates the discount fields' enabled
                        // state and the total.
                        if (dialog.getPriceSelect() > 0) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "FORZATO LISTINO A SCALARE  EURO : " + dialog.getPriceSelect());
                            txtPrezzoProdotto.setText(Utils.customDecimalFormat(dialog.getPriceSelect(), product.getPriceDetails().getListino().getDecimali()));
                        }
                    });
                    dialog.show();
                }
                break;
                case R.id.apply:
                    // If validation fails the dialog stays open; otherwise validateProduct runs
                    // before dismiss.
                    if (validateInputData()) {
                        validateProduct();
                        dismiss();
                    }
                    break;
                case R.id.bilancia:
                    try {
                        // Only waage scales are handled; for any other model the click does
                        // nothing. The connectivity check comes first, so when
                        // Utils.checkConnectivity fails no task is started and the bil05 error is
                        // shown instead.
                        if (this.modelBilancia.isWaage()) {
                            if (Utils.checkConnectivity(getMContext())) {
                                // A new worker is built on each click, since an AsyncTask instance
                                // can be executed only once.
                                BilanciaCheckout02WaageWorker wcw = new BilanciaCheckout02WaageWorker(getMContext());
                                wcw.execute();
                            } else {
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.bil05);
                            }
                        }
                    } catch (Exception e) {
                        // Failures while starting the read are written to both loggers and
                        // otherwise ignored.
                        DebugLogger.getInstance().writeException(e);
                        MainLogger.getInstance(getMContext()).writeLog(e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
                    }
                    break;
            }
        };
        // The info icon and its click handler are added only for tiered products, which keeps the
        // infprezzoDoc case of the listener tied to haveScalare.
        if (haveScalare()) {
            infprezzoDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
            infprezzoDoc.setOnClickListener(listener);
        }
        close.setOnClickListener(listener);
        apply.setOnClickListener(listener);
        this.bilancia.setOnClickListener(listener);
        // Shown only for products sold by weight on a waage scale, matching the check in the click
        // handler.
        this.bilancia.setVisibility(this.product.getaPeso() && this.modelBilancia.isWaage() ? View.VISIBLE : View.GONE);

        //Abilitazione sconto 2
        edtSconto1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabling the next field also clears it, and that clear fires the next field's
                // own watcher, so emptying discount 1 clears and disables 2, 3 and 4 in turn.
                edtSconto2.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0);
                if (!edtSconto2.isEnabled())
                    edtSconto2.setText("");
                aggiornaPrezzoTotale();
            }
        });

        //Abilitazione sconto 3
        edtSconto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSconto3.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0);
                if (!edtSconto3.isEnabled())
                    edtSconto3.setText("");
                aggiornaPrezzoTotale();
            }
        });

        //Abilitazione sconto 4
        edtSconto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSconto4.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0);
                if (!edtSconto4.isEnabled())
                    edtSconto4.setText("");
                aggiornaPrezzoTotale();
            }
        });

        //Aggiornamento prezzo totale
        edtSconto4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                aggiornaPrezzoTotale();
            }
        });

        // Enter jumps to the next discount only when it is enabled; returning false leaves the key
        // event to the field's default handling.
        edtSconto1.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && edtSconto2.isEnabled()) {
                edtSconto2.requestFocus();
            }
            return false;
        });

        edtSconto2.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && edtSconto3.isEnabled()) {
                edtSconto3.requestFocus();
            }
            return false;
        });

        edtSconto3.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && edtSconto4.isEnabled()) {
                edtSconto4.requestFocus();
            }
            return false;
        });
    }

    /**
     * True only when the product has a non-empty code, price details exist, their list is marked
     * scalare and it has at least one tier; getPriceDetails is checked for null before getListino
     * is called, so a product without details returns false instead of throwing.
     */
    protected boolean haveScalare() {
        return !this.product.getCodice().isEmpty() && this.product.getPriceDetails() != null && this.product.getPriceDetails().getListino().isScalare() && !this.product.getPriceDetails().getPrezziFasce().isEmpty();
    }

    protected void updateProductForm() {
        // Fills the form from the product; each setText fires the watchers already attached in
        // onCreate.
        this.txtCodiceProdotto.setText(this.product.getCodice());
        this.txtDescrizioneProdotto.setText(this.product.getDescrizione());
        this.txtQtyProdotto.setText(String.valueOf(this.product.getQty()));
        this.txtPrezzoProdotto.setText(Utils.decimalFormat(this.product.getPrice()));
        // Puts the cursor at the end of each value so typing appends to it.
        this.txtQtyProdotto.setSelection(this.txtQtyProdotto.getText().toString().trim().length());
        this.txtPrezzoProdotto.setSelection(this.txtPrezzoProdotto.getText().toString().trim().length());
    }

    private void aggiornaPrezzoTotale() {
        // Writes the result of calcolaPrezzoTotale into the total field; every watcher and focus
        // listener ends here.
        double totale = calcolaPrezzoTotale();
        txtPrezzoTotaleProdotto.setText(Utils.decimalFormat(totale));
    }

    protected double calcolaPrezzoTotale() {
        double qty = Utils.zeroIfNullOrEmpty(txtQtyProdotto.getText().toString()),
                prz = Utils.zeroIfNullOrEmpty(txtPrezzoProdotto.getText().toString()),
                sc1 = Utils.zeroIfNullOrEmpty(edtSconto1.getText().toString()),
                sc2 = Utils.zeroIfNullOrEmpty(edtSconto2.getText().toString()),
                sc3 = Utils.zeroIfNullOrEmpty(edtSconto3.getText().toString()),
                sc4 = Utils.zeroIfNullOrEmpty(edtSconto4.getText().toString());
        // Discounts compound: each one is taken from the price already reduced by the previous
        // ones, via Utils.substract with a precision argument of 5. Example: price 100, discounts
        // 10 and 10, quantity 2 gives 100, then 90, then 81, so the total is 162.00, not the
        // 160.00 a single 20% discount would give.
        prz = Utils.substract(prz, ((prz * sc1) / 100), 5);
        prz = Utils.substract(prz, ((prz * sc2) / 100), 5);
        prz = Utils.substract(prz, ((prz * sc3) / 100), 5);
        prz = Utils.substract(prz, ((prz * sc4) / 100), 5);
        // Quantity times net unit price, rounded half-up to two decimals.
        return Precision.round(qty * prz, 2, BigDecimal.ROUND_HALF_UP);
    }

    protected boolean validateInputData() {
        // Only the quantity is checked, and only for blank text after trimming, so a zero quantity
        // passes; the message callback puts focus back on the quantity field.
        if (txtQtyProdotto.getText().toString().trim().isEmpty()) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorBarcodeQta, (View view) -> {
                txtQtyProdotto.requestFocus();
            });
            return false;
        }
        return true;
    }

    @Override
    protected void bindView() {
        // Assigns every view field that onCreate and the worker use, from the
        // dialog_product_movimento_magazzino layout.
        close = findViewById(R.id.close);
        bilancia = findViewById(R.id.bilancia);
        apply = findViewById(R.id.apply);
        t1 = findViewById(R.id.t1);
        infprezzoDoc = findViewById(R.id.infprezzoDoc);
        llPrezzi = findViewById(R.id.llPrezzi);
        txtCodiceProdotto = findViewById(R.id.txtCodiceProdotto);
        txtDescrizioneProdotto = findViewById(R.id.txtDescrizioneProdotto);
        txtUomProdotto = findViewById(R.id.txtUomProdotto);
        txtQtyProdotto = findViewById(R.id.txtQtyProdotto);
        txtPrezzoProdotto = findViewById(R.id.txtPrezzoProdotto);
        txtPrezzoTotaleProdotto = findViewById(R.id.txtPrezzoTotaleProdotto);
        llSconti = findViewById(R.id.llSconti);
        llCodice = findViewById(R.id.llCodice);
        llAliquota = findViewById(R.id.llAliquota);
        spnAliquota = findViewById(R.id.spnAliquota);
        edtSconto1 = findViewById(R.id.edtSconto1);
        edtSconto2 = findViewById(R.id.edtSconto2);
        edtSconto3 = findViewById(R.id.edtSconto3);
        edtSconto4 = findViewById(R.id.edtSconto4);
    }

    /**
     * Called by the confirm button after validateInputData succeeds and just before dismiss;
     * subclasses decide what is done with the entered values.
     */
    protected abstract void validateProduct();

    /**
     * Returns null once the close button has been used.
     */
    public T getProduct() {
        return this.product;
    }

    /**
     * AsyncTask per il prelievo del peso dalla bilancia in Checkout02
     */
    private class BilanciaCheckout02WaageWorker extends AsyncTask<Void, String, String> {

        /**
         * Context for the progress dialog, the loggers and the result messages.
         */
        private final Context mContext;
        private CustomProgressDialog pd;
        /**
         * Written in doInBackground and read in onPostExecute: after a checksum match it holds
         * only the weight part of the reply, which the COMPLETED case turns into the quantity.
         */
        private String receivedString;

        BilanciaCheckout02WaageWorker(Context context) {
            this.mContext = context;
            receivedString = "";
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the socket work starts; onPostExecute dismisses it.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.waage0);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Socket socket = null;
            DataOutputStream out = null;
            BufferedReader buffReader = null;
            InputStreamReader input = null;
            String returnString = "0";
            try {
                //Controllo di eventuali tempi di assestamento
                if (modelBilancia.getWaitingTimeBilancia() != 0) {
                    MainLogger.getInstance(mContext).writeLog("WAAGE - TEMPO DI ASSESTAMENTO " + modelBilancia.getWaitingTimeBilancia() + " ms");
                    DebugLogger.getInstance().write("WAAGE", "TEMPO DI ASSESTAMENTO " + modelBilancia.getWaitingTimeBilancia());
                    Thread.sleep(modelBilancia.getWaitingTimeBilancia());
                }
                socket = new Socket();
                // Both the connect and each later read give up after 7000 ms; a timeout throws and
                // ends as EXCEPTION.
                socket.connect(new InetSocketAddress(modelBilancia.getIp(), modelBilancia.getPorta()), 7000);
                socket.setSoTimeout(7000);
                out = new DataOutputStream(socket.getOutputStream());
                input = new InputStreamReader(socket.getInputStream());
                buffReader = new BufferedReader(input);
                //Richiesta del peso
                out.write(0x7F);
                out.write(0x7E);
                out.flush();
                // Reads one line; a closed stream gives null, which becomes "0", skips the weight
                // parsing and still ends as COMPLETED.
                receivedString = buffReader.readLine();
                if (receivedString == null)
                    receivedString = "0";
                DebugLogger.getInstance().write("WAAGE", "received " + receivedString);
                // Error codes listed here map to result names handled in onPostExecute; any other
                // reply is parsed as a weight.
                if (receivedString.equalsIgnoreCase("E01")) {
                    returnString = "COMMAND_NOT_VALID";
                } else if (receivedString.equalsIgnoreCase("E02")) {
                    returnString = "DATA_NOT_VALID";
                } else if (receivedString.equalsIgnoreCase("E03")) {
                    returnString = "RECORD_LENGHT_NOT_VALID";
                } else if (receivedString.equalsIgnoreCase("E04")) {
                    returnString = "ERROR_WEIGHT_RANGE";
                } else if (receivedString.equalsIgnoreCase("E05")) {
                    returnString = "ERROR_WEIGHT";
                } else if (receivedString.equalsIgnoreCase("E07")) {
                    returnString = "ERROR_TARA";
                } else if (receivedString.equalsIgnoreCase("E08")) {
                    returnString = "ERROR_TARA_RANGE";
                } else if (receivedString.equalsIgnoreCase("E09")) {
                    //Bilancia bloccata dalla tara
                    returnString = "BLOCKED_TARA";
                } else {
                    if (!receivedString.equalsIgnoreCase("0")) {
                        // The reply carries its checksum as the character at index 5, compared
                        // ignoring case with the value Utils.waageChecksum computes from the
                        // weight part. A reply shorter than six characters makes substring throw,
                        // which ends as EXCEPTION.
                        String weight = Utils.substring(receivedString, 5);
                        String crcRicevuto = receivedString.substring(5, 6);
                        String crcCalcolato = Utils.waageChecksum(weight);
                        MainLogger.getInstance(mContext).writeLog("WAAGE - WEIGHT " + weight + " CRC " + crcRicevuto + " CRC CALCOLATO " + crcCalcolato);
                        if (crcRicevuto.equalsIgnoreCase(crcCalcolato)) {
                            /* CHECKSUM CORRETTO */
                            MainLogger.getInstance(mContext).writeLog("WAAGE - CRC OK");
                            // On a match the scale gets an acknowledgement and receivedString is
                            // replaced by the weight part alone.
                            out.write(0x7F);
                            out.write(0x00);
                            out.flush();
                            receivedString = weight;
                        } else {
                            MainLogger.getInstance(mContext).writeLog("WAAGE - CRC CRACKED");
                            // On a mismatch a different reply is sent and the task returns at
                            // once; the finally block still closes the socket.
                            out.write(0x7F);
                            out.write(0x01);
                            out.flush();
                            receivedString = "INVALID_CHECKSUM";
                            return receivedString;
                        }
                    }
                    // The amount sent to the scale is the product's unit price rounded half-up to
                    // two decimals, not quantity times price.
                    double prezzoScontrino = Precision.round(product.getPrice(), 2, BigDecimal.ROUND_HALF_UP);
                    double totaleScontrino = Precision.round(prezzoScontrino, 2, BigDecimal.ROUND_HALF_UP);
                    // A checksum mismatch has already returned above, so receivedString here is the
                    // verified weight or "0".
                    double peso = Precision.round(Double.parseDouble(Utils.replaceComma(MobiposController.waageToPeso(receivedString, null))), 3, BigDecimal.ROUND_HALF_UP);
                    // The description is sent only when the scale has a display and a positive
                    // weight was read; the reply line is only logged.
                    if (modelBilancia.getDisplayBilancia() && peso > 0) {
                        out.write(0x7F);
                        out.write(0x69);
                        out.writeBytes(product.getDescrizione() + "\r\n");
                        out.flush();
                        String received = buffReader.readLine();
                        DebugLogger.getInstance().write("WAAGE", "RECEIVED " + received);
                    }

                    if (peso > 0) {
                        out.write(0x7F);
                        out.write(0x77);
                        // The formatted amount loses its comma and dot and is left-padded with
                        // zeros to six characters; for instance a formatted "2,50" becomes "250"
                        // and then "000250", which is sent followed by CRLF.
                        String total = StringUtils.leftPad(Utils.decimalFormat(totaleScontrino).replace(",", "").replace(".", ""), 6, "0");
                        total = total.trim() + "\r\n";
                        out.writeBytes(total);
                        out.flush();
                        String received = buffReader.readLine();
                        DebugLogger.getInstance().write("WAAGE", "RECEIVED " + received);
                    }
                    // Any reply that is not a listed error code or a checksum mismatch ends as
                    // "COMPLETED", including an empty stream (receivedString "0"), so that case
                    // reaches onPostExecute as completed.
                    returnString = "COMPLETED";
                }
            } catch (Exception ex) {
                // Any failure in the exchange, including a timeout, a short reply or a number that
                // fails to parse, becomes EXCEPTION.
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog("WAAGE EXCEPTION " + ex.getMessage() + " " + Arrays.toString(ex.getStackTrace()));
                returnString = "EXCEPTION";
            } finally {
                //Chiudiamo tutto
                try {
                    // Closes the reader, stream reader, output stream and socket in that order; a
                    // failure while closing is only logged and does not change the result.
                    if (buffReader != null)
                        buffReader.close();
                    if (input != null)
                        input.close();
                    if (out != null)
                        out.close();
                    if (socket != null)
                        socket.close();
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }
            return returnString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before any message is shown.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Each result name maps to a message; COMPLETED is the only case that changes the
            // form.
            switch (result) {
                case "ERROR_WEIGHT_RANGE":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil12);
                    break;
                case "ERROR_TARA_RANGE":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil15);
                    break;
                case "ERROR_WEIGHT":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil13);
                    break;
                case "ERROR_TARA":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil14);
                    break;
                case "BLOCKED_TARA":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil16);
                    break;
                case "INVALID_CHECKSUM":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil26);
                    break;
                case "COMPLETED":
                    // Setting the quantity fires the quantity watcher, which for a new tiered
                    // product also reprices by the weight; the explicit call then refreshes the
                    // total.
                    txtQtyProdotto.setText(MobiposController.waageToPeso(receivedString, null));
                    aggiornaPrezzoTotale();
                    break;
                case "DATA_NOT_VALID":
                case "RECORD_LENGHT_NOT_VALID":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage1);
                    break;
                case "COMMAND_NOT_VALID":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage2);
                    break;
                case "EXCEPTION":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage4);
                    break;
            }
        }
    }
}
