/*
 * Lists the courses of one table account and prints the course the operator confirms. onCreate
 * posts a background load of courses for the table, room and account number. Tapping a loaded
 * course opens a confirmation, and confirming starts a StampaTurnoWorker. The worker's callback
 * branches on its error code. -4 and 0 show the not-found or printed message, both as SUCCESS. Any
 * other code opens a ComandaErrorDialog; if that dialog hands back orders to reprint, printing
 * restarts for the same course with only those orders. A course with id 0 is labelled with the
 * cash point's immediate-course description.
 */
package it.brasabex.mobipos.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.Turno;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.comanda.ItemStampaTurno;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.StampaTurnoWorker;

import java.util.ArrayList;

public class TurniDialog extends BasicDialog {

    /**
     * ATTRIBUTI VARI
     */
    private ImageButton btnClose;
    private RecyclerView listView;
    /**
     * Filled by TurniLoader on its background thread and read on the UI thread, in onPostExecute
     * and in the item listener by index.
     */
    private ArrayList<Turno> turni;
    private final Sala thisSala;
    private final Tavolo thisTavolo;
    private final int nConto;
    private final PuntoVendita pv;
    private final PuntoCassa pc;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    public TurniDialog(Context c, Tavolo thisTavolo, Sala thisSala, PuntoCassa pc, PuntoVendita pv, int nConto, Cassiere cassiere) {
        super(c);
        this.thisTavolo = thisTavolo;
        this.thisSala = thisSala;
        this.nConto = nConto;
        this.pc = pc;
        this.pv = pv;
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_turni);

        //Listener
        View.OnClickListener listener = view -> {
            // Only the close button has a case; any other view id does nothing.
            switch (view.getId()) {
                case R.id.turniAnnulla:
                    dismiss();
                    break;
            }
        };

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        btnClose.setOnClickListener(listener);
        // Posted to the list view's queue, so loading starts after onCreate has returned.
        listView.post(() -> new TurniLoader(getMContext()).execute());
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.turniAnnulla);
        listView = findViewById(R.id.listViewTurni);
    }

    private void launchStampaTurno(Turno turno) {
        // null for toReprint is the first attempt; the other overload is reused with a non-null
        // list when retrying.
        launchStampaTurno(turno, null);
    }

    private void launchStampaTurno(Turno turno, ArrayList<ComandaBase> toReprint) {
        StampaTurnoWorker worker = new StampaTurnoWorker(getMContext(), new ItemStampaTurno(pc,pv,thisTavolo, thisSala, cassiere, turno, false, toReprint, response -> {
            switch (response.getErrorCode()){
                case -4:
                    MessageController.generateMessage(getMContext(), true, DialogType.SUCCESS, OPComandaType.PRINTTURNO.getNotFoundMessage(getMContext()));
                    break;
                case 0:
                    MessageController.generateMessage(getMContext(), true, DialogType.SUCCESS, OPComandaType.PRINTTURNO.getSuccessMessage(getMContext()));
                break;
                default:
                    ComandaErrorDialog errorDialog = new ComandaErrorDialog(getMContext(), response, OPComandaType.PRINTTURNO);
                    // Retries start only when the error dialog is dismissed with a reprint list.
                    // Each retry can open another error dialog, so retries can chain until
                    // printing succeeds or no list is returned.
                    errorDialog.setOnDismissListener(di->{
                        if(errorDialog.getComandToRePrint()!=null)
                            launchStampaTurno(turno, errorDialog.getComandToRePrint());
                    });
                    errorDialog.show();
                break;
            }

        }));
        worker.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class TurniLoader extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        public TurniLoader(Context c) {
            mContext = c;
        }

        private CustomProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any exception is logged and reported as false, the same as a null result.
                turni = dbHandler.getTurniByTavoloAndSala(thisTavolo.getId(), thisSala.getId(), nConto, true);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
            // An empty list counts as success here; onPostExecute turns it into an info message.
            return turni != null;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd.isShowing()) pd.dismiss();
            if (!b) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorLoadingTurni);
            } else if (turni.isEmpty()) {
                // Closing the info message also dismisses this dialog, since there is nothing to
                // print.
                MessageController.generateMessage(mContext, DialogType.INFO, R.string.noTurniToPrint, view -> dismiss());
            } else {
                View.OnClickListener l = view -> {
                    // The tag is cast to Integer and used as an index into turni, so it must match
                    // the position in the list passed to the adapter.
                    Turno turno = turni.get(((Integer) view.getTag()));
                    ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.setTitle(R.string.f12);
                    // Gives the f12 text, then " :\n ", the course label and " ?". The label
                    // follows the same id 0 rule as the list rows.
                    dialog.setSubtitle(mContext.getString(R.string.f12) + " :\n " + (turno.getId() == 0 ? pc.getDescrizioneTurnoImmediato() : turno.getDescrizione()) + " ?");
                    dialog.setPositiveButton(R.string.print, view1 -> launchStampaTurno(turno));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                };
                listView.setAdapter(new AdapterBasicString<>(mContext, turni, t -> t.getId() == 0 ? pc.getDescrizioneTurnoImmediato() : t.getDescrizione(), l));
            }
        }
    }
}
