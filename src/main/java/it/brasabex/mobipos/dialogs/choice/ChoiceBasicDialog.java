/*
 * Generic single-choice dialog that shows a title and one button per ChoiceModel. The tag of the
 * pressed button is stored in selected before the dialog dismisses. The close button sets the
 * result to -1, so callers read getSelected after dismissal and treat -1 as no choice.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ChoiceModel;

import java.util.ArrayList;

public class ChoiceBasicDialog extends BasicDialog {
    private ImageButton close;
    private LinearLayout llInsertButton;
    private TextView choiceTitle;
    private final ArrayList<ChoiceModel> choiceModels;
    private final int resTitle;
    private int selected;

    public ChoiceBasicDialog(Context context, int title, ArrayList<ChoiceModel> choices) {
        super(context);
        this.choiceModels = choices;
        this.resTitle = title;
        selected = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_basic_choice);
        llInsertButton.removeAllViews();
        choiceTitle.setText(resTitle);
        // Shared by the close button and every choice button; any non-close button must carry an
        // Integer tag, or the cast fails.
        View.OnClickListener clickListener = v -> {
            if (v.getId() == R.id.close) {
                selected = -1;
            } else {
                selected = (int) v.getTag();
            }
            dismiss();
        };
        close.setOnClickListener(clickListener);
        // Buttons are added in a posted task, after the container was cleared above, and each one
        // gets this listener.
        llInsertButton.post(() ->
                choiceModels.forEach(entry -> llInsertButton.addView(entry.getButton(getContext(), clickListener)))
        );
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        llInsertButton = findViewById(R.id.llInsertButton);
        choiceTitle = findViewById(R.id.choiceTitle);
    }

    public int getSelected() {
        return selected;
    }
}
