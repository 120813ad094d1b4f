/*
 * A dialog with two modes, chosen by whether a Sala is passed in: picking one Sala of the current
 * point of sale, or picking one or several Tavolo of a given Sala. onCreate sets which controls
 * are visible for the mode, then posts LoaderWorker after 200 ms. LoaderWorker fills `sale` or
 * `tavolos` on a background thread, then builds the adapter that the click listener reads for
 * sorting and selection. Callers read the outcome after dismissal through getSelectedSala,
 * getSelectedTavolo and getTavoliSelected. In Sala mode a backup toggle lets the user send
 * selected layouts to BackupSalaConfigurationWorker, and in Tavolo mode RemoteTablesWorker creates
 * a table on the web service and mirrors it into the local database.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ConfigurazioneSalaAdapter;
import it.brasabex.mobipos.adapters.ConfigurazioneSalaAdapter.SortBY;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditTavoloDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.gestsale.BackupSalaConfigurationWorker;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ConfSalaDialog extends BasicDialog {

    /**
     * Gives the directory where each Sala's saved JSON layout is looked up during loading.
     */
    private FileManagerController fileManagerController;
    private RecyclerView listView;
    private final DBHandler dbHandler;
    /**
     * Filled only in Sala mode by LoaderWorker; the adapter's selected index is used directly as
     * an index into this list.
     */
    private ArrayList<Sala> sale;
    private ThreeCheckBox threeCheckBox;
    /**
     * Serves as both input and output: non-null at construction means Tavolo mode, and after
     * dismissal it holds the chosen Sala, or null if the dialog was closed.
     */
    private Sala selectedSala;
    private Tavolo selectedTavolo;
    private ImageButton btClose, btSeleziona;
    private Button btUpload, btCreaTavolo;
    private final Cassiere cassiere;
    private SortBY sort;
    /**
     * Either supplied by the caller or loaded from the database; RemoteTablesWorker appends a
     * newly created table to it.
     */
    private ArrayList<Tavolo> tavolos;
    /**
     * Multi-selection result in Tavolo mode; when non-empty it wins over selectedTavolo, which is
     * then cleared.
     */
    private ArrayList<Tavolo> tavoliSelected;
    private TextView txtDesc, txtStato, txtBackup, txtLastBackUp;
    /**
     * Backup mode flag toggled by btUpload; while true, btSeleziona starts a backup instead of
     * returning a selection.
     */
    private boolean upLoad;
    private ConfigurazioneSalaAdapter confsalaTavolo;
    private LinearLayout llUpLoad;
    private CheckBox checkAllPunti;

    public ConfSalaDialog(Context context, Cassiere c) {
        this(context, c, null, null);
        fileManagerController = FileManagerController.getInstance(context);
    }

    /**
     * Passing a non-null tavolos list skips the database load in LoaderWorker and makes the
     * create-table button visible.
     */
    public ConfSalaDialog(Context context, Cassiere c, Sala selectedSala, ArrayList<Tavolo> tavolos) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.selectedSala = selectedSala;
        this.tavolos = tavolos;
        this.cassiere = c;
        upLoad = false;
        fileManagerController = FileManagerController.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_configurazione_sala);
        threeCheckBox.setState(ThreeCheckBox.eNumState.UNCHECKED);
        btCreaTavolo.setVisibility(View.GONE);
        // In Tavolo mode all backup controls are hidden; in Sala mode the three-state box stays
        // hidden until backup mode is switched on.
        if (selectedSala != null) {
            btUpload.setVisibility(View.GONE);
            txtBackup.setVisibility(View.GONE);
            txtLastBackUp.setVisibility(View.GONE);
            checkAllPunti.setVisibility(View.GONE);
        } else {
            threeCheckBox.setVisibility(View.GONE);
        }
        if (tavolos != null) {
            btCreaTavolo.setVisibility(View.VISIBLE);
        }
        llUpLoad.setVisibility(View.GONE);
        // The load runs 200 ms later through a Handler, so confsalaTavolo stays null until
        // LoaderWorker.onPostExecute has built it; the close branch checks for that.
        new Handler().postDelayed(() -> new LoaderWorker(getMContext()).execute(), 200);
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    if (confsalaTavolo != null) {
                        confsalaTavolo.updateSelected(false);
                    }
                    selectedSala = null;
                    selectedTavolo = null;
                    dismiss();
                    break;
                case R.id.txtDesc:
                    // Each header click picks descending unless that column is already descending,
                    // in which case it picks ascending. Example: from STATOD, clicking txtDesc
                    // gives DESCRIZIONED, and a second click gives DESCRIZIONEU.
                    sort = sort == SortBY.DESCRIZIONED ? SortBY.DESCRIZIONEU : SortBY.DESCRIZIONED;
                    confsalaTavolo.sort(sort);
                    updateSort();
                    break;
                case R.id.txtStato:
                    sort = sort == SortBY.STATOD ? SortBY.STATOU : SortBY.STATOD;
                    confsalaTavolo.sort(sort);
                    updateSort();
                    break;
                case R.id.txtDataBackUp:
                    sort = sort == SortBY.DATABACKUPD ? SortBY.DATABACKUPU : SortBY.DATABACKUPD;
                    confsalaTavolo.sort(sort);
                    updateSort();
                    break;
                case R.id.btSeleziona:
                    // The confirmation is shown and this dialog is dismissed at once; the backup
                    // itself starts only from the positive button, using the adapter's selected
                    // CFSala entries and the "all points" checkbox.
                    if (upLoad) {
                        ConfirmDialog cd = new ConfirmDialog(getMContext());
                        cd.setTitle(R.string.warning);
                        cd.setSubtitle(R.string.saveConfiguationSale);
                        cd.setPositiveButton(R.string.yesnext, v12 -> {
                            ArrayList<CFSala> al = confsalaTavolo.getArrayCFSalaSelect();
                            if (al != null && !al.isEmpty()) {
                                // The worker's completion callback calls dismiss on this dialog,
                                // which has already been dismissed by then.
                                new BackupSalaConfigurationWorker(getMContext(), al, checkAllPunti.isChecked(), dialog -> dismiss()).execute();
                            } else {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.selectLastOneSala);
                            }
                        });
                        cd.setNegativeButton(R.string.cancel, null);
                        cd.show();
                        dismiss();
                    } else {
                        // Sala mode: a negative selected index means nothing is chosen, so a
                        // warning is shown and the dialog stays open.
                        if (selectedSala == null) {
                            if (confsalaTavolo.getSelected() < 0) {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.selectSala);
                                return;
                            } else {
                                selectedSala = sale.get(confsalaTavolo.getSelected());
                                dismiss();
                            }
                        } else {
                            // Tavolo mode: a single selection or a non-empty multi-selection is
                            // required; if both exist, only the list is kept, so callers get one
                            // form or the other.
                            tavoliSelected = confsalaTavolo.getArrayTavoliSelected();
                            selectedTavolo = confsalaTavolo.getSelected() >= 0 ? tavolos.get(confsalaTavolo.getSelected()) : null;
                            if (selectedTavolo == null && (tavoliSelected == null || tavoliSelected.isEmpty())) {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.beforeSelectTavolo);
                                return;
                            }
                            if (tavoliSelected != null && !tavoliSelected.isEmpty()) {
                                selectedTavolo = null;
                            }
                            dismiss();
                        }
                    }

                    break;
                case R.id.btUpload:
                    // Each press flips backup mode and shows or hides the three-state box, the
                    // checkbox, the upload panel and the adapter's upload state together, and
                    // relabels the button.
                    upLoad = !upLoad;
                    threeCheckBox.setVisibility(upLoad ? View.VISIBLE : View.GONE);
                    checkAllPunti.setVisibility(upLoad ? View.VISIBLE : View.GONE);
                    llUpLoad.setVisibility(upLoad ? View.VISIBLE : View.GONE);
                    confsalaTavolo.setUpLoad(upLoad);
                    btUpload.setText(upLoad ? R.string.cancelBackup : R.string.remoteBackup);
                    break;
                case R.id.btCreaTavolo:
                    // Opens the table editor on a blank Tavolo tied to selectedSala's id; when the
                    // editor returns a Tavolo, it is sent to the server as a new table ("N").
                    NewOrEditTavoloDialog dag = new NewOrEditTavoloDialog(getMContext(), new Tavolo("", 0, 0, selectedSala.getId(), 1, 0, 0, 0, 0, 0));
                    dag.setOnDismissListener(d -> {
                        if (dag.getSelectedTavolo() != null) {
                            new RemoteTablesWorker(getMContext(), "N", dag.getSelectedTavolo()).execute();
                        }
                    });
                    dag.show();
                    break;
            }
        };
        btUpload.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
        txtDesc.setOnClickListener(listener);
        btSeleziona.setOnClickListener(listener);
        txtStato.setOnClickListener(listener);
        btCreaTavolo.setOnClickListener(listener);
        txtLastBackUp.setOnClickListener(listener);
        // Checking selects every adapter row and unchecking clears them; any other state of the
        // box changes nothing. The adapter listener built in LoaderWorker sets the box state back
        // from the rows, so the two stay in step.
        threeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (confsalaTavolo != null && confsalaTavolo.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED -> confsalaTavolo.updateSelected(false);
                    case CHECKED -> {
                        confsalaTavolo.updateSelected(true);
                        return;
                    }
                }
            }
        });
    }

    public Sala getSelectedSala() {
        return selectedSala;
    }

    public Tavolo getSelectedTavolo() {
        return selectedTavolo;
    }

    /**
     * Exactly one of the three headers shows a sort arrow: the desc icon for D values, the asc
     * icon for U values, and ic_less32 on the other two.
     */
    private void updateSort() {
        switch (sort) {
            case STATOD:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_desc), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                break;
            case STATOU:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_asc), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                break;
            case DESCRIZIONED:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_desc), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                break;
            case DESCRIZIONEU:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_asc), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                break;
            case DATABACKUPD:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_desc), null, null, null);
                break;
            case DATABACKUPU:
                txtDesc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtStato.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_less32), null, null, null);
                txtLastBackUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sort_asc), null, null, null);
                break;
        }
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btUpload = findViewById(R.id.btUpload);
        listView = findViewById(R.id.listView);
        btSeleziona = findViewById(R.id.btSeleziona);
        txtDesc = findViewById(R.id.txtDesc);
        txtStato = findViewById(R.id.txtStato);
        txtBackup = findViewById(R.id.txtUpoload);
        txtLastBackUp = findViewById(R.id.txtDataBackUp);
        threeCheckBox = findViewById(R.id.threeCheckBox);
        checkAllPunti = findViewById(R.id.chkAllPuntiCassa);
        btCreaTavolo = findViewById(R.id.btCreaTavolo);
        llUpLoad = findViewById(R.id.llUpLoad);
    }

    /**
     * Null until a multi-selection is confirmed, or until a newly created table is set as the only
     * selection.
     */
    public ArrayList<Tavolo> getTavoliSelected() {
        return tavoliSelected;
    }

    /**
     * Runs one remote table operation picked by a code: "D" deletes, "N" creates and "E" edits.
     * The result code decides what onPostExecute shows and whether this dialog closes.
     */
    private class RemoteTablesWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final String Operation;
        private final Tavolo tavolo;

        public RemoteTablesWorker(Context context, String Operation, Tavolo tavolo) {
            mContext = context;
            this.Operation = Operation;
            this.tavolo = tavolo;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            HttpResponse hr;
            try {
                if (Utils.internetAvailability()) {
                    ActivationObject ao = MobiPOSApplication.getAo(mContext);
                    JSONObject postData = new JSONObject();
                    // Every operation sends the activation object's database name as authCode,
                    // along with headers built for the same endpoint.
                    postData.put("authCode", ao.getDbName());
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    switch (Operation) {
                        case "D":
                            postData.put("idTavolo", String.valueOf(tavolo.getId()));
                            hr = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/delete", postData, headers);
                            if (hr.getJsonObject() != null) {
                                dbHandler.deleteTavolo(tavolo.getId());
                            }
                            return hr.getHttpCode();
                        case "N":
                            postData.put("descrizione", tavolo.getDescrizione());
                            postData.put("idSala", String.valueOf(tavolo.getIdSala()));
                            hr = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/new", postData, headers);
                            JSONObject jObj = hr.getJsonObject();
                            if (jObj != null) {
                                // The server assigns the id and the ordering; both are copied onto
                                // the Tavolo before the local insert, so the local row matches the
                                // remote one.
                                tavolo.setId(jObj.getInt("IdTavolo"));
                                tavolo.setOrdinamento(jObj.getInt("Ordinamento"));
                                dbHandler.newTavolo(tavolo);
                            }
                            return hr.getHttpCode();
                        case "E":
                            postData.put("descrizione", tavolo.getDescrizione());
                            postData.put("idTavolo", String.valueOf(tavolo.getId()));
                            hr = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/edit", postData, headers);
                            if (hr.getJsonObject() != null) {
                                dbHandler.updateTavolo(tavolo);
                            }
                            return hr.getHttpCode();
                    }

                    return 500;
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // Codes 409, -9 and -8 mean the table already exists. On 200 or 0 a newly created
            // table becomes the only entry of tavoliSelected and is appended to tavolos, so the
            // caller gets it as the selection once the dialog closes.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            switch (result) {
                case 409:
                case -9:
                case -8:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.addTavoloAlreadyCreated);
                    break;
                case 200:
                case 0:
                    if ("N".equalsIgnoreCase(Operation)) {
                        tavoliSelected = new ArrayList<>();
                        tavoliSelected.add(tavolo);
                        tavolos.add(tavolo);
                    }
                    dismiss();
                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }

    /**
     * Loads the list for the current mode off the main thread and, on success, installs the
     * adapter with the default sort.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;

        public LoaderWorker(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            pd.dismiss();
            if (integer == 0) {
                CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> threeCheckBox.setState(confsalaTavolo.checkSelecetd());
                if (selectedSala == null) {
                    confsalaTavolo = new ConfigurazioneSalaAdapter(mContext, sale, listener);
                } else {
                    confsalaTavolo = new ConfigurazioneSalaAdapter(mContext, tavolos, listener);
                }
                // The loader runs once per onCreate, so a single divider decoration is added.
                listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
                listView.setAdapter(confsalaTavolo);
                // The initial order is by state, descending, and the header icons are set to
                // match.
                sort = SortBY.STATOD;
                confsalaTavolo.sort(sort);
                updateSort();
            } else {
                // When there is nothing to show, an error is displayed and the dialog closes when
                // the message is dismissed.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, v -> dismiss());
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (selectedSala == null) {
                sale = dbHandler.getAllSale(MobiPOSApplication.getPv(mContext).getId(), cassiere);
                // One try block wraps the whole loop, so an exception while reading one file stops
                // the loop, and later Sala keep no layout.
                try {
                    for (Sala s : sale) {
                        File salaJS = new File(fileManagerController.getSaleDir() + "jsSala" + s.getId() + ".json");
                        if (salaJS.exists()) {
                            JSONObject json = new JSONObject(Utils.readJSONFileContent(salaJS));
                            s.setCfLayout(new CFSala(json.getJSONObject("sala")));
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            } else if (tavolos == null) {
                // Tavolo mode without a supplied list loads the tables of the Sala, then gives
                // each layout entry to the first table with a matching id that has no entry yet.
                // This needs selectedSala to carry a layout with a table list.
                tavolos = dbHandler.getTavoliByIdSala(selectedSala.getId());
                for (int i = 0; i < selectedSala.getCfLayout().getCfTavoli().size(); i++) {
                    for (Tavolo t : tavolos) {
                        if (t.getCfTavolo() == null && t.getId() == selectedSala.getCfLayout().getCfTavoli().get(i).getIdTavolo()) {
                            t.setCfTavolo(selectedSala.getCfLayout().getCfTavoli().get(i));
                            break;
                        }
                    }
                }
            }
            // Returns 0 if either list is non-empty and -4 otherwise. Example: a Sala with no
            // tables gives -4, so the error message is shown and the dialog closes.
            return (sale != null && !sale.isEmpty()) || (tavolos != null && !tavolos.isEmpty()) ? 0 : -4;
        }
    }
}
