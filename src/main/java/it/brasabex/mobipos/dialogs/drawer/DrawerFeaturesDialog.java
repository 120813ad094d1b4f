/*
 * Shows a dialog of maintenance functions for the cash drawer model named by the app's drawer
 * configuration, and reports each result back into the dialog. onCreate builds one grid button per
 * feature from the configuration. After 250 ms it runs the status check for models that have one.
 * Each click goes through clickOperation, which turns the button's tag into the configured model's
 * feature enum and starts the matching worker, passing one of the per-model callback fields. Those
 * callbacks update the status label, the CIMA bag button or the Glory verification button, or show
 * a success or error message. Unlock features first ask, in a ConfirmDialog, which module or bag
 * to open.
 */
package it.brasabex.mobipos.dialogs.drawer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.cimalibrary.evalue.BagCollectionTypeEnum;
import it.brasabex.cimalibrary.evalue.BanknoteBagTypeEnum;
import it.brasabex.cimalibrary.evalue.CoinBagTypeEnum;
import it.brasabex.cimalibrary.model.DeviceInfo;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceInfoResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DStatusResponse;
import it.brasabex.ditronsafemoney.response.DitronResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.drawers.automaticcash.GenericOperationAC;
import it.brasabex.mobipos.workers.drawers.cashmatic.ResetOperationCashMaticWorker;
import it.brasabex.mobipos.workers.drawers.cima.GenericOperationCimaWorker;
import it.brasabex.mobipos.workers.drawers.cima.UnLockOperationCimaWorker;
import it.brasabex.mobipos.workers.drawers.glory.GenericOperationGlory;
import it.brasabex.mobipos.workers.drawers.glory.UnLockOLockCassettoWorker;
import it.brasabex.mobipos.workers.drawers.pagamico.GenericOperationPagAmicoWorker;
import it.brasabex.mobipos.workers.drawers.safemoney.GenericOpSafeMoneyWorker;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.utilslibrary.Utils;

public class DrawerFeaturesDialog extends BasicDialog {
    /**
     * Operator passed to every worker and to the logger, and given to getDrawerFeatures when the
     * buttons are built.
     */
    private final Cassiere cassiere;
    /**
     * Read once in the constructor. Its getModelloCassetto decides the enum, cast and worker each
     * click uses, so the casts in this class hold only while the model matches the configuration's
     * concrete class.
     */
    private final AbstractDrawerConfiguration configuration;
    private LinearLayout llStatusDrawer;
    private TextView txtTitle, deviceStatusLabel;
    //Dati Cima
    private DeviceInfo deviceInfo;
    private Button btLockBag, btVerifica;
    private ImageButton btclose;
    private GridLayout gridFunction;
    /**
     * CIMA callback. A DeviceInfoResponse is a status reply and is stored in deviceInfo, which the
     * bag-unlock click reads later; any other reply is taken as a command result and only shows a
     * message.
     */
    private final IOperationGeneric<ApiResponse<DefaultResponse>> resCima = new IOperationGeneric<ApiResponse<DefaultResponse>>() {
        @Override
        public void completeOperation(ApiResponse<DefaultResponse> defaultResponseApiResponse) {
            if (defaultResponseApiResponse != null && defaultResponseApiResponse.getData() instanceof DeviceInfoResponse) {
                deviceInfo = ((DeviceInfoResponse) defaultResponseApiResponse.getData()).getDevice();
                deviceStatusLabel.setText("APP STATUS CONNECT");
                // The bag button is shown when at least one module has a bag. For example,
                // banknote bag NONE and a coin bag present makes the && false, so the negation is
                // true and the button appears; with both NONE it keeps its layout visibility.
                if (!(deviceInfo.getBanknotesModule().getBag().equals(BanknoteBagTypeEnum.NONE) &&
                        deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE)))
                    btLockBag.setVisibility(View.VISIBLE);
            } else MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess);
        }

        @Override
        public void errorComunication(ApiResponse<DefaultResponse> defaultResponseApiResponse, String descrizione) {
            // A status reply still refreshes deviceInfo on error, but the label reads no
            // connection and btLockBag is left as it was.
            if (defaultResponseApiResponse != null && defaultResponseApiResponse.getData() instanceof DeviceInfoResponse) {
                deviceInfo = ((DeviceInfoResponse) defaultResponseApiResponse.getData()).getDevice();
                deviceStatusLabel.setText("APP STATUS NO CONNECTION");
            } else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, descrizione);
        }
    };
    //Dati Glory
    private final IOperationGeneric<GloryResponse> resGlory = new IOperationGeneric<GloryResponse>() {
        @Override
        public void completeOperation(GloryResponse gloryResponse) {
            // Only a Glory status reply changes the verification button and the label; any other
            // successful reply is treated as a finished command.
            if (gloryResponse instanceof GloryStatusResponse) {
                GloryStatusResponse statusResponse = (GloryStatusResponse) gloryResponse;
                if (statusResponse.getDenominationsVerify() != null && !statusResponse.getDenominationsVerify().isEmpty()) {
                    // The stored preference can only be written as true here, because this branch
                    // runs only for a non-empty list. The empty case hides the button but leaves
                    // the preference as it was.
                    Utils.SavePreference("check_glory_verify", (statusResponse.getDenominationsVerify() != null && !statusResponse.getDenominationsVerify().isEmpty()), getMContext());
                    btVerifica.setVisibility(View.VISIBLE);
                } else
                    btVerifica.setVisibility(View.GONE);

                // Label shows banknote state first, then coin state, each passed through
                // traduceStateDeviceGlory and joined by " - ".
                deviceStatusLabel.setText(String.format("%s - %s", getString(R.string.drawerBanknote, CassettoController.traduceStateDeviceGlory(statusResponse.getDevice1Status())), getString(R.string.drawerCoins, CassettoController.traduceStateDeviceGlory(statusResponse.getDevice2Status()))));
            } else
                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess);
        }

        @Override
        public void errorComunication(GloryResponse gloryResponse, String descrizione) {
            // Glory errors show the description for every reply type, so a failed status check
            // leaves the label unchanged.
            MessageController.generateMessage(getMContext(), DialogType.ERROR, descrizione);
        }
    };
    private final IOperationGeneric<PagAmicoResultAbstract> resPagamico = new IOperationGeneric<PagAmicoResultAbstract>() {
        @Override
        public void completeOperation(PagAmicoResultAbstract para) {
            // PagAmico has no status check here, so both outcomes only show a message.
            MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess);
        }

        @Override
        public void errorComunication(PagAmicoResultAbstract para, String descrizione) {
            MessageController.generateMessage(getMContext(), DialogType.ERROR, descrizione);
        }
    };
    //DATI SAFE MONEY
    private final IOperationGeneric<SafeMoneyRes<? extends DitronResponse>> resSafeMoney = new IOperationGeneric<SafeMoneyRes<? extends DitronResponse>>() {
        @Override
        public void completeOperation(SafeMoneyRes<? extends DitronResponse> safeMoneyRes) {
            // A SafeMoney status reply updates the label only when getResult is 0; any other
            // result leaves the previous text and shows nothing.
            if (safeMoneyRes.getResponse() instanceof DStatusResponse) {
                if (safeMoneyRes.getResponse().getResult() == 0)
                    deviceStatusLabel.setText(String.format("APP STATUS -> %s", ((DStatusResponse) safeMoneyRes.getResponse()).getSystemStatus()));
            } else
                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess);
        }

        @Override
        public void errorComunication(SafeMoneyRes<? extends DitronResponse> safeMoneyRes, String descrizione) {
            // A null reply is the only case read as no connection.
            if (safeMoneyRes == null)
                deviceStatusLabel.setText("APP STATUS NO CONNECTION");
            else if (safeMoneyRes.getResponse() instanceof DStatusResponse) {
                // HTTP 200 means the device answered but reported a failure, so its own
                // description is shown; for example a resChiamata of 500 gives "APP STATUS ERROR
                // (HTTP : 500)". Errors that are not status replies show the generic
                // operationError, not descrizione.
                if (safeMoneyRes.getResChiamata() == 200)
                    deviceStatusLabel.setText(String.format("APP STATUS ERROR ->  %s", safeMoneyRes.getResponse().getResDesc()));
                else
                    deviceStatusLabel.setText(String.format("APP STATUS ERROR (HTTP : %s)", safeMoneyRes.getResChiamata()));
            } else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.operationError);
        }
    };
    //VNE
    private final IOperationGeneric<ACBasicResponse> resVne = new IOperationGeneric<ACBasicResponse>() {
        @Override
        public void completeOperation(ACBasicResponse acBasicResponse) {
            // A VNE status reply fills the label with the recycler state, then the hopper state.
            if (acBasicResponse instanceof AcResStato) {
                AcResStato stato = (AcResStato) acBasicResponse;
                Hopper hopper = stato.getHopper();
                Ricilatore ricilatore = stato.getRicilatore();

                // A state of 0 gives the ok text. Any other value puts the module's own message
                // into the error string. Both parts are trimmed so the " - " separator is not
                // padded.
                String textRicicladore = ricilatore.getStato() != 0 ? getMContext().getString(R.string.recycleError, ricilatore.getMessagioStato()) : getMContext().getString(R.string.recycleOk);
                String textHopper = hopper.getStato() != 0 ? getMContext().getString(R.string.hopperError, hopper.getMessagioStato()) : getMContext().getString(R.string.hopperOk);
                deviceStatusLabel.setText(String.format("%s - %s", textRicicladore.trim(), textHopper.trim()));
            } else
                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess);
        }

        @Override
        public void errorComunication(ACBasicResponse acBasicResponse, String descrizione) {
            // VNE errors only show the description, so the label keeps its last text.
            MessageController.generateMessage(getMContext(), DialogType.ERROR, descrizione);
        }
    };

    public DrawerFeaturesDialog(Context context, Cassiere mCassiere) {
        super(context);
        this.cassiere = mCassiere;
        // The configuration is fetched once, so a change made while the dialog is open is not seen
        // until a new dialog is built.
        configuration = MobiPOSApplication.getPc(context).getDrawerConfiguration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields set in bindView are used from the next line on, so they must be assigned by
        // the time this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_cassetto_functions);

        // The verification button starts hidden and is shown only by a Glory status reply that
        // lists denominations to verify.
        btVerifica.setVisibility(View.GONE);
        // One listener serves the close, verify and lock-bag buttons and every grid button; the
        // fixed ids are checked first.
        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.close_reg_dialog) {
                dismiss();
            } else if (id == R.id.btLockBag) {
                OperationGloryLogger.getInstance(getMContext()).writeLog(cassiere, "Sblocca valigia");
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), R.string.sbloccaBag, R.string.choseDrawerSblocca, true);
                // Each choice is added only for a bag that exists. For example, with only a
                // banknote bag the dialog offers ALL and BANKNOTE and no coin choice. deviceInfo
                // here is the value last stored by resCima.
                if (!(deviceInfo.getBanknotesModule().getBag().equals(BanknoteBagTypeEnum.NONE) &&
                        deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE)))
                    dialog.setPositiveButton(R.string.all, buttonView -> new UnLockOperationCimaWorker(getMContext(), cassiere, true, BagCollectionTypeEnum.ALL).execute());
                if (!deviceInfo.getBanknotesModule().getBag().equals(BanknoteBagTypeEnum.NONE))
                    dialog.setCancelButton(R.string.banknote, buttonView -> new UnLockOperationCimaWorker(getMContext(), cassiere, true, BagCollectionTypeEnum.BANKNOTE).execute());
                if (!deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE))
                    dialog.setNegativeButton(R.string.coins, buttonView -> new UnLockOperationCimaWorker(getMContext(), cassiere, true, BagCollectionTypeEnum.COIN).execute());
                dialog.activeCloseButton();
                dialog.show();
            } else if (id == R.id.btCollectVerification) {
                // Casts to GloryConfiguration; reachable only after resGlory has made this button
                // visible.
                new GenericOperationGlory(getMContext(), cassiere, (GloryConfiguration) configuration,
                        GloryConfiguration.DrawerFeatures.VERIFY_COLLECT, resGlory).execute();
            } else {
                // Any other view must carry an Integer tag that is a valid ordinal of the
                // configured model's feature enum, or the cast or the values()[order] lookup
                // throws.
                clickOperation((int) view.getTag());
            }
        };

        btclose.setOnClickListener(listener);
        btVerifica.setOnClickListener(listener);
        btLockBag.setOnClickListener(listener);

        txtTitle.setText(getString(R.string.functionDrawer, configuration.getModelloCassetto().getDescrizione()));

        // The first status check waits 250 ms on the grid's message queue, and runs through
        // clickOperation as if its button had been pressed.
        gridFunction.postDelayed(() -> {
            switch (configuration.getModelloCassetto()) {
                case GLORY_CI5:
                case GLORY_CI10:
                    clickOperation(GloryConfiguration.DrawerFeatures.CHECKSTATO.ordinal());
                    break;
                case SAFE_MONEY:
                    clickOperation(SafeMoneyConfiguration.DrawerFeatures.CHECKSTATO.ordinal());
                    break;
                case CIMA:
                    clickOperation(CimaConfiguration.DrawerFeatures.CHECKSTATO.ordinal());
                    break;
                case VNE:
                    clickOperation(VneConfiguration.DrawerFeatures.CHECKSTATO.ordinal());
                    break;
                default:
                    // Models with no status check here, such as PAGAMICO and CASHMATIC, hide the
                    // status panel.
                    llStatusDrawer.setVisibility(View.GONE);
            }
        }, 250);

        // Buttons are added in the order getDrawerFeatures returns them, each with the shared
        // listener and a 230 dp size value.
        for (ChoiceModel modello : configuration.getDrawerFeatures(cassiere))
            gridFunction.addView(modello.getButton(getMContext(), listener, Utils.dpToPx(230)));
    }

    @Override
    protected void bindView() {
        gridFunction = findViewById(R.id.gridFunction);

        btclose = findViewById(R.id.close_reg_dialog);

        txtTitle = findViewById(R.id.txtTitle);

        llStatusDrawer = findViewById(R.id.llStatusDrawer);

        deviceStatusLabel = findViewById(R.id.deviceStatusLabel);

        btLockBag = findViewById(R.id.btLockBag);
        btVerifica = findViewById(R.id.btCollectVerification);
    }

    /**
     * Maps a feature ordinal to the configured model's enum and starts its worker with that
     * model's callback. order must index that enum, so it must come from the same model's
     * features.
     */
    private void clickOperation(int order) {
        switch (configuration.getModelloCassetto()) {
            case GLORY_CI10:
            case GLORY_CI5:
                // values()[order] throws ArrayIndexOutOfBoundsException when order is not an
                // ordinal of this enum.
                GloryConfiguration.DrawerFeatures drawerFeatures = GloryConfiguration.DrawerFeatures.values()[order];
                // Unlocking asks which module to open before running the operation
                if (drawerFeatures == GloryConfiguration.DrawerFeatures.UNLOCK) {
                    ConfirmDialog dialog = new ConfirmDialog(getMContext(), R.string.sbloccaDrawer, R.string.choseDrawerSblocca, true);
                    // 1 stands for banknotes and 2 for coins; unLockOperationGlory passes the
                    // value to the worker and uses it in its log text.
                    dialog.setPositiveButton(R.string.banknote, view -> unLockOperationGlory(1));
                    dialog.setNegativeButton(R.string.coins, view -> unLockOperationGlory(2));
                    dialog.show();
                } else
                    new GenericOperationGlory(getMContext(), cassiere, (GloryConfiguration) configuration, drawerFeatures, resGlory).execute();
                break;
            case CIMA:
                CimaConfiguration.DrawerFeatures cimaFeature = CimaConfiguration.DrawerFeatures.values()[order];
                if (cimaFeature == CimaConfiguration.DrawerFeatures.UNLOCK) {
                    ConfirmDialog dialogCima = new ConfirmDialog(getMContext(), R.string.sbloccaDrawer, R.string.secureSbloccaDrawer, true);
                    // The CIMA unlock only asks for confirmation; the cancel button has a null
                    // listener.
                    dialogCima.setPositiveButton(R.string.yesnext, view -> new UnLockOperationCimaWorker(getMContext(), cassiere).execute());
                    dialogCima.setNegativeButton(R.string.cancel, null);
                    dialogCima.show();
                } else
                    new GenericOperationCimaWorker(getMContext(), (CimaConfiguration) configuration, cassiere, cimaFeature, resCima).execute();
                break;
            case SAFE_MONEY:
                new GenericOpSafeMoneyWorker(getMContext(), (SafeMoneyConfiguration) configuration, cassiere, SafeMoneyConfiguration.DrawerFeatures.values()[order], resSafeMoney).execute();
                break;
            case PAGAMICO:
                new GenericOperationPagAmicoWorker(getMContext(), cassiere, (PagamicoConfiguration) configuration, PagamicoConfiguration.DrawerFeatures.values()[order], resPagamico).execute();
                break;
            case CASHMATIC:
                // order is ignored, so every CASHMATIC button runs the reset worker.
                new ResetOperationCashMaticWorker(getMContext(), (CashMaticConfiguration) configuration, cassiere).execute();
                break;
            case VNE:
                VneConfiguration.DrawerFeatures drawerFeaturesVne = VneConfiguration.DrawerFeatures.values()[order];
                if (drawerFeaturesVne == VneConfiguration.DrawerFeatures.UNLOCK) {
                    ConfirmDialog dialogVne = new ConfirmDialog(getMContext(), R.string.releaseLock, R.string.choseDrawerSblocca, true);
                    // Primary module is 1 and secondary is 2; features other than UNLOCK use the
                    // constructor with no module number.
                    dialogVne.setPositiveButton(R.string.primary, view -> new GenericOperationAC(getMContext(), cassiere, (VneConfiguration) configuration, drawerFeaturesVne, 1, resVne).execute());
                    dialogVne.setNegativeButton(R.string.secondayModule, view -> new GenericOperationAC(getMContext(), cassiere, (VneConfiguration) configuration, drawerFeaturesVne, 2, resVne).execute());
                    dialogVne.show();
                } else
                    new GenericOperationAC(getMContext(), cassiere, (VneConfiguration) configuration, drawerFeaturesVne, resVne).execute();
                break;
            // Other models do nothing on click.
            default:
        }
    }

    /**
     * Unlocks Glory module type (1 banknotes, 2 coins) and shows progress while the worker runs.
     * The result appears in a CustomDialog.
     */
    private void unLockOperationGlory(int type) {
        CustomProgressDialog pd = new CustomProgressDialog(getMContext());
        CustomDialog customDialog = new CustomDialog(getMContext());
        // Closing the result dialog starts a status check on both the success and error paths, so
        // the label shows the state after the unlock.
        customDialog.setOnDismissListener(dialog -> new GenericOperationGlory(getMContext(), cassiere, (GloryConfiguration) configuration, GloryConfiguration.DrawerFeatures.CHECKSTATO, resGlory).execute());
        new UnLockOLockCassettoWorker(getMContext(), type, true, new IOperationDrawer.InterfaceUnLockGlory() {
            @Override
            public void CompleteOperation() {
                customDialog.setTitle(R.string.completed);
                customDialog.setSubtitle(R.string.operationSuccess);
                customDialog.setType(DialogType.SUCCESS);
                // Logs BANCONOTE for type 1 and MONETE for any other type.
                OperationGloryLogger.getInstance(getMContext()).writeLog(cassiere, "Sblocco cassetto ".concat(type == 1 ? "BANCONOTE" : "MONETE"));
                if (pd.isShowing()) pd.dismiss();
                customDialog.show();
            }

            @Override
            public void ErrorOperation(String text, boolean connectionError) {
                // The worker's text and connectionError flag are not shown; every failure gets the
                // same generic warning.
                customDialog.setTitle(R.string.error);
                customDialog.setType(DialogType.WARNING);
                customDialog.setSubtitle(R.string.operationError);
                if (pd.isShowing()) pd.dismiss();
                customDialog.show();

            }

            @Override
            public void UpdateData() {
                // The progress dialog is shown here. The result paths dismiss it only if it is
                // showing, so a result with no prior UpdateData call still works.
                pd.setTitle(R.string.waiting);
                pd.setMessage(R.string.drawerStatusLoading);
                pd.show();
            }
        }
        ).execute();
    }
}
