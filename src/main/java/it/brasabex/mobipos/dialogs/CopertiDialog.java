/*
 * Asks for the number of coperti for a table and stores it as a restaurant movement. The starting
 * count comes from the given movement, or from the database for this table, sala and conto; if the
 * table has a booking and no coperti yet, the booking's count is used instead, otherwise it stays
 * 1. Confirming either inserts a new movement priced from the sala's per-coperto amount or updates
 * the existing one's quantity. The caller checks isIserted after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;

@SuppressLint("SetTextI18n")
public class CopertiDialog extends BasicDialog {

    private ImageButton btnAnnulla, btnApplica;
    private Button btnMinus, btnPlus;
    private TextView txtNCoperti, txtTitle, txtSubTitle, txtMaxCoperti;
    private final PuntoCassa pc;
    private final Cassiere cassiere;
    private final Tavolo thisTavolo;
    private final Sala thisSala;
    private boolean isIserted;
    private final int idListino;
    private MovimentoRisto movimentoRisto;
    private final DBHandler dbHandler;

    public CopertiDialog(Context context, PuntoCassa pc, int idListino, Cassiere cassiere, Tavolo currentTavolo, Sala sala) {
        // Delegates with no existing movement, so confirming inserts a new one.
        this(context, pc, cassiere, idListino, currentTavolo, sala, null);
    }

    public CopertiDialog(Context context, PuntoCassa pc, Cassiere cassiere, int idListino, Tavolo currentTavolo, Sala sala, @Nullable MovimentoRisto movimentoRisto) {
        super(context);
        // An existing movement keeps its own price list id, and the passed idListino is ignored.
        this.idListino = (movimentoRisto != null) ? movimentoRisto.getIdListino() : idListino;
        this.cassiere = cassiere;
        this.thisTavolo = currentTavolo;
        this.pc = pc;
        this.thisSala = sala;
        this.isIserted = false;
        this.movimentoRisto = movimentoRisto;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dividi_tavolo);
        // Default shown when neither the stored quantity nor a booking supplies a count.
        txtNCoperti.setText("1");
        // The movement's quantity is cast to int, so any fraction is dropped, e.g. 2.0 becomes 2.
        int qtyCoperti = (movimentoRisto == null) ? dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), false) : (int) movimentoRisto.getQty();
        // The booking count is used only when the table has a current booking and no coperti are
        // recorded yet; a missing booking leaves the default 1.
        if (thisTavolo.currentBooking() > 0 && qtyCoperti == 0) {
            BookingOnline bookingOnline = dbHandler.getBooking(thisTavolo.currentBooking());
            if (bookingOnline != null)
                txtNCoperti.setText(String.valueOf(bookingOnline.getCoperti()));
        } else if (qtyCoperti > 0) {
            txtNCoperti.setText(String.valueOf(qtyCoperti));
        }
        txtTitle.setText(R.string.insertCoperto);
        txtSubTitle.setText(R.string.numofCoperti);
        txtMaxCoperti.setVisibility(View.GONE);
        // Starting quantity, kept so a failed update can put the movement back as it was.
        int mCoperti = qtyCoperti;
        View.OnClickListener listener = v ->
        {
            // The field only ever holds digits written by this listener or by onCreate, so parsing
            // does not fail here.
            int number = Integer.parseInt(txtNCoperti.getText().toString());
            switch (v.getId()) {
                case R.id.btLess:
                    // The count never drops below 1, while Plus has no upper limit.
                    if (number > 1)
                        number--;
                    txtNCoperti.setText(String.valueOf(number));
                    break;

                case R.id.btPlus:
                    number++;
                    txtNCoperti.setText(String.valueOf(number));
                    break;

                case R.id.editAnnulla:
                    isIserted = false;
                    dismiss();
                    break;

                case R.id.editSeleziona:
                    if (movimentoRisto == null) {
                        // The unit price is the sala's coperto amount and the total is rounded to
                        // 2 decimals half up, e.g. 2.50 × 3 = 7.50, with both dates set to today.
                        movimentoRisto = new MovimentoRisto(0, pc.getIdIvaCoperto(), 0, idListino, cassiere.getId(), 1, 0, 0,
                                thisTavolo.getId(), thisSala.getId(), "O", getString(R.string.coperto).toUpperCase(), getString(R.string.coperto).toUpperCase(), getString(R.string.coperto).toUpperCase(), "", "", 0D, number, thisSala.getCoperto(), thisSala.getCoperto(),
                                Precision.round(thisSala.getCoperto() * number, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), "", thisTavolo.getnConto(),
                                1, 1, 0D, 0, 0, "", 0, "", 0, 0, 0, false, 0);
                        // A positive return from the insert counts as success; only then is the
                        // dialog closed with isIserted set.
                        if (dbHandler.newMovimentoRisto(movimentoRisto) > 0) {
                            isIserted = true;
                            dismiss();
                        } else
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    } else {
                        movimentoRisto.updateQty(number);
                        if (dbHandler.updateMovimentoRistoById(movimentoRisto)) {
                            isIserted = true;
                            dismiss();
                        } else {
                            // restore the previous quantity when the update fails
                            movimentoRisto.updateQty(mCoperti);
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                        }
                    }
                    break;
            }
        };
        btnMinus.setOnClickListener(listener);
        btnPlus.setOnClickListener(listener);
        btnApplica.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
    }

    @Override
    public void bindView() {
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
        btnMinus = findViewById(R.id.btLess);
        btnPlus = findViewById(R.id.btPlus);
        txtNCoperti = findViewById(R.id.txtNConto);
        txtTitle = findViewById(R.id.txtTitle);
        txtSubTitle = findViewById(R.id.txtMessage);
        txtMaxCoperti = findViewById(R.id.txtMaxCoperti);
    }

    /**
     * True only after a successful insert or update; cancelling sets it back to false.
     */
    public boolean isIserted() {
        return isIserted;
    }
}
