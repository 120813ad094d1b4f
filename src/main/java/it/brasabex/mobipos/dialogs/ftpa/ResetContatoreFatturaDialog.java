/*
 * Lets a cashier pick one of the point of sale's document series and overwrite its counter with a
 * typed number. onCreate fills the series spinner only with the series the cashier's permissions
 * allow. It then shows the stored counter of the selected series, or 1 when none is stored. The
 * apply button checks the selection and the number, then asks for confirmation. Only the confirm
 * button logs the change and writes it through DBHandler.resetContatore for the current year,
 * while close just dismisses.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Dialog used to reset the document counter of a series of the PuntoCassa
 */

public class ResetContatoreFatturaDialog extends BasicDialog {

    /**
     * Set in bindView; onCreate uses these views right after super.onCreate, so they must be bound
     * by then.
     */
    private ImageButton apply, close;
    private SpinnerView spinnerSerie;
    private EditText editContatore;
    private final Cassiere cassiere;
    /**
     * Point of sale whose series names fill the spinner, fetched once when the dialog is built.
     */
    private final PuntoCassa pc;
    private final DBHandler dbHandler;
    private final Context mContext;

    public ResetContatoreFatturaDialog(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.pc = MobiPOSApplication.getPc(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_reset_contatori_fattura);

        ArrayList<String> items = new ArrayList<>();

        // The three invoice-type series are offered only when the cashier can both print invoices
        // and edit invoice counters; blank or whitespace-only names are skipped.
        if (cassiere.getStampaFattura() && cassiere.getModificaContatoriFattura()) {
            if (!pc.getSerieFatturaScontrino().trim().isEmpty())
                items.add(pc.getSerieFatturaScontrino());
            if (!pc.getSerieFatturaDiretta().trim().isEmpty())
                items.add(pc.getSerieFatturaDiretta());
            if (!pc.getSerieNotaCredito().trim().isEmpty())
                items.add(pc.getSerieNotaCredito());
        }

        // The receipt series depends on a separate permission, the fiscal closure flag, and unlike
        // the others its name is not trimmed before the emptiness check.
        if (!pc.getSerieScontrino().isEmpty() && cassiere.isChiusuraFiscale()) {
            items.add(pc.getSerieScontrino());
        }

        spinnerSerie.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, items));
        // With an empty list there is no selected item, so no lookup happens and the field shows
        // 1; otherwise it shows the first series' stored number, or 1 when DBHandler returns no
        // counter for it.
        Contatore c = spinnerSerie.getSelectedItem() != null ? dbHandler.getContatore(spinnerSerie.getSelectedItem().toString()) : null;
        editContatore.setText(String.valueOf(c != null ? c.getNumero() : 1L));

        spinnerSerie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The field is set to 1 first so that a series with no stored counter does not
                // keep the number shown for the previously selected series.
                Contatore c = dbHandler.getContatore(spinnerSerie.getSelectedItem().toString());
                editContatore.setText("1");
                if (c != null) editContatore.setText(String.valueOf(c.getNumero()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            if (id == R.id.apply) {
                try {
                    // Checks run in order: a series must be selected, the field must not be blank,
                    // and the number must not be negative; each failure raises a MessageException
                    // carrying the text to show.
                    if (spinnerSerie.getSelectedItem() == null)
                        throw new MessageException(getString(R.string.selectSerieWarn), DialogType.INFO);
                    if (editContatore.getText().toString().trim().isEmpty())
                        throw new MessageException(getString(R.string.insertContatoreValid), DialogType.INFO);
                    final int contatore = Utils.zeroIfNullOrEmptyToInt(editContatore.getText().toString().trim());
                    // Zero passes this check, so a counter can be reset to 0.
                    if (contatore < 0)
                        throw new MessageException(getString(R.string.insertContatoreValid), DialogType.INFO);
                    ConfirmDialog d = new ConfirmDialog(mContext);
                    d.setTitle(R.string.resetContantore);
                    d.setSubtitle(R.string.secureResetContantore);
                    // Nothing is written until the user confirms; the log line is written before
                    // the database call, so it records the request even when resetContatore
                    // returns false.
                    d.setPositiveButton(R.string.yesnext, v1 -> {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA " + contatore + " SERIE " + spinnerSerie.getSelectedItem().toString());
                        // Uses the current calendar year and the series selected at confirmation
                        // time, and the boolean result picks the success or the generic error
                        // message.
                        if (dbHandler.resetContatore(contatore, String.valueOf(DateController.currentYear()), spinnerSerie.getSelectedItem().toString()))
                            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.resetContantoreSuccess);
                        else MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    });
                    // Cancel has no listener, so the counter is left untouched.
                    d.setNegativeButton(R.string.cancel, null);
                    d.show();
                } catch (MessageException mEx) {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, mEx.getMessage());
                } catch (Exception ex) {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                }
            } else if (id == R.id.close) dismiss();
        };

        apply.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        spinnerSerie = findViewById(R.id.serie);
        editContatore = findViewById(R.id.contatore);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }
}
