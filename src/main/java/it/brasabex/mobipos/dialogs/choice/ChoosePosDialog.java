/*
 * Shows every configured POS as a ViewCfPos tile in a grid and records the tapped tile's POS in
 * selected before dismissing. The close button, or a click from any view that is not a ViewCfPos,
 * leaves selected null.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.gui.pos.ViewCfPos;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;

import java.util.List;

public class ChoosePosDialog extends BasicDialog {
    private final List<AbstractPosCF> listPos;
    private GridLayout gridpos;
    private ImageButton close;
    private AbstractPosCF selected;

    public ChoosePosDialog(Context context, List<AbstractPosCF> posL) {
        super(context);
        this.listPos = posL;
    }

    @Override
    protected void bindView() {
        gridpos = findViewById(R.id.gridPos);
        close = findViewById(R.id.close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_pos_choose);
        final View.OnClickListener clickHandler = v -> {
            selected = null;
            if (v instanceof ViewCfPos) {
                selected = ((ViewCfPos) v).getPos();
            }
            dismiss();
        };
        close.setOnClickListener(clickHandler);
        // Delayed by 100 ms so the grid has a measured width. Tile width is that width split
        // across the columns; for example, 900 px over 3 columns gives 300 px per tile.
        gridpos.postDelayed(() -> {
            int with = gridpos.getWidth() / gridpos.getColumnCount();
            for (final AbstractPosCF t : listPos)
                gridpos.addView(new ViewCfPos(getContext(), t, with, clickHandler));
        }, 100);
    }

    public AbstractPosCF getSelected() {
        return selected;
    }

}
