/*
 * Shows a full-screen dialog for creating or editing a document with a header, body rows, a
 * per-rate VAT summary and totals, and sends it to a remote API. After the view is built,
 * GetFirstDateWorker fetches the header lists (causali, banks, payments, price lists, carriers,
 * transport means), fills the spinners, restores an existing document's values and only then
 * creates the four tab fragments. Body rows come from product search, free "F" rows or "D" comment
 * rows. Each change to them or to the expense rows comes back through iUpdateDoc, which rebuilds
 * the VAT table and totals. Saving validates the header, copies the UI state into documento in
 * NewEditDocumentWorker and posts it to the new or edit endpoint, then may print.
 */
package it.brasabex.mobipos.dialogs.gestmag.doc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.adapters.gestmag.doc.RowAliquotaDocAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.CopieChooseDialog;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.doc.DCTabAccompagnatori;
import it.brasabex.mobipos.fragments.doc.DCTabAltro;
import it.brasabex.mobipos.fragments.doc.DCTabBody;
import it.brasabex.mobipos.fragments.doc.DCTabNote;
import it.brasabex.mobipos.interfaces.mag.IUpdateDoc;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.filters.FilterProdDoc;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.gestmag.doc.AccompagnatoriData;
import it.brasabex.mobipos.models.gestmag.doc.Banca;
import it.brasabex.mobipos.models.gestmag.doc.CausaleDoc;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.MezzoTrasportoDoc;
import it.brasabex.mobipos.models.gestmag.doc.PagamentoDoc;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.gestmag.doc.VettoreDoc;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.doc.StampaDocumentoWorker;
import it.brasabex.mobipos.workers.doc.UpdatePriceDocumentoWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the editing state in fields shared by the listeners, the two AsyncTask inner classes and,
 * through iUpdateDoc, the body tab. The header lists and tax rates stay null until
 * GetFirstDateWorker has run, and the body, search and totals code reads them.
 */
public class NewEditDocumentoDialog extends FragmentCustomDialog {

    /**
     * Tag passed by show(FragmentManager), so the fragment manager registers the dialog under this
     * name.
     */
    public static final String TAG = "dialog_new_or_edit_document";

    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    /**
     * Spinners whose entries are set from causali, banche, pagamenti and listini in
     * GetFirstDateWorker.onPostExecute, so position n in a spinner is element n of the matching
     * list used by the selection listeners.
     */
    private SpinnerView spnCausale, spnBanca, spnPagamento, spnListino;
    private EditText edtSerie;
    private EditDecimalText edtNumero;
    private DataTimePicker pickerDataDoc, pickerDataReg;

    private ImageButton btHideHeadDoc, btServiziDoc, close, save, btSearchCustomer;
    private LinearLayout llHeadDoc, llActionDoc;
    private FloatingActionButton showButton, addCommento, addProduct, addFuoriMagazzino;
    private TextView txtTotSpeseTrasporto, txtTotSpeseVarie, txtTotSpeseIncasso, txtTotDoc, totImponibileDoc, totIvaDoc;
    private RecyclerView listIva;
    private TextView txtCliente;

    /**
     * Four cascading header discounts. Each field is enabled only while the one before it holds a
     * value above zero, and checkInsertProdottiSconto copies their values onto new rows.
     */
    private EditDecimalText edtSconto1, edtSconto2, edtSconto3, edtSconto4;

    private QuickAction quickAction;
    private ViewPager2Adapter adapter;
    private RowAliquotaDocAdapter rowAliquotaDocAdapter;

    /**
     * Sale rows handed to the body tab when setAdapter builds it; null when the dialog is opened
     * without them.
     */
    private ArrayList<? extends RigaVenditaAbstract> rowFromVendita;
    /**
     * Tax rates read from the local database in both workers' background step; updateResIva and
     * checkInsertProdottiSconto look rates up here by id.
     */
    private ArrayList<AliquotaIva> aliquoteIva;
    /**
     * Lists received from the header endpoint. Except for causali, each one gets a placeholder
     * entry inserted at index 0 after loading.
     */
    private ArrayList<PagamentoDoc> pagamenti;
    private ArrayList<Banca> banche;
    private ArrayList<CausaleDoc> causali;
    private ArrayList<Listino> listini;
    private ArrayList<VettoreDoc> vettori;
    private ArrayList<MezzoTrasportoDoc> mezziTrasporto;

    private ActivationObject ao;
    private Cassiere cassiere;
    private Cliente cliente;
    private Intestazione intestazione;
    private Banca bancaSelected;
    private PagamentoDoc pagamentoSelected;
    private Listino listinoSelected;
    /**
     * Document being edited; null for a new one until NewEditDocumentWorker creates it just before
     * saving. Its isCanEdit flag drives setEnabledByDoc and the close button.
     */
    private HeaderDocumento documento;
    /**
     * Three extra expense rows that enter the VAT table like body rows and are edited through
     * SpeseDocDialog. They are set in GetFirstDateWorker.onPostExecute, so updateTotaliAndIva
     * needs that step to have run.
     */
    private ProdottoDoc speseTrasporto, speseVarie, speseIncasso;
    private CausaleDoc causaleSelected;
    private DBHandler dbHandler;

    /**
     * Becomes true once the price list changes after an earlier selection with a non-zero id, and
     * stays true. The body tab reads it through iUpdateDoc.isEditedListino.
     */
    private boolean isEditedListino;
    /**
     * Set only when the save request returns HTTP 200; callers read it through isCreated.
     */
    private boolean created;

    public NewEditDocumentoDialog() {
        onPauseDismiss = false;
    }

    public static NewEditDocumentoDialog instance(Cassiere cassiere) {
        return instance(cassiere, null, null);
    }

    public static NewEditDocumentoDialog instance(Cassiere cassiere, ArrayList<? extends RigaVenditaAbstract> rowFromVendita) {
        return instance(cassiere, null, rowFromVendita);
    }

    public static NewEditDocumentoDialog instance(Cassiere cassiere, HeaderDocumento documento) {
        return instance(cassiere, documento, null);
    }

    /**
     * Every overload lands here. The three values travel in the fragment arguments and
     * instaceDialog reads them back, so a null documento means a new document and a null
     * rowFromVendita means no preloaded rows.
     */
    public static NewEditDocumentoDialog instance(Cassiere cassiere, HeaderDocumento documento, ArrayList<? extends RigaVenditaAbstract> rowFromVendita) {
        Bundle args = new Bundle();
        args.putSerializable("cassiere", cassiere);
        args.putSerializable("documento", documento);
        args.putSerializable("rowFromVendita", rowFromVendita);
        NewEditDocumentoDialog dialog = new NewEditDocumentoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void instaceDialog() {
        // A failure while reading the arguments is only logged, and any field not yet read stays
        // null.
        try {
            super.instaceDialog();
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            documento = (HeaderDocumento) getArguments().getSerializable("documento");
            rowFromVendita = (ArrayList<? extends RigaVenditaAbstract>) getArguments().getSerializable("rowFromVendita");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawer);
        // The database handler and ao are taken once here. ao supplies the endpoint, database name
        // and point-of-sale id that both workers send.
        dbHandler = DBHandler.getInstance(getContext());
        this.ao = MobiPOSApplication.getAo(getContext());
        // The pager adapter starts empty; setAdapter fills it only after the header data has
        // loaded.
        this.adapter = new ViewPager2Adapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_document);
        setCancelable(false);
        bindView(v);

        // Reset on every view creation, so only price-list changes made in this view count as
        // edits.
        isEditedListino = false;

        //Init adapter
        rowAliquotaDocAdapter = new RowAliquotaDocAdapter(getContext(), new ArrayList<>());

        // Matches the four tabs added in setAdapter, so none of their pages is dropped while off
        // screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        // Both dates default to now; an existing document overrides them after the header data
        // loads.
        pickerDataReg.setData(Calendar.getInstance().getTime());
        pickerDataDoc.setData(Calendar.getInstance().getTime());
        // Choosing a causale overwrites number and series with that causale's counter and series,
        // then recomputes the totals. This is needed because updateResIva skips every row while no
        // causale is selected, and the causale's importiIvati flag decides how VAT is split.
        spnCausale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                causaleSelected = causali.get(position);
                edtNumero.setText(String.valueOf(causaleSelected.getContatore()));
                edtSerie.setText(causaleSelected.getSerie());
                iUpdateDoc.updateTotaliAndIva(((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).getProdotti());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A payment with a non-zero idBanca moves the bank spinner to that bank. A payment
                // with idBanca 0, or whose bank is not in banche, leaves the bank selection
                // untouched.
                pagamentoSelected = pagamenti.get(position);
                if (pagamentoSelected.getIdBanca() != 0) {
                    int pos = Utils.findItem(banche, data -> data.getId() == pagamentoSelected.getIdBanca());
                    if (pos >= 0) {
                        spnBanca.setSelection(pos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnListino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection only records the list. Later ones set the flag when the
                // previous list had a non-zero id. Example: null to list 5 leaves it false; list 5
                // to list 7 sets it true.
                if (listinoSelected != null && listinoSelected.getId() != 0) {
                    if (!isEditedListino) {
                        isEditedListino = true;
                    }
                }
                listinoSelected = listini.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnBanca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bancaSelected = banche.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The three watchers form a chain. A value above zero enables the next field; anything
        // else disables and empties it, and emptying fires that field's own watcher. Clearing
        // sconto1 therefore clears and disables sconto2, sconto3 and sconto4 in turn.
        edtSconto1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSconto2.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0.0f);
                if (!edtSconto2.isEnabled()) {
                    edtSconto2.setText("");
                }
            }
        });

        edtSconto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSconto3.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0.0f);
                if (!edtSconto3.isEnabled()) {
                    edtSconto3.setText("");
                }
            }
        });

        edtSconto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtSconto4.setEnabled(Utils.zeroIfNullOrEmptyWClear(s.toString()) > 0.0f);
                if (!edtSconto4.isEnabled()) {
                    edtSconto4.setText("");
                }
            }
        });

        // Clearing the first discount runs the watcher chain once, so a fresh view starts with
        // fields 2 to 4 empty and disabled.
        edtSconto1.setText("");

        // The menu is rebuilt by compileActionQuick on each press of btServiziDoc. The item ids it
        // adds select the branches of actionItemClickListener.
        quickAction = new QuickAction(getContext(), 1);
        quickAction.setOnActionItemClickListener(actionItemClickListener);

        // Offsets the hidden action panel by 100 on X. createAnimationByView targets 0 when it
        // shows the panel and 100 when it hides it.
        llActionDoc.setTranslationX(100.0f);

        // One listener serves every button and dispatches on the view id.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.addCommento:
                    addCommento();
                    break;
                case R.id.addFuoriMagazzino:
                    addFuoriMagazzino();
                    break;
                case R.id.addProduct:
                    openSearch();
                    break;
                case R.id.btHideHeadDoc:
                    // Hides or shows the header panel. The arrow icon is chosen in the end
                    // callback, because createAnimationByView sets the final visibility only when
                    // its animation ends.
                    createAnimationByView(llHeadDoc, true, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btHideHeadDoc.setImageDrawable(ResourcesCompat.getDrawable(getResources(), (llHeadDoc.getVisibility() == View.VISIBLE) ? R.drawable.ic_down_arrow : R.drawable.ic_up_arrow, getContext().getTheme()));
                        }
                    });
                    break;
                case R.id.btSearchCustomer:
                    // The customer search starts from the current customer. On dismiss its result
                    // replaces cliente, and setCliente refreshes the label, the price list and the
                    // tabs.
                    SearchDialogCustomers dialog = SearchDialogCustomers.instance(cliente, cassiere, R.string.searchCustomer, true, false);
                    dialog.setOnDismissListener(dialog1 -> {
                        cliente = dialog.getCliente();
                        setCliente();
                    });
                    dialog.show(getChildFragmentManager());
                    break;
                case R.id.btServiziDoc:
                    // Rebuilt before each show, so the price-list reload item follows the current
                    // spinner position.
                    compileActionQuick();
                    quickAction.show(view);
                    break;
                case R.id.close:
                    // A read-only existing document closes at once. New or editable documents ask
                    // for confirmation first, since dismissing discards what was entered.
                    if ((documento != null && !documento.isCanEdit())) {
                        dismiss();
                    } else {
                        ConfirmDialog c = new ConfirmDialog(getContext());
                        c.setTitle(R.string.warning);
                        c.setSubtitle(R.string.secureCloseDocument);
                        c.setPositiveButton(R.string.close, v1 -> dismiss());
                        c.setNegativeButton(R.string.cancel, null);
                        c.show();
                    }
                    break;
                case R.id.save:
                    // Checks run in a fixed order and the first failure is shown as an error:
                    // customer, a non-zero document number, a non-empty series, then at least one
                    // body row. Only after all of them pass are the FtPaData and
                    // AccompagnatoriData read from their tabs and the save worker started.
                    try {
                        if (cliente == null) {
                            throw new MessageException(getString(R.string.selectCustomer), DialogType.ERROR);
                        }

                        if (Utils.zeroIfNullOrEmptyToIntWClear(edtNumero.getText().toString()) == 0) {
                            throw new MessageException(getString(R.string.insertNumDoc), DialogType.ERROR);
                        }

                        if (StringUtils.isEmpty(edtSerie.getText().toString())) {
                            throw new MessageException(getString(R.string.selectSerieWarn), DialogType.ERROR);
                        }

                        if (((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).isEmpty()) {
                            throw new MessageException(getString(R.string.insertOneProductInMag), DialogType.ERROR);
                        }

                        FtPaData ftPaData = ((DCTabAltro) adapter.getFragmentBy(DCTabAltro.class)).getFtPaData();
                        AccompagnatoriData accompagnatoriData = ((DCTabAccompagnatori) adapter.getFragmentBy(DCTabAccompagnatori.class)).getAccompagnatoriData();
                        new NewEditDocumentWorker(getContext(), ftPaData, accompagnatoriData).execute((Void) null);
                    } catch (MessageException ex) {
                        MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                    }
                    break;
                // After the icon animation ends, the next icon is picked from llActionDoc's
                // visibility: GONE gives the plus-to-minus drawable, otherwise the minus-to-plus
                // one.
                case R.id.showButton:
                    ((AnimatedVectorDrawable) showButton.getDrawable()).registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            showButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), (llActionDoc.getVisibility() == View.GONE) ? R.drawable.ic_plus_to_less : R.drawable.ic_less_to_plus, getContext().getTheme()));
                        }
                    });
                    createAnimationByView(llActionDoc, false, null);
                    // mutate gives this button its own drawable state before starting, so the
                    // animation does not change other users of the same resource.
                    showButton.getDrawable().mutate();
                    ((AnimatedVectorDrawable) showButton.getDrawable()).start();
                    break;
            }
        };

        btHideHeadDoc.setOnClickListener(listener);
        btServiziDoc.setOnClickListener(listener);
        close.setOnClickListener(listener);
        save.setOnClickListener(listener);
        showButton.setOnClickListener(listener);
        addProduct.setOnClickListener(listener);
        addFuoriMagazzino.setOnClickListener(listener);
        addCommento.setOnClickListener(listener);
        btSearchCustomer.setOnClickListener(listener);

        // Enter moves focus to the next discount only while that field is enabled. Returning false
        // lets the field still handle the key normally.
        edtSconto1.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER && edtSconto2.isEnabled()) {
                edtSconto2.requestFocus();
            }
            return false;
        });

        edtSconto2.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER && edtSconto3.isEnabled()) {
                edtSconto3.requestFocus();
            }
            return false;
        });

        edtSconto3.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER && edtSconto4.isEnabled()) {
                edtSconto4.requestFocus();
            }
            return false;
        });

        // The VAT summary list starts empty and is filled by updateTotaliAndIva.
        listIva.setAdapter(rowAliquotaDocAdapter);
        listIva.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        //Prepare data dialog header
        v.postDelayed(() -> new GetFirstDateWorker(getContext()).execute((Void) null), 300);

        // Applied last, after the discount chain has run, so its enabled flags win for an existing
        // document. Header loading, posted 300 ms after creation, runs later, so until then the
        // spinners have no entries and no tabs exist.
        setEnabledByDoc();

        return v;
    }

    /**
     * Only existing documents are restricted; with documento null every control keeps its default
     * state. Otherwise the header controls, discounts, customer picker, save and add-row buttons
     * follow isCanEdit, while the date pickers are made unclickable rather than disabled.
     */
    private void setEnabledByDoc() {
        if (documento == null) {
            return;
        }

        spnCausale.setEnabled(documento.isCanEdit());
        spnBanca.setEnabled(documento.isCanEdit());
        spnPagamento.setEnabled(documento.isCanEdit());
        spnListino.setEnabled(documento.isCanEdit());
        edtSerie.setEnabled(documento.isCanEdit());
        edtNumero.setEnabled(documento.isCanEdit());
        pickerDataDoc.setClickable(documento.isCanEdit());
        pickerDataReg.setClickable(documento.isCanEdit());
        btServiziDoc.setEnabled(documento.isCanEdit());
        save.setVisibility(documento.isCanEdit() ? View.VISIBLE : View.GONE);
        showButton.setVisibility(documento.isCanEdit() ? View.VISIBLE : View.GONE);
        edtSconto1.setEnabled(documento.isCanEdit());
        edtSconto2.setEnabled(documento.isCanEdit());
        edtSconto3.setEnabled(documento.isCanEdit());
        edtSconto4.setEnabled(documento.isCanEdit());
        txtCliente.setEnabled(documento.isCanEdit());
        btSearchCustomer.setEnabled(documento.isCanEdit());
    }

    @Override
    protected void bindView(View view) {
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabs);

        spnCausale = view.findViewById(R.id.spnCausale);
        spnBanca = view.findViewById(R.id.spnBanca);
        spnPagamento = view.findViewById(R.id.spnPagamento);
        spnListino = view.findViewById(R.id.spnListino);

        edtSerie = view.findViewById(R.id.edtSerie);
        edtNumero = view.findViewById(R.id.edtNumero);

        pickerDataDoc = view.findViewById(R.id.pickerDataDoc);
        pickerDataReg = view.findViewById(R.id.pickerDataReg);

        btHideHeadDoc = view.findViewById(R.id.btHideHeadDoc);
        btServiziDoc = view.findViewById(R.id.btServiziDoc);
        close = view.findViewById(R.id.close);
        save = view.findViewById(R.id.save);

        llHeadDoc = view.findViewById(R.id.llHeadDoc);
        llActionDoc = view.findViewById(R.id.llActionDoc);

        showButton = view.findViewById(R.id.showButton);

        addCommento = view.findViewById(R.id.addCommento);
        addProduct = view.findViewById(R.id.addProduct);
        edtSconto1 = view.findViewById(R.id.edtSconto1);
        edtSconto2 = view.findViewById(R.id.edtSconto2);
        edtSconto3 = view.findViewById(R.id.edtSconto3);
        edtSconto4 = view.findViewById(R.id.edtSconto4);
        addFuoriMagazzino = view.findViewById(R.id.addFuoriMagazzino);
        txtCliente = view.findViewById(R.id.txtCliente);
        btSearchCustomer = view.findViewById(R.id.btSearchCustomer);
        txtTotSpeseTrasporto = view.findViewById(R.id.txtTotSpeseTrasporto);
        txtTotSpeseVarie = view.findViewById(R.id.txtTotSpeseVarie);
        txtTotSpeseIncasso = view.findViewById(R.id.txtTotSpeseIncasso);
        txtTotDoc = view.findViewById(R.id.txtTotDoc);

        listIva = view.findViewById(R.id.listIva);

        totImponibileDoc = view.findViewById(R.id.totImponibileDoc);
        totIvaDoc = view.findViewById(R.id.totIvaDoc);
    }

    /**
     * Adds one row's total into the per-rate summary keyed by rate id. A row is skipped when its
     * total is not above zero, when it has no rate id, when no causale is selected, or when its
     * rate is missing from aliquoteIva.
     */
    private void updateResIva(HashMap<Integer, ResocontoIva> rows, ProdottoDoc prodottoDoc) {
        if (prodottoDoc.getTotale() > 0 && prodottoDoc.getIdAliquota() > 0 && causaleSelected != null) {
            AliquotaIva aliquota = aliquoteIva.stream().filter(al -> al.getId() == prodottoDoc.getIdAliquota()).findFirst().orElse(null);
            if (aliquota != null) {
                double iva = 0, imponibile;
                // Starts from the entry already collected for this rate, or from a zeroed one, so
                // rows with the same rate accumulate.
                ResocontoIva temp = rows.getOrDefault(aliquota.getId(), new ResocontoIva(0, 0, aliquota.getDescrizione()));
                if (aliquota.getAliquota() > 0) {
                    // With VAT-inclusive amounts the total is split back. Total 122 at rate 22
                    // gives taxable 122 / 122 * 100 = 100 and VAT 122 - 100 = 22, each rounded
                    // half up to 6 decimals before the running sums are added.
                    if (causaleSelected.isImportiIvati()) {
                        imponibile = Precision.round(prodottoDoc.getTotale() / (100 + aliquota.getAliquota()) * 100, 6, BigDecimal.ROUND_HALF_UP);
                        iva = Precision.round(prodottoDoc.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                        imponibile += temp.getImponibile();
                        iva += temp.getIva();
                    } else {
                        // With prices net of VAT, the taxable base is the full total and the VAT
                        // is added on it: total 100 at rate 22 gives taxable 100 and VAT 22,
                        // rounded to 6 decimals.
                        iva = Precision.round(prodottoDoc.getTotale() * aliquota.getAliquota() / 100, 6, BigDecimal.ROUND_HALF_UP);
                        imponibile = prodottoDoc.getTotale() + temp.getImponibile();
                        iva += temp.getIva();
                    }
                } else {
                    // A zero rate adds only taxable amount, and iva stays 0 for that entry.
                    imponibile = prodottoDoc.getTotale() + temp.getImponibile();
                }
                temp.setImponibile(imponibile);
                temp.setIva(iva);

                rows.put(aliquota.getId(), temp);
            }
        }
    }

    /**
     * Callback given to the body tab, and also used by the dialog after causale or expense
     * changes. updateTotaliAndIva rebuilds the summary from scratch on each call, so the totals
     * reflect only the rows passed in plus the expenses.
     */
    private final IUpdateDoc iUpdateDoc = new IUpdateDoc() {
        @Override
        public void updateTotaliAndIva(ArrayList<ProdottoDoc> list) {

            // Needs the three expense rows, which exist only after
            // GetFirstDateWorker.onPostExecute.
            txtTotSpeseIncasso.setText(Utils.decimalFormat(speseIncasso.getTotale()));
            txtTotSpeseTrasporto.setText(Utils.decimalFormat(speseTrasporto.getTotale()));
            txtTotSpeseVarie.setText(Utils.decimalFormat(speseVarie.getTotale()));

            HashMap<Integer, ResocontoIva> rows = new HashMap<>();
            // Expense rows go through the same per-rate accumulation as body rows, so their VAT is
            // part of the document totals.
            updateResIva(rows, speseIncasso);
            updateResIva(rows, speseVarie);
            updateResIva(rows, speseTrasporto);

            for (ProdottoDoc prodottoDoc : list) {
                updateResIva(rows, prodottoDoc);
            }

            // HashMap order is unspecified, so the summary rows appear in no fixed rate order.
            rowAliquotaDocAdapter.updateData(new ArrayList<>(rows.values()));

            // The totals are sums over the summary rows, and the document total is VAT plus
            // taxable. Example: taxable 100 at rate 22 plus taxable 50 at rate 0 gives VAT 22,
            // taxable 150 and total 172.
            double totIva = rowAliquotaDocAdapter.getItem().stream().mapToDouble(ResocontoIva::getIva).sum();
            double totImponibile = rowAliquotaDocAdapter.getItem().stream().mapToDouble(ResocontoIva::getImponibile).sum();

            totIvaDoc.setText(Utils.decimalFormat(totIva));
            totImponibileDoc.setText(Utils.decimalFormat(totImponibile));
            txtTotDoc.setText(Utils.decimalFormat(totIva + totImponibile));
        }

        @Override
        public void startSearchByBarcode(String barCode) {
            openSearch(barCode);
        }

        @Override
        public Listino getListino() {
            return listinoSelected;
        }

        @Override
        public boolean isEditedListino() {
            return isEditedListino;
        }
    };

    /**
     * Shows the customer name and, when the customer's price list is present in listini, selects
     * it. The tabs are updated only once they exist, because GetFirstDateWorker also calls this
     * before setAdapter has added them.
     */
    private void setCliente() {
        if (cliente != null) {
            txtCliente.setText(cliente.getDescrizione());
            if (cliente.getIdListino() > 0) {
                int pos = Utils.findItem(listini, data -> data.getId() == cliente.getIdListino());
                if (pos >= 0) {
                    spnListino.setSelection(pos);
                }
            }
        } else {
            txtCliente.setText("");
        }

        if (adapter.getItemCount() > 0) {
            ((DCTabAltro) adapter.getFragmentBy(DCTabAltro.class)).setCliente(cliente);
            ((DCTabAccompagnatori) adapter.getFragmentBy(DCTabAccompagnatori.class)).setCliente(cliente);
        }
    }

    /**
     * Item ids 0 to 3 map to the cases of actionItemClickListener. The price-list reload (id 1) is
     * offered only when the spinner is past position 0, which holds the placeholder.
     */
    private void compileActionQuick() {
        quickAction.clear();
        quickAction.addActionItem(new ActionItem(0, getString(R.string.clearBodyDoc), AppCompatResources.getDrawable(getContext(), R.drawable.ic_delete)));
        if (spnListino.getSelectedItemPosition() > 0) {
            quickAction.addActionItem(new ActionItem(1, getString(R.string.reloadByListino), AppCompatResources.getDrawable(getContext(), R.drawable.ic_calculator)));
        }
        quickAction.addActionItem(new ActionItem(2, getString(R.string.reloadByDiscount), AppCompatResources.getDrawable(getContext(), R.drawable.ic_calculator)));
        quickAction.addActionItem(new ActionItem(3, getString(R.string.spese), AppCompatResources.getDrawable(getContext(), R.drawable.ic_tag_euro)));
        quickAction.redraw();
    }

    /**
     * Each case runs its checks inside a try. A MessageException is shown with its own message and
     * type; any other exception is shown as a generic error.
     */
    private final QuickAction.OnActionItemClickListener actionItemClickListener = (quickAction, pos, actionId) -> {
        switch (actionId) {
            case 0: // Clear
                try {
                    ConfirmDialog c = new ConfirmDialog(getContext());
                    c.setTitle(getString(R.string.deleteTitleBodyDoc));
                    c.setSubtitle(getString(R.string.deleteBodyDoc));
                    // All body rows are removed only after the user confirms.
                    c.setPositiveButton(R.string.yesnext, v -> ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).removeAll());
                    c.setNegativeButton(R.string.cancel, null);
                    c.show();
                } catch (MessageException ex) {
                    MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                } catch (Exception ex) {
                    MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()));
                }
                break;
            case 1: //Reload by listino
                // Needs body rows, a causale, a customer and a price list with non-zero id. The
                // worker sends the rows as JSON with those ids, and the callback applies any
                // non-empty "product" array to the body. The success message is shown even when no
                // array comes back.
                try {
                    if (((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).isEmpty()) {
                        throw new MessageException(getString(R.string.insertOneProductInMag), DialogType.ERROR);
                    }

                    if (causaleSelected == null) {
                        throw new MessageException(getString(R.string.selectCausale), DialogType.ERROR);
                    }

                    if (cliente == null) {
                        throw new MessageException(getString(R.string.selectCustomer), DialogType.ERROR);
                    }

                    if (listinoSelected == null || listinoSelected.getId() == 0) {
                        throw new MessageException(getString(R.string.selectListino), DialogType.ERROR);
                    }

                    new UpdatePriceDocumentoWorker(getContext(), ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).getProdottiJson(), causaleSelected.getId(), listinoSelected.getId(), cliente.getId(), object -> {
                        try {
                            if (object.has("product") && object.getJSONArray("product").length() > 0) {
                                ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).updatePriceByJson(object.getJSONArray("product"));
                            }

                            MessageController.generateMessage(getContext(), DialogType.SUCCESS, R.string.prezziAggiornatiSuccess);
                        } catch (Exception ex) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()));
                        }
                    }).execute((Void) null);
                } catch (MessageException ex) {
                    MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                } catch (Exception ex) {
                    MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()));
                }
                break;
            case 2: //Reload by discount
                try {
                    if (((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).isEmpty()) {
                        throw new MessageException(getString(R.string.insertOneProductInMag), DialogType.ERROR);
                    }
                    // The four discounts are read when the user confirms, not when the dialog
                    // opens, and are passed to the body tab's reloadSconti.
                    ConfirmDialog c = new ConfirmDialog(getContext());
                    c.setTitle(getString(R.string.reloadByDiscount));
                    c.setSubtitle(getString(R.string.reloadByDiscountConfirm));
                    c.setPositiveButton(R.string.yesnext, v -> {
                        double sconto1 = Utils.zeroIfNullOrEmpty(edtSconto1.getText().toString());
                        double sconto2 = Utils.zeroIfNullOrEmpty(edtSconto2.getText().toString());
                        double sconto3 = Utils.zeroIfNullOrEmpty(edtSconto3.getText().toString());
                        double sconto4 = Utils.zeroIfNullOrEmpty(edtSconto4.getText().toString());
                        ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).reloadSconti(sconto1, sconto2, sconto3, sconto4);
                    });
                    c.setNegativeButton(R.string.cancel, null);
                    c.show();
                } catch (MessageException ex) {
                    MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                } catch (Exception ex) {
                    MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()));
                }
                break;
            case 3: //Spese
                try {
                    // The expense dialog gets the three expense rows, and the totals are
                    // recomputed from those fields when it is dismissed.
                    SpeseDocDialog speseDocDialog = new SpeseDocDialog(getContext(), speseTrasporto, speseVarie, speseIncasso);
                    speseDocDialog.setOnDismissListener(d -> iUpdateDoc.updateTotaliAndIva(((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).getProdotti()));
                    speseDocDialog.show();
                } catch (MessageException ex) {
                    MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                } catch (Exception ex) {
                    MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()));
                }
                break;
        }
    };

    /**
     * Saves the document. onPreExecute copies the state from the views on the UI thread, the
     * request runs in the background, and onPostExecute turns the status into a message, printing
     * or dismissal.
     */
    class NewEditDocumentWorker extends AsyncTask<Void, Void, HttpResponse> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final FtPaData ftPaData;
        private final AccompagnatoriData accompagnatoriData;

        /**
         * The caller reads the FtPaData and AccompagnatoriData from their tabs before execution,
         * so this worker does not reach those two tabs itself.
         */
        public NewEditDocumentWorker(Context mContext, FtPaData ftPaData, AccompagnatoriData accompagnatoriData) {
            this.mContext = mContext;
            this.ftPaData = ftPaData;
            this.accompagnatoriData = accompagnatoriData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.loading);
            pd.setMessage(R.string.loadingDataDoc);
            pd.show();

            // A new document is created here, so every setter below has an object to fill.
            if (documento == null) {
                documento = new HeaderDocumento(0, "", "", "", "", "", 0);
            }

            documento.setIntestazione(intestazione);
            documento.setDataDocumento(pickerDataDoc.getDataInternational());
            documento.setDataIns(pickerDataReg.getDataInternational());
            // The total is parsed back from the text that updateTotaliAndIva displayed, so it has
            // whatever precision Utils.decimalFormat wrote, not the unrounded sum.
            documento.setTotale(Utils.zeroIfNullOrEmptyWClear(txtTotDoc.getText().toString()));
            documento.setSconto1(Utils.zeroIfNullOrEmptyWClear(edtSconto1.getText().toString()));
            documento.setSconto2(Utils.zeroIfNullOrEmptyWClear(edtSconto2.getText().toString()));
            documento.setSconto3(Utils.zeroIfNullOrEmptyWClear(edtSconto3.getText().toString()));
            documento.setSconto4(Utils.zeroIfNullOrEmptyWClear(edtSconto4.getText().toString()));

            documento.setFtPaData(ftPaData);
            documento.setAccompagnatoriData(accompagnatoriData);
            documento.setCausale(causaleSelected);
            documento.setBanca(bancaSelected);
            documento.setPagamento(pagamentoSelected);
            documento.setListino(listinoSelected);
            documento.setCliente(cliente);
            documento.setSpeseIncasso(speseIncasso);
            documento.setSpeseTrasporto(speseTrasporto);
            documento.setSpeseVarie(speseVarie);
            documento.setProdotti(((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).getProdotti());

            // Number and series come from the fields as they stand, and the user may have changed
            // them after the causale filled them.
            documento.setNumeroDocumento(Utils.zeroIfNullOrEmptyToIntWClear(edtNumero.getText().toString()));
            documento.setSerieDocumento(edtSerie.getText().toString());
        }

        @Override
        protected HttpResponse doInBackground(Void... voids) {
            try {
                // Without connectivity no request is made and 408 is returned, which onPostExecute
                // reports as a connectivity problem. Any exception becomes 500 carrying its
                // message.
                if (Utils.internetAvailability()) {

                    // Tax rates are read again from the database before the request.
                    aliquoteIva = dbHandler.getAliquote();

                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    JSONObject params = documento.toJsonObject();
                    params.put("authCode", ao.getDbName());
                    params.put("idPv", ao.getIdPuntoVendita());
                    params.put("idCassiere", cassiere.getId());
                    params.put("idUser", cassiere.getId());
                    params.put("euser", cassiere.getNominativo());

                    // A document with an online id above zero goes to the edit endpoint, otherwise
                    // to the new endpoint. The body is the document JSON plus authCode,
                    // point-of-sale and cashier fields.
                    return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                            ao.getWSEndpoint() + ((documento.getIdOnline() > 0) ? "/ws/punto-cassa-api.php/documenti/edit" : "/ws/punto-cassa-api.php/documenti/new"),
                            params, headers);
                } else {
                    return new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(getContext()).writeLog(cassiere, "SI E' VERIFICATO UN ERRORE DURANTE RICHIESTA CODICE PRODOTTO -> " + ex.getMessage());
                return new HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, ex.getMessage());
            }
        }

        @Override
        protected void onPostExecute(HttpResponse r) {
            super.onPostExecute(r);
            pd.dismiss();
            // Reset on each result, so isCreated reflects only the latest response.
            created = false;
            switch (r.getHttpCode()) {
                case HttpURLConnection.HTTP_OK:
                    created = true;
                    // Printing is offered only when the cashier prints documents and the print
                    // model is configured. Zero copies just closes the dialog; otherwise the print
                    // worker receives dismiss as its callback.
                    if (cassiere.isStampaDoc() && MobiPOSApplication.getPc(mContext).getModelloScarto().isConfigured()) {
                        CopieChooseDialog dialog = new CopieChooseDialog(mContext, CopieChooseDialog.TypeCopie.COPIE_DOCUMENTO, R.string.completed, R.string.documentSavedprint);
                        dialog.setOnDismissListener(d -> {
                            if (dialog.getCopie() > 0) {
                                new StampaDocumentoWorker(mContext, documento, dialog.getCopie(), view -> dismiss()).execute((Void) null);
                            } else {
                                dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.documentSaved, view -> dismiss());
                    }
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.connectivity_check);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    MessageController.generateMessage(mContext, DialogType.ERROR, getString(R.string.errorExceptionMsg, r.getMessage()));
                    break;
                // Any other status should carry a JSON body with a "message" field. If reading it
                // fails, the JSON error is shown instead.
                default:
                    try {
                        MessageController.generateMessage(mContext, DialogType.ERROR, r.getJsonObject().getString("message"));
                    } catch (JSONException ex) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
                    }
                    break;
            }
        }
    }

    /**
     * Loads the header lists before the tabs exist. It shows a progress dialog, fetches the data
     * in the background, then fills the spinners, restores an existing document and builds the
     * tabs last.
     */
    class GetFirstDateWorker extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public GetFirstDateWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.loading);
            pd.setMessage(R.string.loadingDataDoc);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                int responseStatus = HttpURLConnection.HTTP_OK;
                if (Utils.internetAvailability()) {
                    aliquoteIva = dbHandler.getAliquote();

                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    JSONObject params = new JSONObject();
                    params.put("authCode", ao.getDbName());
                    params.put("idPuntoVendita", ao.getIdPuntoVendita());
                    params.put("idCassiere", cassiere.getId());

                    HttpResponse r = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/documenti/getDatiTestata", params, headers);
                    // Any non-200 status is returned as it is and ends in the generic error
                    // branch, which closes the dialog.
                    responseStatus = r.getHttpCode();
                    if (r.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = r.getJsonObject();

                        // A 200 response without "datiTestata" is turned into 401, which shows the
                        // no-permission message and closes the dialog.
                        if (!jsonObject.has("datiTestata")) {
                            return HttpURLConnection.HTTP_UNAUTHORIZED;
                        }

                        jsonObject = jsonObject.getJSONObject("datiTestata");

                        // Each list is replaced only when its key is present. A missing key keeps
                        // the previous value, which is null on the first load.
                        if (jsonObject.has("causali")) {
                            causali = CausaleDoc.parseArray(jsonObject.getJSONArray("causali"));
                        }

                        if (jsonObject.has("banche")) {
                            banche = Banca.parseArray(jsonObject.getJSONArray("banche"));
                        }

                        if (jsonObject.has("pagamenti")) {
                            pagamenti = PagamentoDoc.parseArray(jsonObject.getJSONArray("pagamenti"));
                        }

                        if (jsonObject.has("listini")) {
                            listini = Listino.parseArray(jsonObject.getJSONArray("listini"));
                        }

                        if (jsonObject.has("vettori")) {
                            vettori = VettoreDoc.parseArray(jsonObject.getJSONArray("vettori"));
                        }

                        if (jsonObject.has("mezziTrasporto")) {
                            mezziTrasporto = MezzoTrasportoDoc.parseArray(jsonObject.getJSONArray("mezziTrasporto"));
                        }

                        if (jsonObject.has("intestazione")) {
                            intestazione = Intestazione.parseFromDoc(jsonObject.getJSONObject("intestazione"));
                        }

                        // Placeholder entries from string resources go at index 0 of every list
                        // except causali, so position 0 of those spinners is the placeholder, not
                        // server data. If one of these lists is still null, add throws and the
                        // catch returns 503.
                        banche.add(0, new Banca(getString(R.string.nessuna)));
                        pagamenti.add(0, new PagamentoDoc(getString(R.string.nessuno)));
                        listini.add(0, new Listino(getString(R.string.nessuno)));
                        vettori.add(0, new VettoreDoc(getString(R.string.nessuno), ""));
                        mezziTrasporto.add(0, new MezzoTrasportoDoc(getString(R.string.nessuno)));
                    }
                } else {
                    return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                }
                return responseStatus;
            } catch (Exception ex) {
                // Any failure, parsing included, becomes 503 and reaches the generic error branch,
                // which closes the dialog.
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(getContext()).writeLog(cassiere, "SI E' VERIFICATO UN ERRORE DURANTE RICHIESTA CODICE PRODOTTO -> " + ex.getMessage());
                return HttpURLConnection.HTTP_UNAVAILABLE;
            }
        }

        @Override
        protected void onPostExecute(Integer httpCode) {
            super.onPostExecute(httpCode);
            switch (httpCode) {
                case HttpURLConnection.HTTP_OK:
                    // Entries are built in list order, which keeps spinner positions aligned with
                    // the list indexes the listeners use.
                    spnBanca.setEntries(banche.stream().map(Banca::getDescrizione).toArray(String[]::new));
                    spnPagamento.setEntries(pagamenti.stream().map(PagamentoDoc::getDescrizione).toArray(String[]::new));
                    spnListino.setEntries(listini.stream().map(Listino::getDescrizione).toArray(String[]::new));
                    spnCausale.setEntries(causali.stream().map(CausaleDoc::getDescrizione).toArray(String[]::new));

                    // For an existing document each spinner moves to the entry with the stored id,
                    // falling back to position 0 when that id is not in the list. Example: a
                    // stored bank id absent from banche selects index 0, the placeholder.
                    if (documento != null) {
                        int pos1 = Utils.findItem(listini, data -> data.getId() == documento.getListino().getId());
                        if (pos1 < 0) pos1 = 0;

                        int pos2 = Utils.findItem(pagamenti, data -> data.getId() == documento.getPagamento().getId());
                        if (pos2 < 0) pos2 = 0;

                        int pos3 = Utils.findItem(banche, data -> data.getId() == documento.getBanca().getId());
                        if (pos3 < 0) pos3 = 0;

                        int pos4 = Utils.findItem(causali, data -> data.getId() == documento.getCausale().getId());
                        if (pos4 < 0) pos4 = 0;

                        // The document's own expense rows and customer replace the defaults before
                        // setCliente and the totals use them.
                        speseIncasso = documento.getSpeseIncasso();
                        speseTrasporto = documento.getSpeseTrasporto();
                        speseVarie = documento.getSpeseVarie();
                        cliente = documento.getCliente();

                        if (documento.getDataDocumento() != null && !documento.getDataDocumento().isEmpty()) {
                            pickerDataDoc.setData(documento.getDataDocumento(), true);
                        }

                        if (documento.getDataIns() != null && !documento.getDataIns().isEmpty()) {
                            pickerDataReg.setData(documento.getDataIns(), true);
                        }

                        // Runs before the spinner selections below, so the document's stored price
                        // list, selected next, replaces the customer's default list.
                        setCliente();

                        spnPagamento.setSelection(pos2);
                        spnListino.setSelection(pos1);
                        spnCausale.setSelection(pos4);
                        spnBanca.setSelection(pos3);

                        // Restored after 800 ms, so these values replace the counter and series
                        // that the causale listener writes when the causale selection fires.
                        spnCausale.postDelayed(() -> {
                            edtNumero.setText(String.valueOf(documento.getNumeroDocumento()));
                            edtSerie.setText(documento.getSerieDocumento());
                        }, 800);

                        // Setting the discounts runs the watcher chain, so a later discount stays
                        // enabled only if the one before it is above zero.
                        edtSconto1.setText(Utils.decimalFormat(documento.getSconto1()));
                        edtSconto2.setText(Utils.decimalFormat(documento.getSconto2()));
                        edtSconto3.setText(Utils.decimalFormat(documento.getSconto3()));
                        edtSconto4.setText(Utils.decimalFormat(documento.getSconto4()));
                    } else {
                        // A new document gets three blank "F" rows as expense holders, and every
                        // spinner is set to position 0.
                        speseIncasso = new ProdottoDoc(0, 0, "F", "", "", "", 0, 0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
                        speseTrasporto = new ProdottoDoc(0, 0, "F", "", "", "", 0, 0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
                        speseVarie = new ProdottoDoc(0, 0, "F", "", "", "", 0, 0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
                        spnPagamento.setSelection(0);
                        spnListino.setSelection(0);
                        spnCausale.setSelection(0);
                        spnBanca.setSelection(0);
                    }
                    // The tabs are created only after the progress dialog is gone, through its
                    // dismiss listener.
                    pd.setOnDismissListener(dialog -> setAdapter());
                    pd.dismiss();
                    break;
                // 401 comes only from the missing "datiTestata" check in doInBackground.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    pd.dismiss();
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.noPermissionToCreateDoc, v -> dismiss());
                    break;
                default:
                    pd.dismiss();
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.generic_error, v -> dismiss());
                    break;
            }
        }
    }

    /**
     * Adds DCTabBody, DCTabNote, DCTabAccompagnatori and DCTabAltro in that order and links them
     * to the tab bar. The body tab receives iUpdateDoc and any preloaded sale rows. The customer,
     * carrier and transport lists are passed as they are at this moment; later customer changes
     * reach the tabs through setCliente.
     */
    private void setAdapter() {
        adapter.addFragment(DCTabBody.instance(documento, cassiere, iUpdateDoc, rowFromVendita), getString(R.string.bodyDocument));
        adapter.addFragment(DCTabNote.instance(documento), getString(R.string.tabAnnotazioni));
        adapter.addFragment(DCTabAccompagnatori.instance(documento, cliente, vettori, mezziTrasporto), getString(R.string.accompagnatori));
        adapter.addFragment(DCTabAltro.instance(documento, cliente), getString(R.string.p10));
        adapter.attachAdapter(tabLayout, viewPager);
        adapter.notifyDataSetChanged();
    }


    /**
     * Toggles a panel with a 220 ms fade and slide, deriving start and end alpha and target
     * offsets from its current visibility. With left true, a visible panel goes from alpha 1 to 0
     * with translationY target -100, and a hidden one from 0 to 1 with target 0. With left false
     * the slide is on X, with target 100 when hiding and 0 when showing.
     */
    private void createAnimationByView(LinearLayout v, boolean left, AnimatorListenerAdapter animatorListenerAdapter) {
        float start = (v.getVisibility() == View.VISIBLE) ? 1.0f : 0.0f;
        float end = (v.getVisibility() == View.VISIBLE) ? 0.0f : 1.0f;
        float tbX = (!left) ? ((v.getVisibility() == View.VISIBLE) ? -100.0f : 100.0f) : 0, e2X = 0.0f;
        float tbY = ((left) ? ((v.getVisibility() == View.VISIBLE) ? 100.0f : -100.0f) : 0);
        float e2Y = ((left && v.getVisibility() == View.VISIBLE) ? -100.0f : 0.0f);
        e2X = ((!left && v.getVisibility() == View.VISIBLE) ? 100.0f : e2X);
        final float tb = start;
        // The view is made visible before animating so that a hidden panel can fade in; its final
        // visibility is settled in onAnimationEnd.
        v.setAlpha(start);
        v.setVisibility(View.VISIBLE);
        v.animate().alphaBy(start).alpha(end).translationXBy(tbX).translationX(e2X).translationYBy(tbY).translationY(e2Y).setDuration(220).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // tb keeps the starting alpha: a panel that started visible ends GONE, and one
                // that started hidden stays VISIBLE. The caller's listener runs after this, so it
                // sees the final visibility.
                v.setVisibility((tb == 1.0f) ? View.GONE : View.VISIBLE);
                if (animatorListenerAdapter != null) {
                    animatorListenerAdapter.onAnimationEnd(animation);
                }
            }
        });
    }

    /**
     * Window settings are applied here, once the dialog's window exists: the popup animation
     * style, the fullscreen flag, the keyboard hidden at start and a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void openSearch() {
        openSearch("");
    }

    /**
     * Product search needs a customer, and the filter also reads causaleSelected. A null causale
     * makes getId throw, and the generic branch then shows and logs the error.
     */
    private void openSearch(String searchText) {
        try {
            if (cliente == null) {
                throw new MessageException(getString(R.string.selectCustomer), DialogType.INFO);
            }

            FilterProdDoc filter = new FilterProdDoc(listinoSelected, causaleSelected.getId(), cassiere.getId(), cliente.getId());
            openSearch(filter, searchText);
        } catch (MessageException ex) {
            MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
        } catch (Exception ex) {
            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Copies each header discount above zero onto the row, keeping the row's own value where the
     * header field is zero, then recomputes the row total. The rate falls back to the first entry
     * of aliquoteIva when the row's id is not found, so that list must be loaded and non-empty.
     */
    private ProdottoDoc checkInsertProdottiSconto(ProdottoDoc prodotto) {
        double sconto1 = Utils.zeroIfNullOrEmptyWClear(edtSconto1.getText().toString());
        double sconto2 = Utils.zeroIfNullOrEmptyWClear(edtSconto2.getText().toString());
        double sconto3 = Utils.zeroIfNullOrEmptyWClear(edtSconto3.getText().toString());
        double sconto4 = Utils.zeroIfNullOrEmptyWClear(edtSconto4.getText().toString());

        if (sconto1 > 0.0) {
            prodotto.setSconto1(sconto1);
        }

        if (sconto2 > 0.0) {
            prodotto.setSconto2(sconto2);
        }

        if (sconto3 > 0.0) {
            prodotto.setSconto3(sconto3);
        }

        if (sconto4 > 0.0) {
            prodotto.setSconto4(sconto4);
        }

        prodotto.ricalcolaTotale();

        AliquotaIva aliquota = aliquoteIva.stream().filter(al -> al.getId() == prodotto.getIdAliquota()).findFirst().orElse(null);

        if (aliquota == null) {
            aliquota = aliquoteIva.get(0);
        }

        prodotto.setIdAliquota(aliquota.getId());
        prodotto.setDescAliquota(aliquota.getDescrizione());

        return prodotto;
    }

    private void openSearch(final FilterProdDoc filter) {
        openSearch(filter, "");
    }

    /**
     * Opens the product search. A chosen product is inserted at once when auto-insert is set;
     * otherwise it goes through the row editor first. In both cases the search reopens with the
     * same filter so rows can be added one after another. Closing the search, or the editor,
     * without a product ends the loop.
     */
    private void openSearch(final FilterProdDoc filter, String searchText) {
        SearchProductDocDialog dialog = new SearchProductDocDialog(getContext(), MobiPOSApplication.getPv(getContext()), ao, filter);
        dialog.setOnDismissListener(dialog1 -> {
            if (dialog.getProduct() != null) {
                if (dialog.isAutoInsert()) {
                    ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).addProdotto(checkInsertProdottiSconto(dialog.getProduct()));
                    openSearch(filter);
                } else {
                    NewEditProductDocDialog editor = new NewEditProductDocDialog(getContext(), cassiere, checkInsertProdottiSconto(dialog.getProduct()), MobiPOSApplication.getPc(getContext()), false);
                    editor.setOnDismissListener(d -> {
                        if (editor.getProduct() != null) {
                            ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).addProdotto(editor.getProduct());
                            openSearch(filter);
                        }
                    });
                    editor.show();
                }
            }
        });
        dialog.show();

        // The initial text is applied after show, so the search runs in the visible dialog.
        if (!StringUtils.isEmpty(searchText)) {
            dialog.startNewSearch(searchText);
        }
    }

    /**
     * Builds the same blank "F" row shape used for the expense rows, applies the header discounts
     * and rate, and opens it in the row editor. prodottoDoc is added to the body only when the
     * editor returns a product.
     */
    private void addFuoriMagazzino() {
        ProdottoDoc prodottoDoc = new ProdottoDoc(0, 0, "F", "", "", "", 0, 0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
        NewEditProductDocDialog dialog = new NewEditProductDocDialog(getContext(), cassiere, checkInsertProdottiSconto(prodottoDoc), MobiPOSApplication.getPc(getContext()), false);
        dialog.setOnDismissListener(d -> {
            if (dialog.getProduct() != null) {
                ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).addProdotto(prodottoDoc);
            }
        });
        dialog.show();
    }

    /**
     * Adds a "D" row whose description is the typed text, trimmed and upper-cased, with input
     * limited to 32 characters by the filter. An empty entry shows an error instead.
     */
    private void addCommento() {
        final CustomOperationDialog operationDialog = new CustomOperationDialog(getContext(), getString(R.string.addDesc), getString(R.string.descrizione));
        final EditText edt = new EditText(getContext());
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        edt.setLines(1);
        edt.setSingleLine(true);
        operationDialog.setView(edt);
        operationDialog.setNegativeButton(null);
        operationDialog.setPositiveButton(R.string.confirm, v -> {
            if (!edt.getText().toString().isEmpty()) {
                ProdottoDoc prodottoDoc = new ProdottoDoc(0, 0, "D", "", edt.getText().toString().trim().toUpperCase(), "", 0, 0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
                ((DCTabBody) adapter.getFragmentBy(DCTabBody.class)).addProdotto(prodottoDoc);
            } else {
                MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.insertDescrizioneValid);
            }
        });
        operationDialog.show();
    }

    /**
     * True only after the latest save request returned HTTP 200, so callers can tell whether the
     * document was saved.
     */
    public boolean isCreated() {
        return created;
    }
}
