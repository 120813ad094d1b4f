/*
 * Lets a cashier enter either a weight or an amount for a weighed product and shows the other
 * value, derived from the per-kg price in prezzoAlKg. The constructor settles the price details
 * and starting per-kg price. onCreate then wires a text watcher and one shared click listener onto
 * the views that bindView stores in fields. The scale button starts a background worker that reads
 * a weight from a networked scale over TCP, checks the reply's check character, and sends the
 * product name and price to the scale display. On success the worker writes the weight into the
 * digit display, which triggers the same total recalculation as typing. Callers read isEdited()
 * after the dialog closes.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.PriceListiniScalareDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.ICustomDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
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
 * Depends on the cash point's scale model, the price list's decimals and its tiered ("scalare")
 * flag to decide formatting, layout and which buttons are active.
 */
public abstract class ProductPesoImportAbstractDialog extends BasicDialog implements ICustomDialog {

    /**
     * One instance serves one scale reading, since an AsyncTask can run only once; the click
     * handler therefore creates a new one per press. It reads the enclosing dialog's fields and
     * writes the result into its views in onPostExecute.
     */
    private class BilanciaCheckout02WaageWorker extends AsyncTask<Void, String, String>{
        private CustomProgressDialog pd;
        /**
         * Raw reply from the scale. After a valid check character it is replaced by the weight
         * part, which onPostExecute converts again for display.
         */
        private String receivedString;
        private final Context mContext;

        public BilanciaCheckout02WaageWorker(Context context){
            this.mContext = context;
            this.receivedString = "";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; the progress dialog is dismissed
            // in onPostExecute whatever the result.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(mContext.getResources().getString(R.string.waage0));
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Socket client = null;
            DataOutputStream out = null;
            InputStreamReader isr = null;
            BufferedReader insfromserver = null;
            try{
                //WAIT MODELLO
                if(modelBilancia.getWaitingTimeBilancia() != 0){
                    MainLogger.getInstance(mContext).writeLog("WAAGE - TEMPO DI ASSESTAMENTO " + modelBilancia.getWaitingTimeBilancia() + " ms");
                    DebugLogger.getInstance().write("WAAGE", "TEMPO DI ASSESTAMENTO " + modelBilancia.getWaitingTimeBilancia());
                    Thread.sleep(modelBilancia.getWaitingTimeBilancia());
                }
                client = new Socket();
                // Both the connect timeout and the read timeout (next line) are 7000 ms. A scale
                // that never answers makes readLine throw, which ends in the EXCEPTION result.
                client.connect(new InetSocketAddress(modelBilancia.getIp(), modelBilancia.getPorta()), 7000);
                client.setSoTimeout(7000);
                out = new DataOutputStream(client.getOutputStream());
                isr = new InputStreamReader(client.getInputStream());
                insfromserver = new BufferedReader(isr);
                //ASK FOR WEIGHT
                out.write(0x7f);
                out.write(0x7e);
                out.flush();
                //GET RESPONSE
                receivedString = insfromserver.readLine();
                // A closed stream is treated as the reply "0". That skips the check-character
                // branch and goes on with "0" as the weight, so the run can still end COMPLETED.
                if (receivedString == null)
                    receivedString = "0";
                DebugLogger.getInstance().write("WAAGE", "received " + receivedString);
                //CHECK RESPONSE
                if(receivedString.equalsIgnoreCase("E01")){
                    return "COMMAND_NOT_VALID";
                }else if(receivedString.equalsIgnoreCase("E02")){
                    return "DATA_NOT_VALID";
                }else if(receivedString.equalsIgnoreCase("E03")){
                    return "RECORD_LENGHT_NOT_VALID";
                }else if(receivedString.equalsIgnoreCase("E04")){
                    return "ERROR_WEIGHT_RANGE";
                }else if(receivedString.equalsIgnoreCase("E05")){
                    return "ERROR_WEIGHT";
                }else if(receivedString.equalsIgnoreCase("E07")){
                    return "ERROR_TARA";
                }else if(receivedString.equalsIgnoreCase("E08")){
                    return "ERROR_TARA_RANGE";
                }else if(receivedString.equalsIgnoreCase("E09")){
                    return "BLOCKED_TARA";
                }else if (!receivedString.equalsIgnoreCase("0")){
                    //-----------------------------------
                    String tempWeight = Utils.substring(receivedString, 5);
                    String crc = receivedString.substring(5, 6);
                    String checksum = Utils.waageChecksum(tempWeight);
                    MainLogger.getInstance(mContext).writeLog("WAAGE - WEIGHT " + tempWeight + " CRC " + crc + " CRC CALCOLATO " + checksum);
                    if (crc.equalsIgnoreCase(checksum)) {
                        MainLogger.getInstance(mContext).writeLog("WAAGE - CRC OK");
                        // A matching check character is acknowledged with one two-byte reply. A
                        // mismatch sends a different second byte and returns INVALID_CHECKSUM,
                        // leaving the display untouched.
                        out.write(0x7f);
                        out.write(0x0);
                        out.flush();
                        receivedString = tempWeight;
                    } else {
                        MainLogger.getInstance(mContext).writeLog("WAAGE - CRC CRACKED");

                        out.write(0x7f);
                        out.write(0x1);
                        out.flush();
                        return "INVALID_CHECKSUM";
                    }
                    //-----------------------------------
                }
                //PREPARO DATI
                double prezzo = Precision.round(prezzoAlKg, price.getListino().getDecimali(), BigDecimal.ROUND_HALF_UP);
                int precision = 3;
                //CONTROLLA PROMOZIONE
                if(promozioneProdotto != null && (!promozioneProdotto.isSoloFidelizzati() || currentFidelitySaleObject != null)){
                    switch (promozioneProdotto.getTipoOfferta()) {
                        case OFFERTAEURO:
                            prezzo = Math.min(promozioneProdotto.getScontoEuro(), prezzo);
                            break;
                        case OFFERTAPERCENTUALE:
                            prezzo -= prezzo * promozioneProdotto.getPercentualeSconto() / 100;
                            break;
                        default:
                            break;
                    }
                }
                // Rounded again because the percentage can add decimals. With 2 decimals, 12.49 at
                // 15% gives 12.49 - 1.8735 = 10.6165, which becomes 10.62.
                prezzo = Precision.round(prezzo, price.getListino().getDecimali(), BigDecimal.ROUND_HALF_UP);
                String prezzoStampato = Utils.decimalFormat(prezzo);
                // Commas are replaced so Double.parseDouble accepts the converted weight, which is
                // then rounded to 3 decimals. A non-numeric result throws and ends in EXCEPTION.
                double pesoConvertito = Precision.round(Double.parseDouble(Utils.replaceComma(MobiposController.waageToPeso(receivedString, null))), precision, BigDecimal.ROUND_HALF_UP);
                //displays the product name on the scale
                if(modelBilancia.getDisplayBilancia() && pesoConvertito > 0) {
                    out.write(0x7f);
                    out.write(0x69);
                    out.writeBytes(p.getDescrizioneScontrino() + "\r\n");
                    out.flush();
                    String data = insfromserver.readLine();
                    DebugLogger.getInstance().write("WAAGE", "RECEIVED " + data);
                }
                //inviamo al display della bilancia il prezzo al kilo
                if(pesoConvertito > 0) {
                    out.write(0x7f);
                    out.write(0x77);
                    // Separators are removed and the digits left-padded with zeros to six
                    // characters, so "9,90" becomes "990" and then "000990". leftPad does not
                    // shorten longer strings.
                    String cmd = StringUtils.leftPad(prezzoStampato.replace(",", "").replace(".", ""), 6, "0").trim();
                    out.writeBytes(cmd);
                    out.writeBytes("\r\n");
                    out.flush();
                    String data = insfromserver.readLine();
                    DebugLogger.getInstance().write("WAAGE", "RECEIVED " + data);
                }
                // Also reached with a zero weight; the display commands are then skipped, but the
                // dialog still shows the converted weight.
                return "COMPLETED";
            }catch(Exception e){
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("WAAGE EXCEPTION " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                return "EXCEPTION";
            }finally{
                // Closes the reader, then the underlying stream reader, then the output stream and
                // socket. A failure while closing is only logged and does not change the returned
                // result.
                try{
                    if(insfromserver != null)
                        insfromserver.close();
                    if(isr != null)
                        isr.close();
                    if(out != null)
                        out.close();
                    if(client != null)
                        client.close();
                }catch(Exception e){
                    DebugLogger.getInstance().writeException(e);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing())
                pd.dismiss();
            switch (result) {
                case "COMPLETED":
                    // Only on success is the weight written to the weight display and the total
                    // recomputed.
                    txtDigitDisplay.setText(MobiposController.waageToPeso(receivedString, null));
                    // setText has already fired the watcher, whose afterTextChanged calls
                    // updateTotale, so the total is computed twice from the same prezzoAlKg.
                    updateTotale();
                    break;
                case "ERROR_TARA":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil14);
                    break;
                case "BLOCKED_TARA":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil16);
                    break;
                case "ERROR_TARA_RANGE":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil15);
                    break;
                case "ERROR_WEIGHT_RANGE":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil12);
                    break;
                case "ERROR_WEIGHT":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil13);
                    break;
                case "INVALID_CHECKSUM":
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.bil26);
                    break;
                case "DATA_NOT_VALID":
                // Both data-format errors share one message.
                case "RECORD_LENGHT_NOT_VALID":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage1);
                    break;
                case "COMMAND_NOT_VALID":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage2);
                    break;
                case "EXCEPTION":
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage4);
                    break;
                // An unknown key shows nothing.
                default:
                    break;
            }

        }
    }

    protected final Prodotto p;
    /**
     * True means the typed value is an amount and the derived total is a weight; false means the
     * reverse. This flag also swaps which display uses 3 decimals and which uses the price-list
     * decimals.
     */
    protected final boolean aImporto;
    protected final FidelitySaleObject currentFidelitySaleObject;
    protected final PromozioneProdotto promozioneProdotto;
    protected final PuntoCassa pc;
    protected final ModelBilancia modelBilancia;
    protected final DBHandler dbHandler;
    /**
     * May differ from the constructor argument: for weighed products on a tiered list it holds the
     * product's own price details.
     */
    protected final PriceListino price;
    protected final Cassiere cassiere;

    /**
     * Cleared when the dialog is closed without applying.
     */
    protected boolean isEdited;
    /**
     * Mutable per-kg price shared by updateTotale, the scale worker, the tiered-price watcher and
     * the price-list dialog; the last two overwrite it.
     */
    protected double prezzoAlKg;

    // view components
    protected TextView lbTotale, infoPrezzo, txtDescProdotto, txtPrezzoKg, txtDisplay, txtTotaleDisplay, txtTitle,
            txtDigitDisplay;
    protected Button btnCancel, btnApply;
    protected ImageButton btnClose, btnBilancia;
    protected CalculatorView calculatorView;

    public ProductPesoImportAbstractDialog(Context context, Cassiere cassiere, Prodotto p, PuntoCassa pc, PriceListino price,
                                           PromozioneProdotto promozioneProdotto, FidelitySaleObject currentFidelitySaleObject,
                                           boolean importo) {
        super(context);
        this.p = p;
        this.aImporto = importo;
        this.currentFidelitySaleObject = currentFidelitySaleObject;
        this.promozioneProdotto = promozioneProdotto;
        this.pc = pc;
        // pc must be non-null, and its scale model is fixed for the dialog's lifetime.
        this.modelBilancia = pc.getModelloBilancia();
        this.dbHandler = DBHandler.getInstance(context);
        // For a weighed product on a tiered list, details come from the product if already set;
        // otherwise they are loaded from the database. They are then stored back on the product so
        // later dialogs for it reuse them.
        if (p.getCodiceBilanciaApeso() && price.getListino().isScalare()) {
            if (p.getPriceDetails() == null)
                this.price = dbHandler.getPriceDetails(price.getListino(), p.getId());
            else
                this.price = p.getPriceDetails();
            p.setPriceDetails(this.price);
        } else {
            this.price = price;
        }
        this.cassiere = cassiere;
        // In amount mode a non-zero product price wins. Otherwise the starting price comes from
        // getPrezzo() of the constructor argument price, which shadows the field, not from details
        // loaded above.
        this.prezzoAlKg = importo && p.getPrice() != 0 ? p.getPrice() : price.getPrezzo();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_prod_peso_importo);
        // txtDigitDisplay must already be bound and non-null here, otherwise this line throws.
        this.txtDigitDisplay.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateTotale();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the ProductPesoImportDialog subclass on a tiered list re-prices on each
                // keystroke, asking price for the tier matching the typed quantity. onTextChanged
                // runs before afterTextChanged, so updateTotale uses the new tier price.
                if (ProductPesoImportAbstractDialog.this instanceof ProductPesoImportDialog && price.getListino().isScalare()) {
                    txtPrezzoKg.setText(Utils.customDecimalFormat(prezzoAlKg = price.getPrezzo(Utils.zeroIfNullOrEmptyWClear(s.toString())), price.getListino().getDecimali()));
                }
            }
        });
        // One listener is shared by all buttons and dispatches on the view id. It is not attached
        // to infoPrezzo unless the list is tiered.
        final View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.peso_cancel:
                    //faccio il clear dei valori
                    if (!aImporto) {
                        txtDigitDisplay.setText(Utils.threeDecimalFormat(0));
                        txtTotaleDisplay.setText(Utils.customDecimalFormat(0, price.getListino().getDecimali()));
                    }else{
                        txtDigitDisplay.setText(Utils.customDecimalFormat(0, price.getListino().getDecimali()));
                        txtTotaleDisplay.setText(Utils.threeDecimalFormat(0));
                    }
                    break;
                case R.id.pesoAnnulla:
                    // Reset before dismissing so callers reading isEdited() see that nothing was
                    // applied.
                    isEdited = false;
                    dismiss();
                    break;
                case R.id.pesoSeleziona:
                    completeOperation();
                    break;
                case R.id.bilancia:
                    try {
                        // Only the Waage scale model is queried; for other models the press does
                        // nothing.
                        if (modelBilancia.isWaage()) {
                            // Without connectivity an error is shown instead of trying the socket.
                            if (Utils.checkConnectivity(getMContext()))
                                new BilanciaCheckout02WaageWorker(getMContext()).execute();
                            else
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.bil05);
                        }
                    }catch (Exception e){
                        DebugLogger.getInstance().writeException(e);
                        MainLogger.getInstance(getMContext()).writeLog(e.getMessage() + "| " + Arrays.toString(e.getStackTrace()));
                    }
                    break;
                case R.id.infoPrezzo:
                    //**** se richiesto apertura DETTAGLI LISTINO SE HA IL FLAG SCALARE ****//
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "APERTURA DIALOG LISTINO A SCALARE : " + p.getDescrizione());
                    // Opens the tiered price list. On dismiss, a positive selected price overrides
                    // prezzoAlKg and refreshes the shown price and total; zero or less leaves them
                    // as they were.
                    final PriceListiniScalareDialog ed = new PriceListiniScalareDialog(getMContext(), price);
                    ed.setOnDismissListener(dialog -> {
                        //if DATI valorizzati
                        if (ed.getPriceSelect() > 0) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "FORZATO LISTINO A SCALARE  EURO : " + ed.getPriceSelect());
                            prezzoAlKg = ed.getPriceSelect();
                            txtPrezzoKg.setText(Utils.customDecimalFormat(prezzoAlKg, price.getListino().getDecimali()));
                            updateTotale();
                        }
                    });
                    ed.show();
                    break;
                default:
                    break;

            }

        };
        // Amount mode removes the scale button from the layout entirely. Weight mode below only
        // hides it, keeping its space, when the model is not Waage.
        if(this.aImporto){
            btnBilancia.setVisibility(View.GONE);
            txtTitle.setText(R.string.selectProductImporto);
            txtDisplay.setText(R.string.importo);
            txtTotaleDisplay.setText(Utils.threeDecimalFormat(0));
            txtDigitDisplay.setText(Utils.customDecimalFormat(0, price.getListino().getDecimali()));
        }else{
            txtTitle.setText(R.string.selectProductPeso);
            txtDisplay.setText(R.string.peso);
            txtDigitDisplay.setText(Utils.threeDecimalFormat(0));
            txtTotaleDisplay.setText(Utils.customDecimalFormat(0, price.getListino().getDecimali()));
            this.calculatorView.setAPeso(3);
            if (!this.modelBilancia.isWaage())
                btnBilancia.setVisibility(View.INVISIBLE);
            //**** setto il flag sul LAYOUT PER MOSTRARE le icone listino scalare ****// SOLO SE SONO SETTATO SCALARE
            if (price.getListino().isScalare()) {
                infoPrezzo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                this.infoPrezzo.setOnClickListener(onClickListener);
            }
        }
        lbTotale.setText(R.string.total);
        txtDescProdotto.setText(p.getCodice() + " - " + p.getDescrizione());
        // The initial price uses Utils.decimalFormat, while later updates use the list's decimals
        // through customDecimalFormat.
        txtPrezzoKg.setText(Utils.decimalFormat(prezzoAlKg));
        // set the Listener
        btnApply.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        btnBilancia.setOnClickListener(onClickListener);
        // Called last, after every listener is attached.
        onLoad();
    }

    @Override
    protected void bindView() {
        // Every view field used by onCreate and the worker is assigned here; txtPrezzoKg is bound
        // to the R.id.txtPeso view.
        this.lbTotale = findViewById(R.id.lbTotale);
        this.infoPrezzo = findViewById(R.id.infoPrezzo);
        this.btnCancel = findViewById(R.id.peso_cancel);
        this.btnClose = findViewById(R.id.pesoAnnulla);
        this.btnApply = findViewById(R.id.pesoSeleziona);
        this.btnBilancia = findViewById(R.id.bilancia);
        this.calculatorView = findViewById(R.id.calculatorView);
        this.txtTitle = findViewById(R.id.txtTitle);
        this.txtDescProdotto = findViewById(R.id.txtDescProdotto);
        this.txtPrezzoKg = findViewById(R.id.txtPeso);
        this.txtDisplay = findViewById(R.id.labDisplay);
        this.txtDigitDisplay = findViewById(R.id.txtDigit);
        this.txtTotaleDisplay = findViewById(R.id.txtTotale);
    }

    //method use for both dialog as import and weight
    protected void updateTotale() {
        try {
            double prezzoKG = this.prezzoAlKg;
            double digitatoDisplay = Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString());
            if (prezzoKG == 0) // nessun prezzo al kg: niente da calcolare
                return;
            if (aImporto) {
                // devo calcolare il peso KG
                double totale_kg = digitatoDisplay / prezzoKG;
                totale_kg = Precision.round(totale_kg, 3, BigDecimal.ROUND_HALF_UP);
                txtTotaleDisplay.setText(Utils.threeDecimalFormat(totale_kg));
            } else {
                // devo calcolare l'importo
                double importo = digitatoDisplay * prezzoKG;
                importo = Precision.round(importo, price.getListino().getDecimali(), BigDecimal.ROUND_HALF_UP);
                txtTotaleDisplay.setText(Utils.customDecimalFormat(importo, price.getListino().getDecimali()));
            }
        }catch(Exception e){
            // Any failure while reading or formatting is logged and reported to the user with the
            // generic error dialog.
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }

    protected void showDialogWrongFunction(){
        // Generic error dialog used when the total cannot be computed.
        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.not_valid_op);
    }

    /**
     * Callers read this after the dialog closes to know whether the entry was applied.
     */
    public boolean isEdited(){
        return isEdited;
    }

}
