package it.brasabex.mobipos.activities;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.MenuDigitaleController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.dialogs.fiscal.CashRegisterFunctionsOp;
import it.brasabex.mobipos.dialogs.fiscal.DatePicketGDFEDialog;
import it.brasabex.mobipos.display.AxonDisplay;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ResoType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.banco.OperationFiscalWorker;
import it.brasabex.mobipos.workers.banco.StampaRapidaWorker;
import it.brasabex.mobipos.workers.banco.waage.BloccaSbloccaTaraWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetZeroBalanceWorker;
import it.brasabex.mobipos.workers.drawers.automaticcash.VersamentoAutomaticCash;
import it.brasabex.mobipos.workers.drawers.cashmatic.PagamentoCashMatic;
import it.brasabex.mobipos.workers.drawers.cima.VersamentoRequest;
import it.brasabex.mobipos.workers.drawers.glory.GloryInsertCoinStartWorker;
import it.brasabex.mobipos.workers.drawers.safemoney.VersamentoSafeMoneyWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {
    protected ManualRefund manualRefund;
    //objects
    protected Barcode barcode;
    protected EditText barcodeListener;
    protected ImageView statusBalance;
    protected Button btnTara;
    protected Button btnBloccaTara;
    protected double qty;
    protected ModelBilancia modelBilancia;
    protected Listino listinoSelected;
    protected TaraObj taraObj;
    protected ModelPrinter modelloEcr;
    protected FidelitySaleObject currentFidelitySaleObject;
    protected TextView importo_totale;
    protected TextView digits;
    protected ProgressCustomDialogCassetto progressDialogCassetto = null;
    //variables
    protected boolean firstClick = false;
    protected ResoType reso = ResoType.DISATTIVO;

    protected void openCashRegisterFunction() {
        // A country id of 0 skips the lookup. When the country's description is "malta" the
        // date-range journal dialog is shown, and the cash register functions are not.
        if (getContryID() != 0 && dbHandler.getCountryBy(new FiltroCountry(getContryID(), "")).getDescription().equalsIgnoreCase("malta")) {
            MainLogger.getInstance(this).writeLog(cassiere, "Stampa del giornale di fondo");
            DatePicketGDFEDialog dialog = new DatePicketGDFEDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else {
            CashRegisterFunctionsOp cashRegisterFunctionsOp = new CashRegisterFunctionsOp(this, cassiere);
            cashRegisterFunctionsOp.setOnDismissListener(di -> {
                AbstractDrawerConfiguration drawerConfiguration = pc.getDrawerConfiguration();
                // After the dialog closes, a credit-note style action restarts the bill. A drawer
                // insert action runs only when a drawer is active.
                if (cashRegisterFunctionsOp.isCNorCNF()) {
                    startBillAndReload();
                } else if (checkDrawerIsActive() && cashRegisterFunctionsOp.isActionGlory()) {
                    OperationGloryLogger.getInstance(this).writeLog(cassiere, "Iniziata operazione di inserimento - (APRI CASSETTO)");
                    // With a sale in progress, the insert becomes a cash payment of the current
                    // total. The standalone insertion flow below never runs.
                    if (getTotaleBanco() > 0.0) {
                        pagamentoContantiCassetto(true);
                        return;
                    }
                    // The progress dialog is created with zero amounts and no wait flag, because
                    // this is a pure money insertion with nothing to settle.
                    progressDialogCassetto = new ProgressCustomDialogCassetto(this, 0.0, 0.0, false);
                    progressDialogCassetto.setMessage(R.string.insertMoneyAndCloseOperation);
                    // The worker depends on the drawer model, and the configuration is cast to the
                    // model-specific type. Unknown models do nothing and leave focus where it is.
                    switch (drawerConfiguration.getModelloCassetto()) {
                        case CASHMATIC ->
                                new PagamentoCashMatic(this, 1000.0, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                        case VNE ->
                                new VersamentoAutomaticCash(this, cassiere, startInsertWithoutSave, progressDialogCassetto).execute();
                        case GLORY_CI5, GLORY_CI10 ->
                                new GloryInsertCoinStartWorker(this, startInsertWithoutSave, true).execute();
                        case CIMA ->
                                new VersamentoRequest(this, (CimaConfiguration) drawerConfiguration, cassiere, startInsertWithoutSave).execute();
                        case SAFE_MONEY ->
                                new VersamentoSafeMoneyWorker(this, (SafeMoneyConfiguration) drawerConfiguration, startInsertWithoutSave, progressDialogCassetto).execute();
                        default -> {
                        }
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
            cashRegisterFunctionsOp.show();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        barcodeRequestFocus();
    }

    protected ContiPuntoVendita getContoFromConf() {
        ContiPuntoVendita contiPuntoVendita;
        // With preconto mode 2, the first free account is preferred. If none is found, it falls
        // back to the first account of any kind. The cashier id filters accounts only when
        // operator management is on; otherwise 0 is passed.
        if (pc.getFunzionePreconto() == 2)
            contiPuntoVendita = dbHandler.getFirstContoPVFree(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        else
            contiPuntoVendita = dbHandler.getFirstContoBy(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        if (contiPuntoVendita == null)
            contiPuntoVendita = dbHandler.getFirstContoBy(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        return contiPuntoVendita;
    }

    @Override
    public double getTaraByTaraObj() {
        if (taraObj != null) return taraObj.getTara();
        return 0.0;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void updateWaageTara(boolean isBloccaTara, double tara) {
        // The lock style is applied only when locking. Unlocking does not reset the button here.
        if (isBloccaTara) {
            btnBloccaTara.setText(getResources().getString(R.string.bil03));
            btnBloccaTara.setTextColor(Color.BLACK);
            btnBloccaTara.setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getTheme()));
        }
        // The tare always uses three decimals and the locale decimal separator. For example, 0.125
        // gives "0,125 kg" when the separator is a comma.
        btnTara.setText(getResources().getString(R.string.bil01) + " : " + Utils.replaceChar(String.format("%.3f", tara), ".", DigitUtils.getDecimalSeparator()) + " kg");
        btnTara.setTextColor(Color.BLACK);
        btnTara.setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getTheme()));
    }

    protected boolean launchTallonTermica() {
        // The thermal tally barcode is only launched when the feature is enabled, the ECR is
        // configured and the ECR is thermal. As a side effect, the cached ECR model is refreshed.
        if (pc.getTallonBarcodeTermica() > 0 && pc.getModelloEcr().isConfigured()) {
            modelloEcr = pc.getModelloEcr();
            return modelloEcr.isTermic();
        } else return false;
    }

    protected void initializeBarcode() {
        barcode = new Barcode("");
    }

    @Override
    public void barcodeRequestFocus() {
        // Clearing the field first makes sure the next scan does not append to a previous code.
        barcodeListener.setText("");
        // TYPE_NULL keeps the soft keyboard hidden, so the field still receives scanner input
        // while staying focused.
        barcodeListener.setInputType(InputType.TYPE_NULL);
        barcodeListener.requestFocus();
    }

    @Override
    public void showErrorDialogAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.WARNING, R.string.generic_error, view -> barcodeRequestFocus());
    }

    public void catchExceptionAndShow(String txt, Throwable exp) {
        MainLogger.getInstance(this).writeLog(cassiere, txt + " -> " + exp.getMessage() + " | " + Arrays.toString(exp.getStackTrace()));
        MessageController.generateMessage(this, DialogType.WARNING, R.string.errorException, view -> barcodeRequestFocus());
    }

    protected void loadDrawerAndTool() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    protected void zeroBalanceHandler() {
        // The scale commands go over the network, so connectivity is checked before any worker
        // starts.
        if (Utils.checkConnectivity(this))
            new WaageSetZeroBalanceWorker(this, pc).execute();
        else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil05, view -> barcodeRequestFocus());
    }

    protected void bloccaTaraHandler() {
        // A lock or unlock needs an existing tare. Otherwise the message bil06 is shown.
        if (taraObj != null) {
            if (Utils.checkConnectivity(this))
                new BloccaSbloccaTaraWorker(this, taraObj.isBloccaTara(), pc, btnBloccaTara).execute();
            else
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil05, view -> barcodeRequestFocus());
        } else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil06, view -> barcodeRequestFocus());
    }

    protected void noBalanceHandler() {
        usaBilanciaInLocale = false;
        statusBalance.setVisibility(View.GONE);
    }

    protected void setStatusBalance(boolean visibility) {
        // The balance status icon appears only when requested and operator management is enabled.
        statusBalance.setVisibility(visibility && pv.getGestioneOperatori() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeRequestFocus();
        // The scale and ECR models are reloaded on both start and resume, so configuration changes
        // made elsewhere take effect on return.
        modelBilancia = pc.getModelloBilancia();
        modelloEcr = pc.getModelloEcr();
    }

    @Override
    protected void onStart() {
        super.onStart();
        modelBilancia = pc.getModelloBilancia();
        modelloEcr = pc.getModelloEcr();
    }

    protected void stampaRapidaScontrino(Venban ven, int tipo) {
        new StampaRapidaWorker(this, cassiere, ven, tipo, (res, message) -> {
            resetDigits();
            // A nonzero result marks the register as off and refreshes its status before showing
            // the message.
            if (res != 0) {
                cassaSpenta = true;
                checkStatusCassa();
                MessageController.generateMessage(getMContext(), DialogType.WARNING, message, view -> barcodeRequestFocus());
            }
        }).execute();
    }

    @Override
    public void showDialogWrongFunction() {
        showDialogWrongFunction(null);
    }

    @Override
    public void showDialogWrongFunction(View.OnClickListener listener) {
        MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.not_valid_op, view -> {
            if (listener != null)
                listener.onClick(view);
            barcodeRequestFocus();
        });
    }

    @Override
    public double getTotaleDigit() {
        // Digits holding "X" are read as quantity X price. Only the part after the X is returned,
        // and only when there are exactly two parts and the second is neither blank nor just the
        // decimal separator. For example, "3X2,50" gives 2,50.
        if (getDigits().contains("X")) {
            String[] buffer = getDigits().split("X");
            if (buffer.length == 2 && !buffer[1].trim().isEmpty() && !buffer[1].trim().equalsIgnoreCase(DigitUtils.getDecimalSeparator()))
                return Utils.zeroIfNullOrEmpty(buffer[1]);
        } else {
            // Without an X, the whole buffer is the imposed price. It is skipped when it shows the
            // change ("resto") label or merely echoes the barcode field, so a scanned code is
            // never taken as a price.
            if (!getDigits().isEmpty() && !getDigits().contains(getResources().getString(R.string.resto)))
                if (!getDigits().equalsIgnoreCase(barcodeListener.getText().toString().trim()))
                    try {
                        return Utils.zeroIfNullOrEmpty(getDigits());
                    } catch (Exception e) {
                        MainLogger.getInstance(this).writeLog(cassiere, "ERROR - IMPOSED PRICE - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                        DebugLogger.getInstance().writeException(e);
                    }
        }
        // -1 means no usable imposed price. That covers an X form that fails the checks, a change
        // display, a barcode echo, or a parse that throws.
        return -1;
    }

    @Override
    public int getIdListino() {
        if (listinoSelected != null)
            return listinoSelected.getId();
        else return 0;
    }

    @Override
    public Listino getListino() {
        if (listinoSelected != null)
            return listinoSelected;
        return MobiPOSApplication.getListino(this, getIdListino());
    }

    @Override
    public double getQty() {
        return qty;
    }

    @Override
    public void showNotFoundProductAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.ma_str10, view -> barcodeRequestFocus());
    }

    @Override
    public void unsetRefund() {
        switch (reso) {
            case RESO ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Disattivata procedura di reso manuale.");
            case RESO_TABACCHI ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Disattivata procedura di reso manuale TABACCHI.");
            default -> {
            }
        }
        manualRefund = null;
        reso = ResoType.DISATTIVO;
        resetDigits();
    }

    @Override
    public void setRefund(ResoType reso) {
        this.reso = reso;
        switch (reso) {
            case RESO ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Attivata procedura di reso manuale.");
            case RESO_TABACCHI ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Attivata procedura di reso manuale TABACCHI.");
            // Setting DISATTIVO goes through unsetRefund, which also clears the manual refund and
            // logs nothing for that case.
            case DISATTIVO -> unsetRefund();
            default -> {
            }
        }
        resetDigits();
    }

    @Override
    public void resetDigits() {
        // While a refund is active, the digit display keeps a red refund label instead of being
        // blanked.
        if (reso.isActive()) {
            digits.setText(R.string.reso);
            digits.setTextColor(getResources().getColor(R.color.DarkRed));
        } else {
            digits.setTextColor(getResources().getColor(R.color.digitsLcd));
            digits.setText("");
        }
    }

    @Override
    public void insertSelfOrderMenuDigitale(final JSONObject jsonObject) {
        try {
            TrasferisciOrdineInVendita(MenuDigitaleController.jsonToObjectConverter(jsonObject.getJSONObject("order"), dbHandler, pv));
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(this).writeLog(cassiere, "Si è verificata una eccezione " + e.getMessage());
            MessageController.generateMessage(this, DialogType.ERROR, getString(R.string.warning), getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (firstClick) {
            loadCategories();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ResoType resoActive() {
        return reso;
    }

    @Override
    public ManualRefund getManualRefund() {
        return manualRefund;
    }

    @Override
    public void manageDisplaySconto(final RigaVenditaAbstract rigaVenditaAbstract, double perc) {
        String text = "";
        // SC and SCF are discounts and MG is a surcharge. A positive percentage shows the
        // percentage label, and otherwise the currency label is shown. Other row types leave the
        // first row empty.
        if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("SC") || rigaVenditaAbstract.getTipo().equalsIgnoreCase("SCF"))
            text = perc > 0.0 ? getString(R.string.scontoPercTotal, Utils.decimalFormat(perc)).toUpperCase() : getString(R.string.scontoCurrTotal, DigitUtils.currencyName().toUpperCase()).toUpperCase();
        else if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("MG"))
            text = perc > 0.0 ? getString(R.string.magPercTotal, Utils.decimalFormat(perc)).toUpperCase() : getString(R.string.magCurrTotal, DigitUtils.currencyName().toUpperCase()).toUpperCase();
        String currency = DigitUtils.currencyName().toUpperCase() + " ";
        // The value is right-aligned within the display width minus the currency prefix. The width
        // is kept at least 1, so the format string stays valid on narrow displays. For example,
        // with a width of 20 and "EUR ", the value is padded to 16.
        int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
        // The total is shown as an absolute value, so a discount's negative sign is dropped on the
        // display.
        final String label = currency + String.format("%" + size + "s", Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getTotale())));
        manageDisplay(text, label, false);
    }

    @Override
    public void manageDisplayTotale() {
        manageDisplayTotale(Utils.zeroIfNullOrEmptyWClear(importo_totale.getText().toString().trim()));
    }

    @Override
    public void manageDisplayTotale(double total) {
        if (modelloEcr != null) {
            String currency = DigitUtils.currencyName().toUpperCase() + " ";
            int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
            String label = currency + String.format("%" + size + "s", Utils.decimalFormat(total));
            manageDisplay(getString(R.string.totalUpper), label, true);
        }
    }

    @Override
    public void manageDisplayOpen() {
        if (modelloEcr != null) {
            String label = Utils.centerString(getString(R.string.openCassa), modelloEcr.displaySize());
            String descrDepartment = Utils.centerString(getString(R.string.benvenuti), modelloEcr.displaySize());
            manageDisplay(label, descrDepartment, true);
        }
    }

    @Override
    public void manageDisplayClose() {
        if (modelloEcr != null) {
            String label = Utils.centerString(getString(R.string.closeCassa), modelloEcr.displaySize());
            String descrDepartment = Utils.centerString("", modelloEcr.displaySize());
            manageDisplay(label, descrDepartment, true);
        }
    }

    @Override
    public void manageDisplayNewRow(RigaVenditaAbstract rigaVenditaAbstract) {
        if (rigaVenditaAbstract != null && modelloEcr != null) {
            String descr = rigaVenditaAbstract.getDescrizioneProdottoEcr();
            final String globalPrice;
            String currency = DigitUtils.currencyName().toUpperCase() + " ";
            int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
            // When a discount changed the unit price, the second row shows the discount together
            // with the discounted total.
            if (rigaVenditaAbstract.getPrezzoScontato() == rigaVenditaAbstract.getPrezzo()) {
                globalPrice = currency + String.format("%" + size + "s", Utils.decimalFormat(rigaVenditaAbstract.getTotale()));
            } else {
                String val = Utils.decimalFormat(rigaVenditaAbstract.getPrezzo() * rigaVenditaAbstract.getQty());
                // A line value longer than 7 characters will not fit the three-field layout. In
                // that case the full price is omitted and only the percentage and the discounted
                // total are shown.
                if (val.length() > 7) {
                    //-2,00% 12.802,00
                    globalPrice = "-" + String.format("%-5s", Utils.decimalFormat(rigaVenditaAbstract.getSconto())) + "% " + String.format(modelloEcr.formatDisplayToAllingEnd(8), Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzoScontato()) * rigaVenditaAbstract.getQty()));
                } else {
                    //12.50 -10% 12.50
                    globalPrice = String.format("%-7s", Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzo()) * rigaVenditaAbstract.getQty())) + " -" + String.format("%-2s", ((int) rigaVenditaAbstract.getSconto())) + "% " + String.format(modelloEcr.formatDisplayToAllingEnd(13), Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzoScontato()) * rigaVenditaAbstract.getQty()));
                }
            }
            // The description is cut to 20 characters for the first display row.
            manageDisplay(Utils.substring(descr, 20), globalPrice, false);
        }
    }

    @Override
    public void manageDisplayProdEPrezzo(String descr, double price) {
        String value = DigitUtils.currencyName().toUpperCase() + " ";
        int size = Math.max(modelloEcr.displaySize() - value.length(), 1);
        // The price is rounded half-up to 2 decimals before formatting. For example, 1.005 becomes
        // 1.01.
        value = value + String.format("%" + size + "s", Utils.decimalFormat(Precision.round(price, 2, BigDecimal.ROUND_HALF_UP)));
        manageDisplay(descr, value, false);
    }

    @Override
    public void manageDisplay(String firstRow, String secondRow, boolean force) {
        try {
            ItemMonitorFiscale itemMonitorFiscale = new ItemMonitorFiscale(modelloEcr, firstRow, secondRow);
            // Display mode 1 writes every message when the ECR is configured. Mode 2 writes only
            // forced messages, whether or not the ECR is configured.
            if ((modelloEcr.isConfigured() && pc.getGestioneDisplay() == 1) || (pc.getGestioneDisplay() == 2 && force))
                DisplayController.getInstance().writeOnQueues(itemMonitorFiscale);
            // The external Axon display is written independently of the fiscal display mode.
            if (pc.getGestioneDisplayEsterno()) {
                AxonDisplay.getInstance(this).writeOnDisplay(itemMonitorFiscale);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void sendCommandFiscal(String name) {
        IResult iResult = res -> {
            // A failed fiscal command marks the register as off. Declining the "not configured"
            // message does the same through updateRes(false).
            cassaSpenta = !res;
            checkStatusCassa();
            barcodeRequestFocus();
        };
        if (pc.getModelloEcr().isConfigured()) {
            // The status is checked before the command runs, and again inside the result callback.
            checkStatusCassa();
            new OperationFiscalWorker(this, modelloEcr, name, "", "", true, iResult).execute();
        } else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.noFiscalConfigured, view -> iResult.updateRes(false));
    }

    protected String getNumCardFidelity() {
        if (currentFidelitySaleObject != null && currentFidelitySaleObject.getFidelity() != null)
            return currentFidelitySaleObject.getFidelity().getNumCard();
        return "";
    }

    @Override
    public FidelitySaleObject getFidelityObj() {
        return currentFidelitySaleObject;
    }

    @Override
    public void showErrorResoNoFiscalAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.operationResoEscludiFiscale);
    }

}
