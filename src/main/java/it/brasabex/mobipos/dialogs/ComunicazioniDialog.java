/*
 * Shows a list of Comunicazione records one at a time, with back/next arrows and an "n/total"
 * counter driven by currentIndex. One of three modes is chosen at creation. With mark-as-read, the
 * dialog cannot be cancelled and has no close button, so it ends only once every item is marked
 * read. Each mark records a StatoComunicazione for the cashier and removes the item from the list.
 * Otherwise a close or OK button simply dismisses it. showComunicazione renders whatever
 * currentIndex points to, so each navigation step updates the index before calling it.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.StatoComunicazione;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.LinkedList;
import java.util.Locale;

public class ComunicazioniDialog extends BasicDialog {

    //Database
    private final DBHandler dbHandler;

    //ELEMENTI GRAFICI
    private ImageButton close;
    private Button btOk;
    private TextView markAsRead, title, text, textCounter;
    private ImageView back, next;

    //DATI LISTA
    private int currentIndex;
    /**
     * The same list object the caller passed in; marking items as read removes them from it, so
     * afterwards the caller holds only the ones left unmarked.
     */
    private final LinkedList<Comunicazione> comunicazioni;
    private final Cassiere cassiere;
    /**
     * showOK only takes effect when showMarkAsRead is false.
     */
    private final boolean showMarkAsRead, showOK;

    public ComunicazioniDialog(Context context, LinkedList<Comunicazione> comunicazioni, Cassiere cassiere, boolean showMarkAsRead) {
        this(context, comunicazioni, cassiere, showMarkAsRead, false);
    }

    public ComunicazioniDialog(Context context, LinkedList<Comunicazione> comunicazioni, Cassiere cassiere, boolean showMarkAsRead, boolean showOK) {
        super(context);
        this.comunicazioni = comunicazioni;
        this.cassiere = cassiere;
        this.showMarkAsRead = showMarkAsRead;
        this.showOK = showOK;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void bindView() {
        markAsRead = findViewById(R.id.markAsRead);
        close = findViewById(R.id.close);
        btOk = findViewById(R.id.btOk);
        back = findViewById(R.id.back);
        next = findViewById(R.id.next);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);
        textCounter = findViewById(R.id.txtCounter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_comunicazione);

        // Clears the default dialog window background so only the layout itself is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Underlines the body text, with its other paint flags copied from the title's paint.
        text.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        title.setTypeface(null);
        text.setTypeface(null);
        markAsRead.setTypeface(null);
        btOk.setVisibility(View.GONE);

        // Mode selection: mark-as-read hides close and disables cancelling, while the other two
        // modes leave either OK or close as the single button that dismisses.
        if (!showMarkAsRead) {
            markAsRead.setVisibility(View.GONE);
            if (showOK) {
                btOk.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
            } else close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
            setCancelable(false);
        }

        View.OnClickListener ocl = v -> {
            switch (v.getId()) {
                case R.id.markAsRead:
                    if (!comunicazioni.isEmpty() && currentIndex >= 0) {
                        Comunicazione comunicazione = comunicazioni.get(currentIndex);
                        // The item is removed only after the DB insert reports success; on failure
                        // an error is shown and the item stays, so the user can try again.
                        if (dbHandler.newStatoComunicazione(new StatoComunicazione(0, comunicazione.getId(), cassiere.getId(), 0))) {
                            comunicazioni.remove(currentIndex);
                            if (comunicazioni.isEmpty()) {
                                dismiss();
                            } else {
                                // After a removal the view restarts from the first remaining item,
                                // and when more than one remains the counter is refreshed for the
                                // new size; for example, with 3 items, marking one shows "1/2".
                                currentIndex = 0;
                                if (comunicazioni.size() > 1) {
                                    next.setVisibility(View.VISIBLE);
                                    textCounter.setVisibility(View.VISIBLE);
                                    textCounter.setText((currentIndex + 1) + "/" + comunicazioni.size());
                                }
                                showComunicazione();
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                        }
                    } else {
                        // Nothing left to mark, so the dialog just closes.
                        dismiss();
                    }
                    break;
                case R.id.btOk:
                case R.id.close:
                    dismiss();
                    break;
                case R.id.back:
                    // Both arrow handlers keep currentIndex within 0..size-1, and the arrow at
                    // each end is hidden once that end is reached.
                    if (currentIndex >= 1) {
                        currentIndex--;
                        showComunicazione();
                        if (currentIndex == 0) back.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                        textCounter.setText((currentIndex + 1) + "/" + comunicazioni.size());
                    }
                    break;
                case R.id.next:
                    if (currentIndex < comunicazioni.size() - 1) {
                        currentIndex++;
                        showComunicazione();
                        // Example with 3 items: from index 1, next moves to index 2, hides the
                        // next arrow and shows "3/3".
                        if (currentIndex == comunicazioni.size() - 1) next.setVisibility(View.GONE);
                        back.setVisibility(View.VISIBLE);
                        textCounter.setText((currentIndex + 1) + "/" + comunicazioni.size());
                    }
                    break;
            }
        };

        markAsRead.setOnClickListener(ocl);
        back.setOnClickListener(ocl);
        close.setOnClickListener(ocl);
        btOk.setOnClickListener(ocl);
        next.setOnClickListener(ocl);

        // Starts from the first item; the next arrow and counter appear only when there is more
        // than one item.
        currentIndex = 0;
        if (comunicazioni.size() > 1) {
            next.setVisibility(View.VISIBLE);
            textCounter.setVisibility(View.VISIBLE);
            textCounter.setText((currentIndex + 1) + "/" + comunicazioni.size());
        }

        showComunicazione();
    }

    /**
     * Requires currentIndex to be a valid index into a non-empty list. Only the description is
     * upper-cased with the device locale; the title is shown as stored.
     */
    private void showComunicazione() {
        Comunicazione comunicazione = comunicazioni.get(currentIndex);
        title.setText(comunicazione.getTitolo());
        text.setText(comunicazione.getDescrizione().toUpperCase(Locale.getDefault()));
    }
}
