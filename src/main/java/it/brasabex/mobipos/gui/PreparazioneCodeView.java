/*
 * Renders one preparation queue as a row that shows its description, current number and, in the
 * item layout, a waiting count. Its buttons start an UpdateCodeWorker to recall, increase,
 * decrease or jump the number. Which layout is inflated depends on whether a header click handler
 * is passed; the header layout has no minus, jump or waiting views. Each worker callback and
 * updatePreprazione re-read the shared PreparazioneCode through populate, so the row shows
 * whatever that object holds after an operation ends.
 */
package it.brasabex.mobipos.gui;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OperationCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.workers.banco.UpdateCodeWorker;
import it.brasabex.utilslibrary.Utils;

public class PreparazioneCodeView extends LinearLayout implements View.OnClickListener {

    /**
     * Every worker started here and every populate call use this same instance.
     */
    private final PreparazioneCode pc;
    private View.OnClickListener handlerUpdate;
    /**
     * btMeno, btJump and txtAttesa stay null in the header layout and llCoda stays null in the
     * item layout, so code touching them must null-check.
     */
    private Button btMeno, btPiu;
    private ImageButton btRichiama, btJump;
    private LinearLayout llCoda;
    private TextView txtNumero, txtDescrizione, txtAttesa;

    public PreparazioneCodeView(Context context, PreparazioneCode pc) {
        this(context, pc, null, null);
    }

    /**
     * A null handlerLL selects the item layout, and a non-null one selects the header layout with
     * the whole queue area clickable. The context is cast to Activity, so any other Context throws
     * ClassCastException.
     */
    public PreparazioneCodeView(Context context, PreparazioneCode pc, @Nullable View.OnClickListener handlerLL, @Nullable View.OnClickListener handlerUpdate) {
        super(context);
        this.pc = pc;
        this.handlerUpdate = handlerUpdate;

        View v;
        if (handlerLL == null) {
            v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_code_view, null, false);
            btMeno = v.findViewById(R.id.btMeno);
            btJump = v.findViewById(R.id.btJump);
            txtAttesa = v.findViewById(R.id.txtAttesa);
            btMeno.setTag(false);
        } else {
            v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_code_testata_view, null, false);
            llCoda = v.findViewById(R.id.llCoda);
            llCoda.setOnClickListener(handlerLL);
        }
        btRichiama = v.findViewById(R.id.btRichiama);
        txtNumero = v.findViewById(R.id.txtNumero);
        txtDescrizione = v.findViewById(R.id.txtNameCoda);
        btPiu = v.findViewById(R.id.btPiu);
        btPiu.setTag(true);
        // Listeners and texts are set before the inflated view is added to this layout.
        load();
        this.addView(v);
    }

    public void setHandlerUpdate(View.OnClickListener handlerUpdate) {
        this.handlerUpdate = handlerUpdate;
    }

    private void load() {
        btPiu.setOnClickListener(this);
        btRichiama.setOnClickListener(this);
        // These buttons exist only in the item layout, hence the null checks.
        if (btMeno != null) btMeno.setOnClickListener(this);
        if (btJump != null) btJump.setOnClickListener(this);
        populate();
    }

    private void populate() {
        txtDescrizione.setText(pc.getDescrizione());
        // Converting to a String keeps setText(int) from reading the number as a string resource
        // id.
        txtNumero.setText(String.valueOf(pc.getCurrent()));
        if (txtAttesa != null)
            txtAttesa.setText(getResources().getString(R.string.codeInAttesa, pc.getAttesa()));
    }

    @Override
    public void onClick(View view) {
        // Every worker callback repopulates whether or not an error came back, so the row re-reads
        // pc even after a failed operation.
        switch (view.getId()) {
            case R.id.btRichiama:
                new UpdateCodeWorker(getContext(), OperationCode.RICHIAMA, pc, (result, error) -> populate()).execute();
                break;
            case R.id.btMeno:
                new UpdateCodeWorker(getContext(), OperationCode.DECREASE, pc, (result, error) -> populate()).execute();
                break;
            case R.id.btPiu:
                new UpdateCodeWorker(getContext(), OperationCode.INCREASE, pc, (result, error) -> populate()).execute();
                break;
            case R.id.btJump:
                chooseJumpNumber();
                break;
        }
    }

    /**
     * Lets callers refresh the texts after pc was changed elsewhere.
     */
    public void updatePreprazione() {
        populate();
    }

    private void chooseJumpNumber() {
        CustomOperationDialog alert = new CustomOperationDialog(getContext(), getContext().getString(R.string.chooseJumpCode), getContext().getString(R.string.chooseJumpCodeMsg));

        final EditText edittext = new EditText(getContext());
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed characters are limited to those listed in the onylNumberDigit resource.
        edittext.setKeyListener(DigitsKeyListener.getInstance(getContext().getString(R.string.onylNumberDigit)));
        edittext.setText("");
        edittext.setHint("0");
        alert.setView(edittext);

        alert.setPositiveButton(R.string.confirm, view -> {
            // Empty or blank input becomes 0, which the range check below rejects.
            int value = Utils.zeroIfNullOrEmptyToInt(edittext.getText().toString().trim());
            // Accepted values run from 1 to the queue total inclusive. With a total of 20, input
            // 20 starts a JUMP to 20, while 0 or 25 shows the error message with 20 filled in.
            if (value > 0 && value <= pc.getTotale())
                new UpdateCodeWorker(getContext(), OperationCode.JUMP, pc, value, (result, error) -> populate()).execute();
            else
                MessageController.generateMessage(getContext(), DialogType.INFO, getContext().getString(R.string.errorNumberJumpCoda, pc.getTotale()));
        });

        alert.show();
    }


}
