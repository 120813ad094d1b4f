package it.brasabex.mobipos.dialogs.fiscal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.opcassa.CausalGridAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IFiscalOp;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class OperazioniCassaDialog extends BasicDialog implements IFiscalOp {

    //Variabili
    private DataTimePicker oraMovPicker;
    private LinearLayout llDataCassa, tabLayout;
    private DataTimePicker dataMovPicker;
    private ImageButton btnClose, btMovCassa;
    private ProgressBar progressOp;
    private RecyclerView gridOPCassa;
    private CausalGridAdapter adapter;
    private Button btFondoCassa, btVersamento, btPrelievo;
    private TextView operazioneImporto;
    private Button btnCancel;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private final Handler mainHandler;
    private final IFiscalOp iFiscalOp;
    private String loadedType;
    private int loadRequest;

    /**
     * Costruttore
     *
     * @param iFiscalOp iface operazioni fiscali
     * @param cassiere  cassiere
     */
    public OperazioniCassaDialog(final IFiscalOp iFiscalOp, final Cassiere cassiere) {
        super(iFiscalOp.getContext());
        this.iFiscalOp = iFiscalOp;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(iFiscalOp.getContext());
        this.mainHandler = new Handler(iFiscalOp.getContext().getMainLooper());
        //Recupero l'ultima operazione cassa
        this.loadedType = MobiposController.GetLastOpCassa(iFiscalOp.getContext(), cassiere);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_operazioni_cassa);

        //Inizializzo la variabile dell'importo
        operazioneImporto.setText(Utils.decimalFormat(0D));
        dataMovPicker.setData(Calendar.getInstance().getTime());
        oraMovPicker.setData(Calendar.getInstance().getTime());

        dataMovPicker.setOnDateSetListener((DatePicker datePicker, int year, int month, int day) -> {
            // A date before the current instant, including earlier today, is rejected and reset to
            // now.
            if (dataMovPicker.getData().before(Calendar.getInstance().getTime())) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.dataAntecedente);
                dataMovPicker.setData(Calendar.getInstance().getTime());
            }
            // Dates more than 10 days ahead are rejected; e.g. today plus 11 days resets to today.
            if (dataMovPicker.getData().after(DateController.appendsDay(Calendar.getInstance().getTime(), 10))) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.dataError);
                dataMovPicker.setData(Calendar.getInstance().getTime());
            }
            // A date accepted as future gets its time set to 09:00 instead of the current hour.
            if (dataMovPicker.getData().after(Calendar.getInstance().getTime())) {
                //Per le date future imposto l'ora alle 09:00
                oraMovPicker.setData(DateController.getInstance(getMContext()).toCurrentPatternHourNoSec("09:00"));
            }
        });

        //Verifico i permessi lato utente
        if (!cassiere.isFondoCassa() || (isOnlyPrelievo())) {
            tabLayout.removeView(btFondoCassa);
        }
        if (!cassiere.getEditDataOpCassa() || (isOnlyPrelievo())) {
            llDataCassa.setVisibility(View.GONE);
        }
        if (!cassiere.isVersamento() || (isOnlyPrelievo())) {
            tabLayout.removeView(btVersamento);
        }
        if (!cassiere.isPrelievo()) {
            tabLayout.removeView(btPrelievo);
        }

        //Se è consentito solo il prelievo nascondo i movimenti di cassa
        if (isOnlyPrelievo()) {
            btMovCassa.setVisibility(View.GONE);
        }

        //Inizializzo l'adapter
        adapter = new CausalGridAdapter(this.getMContext(), new ArrayList<>(), (View view) -> {
            //Prendo l'ultima causale cliccata
            Causale causale = adapter.getLastClick();
            if (causale != null) {
                // An empty or invalid amount reads as 0 and is refused below, so a zero amount
                // never reaches the fiscal command.
                double importo = Utils.zeroIfNullOrEmpty(operazioneImporto.getText().toString());
                //Controllo che è stato inserito un importo
                if (importo != 0.0) {
                    //Imposto anche la data del movimento e l'importo
                    causale.setDateMov(dataMovPicker.getDataFormatted());
                    causale.setOra(oraMovPicker.getDataInternational());
                    causale.setImporto(importo);
                    MainLogger.getInstance(this.getMContext()).writeLog(cassiere, "Operazione " + loadedType + "  : " + importo);
                    // The payment type is always "CONTANTI"; loadedType picks whether this is a
                    // withdrawal, deposit or float.
                    commandoToFiscal(loadedType, String.valueOf(importo), "CONTANTI", causale);
                } else {
                    //Altrimenti genero un messaggio di errore
                    MessageController.generateMessage(this.getMContext(), DialogType.INFO, R.string.insertImporto);
                }
            }
        });

        //Listeners
        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.close_operazioni_cassa_dialog:
                    dismiss();
                    break;
                case R.id.cl:
                    //Resetto l'importo a zero
                    operazioneImporto.setText(Utils.decimalFormat(0D));
                    break;
                case R.id.btMovCassa:
                    new MovimentiCassaDialog(getMContext()).show();
                    break;
                default:
                    //Se premo uno dei tab ricarico le causali in base al tag che le individua
                    loadCausali(view);
                    break;
            }
        };

        //Listeners
        View.OnLongClickListener onLongClickListener = (View view) -> {
            //Salvo il tipo
            String tmp = loadedType;
            setLoadedType(view);
            //Apro il dialog
            CausaliListDialog causaliListDialog = new CausaliListDialog(getMContext(), loadedType);
            causaliListDialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                //Se ho creato una causale lo ricarico
                if (causaliListDialog.isCreated()) {
                    loadCausali(view);
                } else {
                    //Altrimenti ripristino la variabile
                    loadedType = tmp;
                }
            });
            causaliListDialog.show();
            return true;
        };

        //Assegnazione listeners
        btnClose.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        btPrelievo.setOnClickListener(onClickListener);
        btFondoCassa.setOnClickListener(onClickListener);
        btVersamento.setOnClickListener(onClickListener);
        btMovCassa.setOnClickListener(onClickListener);
        //Long click
        btVersamento.setOnLongClickListener(onLongClickListener);
        btPrelievo.setOnLongClickListener(onLongClickListener);
        btFondoCassa.setOnLongClickListener(onLongClickListener);

        //Adapter della lista
        gridOPCassa.setAdapter(adapter);

        //Appena inizializzo il dialog, attendo che sia stato completamente aperto
        tabLayout.post(() -> {
            //A questo punto devo selezionare l'ultima operazione utilizzata
            Button btOp = (Button) tabLayout.getChildAt(0);
            //Nel caso non sia abilitato solo a fare i prelievo devo attivare l'ultima modalità di accesso
            if (!isOnlyPrelievo()) {
                switch (MobiposController.GetLastOpCassa(getMContext(), cassiere)) {
                    case "PRL":
                        btOp = btPrelievo;
                        break;
                    case "VRS":
                        btOp = btVersamento;
                        // This value is overwritten at once when performClick calls loadCausali,
                        // which sets the type from the button tag.
                        loadedType = "PRL";
                        break;
                    case "FND":
                        btOp = btFondoCassa;
                        break;
                }
                //Se il bottone non è visibile uso il primo
                if (tabLayout.indexOfChild(btOp) < 0) {
                    btOp = (Button) tabLayout.getChildAt(0);
                }
            }
            btOp.performClick();
        });
    }

    /**
     * Deseleziona tutti i tab delle operazioni
     */
    private void deselectAll() {
        for (int i = 0; i < tabLayout.getChildCount(); ++i) {
            tabLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Tab tags are read as numbers: 0 withdrawal, 1 deposit, 2 float. Any other tag leaves
     * loadedType unchanged.
     */
    private void setLoadedType(View view) {
        switch (Integer.parseInt((String) view.getTag())) {
            //Nei case setto il tipo che devo acquisire
            case 0:
                loadedType = "PRL";
                break;
            case 1:
                loadedType = "VRS";
                break;
            case 2:
                loadedType = "FND";
                break;
        }
    }

    /**
     * Carica lista delle causali
     *
     * @param view tab dell'operazione selezionata
     */
    private void loadCausali(View view) {

        // loadedType is set on the main thread before the worker starts.
        setLoadedType(view);
        final String type = loadedType;
        final int request = ++loadRequest;

        //Carico le causali in un thread separato
        new Thread(() -> {

            // The UI changes are posted to the main thread; the database read below runs on the
            // worker thread.
            mainHandler.post(() -> {
                if (request != loadRequest) return;
                //Faccio sparire la griglia e mostro il progresso
                gridOPCassa.setVisibility(View.GONE);
                gridOPCassa.removeAllViews();
                progressOp.setVisibility(View.VISIBLE);
                //Resetto la selezione delle operazioni e seleziono quella premuta
                deselectAll();
                view.setSelected(true);
            });

            //Salvo il tipo selezionato se non è consentito solo il prelievo
            if (!isOnlyPrelievo())
                MobiposController.SaveLastOpCassa(getMContext(), cassiere, type);

            final ArrayList<Causale> causali = dbHandler.getCausali(type, isOnlyPrelievo());

            //Callback
            mainHandler.post(() -> {
                if (request != loadRequest) return;
                //Aggiorno la lista delle causali e faccio comparire nuovamente la griglia
                adapter.setItems(causali);
                progressOp.setVisibility(View.GONE);
                gridOPCassa.setVisibility(View.VISIBLE);
                // The date row shows for the float tab even without the edit-date right, but never
                // when only withdrawals are allowed.
                llDataCassa.setVisibility((!isOnlyPrelievo() && (type.equalsIgnoreCase("FND") || cassiere.getEditDataOpCassa())) ? View.VISIBLE : View.GONE);
            });

        }).start();
    }

    @Override
    protected void bindView() {
        oraMovPicker = findViewById(R.id.oraMovPicker);
        llDataCassa = findViewById(R.id.llDataCassa);
        dataMovPicker = findViewById(R.id.dataMovPicker);
        btnClose = findViewById(R.id.close_operazioni_cassa_dialog);
        tabLayout = findViewById(R.id.tabLayout);
        progressOp = findViewById(R.id.progressOp);
        gridOPCassa = findViewById(R.id.gridOPCassa);
        btFondoCassa = findViewById(R.id.btFondoCassa);
        btVersamento = findViewById(R.id.btVersamento);
        btPrelievo = findViewById(R.id.btPrelievo);
        btMovCassa = findViewById(R.id.btMovCassa);
        operazioneImporto = findViewById(R.id.operazioneImporto);
        btnCancel = findViewById(R.id.cl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Verifico se devo ruotare il dialog
        if (getWindow() != null && MobiposController.needToRotateWyCash()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    /**
     * Invia il comando al fiscale e chiude il dialog
     *
     * @param operation     tipo della causale
     * @param amount        importo della causale
     * @param typepayment   pagamento della causale
     * @param customPayment causale
     */
    @Override
    public void commandoToFiscal(String operation, String amount, String typepayment, Causale customPayment) {
        this.iFiscalOp.commandoToFiscal(operation, amount, typepayment, customPayment);
        // The dialog closes right after sending, so each opening issues at most one fiscal
        // command.
        this.dismiss();
    }

    /**
     * Restituisce true se l'unica operazione disponibile è il prelievo
     *
     * @return true prelievo disponibile altrimenti false
     */
    @Override
    public boolean isOnlyPrelievo() {
        return this.iFiscalOp.isOnlyPrelievo();
    }

}
