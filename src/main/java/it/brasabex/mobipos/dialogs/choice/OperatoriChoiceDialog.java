/*
 * Lets the user pick an operator. It loads the operators from DBHandler, lays them out as
 * OperatoriLinear tiles in a grid, and forwards every tile click, with the tapped view, to the
 * caller's listener. The close button is shown only when withClose is set. It dismisses the dialog
 * and also forwards its click, so the listener must tell the close view apart from an operator
 * tile.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.gui.OperatoriLinear;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class OperatoriChoiceDialog extends BasicDialog {
    private static final int NUMCOL = 4;
    private final View.OnClickListener clickOperatore;
    private final boolean withClose;
    private ImageButton close;
    private GridLayout scrollOperatori;
    private final DBHandler dbHandler;
    private ArrayList<Cassiere> tastiOperatori;

    public OperatoriChoiceDialog(Context context, View.OnClickListener clickOperatore) {
        this(context, clickOperatore, false);
    }

    public OperatoriChoiceDialog(Context context, View.OnClickListener clickOperatore, boolean withClose) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.clickOperatore = clickOperatore;
        this.withClose = withClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choice_operatori);
        tastiOperatori = dbHandler.getOperatori();
        // Uses at most four columns, fewer when there are fewer operators: 6 operators give 4
        // columns and 2 give 2. With none the count is 0, but the tile loop then never runs, so
        // nothing divides by it.
        scrollOperatori.setColumnCount(Math.min(NUMCOL, tastiOperatori.size()));
        scrollOperatori.removeAllViews();
        if(!withClose)
            close.setVisibility(View.GONE);
        close.setOnClickListener(view -> {
            dismiss();
            clickOperatore.onClick(view);
        });

        scrollOperatori.postDelayed(() -> {
            for (final Cassiere t : tastiOperatori) {
                OperatoriLinear opL = new OperatoriLinear(getMContext(), t, scrollOperatori.getWidth() / scrollOperatori.getColumnCount());
                opL.setOnClickListener(view -> {
                    // Without withClose the dialog does not dismiss itself on a pick; the listener
                    // decides what follows.
                    if(withClose)
                        dismiss();
                    clickOperatore.onClick(view);

                });
                scrollOperatori.addView(opL);
            }
        }, 150);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        scrollOperatori = findViewById(R.id.scrollOperatori);
    }
}
