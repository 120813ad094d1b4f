/*
 * The general tab of the invoice dialog. At view creation it chooses the document series from the
 * till (credit note before direct invoice before receipt invoice) and shows the next number from
 * that series' counter. It also sets today's date, loads the payment types and shows the customer
 * card if one was given. Searching for or editing a customer rebuilds the card, which selects that
 * customer's default payment and destination and passes the customer to iChangeCustomer so that
 * another tab can follow. The getters read the chosen values back, so onCreateView must run first.
 * An operator with the right permission can reset the series counter.
 */
package it.brasabex.mobipos.fragments.ftpa;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IChangeCustomer;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.PagamentoFTPA;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class FTTabGenerale extends Fragment {
    private Cassiere cassiere;
    private PuntoCassa pc;
    private DBHandler dbHandler;
    /**
     * Receives every customer shown on the card through createViewCliente.
     */
    private final IChangeCustomer iChangeCustomer;

    /**
     * Chooses the direct-invoice series instead of the receipt-invoice series.
     */
    private final boolean directInvoice;
    private Cliente cliente;
    /**
     * Credit-note mode: its series overrides both others, and customer search is hidden.
     */
    private boolean notaCredito;

    private ImageButton editCustomer, searchCustomer;
    private Button resetContatoriFattura;

    private TextView serieFattura;
    private DataTimePicker fattDate;
    private EditText fattNum;
    private SpinnerView spinnerCopie, spinnerPaymentType, spnDestinazione;

    private LinearLayout llPagament, llDestinazioni, llCliente;

    private ArrayList<Destinazione> destinazioni;
    private ArrayList<PagamentoFTPA> payments;

    /**
     * Series chosen at view creation. Counter reads, resets and the duplicate check all use it.
     */
    private String serie;
    /**
     * Becomes true once the payment spinner reports a selection after setup. From then on a new
     * customer no longer replaces the payment.
     */
    private boolean changedPayment;

    /**
     * The system recreates the fragment through this constructor when the activity is recreated:
     * the invoice dialog, closed at pause, is gone by then, so the tab only builds its view again,
     * with the operator read from the screen's intent, as the screen reads it, and the till and the
     * database from the application, as the dialog reads them.
     */
    public FTTabGenerale() {
        this(null, null, null, false, null, null, false);
    }

    public FTTabGenerale(Cassiere cassiere,
                         PuntoCassa pc,
                         DBHandler dbHandler,
                         boolean directInvoice,
                         Cliente cliente,
                         IChangeCustomer iChangeCustomer,
                         boolean notaCredito) {
        this.cassiere = cassiere;
        this.pc = pc;
        this.dbHandler = dbHandler;
        this.directInvoice = directInvoice;
        this.cliente = cliente;
        this.iChangeCustomer = iChangeCustomer;
        this.notaCredito = notaCredito;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null till marks the recreated fragment, whose constructor received nothing. The needed
        // objects are fetched here instead.
        if (pc == null) {
            cassiere = (Cassiere) requireActivity().getIntent().getSerializableExtra("SRZ_OBJ_CASSIERE");
            pc = MobiPOSApplication.getPc(getContext());
            dbHandler = DBHandler.getInstance(getContext());
        }
        View ll = inflater.inflate(R.layout.ftpa_tab_generale, container, false);

        editCustomer = ll.findViewById(R.id.btEdit);
        searchCustomer = ll.findViewById(R.id.btSearch);
        resetContatoriFattura = ll.findViewById(R.id.resetContatoriFattura);

        spnDestinazione = ll.findViewById(R.id.spnDestinazione);
        serieFattura = ll.findViewById(R.id.serieFattura);
        llPagament = ll.findViewById(R.id.llPagament);
        llDestinazioni = ll.findViewById(R.id.llDestinazioni);
        llCliente = ll.findViewById(R.id.llCliente);
        spinnerCopie = ll.findViewById(R.id.numeroCopie);
        fattDate = ll.findViewById(R.id.fattDate);
        fattNum = ll.findViewById(R.id.fattNum);
        spinnerPaymentType = ll.findViewById(R.id.paymentType);

        resetContatoriFattura.setOnClickListener(dialogHanlder);
        editCustomer.setOnClickListener(dialogHanlder);
        searchCustomer.setOnClickListener(dialogHanlder);

        if (notaCredito) {
            // INVISIBLE keeps the button's space in the layout.
            searchCustomer.setVisibility(View.INVISIBLE);
        }

        // Only operators allowed to change invoice counters see the reset button.
        resetContatoriFattura.setVisibility(cassiere.getModificaContatoriFattura() ? View.VISIBLE : View.GONE);
        // Stays hidden until createViewCliente shows a customer.
        editCustomer.setVisibility(View.INVISIBLE);

        // Payments must load before the customer card, because createViewCliente indexes the
        // payment list.
        initializeInvoiceSerie();
        initializeInvoiceDatePicker();
        populatesPaymentSpinner();
        // Position 1 is the default number of copies; getCopie returns the position itself.
        spinnerCopie.setSelection(1);

        if (cliente != null)
            llCliente.addView(createViewCliente(cliente));

        return ll;
    }

    private void initializeInvoiceSerie() {
        // The last matching assignment wins, so the credit-note series takes priority over the
        // direct-invoice series.
        serie = pc.getSerieFatturaScontrino();
        if (directInvoice) {
            serie = pc.getSerieFatturaDiretta();
        }

        if (notaCredito)
            serie = pc.getSerieNotaCredito();

        serieFattura.setText(serie);
        // The series' counter supplies the next number. A null counter means none is stored yet.
        initializeInvoiceNumberEditText(dbHandler.getContatore(serie));
    }

    private void initializeInvoiceNumberEditText(Contatore contatore) {
        long number = contatore != null ? contatore.getNumero() : 0;

        // The next number is the counter plus one, for example 41 shows 42, or 1 when there is no
        // counter. The field is disabled, so the number changes only through a counter reset.
        fattNum.setText(String.valueOf(number + 1));
        fattNum.setEnabled(false);
        fattNum.setSelection(fattNum.getText().toString().trim().length());
    }

    private void editCustomerHandler() {
        try {
            // With no customer, nothing opens.
            if (cliente != null) {
                NewOrEditCustomerDialog editCustomer = NewOrEditCustomerDialog.instance(cassiere, cliente);
                editCustomer.setOnDismissListener(dialog -> {
                    // A dismissal that returns no customer leaves the current card unchanged.
                    if (editCustomer.getCliente() != null) {
                        cliente = editCustomer.getCliente();
                        llCliente.removeAllViews();
                        llCliente.addView(createViewCliente(cliente));
                    }
                });
                editCustomer.show(getChildFragmentManager());
            }
        } catch (Exception e) {
            // Any exception while opening the dialog is reported as a request to select a
            // customer.
            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.selectCustomer);
        }
    }

    private void initializeInvoiceDatePicker() {
        fattDate.setData(DateController.getInstance(getContext()).toCurrentPatternData(DateController.internTodayDate()));
    }

    private void populatesPaymentSpinner() {
        payments = dbHandler.getPagamentiFTPA();

        // With no customer, id 0 is sought, and the first payment whose description contains
        // "CONTANTI" also stops the scan.
        int paymentDefault = cliente != null ? cliente.getPagamentoDefault() : 0;
        int idx_payment_default = 0;

        // Finds the index of the default payment id. For ids [3, 5, 7] and default 5 the scan
        // stops at 1. For default 9 it runs to 3, and the check below resets it to 0.
        for (PagamentoFTPA pagamentoFTPA : payments) {
            if (paymentDefault == pagamentoFTPA.getId()) {
                break;
            } else if (cliente == null && pagamentoFTPA.getDescrizione().contains("CONTANTI")) {
                break;
            }
            idx_payment_default++;
        }
        // nessun pagamento trovato: prima voce
        if (idx_payment_default >= payments.size()) {
            idx_payment_default = 0;
        }

        spinnerPaymentType.setSelection(idx_payment_default);
        spinnerPaymentType.setEntries(payments, PagamentoFTPA::getDescrizione);
        changedPayment = false;
        // The listener is attached only in a later message-queue run. Selections made during this
        // setup therefore never set changedPayment.
        spinnerPaymentType.post(
                () -> spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        changedPayment = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }));
    }

    private void searchCustomerHandler() {
        SearchDialogCustomers sc = SearchDialogCustomers.instance(null, cassiere, R.string.searchCustomer, true, false);
        // The card is replaced only if the search returns a customer.
        sc.setOnDismissListener(dialog -> {
            if (sc.getCliente() != null) {
                cliente = sc.getCliente();
                llCliente.removeAllViews();
                llCliente.addView(createViewCliente(cliente));
            }
        });
        sc.show(getChildFragmentManager());
    }

    private void resetContatoriFatturaHandler() {
        CustomOperationDialog coi;
        coi = new CustomOperationDialog(getContext());
        // The title depends on whether the till uses pro forma invoices.
        coi.setTitle(pc.getFatturaProforma() ? R.string.resetContantoreProforma : R.string.resetContantore);
        coi.setMessage(getContext().getResources().getString(R.string.setValueContatore, serie));
        EditText editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        coi.setView(editText);
        coi.setPositiveButton(R.string.yesnext, v -> {
            // The field accepts digits only; an empty one is no counter and is refused, as the
            // counters' reset dialog refuses it.
            if (editText.getText().toString().isEmpty()) {
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning,
                        R.string.insertContatoreValid);
                return;
            }
            // The input type allows digits only, so parsing handles just the length of the value.
            long contatore = Long.parseLong(editText.getText().toString());
            // Values above 999999 are refused; for example 1000000 shows an error, and 999999
            // passes.
            if (contatore > 999999) {
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning,
                        R.string.erroreContatore);
                return;
            }

            // The value is the last number used, so the next invoice would be contatore + 1. For
            // example, 41 checks invoice 42 on the dialog's date and series, and an existing one
            // asks for confirmation before the reset.
            if (dbHandler.getInvoiceByNumberAndDate(contatore + 1, fattDate.getDataFormatted(), serie) != null) {
                ConfirmDialog cd = new ConfirmDialog(getContext());
                cd.setTitle(R.string.warning);
                cd.setSubtitle(getContext().getString(R.string.alredyExistContatore, Long.parseLong(editText.getText().toString()) + 1, serie));
                cd.setPositiveButton(R.string.yesnext, v1 -> SetContatoreFattura(contatore));
                cd.setNegativeButton(R.string.cancel, null);
                cd.show();
            } else {
                SetContatoreFattura(contatore);
            }
        });
        // Cancel only closes the dialog.
        coi.setNegativeButton(null);
        coi.show();
    }

    private void SetContatoreFattura(long contatore) {
        // The reset is logged with the operator before the database is touched.
        MainLogger.getInstance(getContext())
                .writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA " + contatore + " SERIE " + serie);

        // The counter is stored for the current year and the chosen series.
        if (dbHandler.resetContatore(contatore, String.valueOf(DateController.currentYear()),
                serie)) {
            // The counter is read back rather than using the typed value, so the number shown
            // matches what was saved.
            Contatore cont = dbHandler.getContatore(serie);
            long number = cont != null ? cont.getNumero() : 0;

            fattNum.setText(String.valueOf(number + 1));
            MessageController.generateMessage(getContext(), DialogType.SUCCESS,
                    R.string.resetContantoreSuccess);
        } else {
            // If the store fails, the shown number is left as it was.
            MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /**
     * Builds the customer card and applies the customer's defaults to the payment and destination
     * spinners. The payment list must already be loaded.
     */
    private View createViewCliente(Cliente c) {
        editCustomer.setVisibility(View.VISIBLE);

        // Every card build, including the first one at view creation, forwards the customer to the
        // other listener.
        iChangeCustomer.updateCustomer(c);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_customer_search, null, false);
        ViewHolder holder = new ViewHolder(view);
        if (c != null) {
            holder.txtRagioneSociale.setText(c.getDescrizione());
            holder.txtRagioneSociale.setTextColor(getContext().getResources()
                    .getColor(R.color.gray, getContext().getTheme()));
            holder.txtAddress.setText(c.getIndirizzoInfo(false));
            holder.txtCF.setText(c.getCf());
            holder.txtPiva.setText(c.getPiva());

            // The CF label (t2) and the VAT label (t1) are hidden when their value is blank.
            if (c.getCf().trim().isEmpty()) {
                holder.t2.setVisibility(View.INVISIBLE);
            } else {
                holder.t2.setVisibility(View.VISIBLE);
            }

            if (c.getPiva().trim().isEmpty()) {
                holder.t1.setVisibility(View.INVISIBLE);
            } else {
                holder.t1.setVisibility(View.VISIBLE);
            }

            // The customer's default payment applies only until the user picks one manually. If
            // the id is not found, the first entry is used.
            if (!changedPayment) {
                int idx_payment = 0;
                // Only a positive default id is sought; otherwise the first payment is selected.
                // An id missing from the list also falls back to 0.
                if (c.getPagamentoDefault() > 0) {
                    for (PagamentoFTPA pagamentoFTPA : payments) {
                        if (c.getPagamentoDefault() == pagamentoFTPA.getId()) {
                            break;
                        }
                        idx_payment += 1;
                    }
                }
                if (idx_payment >= payments.size()) {
                    idx_payment = 0;
                }
                spinnerPaymentType.setSelection(idx_payment);
            }

            // Kept for getDestinazione, which indexes this list by spinner position.
            destinazioni = c.getDestinazioniWithDef(getContext());

            String[] values = new String[destinazioni.size()];
            int default_value = 0;

            // If several destinations are default, the last one is selected.
            for (int i = 0; i < destinazioni.size(); i++) {
                if (destinazioni.get(i).isPredefinito()) {
                    default_value = i;
                }
                values[i] = destinazioni.get(i).getDescrizione();
            }

            spnDestinazione.setEntries(values);
            spnDestinazione.setSelection(default_value);
            llDestinazioni.setVisibility(View.VISIBLE);
            llPagament.setVisibility(View.VISIBLE);
        } else {
            // Without a customer, the destination and payment rows are hidden but still take up
            // space.
            llDestinazioni.setVisibility(View.INVISIBLE);
            llPagament.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    public int getNumeroFattura() {
        // An empty field gives 0.
        return Utils.zeroIfNullOrEmptyToInt(fattNum.getText().toString());
    }

    public String getDataFattura() {
        // The shown date is converted to international format and then to the Italian pattern.
        return DateController.toItalianPatternData(DateController.getInstance(getContext())
                .toInternationalData(fattDate.getDataFormatted()));
    }

    public int getCopie() {
        // The position is returned as the number of copies.
        return spinnerCopie.getSelectedItemPosition();
    }

    public PagamentoFTPA getPagamento() {
        // Returns null when no payment is loaded or the position is outside the list.
        return !payments.isEmpty() && spinnerPaymentType.getSelectedItemPosition() < payments.size() ?
                payments.get(spinnerPaymentType.getSelectedItemPosition()) : null;
    }

    public String getSerie() {
        return serieFattura.getText().toString().trim();
    }

    public Destinazione getDestinazione() {
        // Indexes the list from the last card build, in spinner order.
        return destinazioni.get(spnDestinazione.getSelectedItemPosition());
    }

    private static class ViewHolder{
        /**
         * t1 and t2 are the VAT and CF labels that createViewCliente hides when the value is
         * blank.
         */
        private final TextView t1, t2;
        private final TextView txtRagioneSociale, txtAddress, txtPiva, txtCF;

        public ViewHolder(View view){
            txtRagioneSociale = view.findViewById(R.id.customerRagioneSociale);
            txtAddress = view.findViewById(R.id.customerAddress);
            txtPiva = view.findViewById(R.id.customerPiva);
            txtCF = view.findViewById(R.id.customerCF);
            t1 = view.findViewById(R.id.t1);
            t2 = view.findViewById(R.id.t2);
        }
    }

    /**
     * One listener serves the edit, search and counter-reset buttons, chosen by view id. Other ids
     * do nothing.
     */
    final View.OnClickListener dialogHanlder = v -> {
        int id = v.getId();
        if (id == R.id.btEdit) {
            editCustomerHandler();
        } else if (id == R.id.btSearch) {
            searchCustomerHandler();
        } else if (id == R.id.resetContatoriFattura) {
            resetContatoriFatturaHandler();
        }
    };
}
