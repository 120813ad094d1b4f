package it.brasabex.mobipos.dialogs.banco;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.cards.paycard.PagamentoPayedCardDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.dialogs.ftpa.CreaFatturaDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.gui.PayFunctionButton;
import it.brasabex.mobipos.gui.PaymentButton;
import it.brasabex.mobipos.interfaces.IUpdateTotal;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.banco.IPayment;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.cards.payment.ItemPagamentoCards;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.formepagamento.FormePagamentoAbstract;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.banco.PrintPrecontoWorker;
import it.brasabex.mobipos.workers.printer.StampaFatturaDirettaWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment dialog of the counter: the total of the sale is paid with one or more payment forms
 * (cash, cards, cheques, credit and the shop's own forms), then the receipt, the invoice or the
 * pre-bill is issued and the sale is completed on the screen that opened it.
 */
public class PaymentsDialog extends FragmentCustomDialog {

    public static final String TAG = "dialog_payments";

    private IPayment iPayment;
    private DBHandler dbHandler;
    private PuntoCassa pc;

    private TextView txtTotale, txtPagato, txtResto, txtDigits;
    private LinearLayout llPayments, llFunctions;
    private CalculatorView calculator;
    private ImageButton btClose;
    private Button btConferma;

    private final ArrayList<PaymentButton> paymentButtons = new ArrayList<>();
    /**
     * The payment being entered; the cash drawer flows of the screen complete it.
     */
    public PaymentButton paymentItem;
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid = new HashMap<>();
    private final ItemPagamentoCards itemPagamentoCards = new ItemPagamentoCards();

    private double currentTotale;
    private double resto;
    private boolean reLoad;
    private boolean contantiPaid;
    private boolean inCorso;
    private String scontrinoParlante = "";
    private String emailScontrinoDigitale = "";
    private ItemInvoicePrintable invoice;
    private ProgressCustomDialogCassetto progressDialogCassetto;

    public PaymentsDialog() {
    }

    /**
     * The payer goes through the Bundle, so it must be Serializable (the counter screen and the
     * split bill dialog are).
     */
    public static PaymentsDialog instance(IPayment iPayment) {
        Bundle args = new Bundle();
        args.putSerializable("iPayment", iPayment);
        PaymentsDialog fragment = new PaymentsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void instaceDialog() {
        super.instaceDialog();
        if (getArguments() != null) {
            iPayment = (IPayment) getArguments().getSerializable("iPayment");
            dbHandler = DBHandler.getInstance(iPayment.getMContext());
            pc = MobiPOSApplication.getPc(iPayment.getMContext());
        } else
            dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_payments);
        setCancelable(false);
        onPauseDismiss = false;

        currentTotale = iPayment instanceof IBanco && iPayment.getTypePrint() == MovTypeConto.ALL ? ((IBanco) iPayment).getTotaleBanco() : iPayment.getTotaleBancoInConto();
        txtTotale.setText(String.format("%s %s", Utils.decimalFormat(currentTotale), DigitUtils.currencySymbol()));
        calculator.setTxtToWrite(txtDigits);

        loadPayments();
        loadFunctions();
        updateTotali();

        btClose.setOnClickListener(v -> {
            if (inCorso || isSomethingPaid())
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.needCompleteOperation);
            else
                dismiss();
        });
        btConferma.setOnClickListener(v -> completePayment());
        return view;
    }

    @Override
    protected void bindView(View v) {
        txtTotale = v.findViewById(R.id.txtTotale);
        txtPagato = v.findViewById(R.id.txtPagato);
        txtResto = v.findViewById(R.id.txtResto);
        txtDigits = v.findViewById(R.id.digits);
        llPayments = v.findViewById(R.id.llPayments);
        llFunctions = v.findViewById(R.id.llFunctions);
        calculator = v.findViewById(R.id.caulculatorBanco);
        btClose = v.findViewById(R.id.btClose);
        btConferma = v.findViewById(R.id.btConferma);
    }

    /**
     * One button for each payment form the cashier may use.
     */
    private void loadPayments() {
        int dimension = Utils.dpToPx(110);
        if (iPayment.getCassiere().getContanti())
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_CONTANTI, new FormaPagamentoOne(getString(R.string.contanti), 1, 1, 1), dimension));
        if (iPayment.getCassiere().getCarte())
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_CARTE, new FormaPagamentoOne(getString(R.string.carte), 2, 0, 2), dimension));
        if (iPayment.getCassiere().getAssegni())
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_ASSEGNI, new FormaPagamentoOne(getString(R.string.assegni), 3, 0, 3), dimension));
        if (iPayment.getCassiere().getCredito())
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_CREDITO, new FormaPagamentoOne(getString(R.string.credito), 5, 0, 4), dimension));
        if (pc.haveSatisPayArgentea())
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_SATISPAY_ARGENTEA, new FormaPagamentoOne("Satispay", 2, 0, 2), dimension));
        if (MobiPOSApplication.getAo(getContext()).isModuloFidelity()) {
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_GIFT_CARD, new FormaPagamentoOne(getString(R.string.tabGift), 0, 0, 0), dimension));
            addPayment(new PaymentButton(getContext(), PaymentButton.ID_PREPAGATE, new FormaPagamentoOne(getString(R.string.prepagata), 0, 0, 0), dimension));
        }
        if (iPayment.getCassiere().getFormePagamentoPersonalizzate()) {
            for (FormaPagamentoOne forma : dbHandler.getFormePagamentoPrimarie())
                for (FormaPagamentoTwo secondaria : forma.getFormePagamentoSecondarie())
                    addPayment(new PaymentButton(getContext(), secondaria, dimension));
        }
    }

    private void addPayment(PaymentButton button) {
        button.setOnClickListener(this::clickPayment);
        paymentButtons.add(button);
        llPayments.addView(button);
    }

    private void loadFunctions() {
        for (PayFunctionButton.FunctionPayment function : new PayFunctionButton.FunctionPayment[]{PayFunctionButton.FunctionPayment.SCONTRINO_PARLANTE,
                PayFunctionButton.FunctionPayment.SCDIGITALE, PayFunctionButton.FunctionPayment.FATTURA, PayFunctionButton.FunctionPayment.CONTO_ROMANA}) {
            if (function == PayFunctionButton.FunctionPayment.FATTURA && !iPayment.getCassiere().getStampaFattura())
                continue;
            // The bill split per person is offered by the sale screen, not inside a split.
            if (function == PayFunctionButton.FunctionPayment.CONTO_ROMANA && !(iPayment instanceof IBanco))
                continue;
            PayFunctionButton button = new PayFunctionButton(getContext(), function, pc);
            if (function == PayFunctionButton.FunctionPayment.CONTO_ROMANA)
                button.setCoperti(iPayment.getCoperti(true), currentTotale);
            button.setOnClickListener(v -> clickFunction(button));
            llFunctions.addView(button);
        }
    }

    /**
     * The typed amount, or what is left to pay, goes on the tapped payment form. Cards go through
     * the terminal when electronic payments are on, cash through the drawer when there is one.
     */
    private void clickPayment(View view) {
        if (inCorso)
            return;
        PaymentButton button = (PaymentButton) view;
        double digit = Utils.zeroIfNullOrEmpty(txtDigits.getText().toString().trim());
        double daPagare = Utils.substract(currentTotale, getPagato());
        if (daPagare <= 0 && digit <= 0) {
            button.setMoney(0);
            button.resetPayment();
            updateTotali();
            return;
        }
        double importo = digit > 0 ? digit : daPagare;
        calculator.clearDigits();
        txtDigits.setText("");
        paymentItem = button;
        MainLogger.getInstance(getContext()).writeLog(iPayment.getCassiere(), "PAGAMENTO " + button.getDescrizioneForma() + " " + importo);
        if (button.getId() == PaymentButton.ID_CARTE && iPayment.activeElettronics() && !pc.getPosPayments().isEmpty()) {
            pagamentoPos(button, Math.min(importo, daPagare), "CARTE");
        } else if (button.getId() == PaymentButton.ID_SATISPAY_ARGENTEA) {
            pagamentoPos(button, Math.min(importo, daPagare), "SATISPAY");
        } else if (button.getTag() instanceof FormaPagamentoTwo && button.getTipoFormaPagamento() == FormePagamentoAbstract.TipoPagamentoTicket
                && MobiPOSApplication.getAo(getContext()).isModuloBuoniPastoElettronici() && pc.getArgenteaAmoneyBPE() != null
                && !pc.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).isEmpty()) {
            pagamentoPos(button, Math.min(importo, daPagare), "BPE");
        } else if (button.getId() == PaymentButton.ID_GIFT_CARD || button.getId() == PaymentButton.ID_PREPAGATE) {
            pagamentoCards(button, button.getId() == PaymentButton.ID_GIFT_CARD ? PFidelityType.GIFT_CARD : PFidelityType.PREPAGATA);
        } else if (button.getId() == PaymentButton.ID_CONTANTI && pc.getDrawerConfiguration() != null) {
            pagamentoCassetto(importo);
        } else {
            button.setMoney(importo);
            checkPricePagamentiMisti(button);
        }
    }

    /**
     * Cards on the till's terminal; Satispay and meal vouchers (BPE) on its Argentea terminal.
     */
    private void pagamentoPos(PaymentButton button, double importo, String tipo) {
        inCorso = true;
        button.startPayment();
        CustomProgressDialog progress = new CustomProgressDialog(getContext(), R.string.waiting, R.string.loadingOperation);
        progress.show();
        PosController.PagamentoListner listener = new PosController.PagamentoListner() {
            @Override
            public void ErrorPagamento(String messageException, String errorDescription, boolean online) {
                inCorso = false;
                button.resetPayment();
                MessageController.generateMessage(getContext(), DialogType.ERROR, messageException);
            }

            @Override
            public void CancelPagamento(String messageException) {
                inCorso = false;
                button.resetPayment();
            }

            @Override
            public void CompletePagamento(double totale, PaymentPosResult response) {
                inCorso = false;
                if (electronicPaymentsPaid.get(tipo) != null)
                    electronicPaymentsPaid.get(tipo).updateNotPayedItem(response);
                else
                    electronicPaymentsPaid.put(tipo, ElectronicPaymentStructure.Instance(true, response, tipo.equals("BPE")));
                if (tipo.equals("BPE"))
                    ((FormePagamentoAbstract) button.getTag()).setQty(response.getNumOfTicket());
                button.setMoney(button.getMoney() + totale);
                button.successPayment();
                checkPricePagamentiMisti(button);
            }
        };
        if (tipo.equals("CARTE"))
            PosController.posPayment(tipo, getContext(), pc, pc.getPosPayments().get(0), progress, importo, listener, dbHandler.getNextVenbanId(), MobiPOSApplication.getAo(getContext()));
        else if (tipo.equals("SATISPAY"))
            PosController.posPaymentSatispay(getContext(), pc, pc.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).get(0), progress, importo, listener);
        else
            PosController.posPaymentBpe(getContext(), pc, pc.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).get(0), progress, importo, listener);
    }

    /**
     * Gift or prepaid cards pay what is left: the cards' dialog keeps the cards of that kind and
     * the button shows their total.
     */
    private void pagamentoCards(PaymentButton button, PFidelityType type) {
        double daPagare = Utils.substract(currentTotale, Utils.substract(getPagato(), button.getMoney()));
        PagamentoPayedCardDialog dialog = new PagamentoPayedCardDialog(getContext(), iPayment.getCassiere(), itemPagamentoCards.getUsedPayCards(type), new IUpdateTotal() {
            @Override
            public void update(double total) {
                button.setMoney(Utils.substract(daPagare, total));
                updateTotali();
            }

            @Override
            public double getCurrentTotale() {
                return Utils.substract(daPagare, button.getMoney());
            }
        }, type);
        dialog.setOnDismissListener(d -> {
            itemPagamentoCards.removeBy(type);
            itemPagamentoCards.addAll(dialog.getPayedCardBasics());
            checkPricePagamentiMisti(button);
        });
        dialog.show();
    }

    /**
     * Cash through the drawer: the screen's drawer events call back setContantiPaid and
     * checkPricePagamentiMisti (or the invoice and pre-bill paths) when the money is in.
     */
    private void pagamentoCassetto(double importo) {
        inCorso = true;
        progressDialogCassetto = new ProgressCustomDialogCassetto(getContext(), importo, 0.0, true);
        iPayment.updateDialogCassetto(progressDialogCassetto);
        CassettoController.payment(getContext(), iPayment.getCassiere(), progressDialogCassetto, importo, importo, new CassettoController.PagamentoListner() {
            @Override
            public void CompletePagamento(double pagato, double restoCassetto) {
                if (!contantiPaid) {
                    setContantiPaid(true, pagato);
                    checkPricePagamentiMisti(paymentItem);
                }
                if (progressDialogCassetto.isShowing())
                    progressDialogCassetto.dismiss();
            }

            @Override
            public void ErrorPagamento(String errore, DialogType tipo, boolean r) {
                inCorso = false;
                MessageController.generateMessage(getContext(), tipo, errore);
            }

            @Override
            public void RimuovereMonete() {
                inCorso = false;
                if (progressDialogCassetto.isShowing())
                    progressDialogCassetto.dismiss();
                new CustomPopupWindow(getContext(), R.string.warning, R.string.removeRestBeforeNewTransaction, 2000).showAtLocation(requireView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }

            @Override
            public void CancelPagamento() {
                inCorso = false;
                if (progressDialogCassetto.isShowing())
                    progressDialogCassetto.dismiss();
            }

            @Override
            public void ResetCassetto(boolean operazioneRiuscita) {
                inCorso = false;
            }

            @Override
            public void CassettoNonPronto() {
                inCorso = false;
                MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
            }

            @Override
            public void ShowPopUpMessage(String messaggio, View.OnClickListener listener) {
                MessageController.generateMessage(getContext(), DialogType.INFO, messaggio, listener);
            }
        }, false);
    }

    private void clickFunction(PayFunctionButton button) {
        switch (button.getFunctionPayment()) {
            case SCONTRINO_PARLANTE:
                askText(button, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, value -> scontrinoParlante = value);
                break;
            case SCDIGITALE:
                askText(button, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, value -> emailScontrinoDigitale = value);
                break;
            case FATTURA: {
                CreaFatturaDialog dialog = CreaFatturaDialog.instance(iPayment.getClienteByConto(), iPayment.getCassiere(), true, false);
                dialog.setOnDismissListener(d -> {
                    invoice = dialog.getItemInvoicePrintable();
                    button.setValue(invoice != null ? "1" : "");
                });
                dialog.show(getChildFragmentManager());
                break;
            }
            case CONTO_ROMANA:
                if (!isSomethingPaid()) {
                    ContoDialogRomana.instance((IBanco) iPayment, iPayment.getCurrentTavolo()).show(getParentFragmentManager());
                    dismiss();
                } else
                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.needCompleteOperation);
                break;
            default:
                break;
        }
    }

    private interface ITextValue {
        void setValue(String value);
    }

    private void askText(PayFunctionButton button, int inputType, ITextValue iTextValue) {
        EditText editText = new EditText(getContext());
        editText.setInputType(inputType);
        editText.setText(button.getValue());
        CustomOperationDialog dialog = new CustomOperationDialog(getContext());
        dialog.setView(editText);
        dialog.setPositiveButton(R.string.confirm, v -> {
            String value = editText.getText().toString().trim();
            iTextValue.setValue(value);
            button.setValue(value);
        });
        dialog.setNegativeButton(null);
        dialog.show();
    }

    private double getPagato() {
        double pagato = 0;
        for (PaymentButton button : paymentButtons)
            pagato += button.getMoney();
        return Precision.round(pagato, 2, BigDecimal.ROUND_HALF_UP);
    }

    private boolean isSomethingPaid() {
        return !electronicPaymentsPaid.isEmpty() || contantiPaid || !itemPagamentoCards.getUsedPayCards().isEmpty();
    }

    private void updateTotali() {
        double pagato = getPagato();
        resto = pagato > currentTotale ? Utils.substract(pagato, currentTotale) : 0;
        txtPagato.setText(Utils.decimalFormat(pagato));
        txtResto.setText(Utils.decimalFormat(resto));
        btConferma.setEnabled(pagato >= currentTotale);
    }

    /**
     * Rechecks the amounts after a payment; once the total is covered the document is issued.
     * Only cash may exceed the total, the excess being the change.
     */
    public void checkPricePagamentiMisti(PaymentButton item) {
        inCorso = false;
        if (item != null && item.getId() != PaymentButton.ID_CONTANTI) {
            double altri = Utils.substract(getPagato(), item.getMoney());
            if (altri + item.getMoney() > currentTotale)
                item.setMoney(Math.max(0, Utils.substract(currentTotale, altri)));
        }
        updateTotali();
        iPayment.manageDisplayTotale(Utils.substract(currentTotale, getPagato()));
        if (getPagato() >= currentTotale)
            completePayment();
    }

    public void setContantiPaid(boolean paid, double totale) {
        contantiPaid = paid;
        for (PaymentButton button : paymentButtons) {
            if (button.getId() == PaymentButton.ID_CONTANTI) {
                button.setMoney(totale);
                button.successPayment();
                paymentItem = button;
            }
        }
    }

    /**
     * The drawer reports the money inserted so far (Glory drawers).
     */
    public void updateTotalAmountDepositGlory() {
        ProgressCustomDialogCassetto dialogCassetto = iPayment.getDialogCassetto();
        if (dialogCassetto != null && paymentItem != null && paymentItem.getId() == PaymentButton.ID_CONTANTI) {
            paymentItem.setMoney(dialogCassetto.getTotalAmountInserted());
            updateTotali();
        }
    }

    private double getMoney(int idTag) {
        double money = 0;
        for (PaymentButton button : paymentButtons)
            if (button.getId() == idTag)
                money += button.getMoney();
        return money;
    }

    /**
     * The sale document with the amounts of each payment form; the change comes off the cash.
     */
    private Venban getVenbanPagato() {
        Venban venban = iPayment.getCurrentVenban();
        double contanti = Utils.substract(getMoney(PaymentButton.ID_CONTANTI), resto);
        double carte = getMoney(PaymentButton.ID_CARTE) + getMoney(PaymentButton.ID_SATISPAY_ARGENTEA);
        venban.setPaga1(contanti);
        venban.setPaga2(carte);
        venban.setPaga3(getMoney(PaymentButton.ID_CREDITO));
        venban.setPaga4(getMoney(PaymentButton.ID_ASSEGNI));
        venban.setTipoPagamento(carte == 0 && contanti == venban.getTotale() ? 1 : (contanti == 0 && carte == venban.getTotale() ? 2 : FormePagamentoAbstract.MISTO));
        venban.setScontrinoParlante(scontrinoParlante);
        ArrayList<VenbanPayment> personalizzati = new ArrayList<>();
        for (PaymentButton button : paymentButtons) {
            if (button.getMoney() > 0 && button.getTag() instanceof FormaPagamentoTwo) {
                FormePagamentoAbstract forma = (FormePagamentoAbstract) button.getTag();
                VenbanPayment payment = new VenbanPayment(0, venban.getId(), forma.getDescrizione(), button.getMoney(), forma.getCodiceEcr(),
                        ((FormaPagamentoTwo) forma).getFormaPagamentoPrimaria(), forma.getCorrispettivoNonRiscosso(), forma.getQty(), forma.getTaglioMinimo(), forma.getTipo());
                payment.setImportoStampa(button.getMoney());
                personalizzati.add(payment);
            }
        }
        venban.setPagamentiPersonalizzati(personalizzati);
        return venban;
    }

    /**
     * Issues the invoice when one was asked for, else the receipt with all the payments.
     */
    private void completePayment() {
        if (inCorso || getPagato() < currentTotale)
            return;
        inCorso = true;
        Venban venban = getVenbanPagato();
        if (invoice != null) {
            invoice.setElectronicPaymentsPaid(electronicPaymentsPaid);
            SendInvoiceToPrinter(pc, invoice);
            return;
        }
        for (VenbanRow row : itemPagamentoCards.getRowCards(getContext(), venban, iPayment.getCassiere()))
            dbHandler.newVenbanRow(row);
        ItemFiscaleStampa item = iPayment.getItemFiscaleStampa(venban, scontrinoParlante, venban.getPaga1(), venban.getPaga2(),
                getMoney(PaymentButton.ID_CREDITO), getMoney(PaymentButton.ID_ASSEGNI), resto, iPayment.getCoperti(true), electronicPaymentsPaid, null, emailScontrinoDigitale, false);
        item.setUsedPayedCard(itemPagamentoCards.getUsedPayCards());
        FiscalController fiscalController = new FiscalController(iPayment, pc.getModelloEcr());
        fiscalController.stampaFiscaleMisti(item, new FiscalController.IStampaFiscale() {
            @Override
            public void SuccessOperation(double restoScontrino, boolean errorEliminaCode, String message) {
                completeVenban(venban, "SC");
                if (!message.isEmpty())
                    MessageController.generateMessage(iPayment.getMContext(), DialogType.WARNING, message);
            }

            @Override
            public void ErrorOperation(int i, String notExec) {
                inCorso = false;
                iPayment.errorOperationDialog(i, notExec);
            }
        });
    }

    private void completeVenban(Venban venban, String tipoMovimento) {
        reLoad = true;
        iPayment.completeVenban(resto, venban, tipoMovimento, false, OpCashierType.ALTRO);
        dismiss();
    }

    /**
     * Prints the invoice of the sale on the invoice printer and completes the sale as an invoice.
     */
    public void SendInvoiceToPrinter(PuntoCassa pc, ItemInvoicePrintable itemInvoicePrintable) {
        Venban venban = getVenbanPagato();
        venban.setSegueFattura(true);
        dbHandler.updateVenbanById(venban);
        new StampaFatturaDirettaWorker(iPayment.getMContext(), pc, iPayment.getCassiere(), itemInvoicePrintable, venban,
                (response, closePrinter) -> completeVenban(venban, "FT")).execute();
    }

    /**
     * Cash in the drawer for a pre-bill: the pre-bill is printed with the payment and the sale is
     * completed as a pre-bill.
     */
    public void completeOperationPreconto(double totalAmountInserted) {
        Venban venban = getVenbanPagato();
        ItemPrecontoStampa stampa = new ItemPrecontoStampa(venban, dbHandler.getVenbanRowsBy(venban.getId()), venban.getNumeroTicket(), venban.getNConto(),
                iPayment.getCassiere(), iPayment.getCurrentTavolo(), iPayment.getCurrentSala(), null, 0, false);
        stampa.setPagamento(totalAmountInserted);
        stampa.setResto(Math.max(0, Utils.substract(totalAmountInserted, venban.getTotale())));
        new PrintPrecontoWorker(iPayment.getMContext(), pc.getModelloPreconto(), stampa, iPayment.getResponsePreconto((replyPacketData, result) -> {
            venban.setRfPrinted(true);
            resto = result.getResto();
            completeVenban(venban, "PR");
        }), PrintPrecontoWorker.TypePrint.FLOPPY, iPayment.getTypePrint()).execute();
    }

    public double getResto() {
        return resto;
    }

    public double getCurrentTotale() {
        return currentTotale;
    }

    /**
     * True once a payment has completed the sale, so the caller reloads its rows.
     */
    public boolean isReLoad() {
        return reLoad;
    }

    @Override
    public void show(@NonNull FragmentManager manager) {
        super.show(manager, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        loaded = false;
    }
}
