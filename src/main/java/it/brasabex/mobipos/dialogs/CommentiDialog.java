/*
 * Lets the user check one or more Commento entries and attach them to a MovimentoRisto row as
 * comment rows of type "C". 100 ms after creation a LoadCommentiWorker loads the row's Prodotto
 * and the comments matching the search text in the background, then installs a new
 * CommentiAdapter. The search button or the Enter key reloads with the typed text. Pressing insert
 * either just dismisses, when notIsert is set and the caller collects unsaved rows through
 * getCommentiRisto, or saves one row per checked comment. For a whole quantity above 1 it first
 * asks whether to comment the whole row or a one-unit copy. Custom comments come from
 * CommentoPersonalizzatoDialog and can be deleted from the list.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.CommentiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Commento;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class CommentiDialog extends BasicDialog {

    private RecyclerView lista;
    private ImageButton annulla;
    private Button btnPersonalizzato;
    private Button btnInserisci;
    private ImageButton searchbutton;
    private EditText mySearch;

    private final DBHandler dbHandler;
    private CommentiAdapter commentiAdapter;

    /**
     * Row the comments attach to. It is replaced by the copied row when the user chooses to
     * comment a single unit.
     */
    private MovimentoRisto selectedVenbanRow;
    /**
     * When true, insert writes nothing and only dismisses; the caller must read getCommentiRisto
     * before the adapter changes.
     */
    private final boolean notIsert;
    /**
     * Set by the worker; checkInsertCommenti dereferences it, so insert expects a completed load.
     */
    private Prodotto prodotto;

    public CommentiDialog(Context context, MovimentoRisto selectedVenbanRow) {
        this(context, selectedVenbanRow, false);
    }

    public CommentiDialog(Context context, MovimentoRisto selectedVenbanRow, boolean notIsert) {
        super(context);

        this.dbHandler = DBHandler.getInstance(context);
        this.selectedVenbanRow = selectedVenbanRow;
        this.notIsert = notIsert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_commenti);

        // Only the key-down of Enter triggers a search. Returning false lets the EditText still
        // handle the key itself.
        this.mySearch.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                new LoadCommentiWorker(getMContext(), mySearch.getText().toString()).execute();
            return false;
        });

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.commentiAnnulla:
                    dismiss();
                    break;
                case R.id.btnInserisci:
                    // Before the first load finishes there is no adapter, so the empty list makes
                    // insert show the selection prompt instead of failing.
                    final ArrayList<Commento> mCommenti = commentiAdapter != null ? commentiAdapter.getCheckItems() : new ArrayList<>();
                    
                    if (mCommenti.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectComment);
                        return;
                    }
                        
                    if (notIsert) {
                        this.dismiss();
                    }
                    else
                        checkInsertCommenti(mCommenti);
                    break;
                case R.id.btnPersonalizzato:
                    CommentoPersonalizzatoDialog cp = new CommentoPersonalizzatoDialog(getMContext());
                    // The custom comment is appended to the current adapter only; a later reload
                    // builds a new adapter from the database.
                    cp.setOnDismissListener(dialog -> {
                        // The custom comment is added to the list only when the user confirmed
                        // one and the adapter is already loaded.
                        if (cp.getCommento() != null && commentiAdapter != null)
                            commentiAdapter.addItem(cp.getCommento());
                    });
                    cp.show();
                    break;
                case R.id.btns:
                    new LoadCommentiWorker(getMContext(), mySearch.getText().toString()).execute();
                    break;
            }
        };

        this.annulla.setOnClickListener(listener);
        this.btnInserisci.setOnClickListener(listener);
        this.btnPersonalizzato.setOnClickListener(listener);
        this.searchbutton.setOnClickListener(listener);

        this.lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the search field's window token.
        imm.hideSoftInputFromWindow(this.mySearch.getWindowToken(), 0);

        final Handler handler = new Handler();
        // The first load uses an empty search text.
        handler.postDelayed(() -> new LoadCommentiWorker(getMContext(), "").execute(), 100);
    }

    /**
     * Saves one row per comment in list order. On the first id <= 0 it shows an error and stops,
     * so rows already saved stay in place and the callers still dismiss afterwards.
     */
    private void insertCommento(ArrayList<Commento> commenti) {
        for (Commento c : commenti) {
            MovimentoRisto mr = createMovimentoCommento(c.getDescrizione());
            
            long id = dbHandler.newMovimentoRisto(mr);
            if (id <= 0) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorInsertCommento);
                break;
            }
        }
    }

    /**
     * The choice is offered only for items not sold by weight, with a quantity above 1 that is a
     * whole number, and whose type is not "MR". For example, qty 3.0 gives 3.0 % 1 == 0, so the
     * dialog asks; qty 2.5 or 1.0 goes straight to inserting on the whole row.
     */
    private void checkInsertCommenti(ArrayList<Commento> commenti) {

        if (!prodotto.getaPeso() && (selectedVenbanRow.getQty() > 1) && ((selectedVenbanRow.getQty() % 1) == 0) && !selectedVenbanRow.getTipo().equals("MR")) {
            ConfirmDialog cd = new ConfirmDialog(getMContext(), R.string.insertComment, R.string.addCommentoAllProduct);
            cd.setPositiveButton(R.string.yes, (v) -> {
                insertCommento(commenti);
                dismiss();
            });

            cd.setNegativeButton(R.string.no, (v) -> {
                // Calls copyMovRistoAndRemoveqta(row id, 1, 0). A positive id means a new row
                // exists; it is reloaded and becomes the parent of the comments. Otherwise an
                // error is shown and this dialog stays open.
                long id = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(), 1, 0);
                if (id > 0) {
                    this.selectedVenbanRow = dbHandler.getMovimentoRistoById(id);
                    insertCommento(commenti);
                    dismiss();
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorInsertCommento);
                }
            });

            cd.show();
        } else {
            insertCommento(commenti);
            dismiss();
        }
    }

    @Override
    public void bindView() {
        this.annulla = findViewById(R.id.commentiAnnulla);
        this.lista = findViewById(R.id.listaCommenti);
        this.btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        this.btnInserisci = findViewById(R.id.btnInserisci);
        this.searchbutton = findViewById(R.id.btns);
        this.mySearch = findViewById(R.id.mysearch);
    }

    /**
     * Builds unsaved comment rows for the checked items, without touching the database; it returns
     * an empty list if no adapter was loaded.
     */
    public ArrayList<MovimentoRisto> getCommentiRisto() {
        final ArrayList<Commento> mCommenti = commentiAdapter != null ? commentiAdapter.getCheckItems() : new ArrayList<>();
        ArrayList<MovimentoRisto> comments = new ArrayList<>();
        
        for (Commento c : mCommenti) {
            comments.add(createMovimentoCommento(c.getDescrizione()));
        }
        
        return comments;
    }

    /**
     * Copies product, IVA, colour, listino, cassiere, table, room, quantity, fidelity, conto,
     * turno and tara from the selected row. It also passes that row's own id, the type "C", the
     * description three times, 0.0 for the other double arguments and today's date twice. The
     * selected row must not be null.
     */
    private MovimentoRisto createMovimentoCommento(String descrizione) {
        return new MovimentoRisto(selectedVenbanRow.getIdProdotto(), selectedVenbanRow.getIdIva(),
                selectedVenbanRow.getIdColore(), selectedVenbanRow.getIdListino(), selectedVenbanRow.getIdCassiere(), 0,
                selectedVenbanRow.getId(), 0, selectedVenbanRow.getIdTavolo(), selectedVenbanRow.getIdSala(), "C",
                descrizione, descrizione, descrizione, "", "", 0.0, selectedVenbanRow.getQty(), 0.0, 0.0, 0.0,
                DateController.internToday(), DateController.internToday(),
                selectedVenbanRow.getFidelity(), selectedVenbanRow.getnConto(),
                selectedVenbanRow.getnTurno(), 1, selectedVenbanRow.getTara(), 0, 0,
                "", 0, "", 0, 0, 0, false, 0);
    }

    private class LoadCommentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final String textToSearch;

        private CustomProgressDialog pd;

        private ArrayList<Commento> commenti;

        public LoadCommentiWorker(Context mContext, String textToSearch) {
            this.mContext = mContext;
            this.textToSearch = textToSearch;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingComment);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The product is loaded here, off the UI thread, alongside the comments because
                // checkInsertCommenti needs its weight flag.
                prodotto = dbHandler.getProductById(selectedVenbanRow.getIdProdotto());
                commenti = dbHandler.getAllCommenti(textToSearch);

                // A null list counts as failure, just like an exception, which is logged.
                return commenti != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean esito) {
            if (pd.isShowing())
                pd.dismiss();

            // On failure the previous adapter, if any, is left in place and only an error message
            // is shown.
            if (!esito) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, null);
                return;
            }

            // The tag of the clicked view holds the adapter position. The item leaves the list
            // only after a confirmed delete that the database reports as successful.
            View.OnClickListener l = v -> {
                Commento value = commentiAdapter.getItem((int) v.getTag());
                
                ConfirmDialog cd = new ConfirmDialog(mContext, R.string.warning, R.string.deleteCommentoPersonalizzato);
                cd.setPositiveButton(R.string.yesnext, (v1) -> {
                    if (dbHandler.deleteCommentoPersonalizzato(value.getId())) 
                        commentiAdapter.removeItem(value); });
                cd.setNegativeButton(R.string.cancel, null);

                cd.show();
            };
            
            // Every load replaces the adapter, so getCheckItems, addItem and removeItem act on the
            // most recent result list.
            commentiAdapter = new CommentiAdapter(mContext, commenti, l);
            lista.setAdapter(commentiAdapter);
        }
    }
}
