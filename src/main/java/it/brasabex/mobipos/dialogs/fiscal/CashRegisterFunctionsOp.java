/*
 * Shows the cash-register functions a cashier may run and sends the chosen command to the fiscal
 * register. onCreate routes every button to one shared click listener. After layout,
 * checkOnLoadView picks which register model to drive: the main one, or, when a self-order
 * register at another IP is configured, whichever the cashier chooses. loadView then hides buttons
 * according to that model, the drawer configuration and the cashier's permissions. Every register
 * command passes through commandoToFiscal with the selected model. The CNorCNF and actionGlory
 * flags, exposed by getters, record whether a closure was started and whether drawer opening was
 * handed off instead of sent.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.choice.CashRegisterChoiceDialog;
import it.brasabex.mobipos.dialogs.choice.ChoosePosDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.distinta.DistintaCassaDialog;
import it.brasabex.mobipos.dialogs.drawer.DrawerFeaturesDialog;
import it.brasabex.mobipos.dialogs.drawer.DrawerInventoryDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.interfaces.IFiscalOp;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.puntocassa.ScontrinoDigitaleSelfOrderConfig;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

public class CashRegisterFunctionsOp extends BasicDialog implements IFiscalOp {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final ActivationObject ao;
    private final PuntoCassa pc;
    /**
     * actionGlory becomes true only when the drawer configuration takes over the open-drawer
     * function. CNorCNF is set true by both closure handlers and set back to false by most other
     * commands, so it reflects the last action.
     */
    private boolean actionGlory, CNorCNF;

    private GridLayout gridLayout;
    private Button btnRegAnnullaOp, btOperazioniPos, btFunzioniCassetto, btnGDFE, btnCL, btnDisattivaArrotondamentoDL;
    private ImageButton btnAnnulla;
    private TextView txtTitle;
    private Button btnOperazioniCassa, btnApriCassetto, btnResetContatoriFattura, btnChiusuraFiscale, btnChiusuraNonFiscale, btnRistampaChiusraFiscale;
    /**
     * Stays null until checkOnLoadView picks a register, and stays null if the choice dialog is
     * cancelled. Every guard treats null the same as an unconfigured model.
     */
    private ModelPrinter modelloEcr;
    /**
     * True when the self-order register was chosen. It suppresses the POS title and button, and
     * the cash count before a closure.
     */
    private boolean isSecondaryEcr;

    /**
     * The activation object and the cash point are read from the application once here and used
     * for the whole life of the dialog.
     */
    public CashRegisterFunctionsOp(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.actionGlory = false;
        this.CNorCNF = false;
        dbHandler = DBHandler.getInstance(context);
        this.ao = MobiPOSApplication.getAo(context);
        this.pc = MobiPOSApplication.getPc(context);
    }

    @Override
    protected void bindView() {
        gridLayout = findViewById(R.id.gridFunction);
        btnRegAnnullaOp = findViewById(R.id.reg_annulla_op);
        btnAnnulla = findViewById(R.id.close_reg_dialog);
        txtTitle = findViewById(R.id.txtTitle);
        btnApriCassetto = findViewById(R.id.btnApriCassetto);
        btnOperazioniCassa = findViewById(R.id.btnOperazioniCassa);
        btOperazioniPos = findViewById(R.id.btOpenOperazioniPos);
        btnResetContatoriFattura = findViewById(R.id.btnResetContatoriFattura);
        btnChiusuraFiscale = findViewById(R.id.btnChiusuraFiscale);
        btnChiusuraNonFiscale = findViewById(R.id.btnChiusuraNonFiscale);
        btnDisattivaArrotondamentoDL = findViewById(R.id.btnDisattivaArrotondamentoDL);
        btFunzioniCassetto = findViewById(R.id.btFunzioniCassetto);
        btnGDFE = findViewById(R.id.btnGDFE);
        btnCL = findViewById(R.id.btnCL);
        btnRistampaChiusraFiscale = findViewById(R.id.btnRistampaChiusraFiscale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The button fields are used right after this call, so the layout must be set up first.
        super.onCreate(savedInstanceState, R.layout.dialog_cash_register_functions);

        // Hidden by default; loadView shows them again only when the POS modules or an Axon model
        // call for them.
        btOperazioniPos.setVisibility(View.GONE);
        btnCL.setVisibility(View.GONE);

        // A single listener serves every button and dispatches on the clicked view's id.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.btFunzioniCassetto:
                    new DrawerFeaturesDialog(getMContext(), cassiere).show();
                    break;
                case R.id.btOpenOperazioniPos:
                    // With exactly one POS, its operations dialog opens directly. Otherwise the
                    // cashier picks one, and a null selection after dismissal means the choice was
                    // cancelled and nothing opens.
                    if (pc.getPosChiusura().size() == 1) {
                        new OperationPosDialog(getMContext(), pc, pc.getPosChiusura().get(0), cassiere).show();
                        return;
                    }

                    ChoosePosDialog dialog = new ChoosePosDialog(getMContext(), pc.getPosChiusura());
                    dialog.setOnDismissListener(di -> {
                        if (dialog.getSelected() != null) {
                            new OperationPosDialog(getMContext(), pc, dialog.getSelected(), cassiere).show();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.btnApriCassetto:
                    CNorCNF = false;
                    // When the drawer configuration takes over the open-drawer function, no APC
                    // command is sent. The flag is raised and the dialog closes, leaving the
                    // opening to whoever reads isActionGlory.
                    if (pc.getDrawerConfiguration() != null && pc.getDrawerConfiguration().isAbbinaFunzioneApriCassetto()) {
                        actionGlory = true;
                        dismiss();
                    } else {
                        commandoToFiscal("APC", "", "", null);
                    }
                    break;
                case R.id.btnCL:
                    CNorCNF = false;
                    commandoToFiscal("CL", "", "", null);
                    break;
                case R.id.btnChiusuraFiscale:
                    chiusuraFiscaleHandler();
                    break;
                case R.id.btnChiusuraNonFiscale:
                    chiusuraNonFiscaleHandler();
                    break;
                case R.id.btnDisattivaArrotondamentoDL:
                    commandoToFiscal("DL", "", "", null);
                    break;
                case R.id.btnGDFE:
                    CNorCNF = false;

                    // The journal print needs a configured register. This dialog is dismissed
                    // before the date picker opens.
                    if (modelloEcr == null || !modelloEcr.isConfigured()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.op_6);
                        break;
                    }

                    dismiss();
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Stampa del giornale di fondo");

                    new DatePicketGDFEDialog(getMContext(), cassiere).show();
                    break;

                case R.id.btnOperazioniCassa:
                    CNorCNF = false;

                    // Drawer features take precedence over the register. With them present, a
                    // cashier without drawer-operation permission gets no response at all. Without
                    // them, the cash-operations dialog receives this object and so sends its
                    // commands through commandoToFiscal with the same model.
                    if (pc.getDrawerConfiguration() != null && pc.getDrawerConfiguration().haveDrawerFeatures()) {
                        if (cassiere.isOperazioniCassetto())
                            DrawerInventoryDialog.instance(cassiere, ValigiaType.NESSUNA).show(((FragmentActivity) getMContext()).getSupportFragmentManager());
                    } else if (modelloEcr == null || !modelloEcr.isConfigured()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.op_6);
                    } else {
                        new OperazioniCassaDialog(this, cassiere).show();
                    }
                    break;
                case R.id.btnResetContatoriFattura:
                    CNorCNF = false;

                    if (modelloEcr == null || !modelloEcr.isConfigured()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.op_6);
                        break;
                    }

                    // ERF is sent only after the password dialog accepts the secret code. The year
                    // in the log comes from the current date.
                    UIController.createCustomPasswordDialog(getMContext(), R.string.clearContatoriFattura,
                            MobiposController.getCodiceSegreto(), view1 -> {
                                MainLogger.getInstance(getMContext()).writeLog(cassiere, "Azzeramento del numero fattura stampante Axon SF20 per l'anno " + DateController.currentYear());

                                commandoToFiscal("ERF", "", "", null);
                            }).show();
                    break;
                case R.id.btnRistampaChiusraFiscale:
                    new RistampaChiusureFiscaliDialog(getMContext()).show();
                    break;
                case R.id.close_reg_dialog:
                    dismiss();
                    break;
                case R.id.reg_annulla_op:
                    CNorCNF = false;
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Annulla operazione sul registratore di cassa.");
                    commandoToFiscal("ANL", "", "", null);
                    break;
            }
        };

        btnDisattivaArrotondamentoDL.setOnClickListener(listener);
        btnOperazioniCassa.setOnClickListener(listener);
        btnRegAnnullaOp.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
        btnApriCassetto.setOnClickListener(listener);
        btnResetContatoriFattura.setOnClickListener(listener);
        btOperazioniPos.setOnClickListener(listener);
        btnChiusuraFiscale.setOnClickListener(listener);
        btnChiusuraNonFiscale.setOnClickListener(listener);
        btFunzioniCassetto.setOnClickListener(listener);
        btnGDFE.setOnClickListener(listener);
        btnCL.setOnClickListener(listener);
        btnRistampaChiusraFiscale.setOnClickListener(listener);

        // Posted to the view's message queue so the register choice runs after onCreate returns.
        // The choice dialog can then open over this one.
        txtTitle.post(this::checkOnLoadView);
    }

    private void checkOnLoadView() {
        // The register question is asked only when a self-order configuration exists and its IP
        // differs from this terminal's. If the two IPs match, the main model is used without
        // asking.
        if (pc.getScontrinoDigitaleSelfOrderConfig() != null
                && !pc.getScontrinoDigitaleSelfOrderConfig().getIp().equalsIgnoreCase(pc.getIpAddress())) {

            CashRegisterChoiceDialog dialog = new CashRegisterChoiceDialog(getMContext());

            // 0 = main cash register, 1 = self order cash register, anything else closes the dialog
            dialog.setOnDismissListener(di -> {
                switch (dialog.getSelected()) {
                    case 0:
                        this.isSecondaryEcr = false;
                        modelloEcr = pc.getModelloEcr();
                        break;
                    case 1:
                        this.isSecondaryEcr = true;
                        ScontrinoDigitaleSelfOrderConfig scontrinoDigitaleSelfOrderConfig = pc.getScontrinoDigitaleSelfOrderConfig();
                        modelloEcr = scontrinoDigitaleSelfOrderConfig.getModelloEcr();
                        break;
                    default:
                        dismiss();
                        return;

                }
                // Visibility is computed only after a model is chosen, because most of the rules
                // in loadView depend on modelloEcr.
                loadView();
            });
            dialog.show();
        } else {
            this.isSecondaryEcr = false;
            modelloEcr = pc.getModelloEcr();
            loadView();
        }
    }

    private void loadView() {
        // The POS entry needs four things: the main register, the electronic payment or
        // meal-voucher module, a POS or a meal-voucher provider configuration, and fiscal-closure
        // permission.
        if (!isSecondaryEcr && (ao.isModuloPagamentiElettronici() || ao.isModuloBuoniPastoElettronici()) && (pc.havePos() || pc.getArgenteaAmoneyBPE() != null) && cassiere.isChiusuraFiscale()) {
            txtTitle.setText(R.string.cashFunctionPos);
            btOperazioniPos.setVisibility(View.VISIBLE);
        }

        // Visible when the cashier may do any of withdrawal, float or deposit, or a drawer
        // configuration exists. Later rules may hide it again.
        btnOperazioniCassa.setVisibility((!cassiere.isPrelievo() && !cassiere.isFondoCassa() && !cassiere.isVersamento() && pc.getDrawerConfiguration() == null) ? View.GONE : View.VISIBLE);

        // Order matters here. The journal button is first shown, then hidden for RCHPRINTF. The
        // thermal block runs last and hides every fiscal-only button, whatever the model checks
        // above decided.
        if (modelloEcr != null && modelloEcr.isConfigured()) {
            if (modelloEcr.getModello().equals(ModelloEcr.AXONSF20) || modelloEcr.getModello().equals(ModelloEcr.AXONDCRFISCAL))
                btnCL.setVisibility(View.VISIBLE);

            btnGDFE.setVisibility(View.VISIBLE);

            if (modelloEcr.getModello().equals(ModelloEcr.RCHPRINTF))
                btnGDFE.setVisibility(View.GONE);

            if (!modelloEcr.getModello().isFiscalAxon())
                btnDisattivaArrotondamentoDL.setVisibility(View.GONE);

            if (modelloEcr.isTermic()) {
                btnGDFE.setVisibility(View.GONE);
                btnChiusuraFiscale.setVisibility(View.GONE);
                btnRistampaChiusraFiscale.setVisibility(View.GONE);
                btnChiusuraNonFiscale.setVisibility(View.GONE);
                btnCL.setVisibility(View.GONE);

                btnRegAnnullaOp.setVisibility(View.GONE);

                // On a thermal model, cash operations stay available only through the drawer
                // configuration.
                if (pc.getDrawerConfiguration() == null)
                    btnOperazioniCassa.setVisibility(View.GONE);
            }
        }

        // A missing register model counts as unconfigured. The button is hidden when the cashier may not open the drawer.
        // It is also hidden when the register is unconfigured or is an 80 or 57 mm thermal model,
        // unless the drawer configuration takes over the open-drawer function.
        btnApriCassetto.setVisibility(((!cassiere.getAperturaCassetto()) || ((modelloEcr == null || !modelloEcr.isConfigured()
                || modelloEcr.getModello().getId() == ModelloEcr.TERMICA80.getId() || modelloEcr.getModello().getId() == ModelloEcr.TERMICA57.getId())) && (pc.getDrawerConfiguration() == null || !pc.getDrawerConfiguration().isAbbinaFunzioneApriCassetto())) ? View.GONE : View.VISIBLE);
        btnResetContatoriFattura.setVisibility(View.GONE);

        // With a drawer configuration, this button depends only on drawer permission and drawer
        // features. That overrides the permission check above.
        if (pc.getDrawerConfiguration() != null && (!cassiere.isOperazioniCassetto() || !pc.getDrawerConfiguration().haveDrawerFeatures()))
            btnOperazioniCassa.setVisibility(View.GONE);

        if (pc.getDrawerConfiguration() == null || !pc.getDrawerConfiguration().haveDrawerFeatures())
            btFunzioniCassetto.setVisibility(View.GONE);

        if (!cassiere.isChiusuraFiscale()) {
            btnChiusuraFiscale.setVisibility(View.GONE);
            btnRistampaChiusraFiscale.setVisibility(View.GONE);
        }

        // Reprinting closures is offered only for fiscal Axon models and only to cashiers with
        // fiscal-closure permission.
        if (modelloEcr == null || !modelloEcr.isFiscalAxon()) {
            btnRistampaChiusraFiscale.setVisibility(View.GONE);
        }

        if (!cassiere.isChiusuraNonFiscale())
            btnChiusuraNonFiscale.setVisibility(View.GONE);

        MobiposController.RemoveFunctionByGrid(gridLayout);
    }

    /**
     * Marks a closure as attempted even when the register turns out to be unconfigured.
     */
    private void chiusuraFiscaleHandler() {
        CNorCNF = true;

        if (modelloEcr == null || !modelloEcr.isConfigured()) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.op_6);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(getMContext());
        dialog.setSubtitle(getString(R.string.op_7));
        dialog.setTitle(getString(R.string.warning));
        // After the cashier confirms, the main register first shows the cash count if the cashier
        // has it enabled. The closure runs when that count dialog is dismissed, however it was
        // closed.
        dialog.setPositiveButton(getString(R.string.yes), view -> {
            if (cassiere.getDistintaCF() && !isSecondaryEcr) {
                DistintaCassaDialog dialog1 = new DistintaCassaDialog(getMContext(), cassiere, "CF");
                dialog1.setOnDismissListener(di -> CFFunction());
                dialog1.show();
            } else {
                CFFunction();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    private void chiusuraNonFiscaleHandler() {
        CNorCNF = true;

        if (modelloEcr == null || !modelloEcr.isConfigured()) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.op_6);
            return;
        }

        // Unlike the fiscal closure, there is no confirmation step. The cash count still comes
        // first for the main register when enabled.
        if (cassiere.getDistintaCNF() && !isSecondaryEcr) {
            DistintaCassaDialog dialog = new DistintaCassaDialog(getMContext(), cassiere, "CNF");
            dialog.setOnDismissListener(di -> NCFFunction());
            dialog.show();
        } else {
            NCFFunction();
        }
    }

    public boolean isCNorCNF() {
        return CNorCNF;
    }

    public boolean isActionGlory() {
        return actionGlory;
    }

    private void NCFFunction() {
        // Purges old sales but passes false, so unprinted pre-bills are kept. The command is CF
        // with op 0.
        dbHandler.elimina60GiorniVenduto(false);

        MainLogger.getInstance(getMContext()).writeLog(cassiere, "Effettuata chiusura non fiscale.");
        commandoToFiscal("CF", "0", "", null);
    }

    private void CFFunction() {
        // For the restaurant module, the order counter preference is reset to 0 at each fiscal
        // closure.
        if (ao.isModuloRistorazione())
            Utils.SavePreference("ContatoreComande", 0L, getMContext());

        MainLogger.getInstance(getMContext()).writeLog(cassiere, "Effettuata chiusura fiscale - elimino venduto più vecchio di 60 gg");

        if (cassiere.isEliminaPrecontiCF())
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Effettuata chiusura fiscale - Cassiere abilitato a rimuovere i movimenti non stampati (PR) -> proseguo!");

        // Database cleanup and today's ticket-number reset both run before the CF command with op
        // 1 is sent. Pre-bills are removed only when the cashier is allowed to remove them.
        dbHandler.elimina60GiorniVenduto(cassiere.isEliminaPrecontiCF());
        dbHandler.resetNumeroTicket(DateController.internTodayDate(), true);

        commandoToFiscal("CF", "1", "", null);
    }

    @Override
    public void commandoToFiscal(String comando, String op, String op2, Causale causale) {
        // Every command uses the currently selected register model, the cash point and the
        // cashier, so commands depend on checkOnLoadView having run first.
        FiscalController.operationiCassa(getMContext(), modelloEcr, pc, cassiere, comando, op, op2, causale);
    }

    @Override
    public boolean isOnlyPrelievo() {
        // Always false, since this dialog offers the full set of cash operations.
        return false;
    }
}
