/*
 * Moves an amount from a source payment card (gift or prepaid) to a destination card of the same
 * fidelity type, both shown in this dialog. onCreate fills in the source card, prefills the amount
 * and wires the keypad and buttons. searchGift opens a card list, and on dismiss an unlocked
 * selection goes through applyGift to become the destination. Confirming runs applyHandler, which
 * checks the inputs, updates both cards in memory and writes a "TR" sale document with its rows.
 * completeReleasePayCard then records the recharge, prints a receipt and shows success; closing
 * instead unlocks the cards asynchronously.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.filters.FilterPayCard;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanFidelity;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.mobipos.workers.cards.payed.PrintTraferimentoCardWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PayedCardTrasferisciImportoDialog extends BasicDialog
{
    private final PayedCardBasic payedCardBasic;
    /**
     * Destination card, null until applyGift accepts one; applyHandler refuses to transfer while
     * it is null, and close only unlocks it when set.
     */
    private PayedCardBasic payedCardBasicDest;
    private final Cassiere cassiere;
    private final PFidelityType fidelityType;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    private final PuntoVendita pv;

    //ui
    private ImageButton btClose;
    private ImageButton btSave;
    private TextView txtSaldoDisponibile;
    private TextView txtImportoDigitato;
    private TextView txtTitle;
    private CalculatorView calculatorView;
    private TextView txtNominativo;
    private TextView txtNominativoDest;
    private ImageButton btSearch;
    private ImageButton btRemoveOne;
    private Button btReset;
    /**
     * True until the first keypad press, which triggers the reset button so the amount prefilled
     * in onCreate is cleared before the user starts typing.
     */
    private boolean firstClick;


    /**
     * The database handler and the till and shop models are fetched once here and reused for every
     * document written by applyHandler.
     */
    public PayedCardTrasferisciImportoDialog(Context mContext, Cassiere cassiere, PayedCardBasic payedCardBasic, PFidelityType fidelityType)
    {
        super(mContext);
        this.cassiere = cassiere;
        this.payedCardBasic = payedCardBasic;
        this.fidelityType = fidelityType;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pc = MobiPOSApplication.getPc(mContext);
        this.pv = MobiPOSApplication.getPv(mContext);
        firstClick = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.dialog_trasferisci_importo_payed);
        String nominativo = payedCardBasic.getNumCard() + " - " + payedCardBasic.getNome() + " " + payedCardBasic.getCognome();
        // The title depends on the source card's own type, while the warning texts later depend on
        // the fidelityType passed to the constructor.
        txtTitle.setText(payedCardBasic.getType().equals(PFidelityType.GIFT_CARD) ? R.string.transferCreditGift : R.string.transferCreditPrepagata);
        txtNominativo.setText(Html.fromHtml(nominativo));
        txtSaldoDisponibile.setText(Utils.decimalFormat(payedCardBasic.getSaldo()));
        // Exact comparison: only a balance of precisely 0 turns the available amount red.
        if(payedCardBasic.getSaldo() == 0)
            txtSaldoDisponibile.setTextColor(getResources().getColor(R.color.Red, getTheme()));
        // The amount field starts with the source card's in-conto value, which firstClick clears
        // on the first keypad press.
        txtImportoDigitato.setText(Utils.decimalFormat(payedCardBasic.getSaldoInConto()));


        View.OnClickListener onClickListener = view -> {
            switch (view.getId())
            {
                case R.id.gift_conferma:
                    // An empty field becomes 0 here, so it is rejected by the check below together
                    // with negative values.
                    double digitato = Utils.zeroIfNullOrEmpty(txtImportoDigitato.getText().toString());
                    if(digitato <= 0)
                    {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.insertImportoValido);
                        return;
                    }
                    applyHandler(digitato);
                    break;
                case R.id.gift_reset:
                    txtImportoDigitato.setText("");
                    break;
                case R.id.btSearch:
                    searchGift();
                    break;
                case R.id.gift_back:
                    // Removes the last character of the trimmed text; an empty field is left
                    // empty.
                    String old = txtImportoDigitato.getText().toString().trim();
                    if(!old.isEmpty())
                        old = old.substring(0, old.length() - 1);
                    txtImportoDigitato.setText(old);
                    break;
                case R.id.btClose:
                    // Closing unlocks the source card always and the destination only if one was
                    // chosen, both on the thread pool; the dialog is dismissed without waiting for
                    // either worker.
                    new CheckLockCardWorker(getMContext(), payedCardBasic, CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if(payedCardBasicDest != null)
                        new CheckLockCardWorker(getMContext(), payedCardBasicDest, CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    this.dismiss();
                    break;
            }
        };

        calculatorView.addClickListner(view -> {
            if(firstClick)
            {
                btReset.performClick();
            }
            firstClick = false;
        });

        btSave.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
        btRemoveOne.setOnClickListener(onClickListener);
        btSearch.setOnClickListener(onClickListener);
        btReset.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView()
    {
        btClose = findViewById(R.id.btClose);
        btSave = findViewById(R.id.gift_conferma);
        txtSaldoDisponibile = findViewById(R.id.txtSaldoDisponibile);
        txtImportoDigitato = findViewById(R.id.txtImportoDigitato);
        txtTitle = findViewById(R.id.txtTitle);
        calculatorView = findViewById(R.id.calculatorView);
        txtNominativo = findViewById(R.id.txtNominativo);
        txtNominativoDest = findViewById(R.id.txtNominativoDest);
        btSearch = findViewById(R.id.btSearch);
        btRemoveOne = findViewById(R.id.gift_back);
        btReset = findViewById(R.id.gift_reset);
    }

    /**
     * Checks run in order: a destination must be chosen, then the source balance must cover the
     * amount. With a balance of 20, 25 is refused, while 20 passes because the test is a strict
     * less-than.
     */
    private void applyHandler(double importo)
    {
        if(payedCardBasicDest == null)
        {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, fidelityType.equals(PFidelityType.GIFT_CARD) ? R.string.selectGiftDest : R.string.selectPrepagataDest);
            return;
        }
        if (payedCardBasic.getSaldo() < importo)
        {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, fidelityType.equals(PFidelityType.GIFT_CARD) ? R.string.trasferiscaGiftImportoSuperiore : R.string.trasferiscaPrepagataImportoSuperiore);
            return;
        }


        payedCardBasicDest.setTypeOperazione(CardOperazioneType.RICARICA);
        // The destination balance and in-conto are raised in memory before anything is written.
        payedCardBasicDest.setSaldo(payedCardBasicDest.getSaldo() + importo);
        payedCardBasicDest.setSaldoInConto(payedCardBasicDest.getSaldoInConto() + importo);
        // The source in-conto is overwritten, not added to, so it holds exactly the transferred
        // amount that the source row and the recharge record read back later.
        payedCardBasic.setSaldoInConto(importo);

        // The document is created with id 0 and type "TR"; newVenban returns the stored id. If
        // that id is not positive, no rows are written and the method ends with no message, though
        // the in-memory card changes above remain.
        Venban venban = new Venban(0, pv.getId(), pc.getId(), 0,0,0,0,0,0,0,0,cassiere.getId(), DateController.internToday(), DateController.internToday(), DateController.internToday(),0,0,0,0,1,"TR", "",0,1,0,0,0,0,1,0,0,"",0,0,"",0,0, new ArrayList<>(),0,0,false,0, "", "", new VenbanFidelity(),0,0,0,"",0);
        long ID = dbHandler.newVenban(venban);
        if(ID > 0)
        {
            venban.setId(ID);
            ArrayList<PayedCardBasic> aux = new ArrayList<>();
            aux.add(payedCardBasic);

            // Saves the document again now that its id has been set from the insert.
            dbHandler.updateVenbanById(venban);

            // The destination row code follows the dialog's fidelity type: "GC" for gift cards,
            // "PC" otherwise.
            String codeTypeDest = fidelityType.equals(PFidelityType.GIFT_CARD) ? "GC" : "PC";
            String desc = payedCardBasicDest.getDescRigo(getMContext());
            // The destination row carries the positive transferred amount. Moving 10 gives a +10
            // row here and a -10 source row, so the "TR" document nets to zero.
            VenbanRow rowDest = new VenbanRow(0, ID, codeTypeDest, -1L, payedCardBasicDest.getProfilo().getIdIva(), 0,dbHandler.getRepartoByIdIva(payedCardBasicDest.getProfilo().getIdIva()), 0, cassiere.getId(),"","", DateController.internToday(), DateController.internToday(), 0, 1, importo, importo, importo, desc, desc, 0, 1, 0, 0, 0, "", 0, "", 0, 0,0 ,0, false,0);
            dbHandler.newVenbanRow(rowDest);

            // The source row code depends on the profile's use type and on whether the source is a
            // GiftCard. For example, a gift card with SCONTO_A_VALORE gives "SGF", and a prepaid
            // card with any other use type gives "PP".
            codeTypeDest = payedCardBasic.getProfilo().getTipoUtilizzo().equals(ProfiloFidelity.TypeOfUse.SCONTO_A_VALORE) ? (payedCardBasic instanceof GiftCard ? "SGF" : "SPP" ) : (payedCardBasic instanceof GiftCard ? "GF" : "PP");
            desc = payedCardBasic.getDescRigo(getMContext());
            VenbanRow rowSource = new VenbanRow(0, ID, codeTypeDest, -1L, payedCardBasic.getProfilo().getIdIva(), 0,dbHandler.getRepartoByIdIva(payedCardBasic.getProfilo().getIdIva()), 0, cassiere.getId(),"","", DateController.internToday(), DateController.internToday(), 0, 1, -payedCardBasic.getSaldoInConto(), -payedCardBasic.getSaldoInConto(), -payedCardBasic.getSaldoInConto(), desc, desc, 0, 1, 0, 0, 0, "", 0, "", 0, 0,0 ,0, false,0);
            dbHandler.newVenbanRow(rowSource);

            // Only the source card is linked as a payment card of the document; the destination
            // appears only through its row and the recharge record.
            dbHandler.insertVenbanPaymentCard(aux, ID);
            completeReleasePayCard(ID);

            // The log line names both cards by number and id so the transfer can be traced.
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "TRASFERIMENTO COMPLETATO DA CARD " + payedCardBasic.getNumCard() + "(" + payedCardBasic.getId() + ") ALLA CARD " + payedCardBasicDest.getNumCard() + "(" + payedCardBasicDest.getId() + ")");
        }
    }

    /**
     * Runs only after the document and its rows exist, because the recharge record needs the
     * document id.
     */
    private void completeReleasePayCard(long idVenban)
    {
        // The recharge is recorded with the source card's in-conto value, which holds the
        // transferred amount.
        dbHandler.insertOperazioneCard(payedCardBasicDest, payedCardBasic.getSaldoInConto(), CardOperazioneType.RICARICA, idVenban);
        payedCardBasicDest.updateCaricatoWithInConto();

        // The receipt worker uses the default executor, unlike the unlock workers, which run on
        // the thread pool.
        new PrintTraferimentoCardWorker(getMContext(), payedCardBasic, payedCardBasicDest, pc.getModelloEcr(), cassiere).execute();
        // The dialog closes only when the success message is acknowledged.
        MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.operationSuccess, view -> this.dismiss());
    }

    /**
     * Cards are matched by card number, so picking the source card again is refused and the
     * current destination stays unchanged. The lock check is done by searchGift, not here.
     */
    public void applyGift(PayedCardBasic payedCardBasic)
    {
        if(payedCardBasic.getNumCard().equals(this.payedCardBasic.getNumCard()))
        {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.cantSelectSameCard);
            return;
        }
        this.payedCardBasicDest = payedCardBasic;
        String nominativo = payedCardBasicDest.getNumCard() + " - " + payedCardBasicDest.getNome() + " " + payedCardBasicDest.getCognome();
        txtNominativoDest.setText(Html.fromHtml(nominativo));
    }

    public void searchGift()
    {
        // The list is filtered by the dialog's fidelity type, so only cards of the same kind can
        // become the destination.
        PayedCardsListDialog giftCardListDialog = new PayedCardsListDialog(getMContext(), cassiere,
                                                                           PayedCardsListDialog.Operation.TRASFERISCI,  new FilterPayCard(fidelityType),
                                                                           0);
        giftCardListDialog.setOnDismissListener(dialogInterface -> {
            // The selection is read when the list closes; null means the user picked nothing, and
            // a locked card is refused with a warning before applyGift is called.
            PayedCardBasic tmp = giftCardListDialog.getSelected();
            if (tmp != null)
            {
                if (tmp.isLocked())
                {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.cardIsLocked);
                    return;
                }
                this.applyGift(tmp);
            }
        });
        giftCardListDialog.show();
    }
}
