/*
 * Shows the ContiPuntoVendita records as a six-column grid of buttons so the user can pick a
 * different conto than the current one. onCreate waits 300 ms and then starts ContiLoader, which
 * reads the records on a background thread behind a progress dialog and builds one button per
 * record on the UI thread. Tapping a button stores its id, clears noData and dismisses the dialog.
 * The caller reads getSelectedConto after dismissal. When shown from a TavoloActivity, the dialog
 * also stores itself in that activity's saveDialog field.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.ContiPuntoVendita;

import java.util.ArrayList;

public class CambioContiBancoDialog extends BasicDialog {

    private ImageButton annulla;
    private GridLayout gridrichiamaconti;

    /**
     * Id the dialog opens on: its button is highlighted, and it is returned when no button was
     * tapped.
     */
    private final int currentConto;
    private final DBHandler dbHandler;

    private int selectedConto;
    /**
     * Stays true until a grid button is tapped; getSelectedConto relies on it to tell "no choice"
     * from a real selection.
     */
    private boolean noData;
    
    public CambioContiBancoDialog(Context context, int currentConto) {
        super(context);
        this.currentConto = currentConto;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_cambio_conti_banco);

        // Reset on every creation so a selection from an earlier showing is not reported again.
        noData = true;
        
        this.annulla.setOnClickListener(v -> dismiss());
        
        final Handler handler = new Handler();
        // Loading is deferred because onPostExecute sizes the buttons from the grid's width, which
        // is only non-zero once the grid has been laid out.
        handler.postDelayed(() -> new ContiLoader(getMContext()).execute(), 300);
    }

    @Override
    public void bindView() {
        this.annulla = findViewById(R.id.annulla);
        this.gridrichiamaconti = findViewById(R.id.gridrichiamaconti);
    }

    @Override
    public void show() {
        super.show();
        if (this.getMContext() instanceof TavoloActivity) {
            ((TavoloActivity) this.getMContext()).saveDialog = this;
        }
    }

    /**
     * If the dialog was closed with annulla or dismissed without a tap, this returns currentConto.
     * Otherwise it returns the id taken from the tapped button's tag.
     */
    public int getSelectedConto() {
        if (noData)
            selectedConto = currentConto;
        
        return selectedConto;
    }

    private class ContiLoader extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        private ArrayList<ContiPuntoVendita> conti;

        public ContiLoader(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingConti);
            pd.show();
        }

        @Override
        public Boolean doInBackground(Void... p) {
            // Runs off the UI thread and always reports success; an empty list simply leaves the
            // grid empty.
            conti = dbHandler.getContiByPuntoVendita();
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Clears earlier buttons so a second load does not append duplicates.
            gridrichiamaconti.removeAllViews();

            gridrichiamaconti.setColumnCount(6);
            
            // Each button's width is one sixth of the grid minus its 3+3 px side margins. For
            // example, a 720 px grid gives 720/6 - 6 = 114 px, plus 6 px margin, which makes 120
            // px per column, so six columns fill the row. Height is fixed at 100 px. One params
            // object is shared by all buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridrichiamaconti.getWidth() / 6 - 6, 100);
            params.setMargins(3, 3, 3, 3);
            params.gravity = Gravity.CENTER;
            
            for (ContiPuntoVendita c : conti) {
                Button b = new Button(mContext);
                b.setText(c.getDescrizione());
                b.setLayoutParams(params);

                // The current conto gets the digit selector with black text. Every other conto
                // gets WhiteSmoke text, with a red background when containMovimentiTavolo(0, 0,
                // id) returns true and the cal selector otherwise.
                if (c.getId() == currentConto) {
                    b.setBackground(mContext.getResources().getDrawable(R.drawable.digit_button_selector, mContext.getTheme()));
                    b.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                } else {
                    b.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    if (dbHandler.containMovimentiTavolo(0, 0, c.getId())) {
                        b.setBackground(mContext.getResources().getDrawable(R.drawable.red_button_selector, mContext.getTheme()));
                    } else {
                        b.setBackground(mContext.getResources().getDrawable(R.drawable.cal_button_selector, mContext.getTheme()));
                    }
                }

                b.setOnClickListener(contiClickHandler);
                // The id is kept as the tag so the shared click handler can recover it without a
                // lookup.
                b.setTag(c.getId());
                b.setTextSize(14);

                gridrichiamaconti.addView(b);
            }
            // The progress dialog is closed only after every button has been added.
            pd.dismiss();
        }

        /**
         * One listener is shared by all buttons. Its dismiss() closes the outer dialog, not the
         * loader.
         */
        final View.OnClickListener contiClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) v;
                selectedConto = (int) b.getTag();
                noData = false;
                dismiss();
            }
        };
    }
}
