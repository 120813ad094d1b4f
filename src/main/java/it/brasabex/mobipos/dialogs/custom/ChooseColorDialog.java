package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.serenegiant.widget.ColorPickerView;

import it.brasabex.mobipos.R;

/**
 * Color picker with no alpha; after dismissal getSelectedColor returns the picked color on apply,
 * or the starting color on close.
 */
public class ChooseColorDialog extends BasicDialog {
    private final String title; // titolo
    private ColorPickerView colorPickerView; // selezione colore
    private ImageButton close, apply; // bottoni chiudi e seleziona
    private TextView txtTitle; // testo titolo
    private final int lastColor; // colore iniziale
    private int selectedColor; // colore selezionato

    /**
     * ChooseColorDialog
     *
     * @param context       contesto
     * @param title         titolo
     * @param selectionColor colore selezionato
     */
    public ChooseColorDialog(Context context, String title, int selectionColor) {
        super(context);
        this.title = title;
        this.selectedColor = selectionColor;
        // lastColor keeps the starting color so close can restore it after the picker has changed
        // it.
        this.lastColor = selectedColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_colour);

        // imposta titolo
        txtTitle.setText(title);

        // imposta colore iniziale
        colorPickerView.showAlpha(false);
        colorPickerView.setColor(lastColor);

        // eventi click
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    // chiudi
                    dismiss();

                    // setta vecchio colore
                    selectedColor = lastColor;
                    break;
                case R.id.apply:
                    // prendi il colore selezionato
                    selectedColor = colorPickerView.getColor();

                    // chiudi la dialog
                    dismiss();
                    break;
            }
        };

        // imposta eventi
        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
    }

    /**
     * Prende il colore selezionato come int
     *
     * @return colore selezionato
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Imposta elementi interfaccia
     */
    @Override
    public void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtTitle = findViewById(R.id.textTitleChooseColor);
        colorPickerView = findViewById(R.id.colorPickerView);
    }
}
