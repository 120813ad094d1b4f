/*
 * Two-step dialog for gift and prepaid cards. The cashier first picks a card type in llType, which
 * hides that panel and shows llFunction with a matching title. From there the cashier either
 * issues a new card or opens the card list for that type. The chosen type is kept in
 * tipoOperazione and handed to whichever child dialog opens. When the child ends, its card goes
 * into payedCardBasic and isAdded may be set. Callers read getPayedCardBasic and isAdded after
 * dismissal; a null card means the dialog was closed.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.anagrafica.cards.NewOrEditPayedDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.filters.FilterPayCard;
import it.brasabex.mobipos.models.users.Cassiere;

public class ShowOperationCardDialog extends BasicDialog {
    private final Cassiere cassiere;
    private LinearLayout llType, llFunction;
    private LinearLayout buttonGiftCard, buttonPrepagata;
    private Button btnFunzioni, btRilascia;
    private ImageButton buttonClose;
    private TextView txtTitle;

    /**
     * Result card, set when a child dialog closes this one and set to null by the close button.
     */
    private PayedCardBasic payedCardBasic;
    /**
     * Card type chosen with the type buttons, passed to NewOrEditPayedDialog when issuing and to
     * the FilterPayCard of the card list.
     */
    private PFidelityType tipoOperazione;
    /**
     * Set true only after a new card is issued or a card whose operation type is RICARICA is
     * picked from the list.
     */
    private boolean isAdded;

    public ShowOperationCardDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are assigned only in bindView, so they must already be bound when this super call
        // returns for the listener setup below to work.
        super.onCreate(savedInstanceState, R.layout.dialog_show_operation_card);
        buttonGiftCard.setOnClickListener(clickHandler);
        buttonPrepagata.setOnClickListener(clickHandler);
        buttonClose.setOnClickListener(clickHandler);
        btnFunzioni.setOnClickListener(clickHandler);
        btRilascia.setOnClickListener(clickHandler);

        //Vado subito sulla funzione in base alla tipologia consentita
        llFunction.post(() -> {
            if (!cassiere.getGestioneGift() || !cassiere.getGestionePrepagate()) {
                if (cassiere.getGestioneGift()) {
                    buttonGiftCard.performClick();
                } else {
                    buttonPrepagata.performClick();
                }
            }
        });

    }

    @Override
    protected void bindView() {
        buttonClose = findViewById(R.id.btClose);
        buttonGiftCard = findViewById(R.id.buttonGiftCard);
        buttonPrepagata = findViewById(R.id.buttonPrepagata);
        btnFunzioni = findViewById(R.id.btnFunzioni);
        btRilascia = findViewById(R.id.btRilascia);
        llType = findViewById(R.id.llType);
        llFunction = findViewById(R.id.llFunction);
        txtTitle = findViewById(R.id.txtTitle);
    }

    public PayedCardBasic getPayedCardBasic() {
        return payedCardBasic;
    }

    final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.buttonGiftCard:
                    tipoOperazione = PFidelityType.GIFT_CARD;
                    llType.setVisibility(View.GONE);
                    llFunction.setVisibility(View.VISIBLE);
                    txtTitle.setText(R.string.funzioniGift);
                    break;
                case R.id.buttonPrepagata:
                    tipoOperazione = PFidelityType.PREPAGATA;
                    llType.setVisibility(View.GONE);
                    llFunction.setVisibility(View.VISIBLE);
                    txtTitle.setText(R.string.funzionePrepagata);
                    break;
                case R.id.btRilascia:
                    // Issuing a new card closes this dialog only if the child reports an added
                    // card; otherwise this dialog stays open on the function panel.
                    final NewOrEditPayedDialog newOrEditPayedDialog = new NewOrEditPayedDialog(getMContext(), cassiere, tipoOperazione);
                    newOrEditPayedDialog.setOnDismissListener(dialog -> {
                        if (newOrEditPayedDialog.getAdded()) {
                            payedCardBasic = newOrEditPayedDialog.getPayedCardBasic();
                            if (payedCardBasic != null) {
                                isAdded = true;
                                // Tags the returned card with EMISSIONE; cards taken from the list
                                // keep their own operation type.
                                payedCardBasic.setTypeOperazione(CardOperazioneType.EMISSIONE);
                            }
                            dismiss();
                        }
                    });
                    newOrEditPayedDialog.show();
                    break;
                case R.id.btnFunzioni:
                    // On the list's dismissal this dialog always closes and passes on the selected
                    // card, which may be null, counting it as added only for a RICARICA operation.
                    final PayedCardsListDialog plDialog = new PayedCardsListDialog(getMContext(), cassiere, PayedCardsListDialog.Operation.ALL, new FilterPayCard(tipoOperazione), 0);
                    plDialog.setOnDismissListener(dialog -> {
                        payedCardBasic = plDialog.getSelected();
                        if (payedCardBasic != null && payedCardBasic.getTypeOperazione().equals(CardOperazioneType.RICARICA)) {
                            isAdded = true;
                        }
                        dismiss();
                    });
                    plDialog.show();
                    break;
                case R.id.btClose:
                    // Clears any earlier result so the caller sees null after a plain close.
                    payedCardBasic = null;
                    dismiss();
                    break;
            }
        }
    };

    public boolean isAdded() {
        return isAdded;
    }

}
