/*
 * Asks for the amount to move on one card, either as a top-up or as a withdrawal toward a payment,
 * and writes the result into the PayedCardBasic it was given. loadPage fills in the card holder,
 * balance, expiry and a suggested amount. The confirm button checks the typed amount in
 * applyHandler and closes the dialog only when the amount is accepted. Callers read the result
 * through getPayedCardBasic in their dismiss listener: in payment mode saldoInConto holds the
 * accepted amount, while closing a top-up unlocks the card and leaves null.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.utilslibrary.Utils;

public class PayedCardImportoDialog extends BasicDialog {

    /**
     * True for a top-up, false for a withdrawal toward a payment.
     */
    private final boolean ricaricaCarta;
    /**
     * Highest amount a withdrawal may take. It is not checked for top-ups.
     */
    private final double importoResiduo;
    private TextView txtTitlePrelevare, txtNominativo, txtSaldoDisponibile, txtImportoDigitato, txtTitle, txtScadenza;
    private ImageButton btClose, btSave, btRemoveOne;
    private Button btReset;
    /**
     * Set until the first calculator click, so that click can clear the prefilled amount.
     */
    private boolean firstClick;
    private PayedCardBasic payedCardBasic;
    private CalculatorView calculatorView;

    public PayedCardImportoDialog(Context mContext, PayedCardBasic payedCardBasic, double importoResiduo, boolean ricaricaCarta) {
        super(mContext);

        this.payedCardBasic = payedCardBasic;
        // The card's current saldoInConto is added back so an edit can raise its own share. For
        // example, with 50.00 owed and this card covering 20.00, the caller passes 30.00 and the
        // ceiling becomes 50.00.
        this.importoResiduo = importoResiduo + payedCardBasic.getSaldoInConto();
        this.ricaricaCarta = ricaricaCarta;
        this.firstClick = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_importo_payed);

        View.OnClickListener onClickListener = view -> {
            final int id = view.getId();

            if (id == R.id.btClose) {
                dismiss();
                // Only a top-up unlocks the card and drops it here. In payment mode the card is
                // left as it was, and the caller decides whether to unlock it.
                if (ricaricaCarta) {
                    //sblocco la carta
                    new CheckLockCardWorker(getMContext(), payedCardBasic, CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    payedCardBasic = null;
                }
            } else if (id == R.id.gift_conferma) {
                // An empty field counts as 0 and is rejected by the check below.
                double importo = Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString());

                if (importo <= 0) {
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.insertImportoValido);
                } else {
                    applyHandler(importo);
                }
            } else if (id == R.id.gift_reset) {
                txtImportoDigitato.setText("");
            } else if (id == R.id.gift_back) {
                String text = txtImportoDigitato.getText().toString().trim();

                if (!text.isEmpty()) {
                    // Drops the last character and does nothing when the field is already empty.
                    text = text.substring(0, text.length() - 1);
                }
                txtImportoDigitato.setText(text);
            }

        };

        this.calculatorView.addClickListner(view -> {
            if (firstClick) {
                // The first calculator click clears the amount suggested by loadPage through the
                // reset button.
                btReset.performClick();
            }
            firstClick = false;
        });

        btSave.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btRemoveOne.setOnClickListener(onClickListener);
        btReset.setOnClickListener(onClickListener);

        loadPage();
    }

    @Override
    protected void bindView() {
        this.calculatorView = findViewById(R.id.calculatorView);
        this.txtTitlePrelevare = findViewById(R.id.titlePrelevare);
        this.btClose = findViewById(R.id.btClose);
        this.btSave = findViewById(R.id.gift_conferma);
        this.txtSaldoDisponibile = findViewById(R.id.txtSaldoDisponibile);
        this.txtImportoDigitato = findViewById(R.id.txtImportoDigitato);
        this.txtTitle = findViewById(R.id.title);
        this.txtNominativo = findViewById(R.id.txtNominativo);
        this.txtScadenza = findViewById(R.id.txtScadenza);
        this.btRemoveOne = findViewById(R.id.gift_back);
        this.btReset = findViewById(R.id.gift_reset);
    }

    private void loadPage() {
        txtTitlePrelevare.setText(getString(ricaricaCarta ? R.string.digitImportoRicaricare : R.string.digitImportoPrelevare, DigitUtils.currencySymbol()));
        String nominativo = payedCardBasic.getNome() + " " + payedCardBasic.getCognome();
        txtNominativo.setText(nominativo);
        txtTitle.setText(getString(ricaricaCarta ? R.string.ricarica : R.string.incassoNumCard, payedCardBasic.getNumCard()));
        txtSaldoDisponibile.setText(Utils.decimalFormat(payedCardBasic.getSaldo()));
        // A zero balance is shown in red.
        if (payedCardBasic.getSaldo() == 0) txtSaldoDisponibile.setTextColor(getResources().getColor(R.color.Red, getTheme()));
        // A card with nothing in the bill yet gets the smaller of the remaining amount and its
        // balance. For example, 30.00 remaining with a balance of 12.00 suggests 12.00, and with a
        // balance of 100.00 suggests 30.00. Otherwise the amount already in the bill is shown.
        txtImportoDigitato.setText(Utils.decimalFormat(payedCardBasic.getSaldoInConto() == 0 ? Math.min(importoResiduo, payedCardBasic.getSaldo()) : payedCardBasic.getSaldoInConto()));
        try {
            if (payedCardBasic.haveScadenza()) {
                txtScadenza.setText(payedCardBasic.getDataScadenzaStr(getMContext()));
                // Green when the card passes isValidateGift, dark red otherwise. A card without
                // expiry shows unlimited in green.
                if (payedCardBasic.isValidateGift()) {
                    txtScadenza.setBackgroundColor(getResources().getColor(R.color.Green, getTheme()));
                } else {
                    txtScadenza.setBackgroundColor(getResources().getColor(R.color.DarkRed, getTheme()));
                }
            } else {
                txtScadenza.setText(R.string.illimitata);
                txtScadenza.setBackgroundColor(getResources().getColor(R.color.Green, getTheme()));
            }
        } catch (Exception e) {
            // Any failure while reading the expiry leaves the field blank instead of ending
            // loadPage.
            txtScadenza.setText("");
        }
    }

    private void applyHandler(double importo) {
        if (ricaricaCarta) {
            // A top-up adds the amount to both the balance and saldoInConto, so repeated top-ups
            // add up.
            payedCardBasic.setSaldo(payedCardBasic.getSaldo() + importo);
            payedCardBasic.setSaldoInConto(payedCardBasic.getSaldoInConto() + importo);
        } else {
            // For example, with 30.00 remaining, typing 40.00 shows a message, resets the field to
            // 30.00 and keeps the dialog open.
            if (importoResiduo < importo) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.importoInseritoOverTotal);
                txtImportoDigitato.setText(Utils.decimalFormat(importoResiduo));
                return;
            }
            // The card's balance must also cover the amount. The message depends on whether the
            // card is a gift card.
            if (payedCardBasic.getSaldo() < importo) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, payedCardBasic instanceof GiftCard ? R.string.trasferiscaGiftImportoSuperiore : R.string.trasferiscaPrepagataImportoSuperiore);
                return;
            }
            // A withdrawal replaces any earlier amount rather than adding to it.
            payedCardBasic.setSaldoInConto(importo);
        }
        dismiss();
    }

    public PayedCardBasic getPayedCardBasic() {
        return payedCardBasic;
    }
}
