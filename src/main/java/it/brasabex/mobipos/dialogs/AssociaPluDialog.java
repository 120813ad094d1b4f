/*
 * A dialog for assigning products that have a PLU to the keys of the configured scale. On the left
 * is a filterable product list; on the right is a grid of keys whose size comes from a spinner or
 * a typed count. A tap on an empty key gives it the product last picked in the list, and a tap on
 * a filled key offers deletion. Confirming starts AsyncTaskAssociaPlu with the adapter's keys. The
 * double-press switch is stored as a preference as soon as it is toggled.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.adapters.AssociaPluAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.bilance.AsyncTaskAssociaPlu;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.Utils;

import java.util.Locale;

public class AssociaPluDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final PuntoVendita pv;
    private final ModelBilancia modelBilancia;
    private final Listino listino;

    private AdapterBasicString<Prodotto> prodottiAdapter;
    private AssociaPluAdapter adapterTasti;
    private ConfirmDialog confirmDialog;

    private RecyclerView rvPlu, rvTasti;
    private Button btnResetTasti;
    private ImageButton btClose, btConferma;

    private EditText textToSearch, numTastiEdit;
    private SpinnerView spinnerNumeri;
    private SwitchView swtDoppiaPressione;
    /**
     * Number of keys currently requested for the grid, taken from either the spinner or the
     * custom-count field.
     */
    private int valSel;
    /**
     * Product last tapped in the list, waiting to be placed on an empty key.
     */
    private Prodotto lastProdottoClicked;

    public AssociaPluDialog(Context context, Listino listino) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        pv = MobiPOSApplication.getPv(context);
        // The scale model is read once at construction and used both for the product query and for
        // the final upload.
        modelBilancia = MobiPOSApplication.getPc(context).getModelloBilancia();
        this.listino = listino;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view field used below is assigned only in bindView, so the views must be bound by
        // this point.
        super.onCreate(savedInstanceState, R.layout.dialog_associa_plu);

        swtDoppiaPressione.setChecked((Boolean)
                Utils.LoadPreferences("DOPPIA_PRESSIONE", getMContext(), "boolean", false));
        // Position 6 is the custom entry, the only one that shows the free-number field.
        if (spinnerNumeri.getSelectedItemPosition() == 6) {
            numTastiEdit.setVisibility(View.VISIBLE);
        } else {
            numTastiEdit.setVisibility(View.INVISIBLE);
        }

        View.OnClickListener buttonListener = v -> {
            switch (v.getId()){
                case R.id.PluAnnulla:
                    dismiss();
                    break;
                case R.id.PluAssocia:
                    ConfirmDialog dialog = new ConfirmDialog(getMContext());
                    dialog.setTitle(R.string.warning);
                    dialog.setSubtitle(R.string.warningAssociationPlu);
                    // The upload runs only after the user confirms, and the dialog closes at once
                    // without waiting for the task.
                    dialog.setPositiveButton(R.string.yesnext, v1 -> {
                        new AsyncTaskAssociaPlu(modelBilancia, getMContext(), adapterTasti.getTastiPlu()).execute();
                        dismiss();
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                    break;
                case R.id.btnResetTasti:
                    ConfirmDialog d = new ConfirmDialog(getMContext());
                    d.setTitle(R.string.warning);
                    d.setSubtitle(R.string.warningResetPlu);
                    d.setPositiveButton(R.string.yesnext, v1 -> adapterTasti.resetTasti());
                    d.setNegativeButton(R.string.cancel, null);
                    d.show();
                    break;
                default:
                    break;
            }
        };

        swtDoppiaPressione.setOnCheckedChangeListener(
                (buttonView, isChecked) -> Utils.SavePreference("DOPPIA_PRESSIONE", isChecked, getMContext()));

        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the grid is rebuilt.
        numTastiEdit.setOnEditorActionListener((v, actionId, event) -> {
            valSel = Utils.zeroIfNullOrEmptyToInt(v.getText().toString());
            adapterTasti.creaTasti(valSel);
            return false;
        });

        textToSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the query is upper-cased, not the formatted product text, so typing "abc"
                // matches "ABC" but not "abc".
                prodottiAdapter.filterArray(object -> getString(R.string.infoProdottiPlu, object.getPlu(), object.getDescrizione()).contains(s.toString().toUpperCase(Locale.getDefault())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Keys are laid out six per row, so 27 keys give four full rows plus a row of three.
        rvTasti.setLayoutManager(new GridLayoutManager(getMContext(), 6));

        spinnerNumeri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For the custom entry the count comes from the text field; for any other entry
                // the spinner's own label is parsed as the count.
                if (spinnerNumeri.getSelectedItemPosition() == 6) {
                    numTastiEdit.setVisibility(View.VISIBLE);
                    valSel = Utils.zeroIfNullOrEmptyToIntWClear(numTastiEdit.getText().toString());
                } else {
                    numTastiEdit.setVisibility( View.INVISIBLE);
                    valSel = Utils.zeroIfNullOrEmptyToInt(spinnerNumeri.getSelectedItem().toString());
                }

                adapterTasti.creaTasti(valSel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The product query is limited by the scale's maximum PLU, so only products the scale can
        // hold are listed.
        prodottiAdapter = new AdapterBasicString<Prodotto>(getMContext(),
                dbHandler.getProductWithPLU(pv.getCountryId(), listino, modelBilancia.getModelloBaseBilancia().getMaxPlu(getMContext())),
                object -> getString(R.string.infoProdottiPlu, object.getPlu(), object.getDescrizione()));
        prodottiAdapter.setHandler(v -> {
            prodottiAdapter.setSelected((int) v.getTag());
            lastProdottoClicked = prodottiAdapter.getItemSelected();
        });
        rvPlu.setLayoutManager(new LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false));
        rvPlu.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        rvPlu.setAdapter(prodottiAdapter);

        // adapterTasti must exist before setSelection below, because the spinner listener calls
        // creaTasti on it.
        adapterTasti = new AssociaPluAdapter(getMContext(), dbHandler.getTastiPlu());
        // The initial spinner position is derived from the number of keys already stored; for
        // example 66 keys select position 2.
        spinnerNumeri.setSelection(setSpinner(adapterTasti.getItemCount()));
        rvTasti.setAdapter(adapterTasti);

        QuickAction quickAction = new QuickAction(getMContext(), 0);
        // The id given to the delete item; the click listener matches actionId against it to start
        // the confirmation.
        final int delete = 1;

        ActionItem actionItem = new ActionItem(delete, getString(R.string.delete), getResources().getDrawable(R.drawable.ic_remove, getTheme()));
        quickAction.addActionItem(actionItem);

        quickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case delete:
                    confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setTitle(getString(R.string.warning));
                    confirmDialog.setSubtitle(getString(R.string.deleteTastoAssocia));
                    // After confirmation, null is passed to updateSelected for the key currently
                    // selected in the grid.
                    confirmDialog.setPositiveButton(R.string.yesnext, v -> adapterTasti.updateSelected(null));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                    break;
                default:
                    break;
            }
        });

        // A filled key (product id other than 0) opens the delete menu. An empty key takes
        // lastProdottoClicked only if a list row is still selected, and that selection is then
        // cleared so one product is not placed twice by accident.
        adapterTasti.setHandler(v -> {
            if (adapterTasti.getItemSelected() != null) {
                if (adapterTasti.getItemSelected().getIdProdotto() != 0) {
                    quickAction.show(v);
                } else {
                    if (prodottiAdapter.getSelected() == -1) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.selectProductLista);
                    } else {
                        adapterTasti.updateSelected(lastProdottoClicked);
                        prodottiAdapter.setSelected(-1);
                    }
                }
            }
            // The tap is always reported as handled, whether or not anything changed.
            return true;
        });

        btClose.setOnClickListener(buttonListener);
        btConferma.setOnClickListener(buttonListener);
        btnResetTasti.setOnClickListener(buttonListener);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.PluAnnulla);
        btConferma = findViewById(R.id.PluAssocia);
        rvTasti = findViewById(R.id.rv_pulsanti);
        rvPlu = findViewById(R.id.rv_plu_totali);
        spinnerNumeri = findViewById(R.id.spinnerNumeroTasti);
        swtDoppiaPressione = findViewById(R.id.swtDoppiaPressione);
        btnResetTasti = findViewById(R.id.btnResetTasti);
        textToSearch = findViewById(R.id.productToSearch);
        numTastiEdit = findViewById(R.id.editNumeroTasti);
    }

    // Maps a key count to its spinner position; unlisted counts go to the custom entry
    public int setSpinner(int positionItem) {
        switch (positionItem) {
            case 0:
            case 27:
                return 0;
            case 62:
                return 1;
            case 66:
                return 2;
            case 69:
                return 3;
            case 71:
                return 4;
            case 80:
                return 5;
            default:
                numTastiEdit.setText(String.valueOf(positionItem));
                return 6;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window can be null before the dialog is attached. The layout keeps the natural width
        // but uses the full screen height.
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
