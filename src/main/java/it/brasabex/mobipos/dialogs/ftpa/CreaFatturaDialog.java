/*
 * Fragment dialog that collects invoice or credit-note data across three tabs (general,
 * annotations, other) and, on confirm, assembles it into an ItemInvoicePrintable exposed through
 * getItemInvoicePrintable. The factory methods pack the arguments into a Bundle and instaceDialog
 * unpacks them. onCreate adds the database handler and cash point. onCreateView builds the tab
 * fragments from all of these fields, so they must already be set. Confirm checks customer,
 * invoice number, payment and extra data in that order and stops at the first gap. Customer
 * changes arrive through updateCustomer and are forwarded to the other tab.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.ftpa.FTTabAltro;
import it.brasabex.mobipos.fragments.ftpa.FTTabAnnotazioni;
import it.brasabex.mobipos.fragments.ftpa.FTTabGenerale;
import it.brasabex.mobipos.interfaces.IChangeCustomer;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.PagamentoFTPA;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.Utils;

public class CreaFatturaDialog extends FragmentCustomDialog implements IChangeCustomer {
    private static final String TAG = "dialog_crea_fattura";

    private DBHandler dbHandler;

    private ItemInvoicePrintable itemInvoicePrintable;

    private PuntoCassa pc;

    private Cassiere cassiere;
    private Cliente cliente;
    private boolean directInvoice;
    private boolean notaCredito;
    private String note;

    private ImageButton searchAnnulla;
    private ImageButton searchSeleziona;
    private ViewPager2 viewPager;
    private TabLayout tab;

    private FTTabGenerale ftTabGenerale;
    private FTTabAnnotazioni ftTabAnnotazioni;
    private FTTabAltro ftTabAltro;

    /**
     * Convenience overload that passes an empty note.
     */
    public static CreaFatturaDialog instance(Cliente c, Cassiere cassiere, boolean directInvoice, boolean notaCredito) {
        return instance(c, cassiere, directInvoice, notaCredito, "");
    }

    public static CreaFatturaDialog instance(Cliente c, Cassiere cassiere, boolean directInvoice, boolean notaCredito, String note) {
        // Values travel in the argument Bundle so they are kept if the fragment is recreated; the
        // keys must match those read in instaceDialog.
        Bundle arg = new Bundle();
        arg.putSerializable("cliente", c);
        arg.putSerializable("cassiere", cassiere);
        arg.putBoolean("directInvoice", directInvoice);
        arg.putString("note", note);
        arg.putBoolean("notaCredito", notaCredito);

        CreaFatturaDialog dialog = new CreaFatturaDialog();
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    protected void instaceDialog() {
        // Any failure while reading the arguments, including having no arguments at all, is only
        // logged. The fields then keep their defaults: a null customer and cashier, and false
        // flags.
        try {
            super.instaceDialog();
            this.cliente = (Cliente) getArguments().getSerializable("cliente");
            this.cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            this.note = getArguments().getString("note");
            this.directInvoice = getArguments().getBoolean("directInvoice");
            this.notaCredito = getArguments().getBoolean("notaCredito");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Both are needed later, by the general tab in onCreateView and by the proforma flag in
        // applyHandler.
        dbHandler = DBHandler.getInstance(getContext());
        pc = MobiPOSApplication.getPc(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle, R.layout.dialog_crea_fattura);

        // Back and outside touches are ignored, so the dialog closes only through its two buttons
        // or a successful confirm.
        setCancelable(false);

        ViewPager2Adapter viewPagerAdapter = new ViewPager2Adapter(getActivity());
        // The general tab receives this dialog, which implements IChangeCustomer, together with
        // the cashier, cash point and flags it needs.
        ftTabGenerale = new FTTabGenerale(cassiere, pc, dbHandler, directInvoice, cliente, this, notaCredito);
        ftTabAnnotazioni = new FTTabAnnotazioni(note);
        ftTabAltro = new FTTabAltro(cliente);
        viewPagerAdapter.addFragment(ftTabGenerale, getString(R.string.tabGereale));
        viewPagerAdapter.addFragment(ftTabAnnotazioni, getString(R.string.tabAnnotazioni));
        viewPagerAdapter.addFragment(ftTabAltro, getString(R.string.tabAltro));
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 10 is above the three pages, so all tab fragments stay alive; applyHandler
        // reads from every tab, not just the one on screen.
        viewPager.setOffscreenPageLimit(10);

        viewPagerAdapter.attachAdapter(tab, viewPager);

        searchAnnulla.setOnClickListener(dialogHanlder);
        searchSeleziona.setOnClickListener(dialogHanlder);

        return view;
    }

    @Override
    protected void bindView(View view) {
        searchAnnulla = view.findViewById(R.id.searchAnnulla);
        searchSeleziona = view.findViewById(R.id.searchSeleziona);

        viewPager = view.findViewById(R.id.pager);
        tab = view.findViewById(R.id.tabs);
    }

    private void applyHandler() {
        try {
            // Checks run in order and the first failure raises a MessageException, which carries
            // its own severity for the message shown below.
            if (cliente == null)
                throw new MessageException(getString(R.string.selectCustomer), DialogType.INFO);

            // A zero invoice number is rejected as not entered.
            if (ftTabGenerale.getNumeroFattura() == 0) {
                throw new MessageException(getString(R.string.insertNumFattura), DialogType.WARNING);
            }

            PagamentoFTPA pagamentoFTPA = ftTabGenerale.getPagamento();
            if (pagamentoFTPA == null) {
                throw new MessageException(getString(R.string.notConfiguredPaymentFTPA), DialogType.WARNING);
            }

            FtPaData ftPaData = ftTabAltro.getFtPaData();
            if (ftPaData == null) {
                // A null from the other tab ends the confirm without any message here, leaving the
                // dialog open and no item built.
                return;
            }

            // The proforma flag comes from the cash point and split payment from the customer;
            // every other value is read from the tabs.
            itemInvoicePrintable =
                    new ItemInvoicePrintable(cliente, ftTabGenerale.getDataFattura(),
                            ftTabGenerale.getNumeroFattura(),
                            ftTabGenerale.getCopie(),
                            pagamentoFTPA,
                            ftTabGenerale.getSerie(),
                            pc.getFatturaProforma(),
                            cliente.isSplitPayment(),
                            directInvoice,
                            ftTabAnnotazioni.getNote(),
                            ftPaData,
                            notaCredito,
                            ftTabGenerale.getDestinazione());
            // The dialog is dismissed only after the item has been built, so a cancelled dialog
            // leaves itemInvoicePrintable unset unless the setter was used.
            dismiss();
        } catch (MessageException e) {
            MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Unexpected errors are logged and then shown to the user at INFO severity with the
            // exception text.
            MessageController.generateMessage(getContext(), DialogType.INFO, getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }

    /**
     * A single listener serves both buttons and dispatches by view id; clicks from any other view
     * do nothing.
     */
    final View.OnClickListener dialogHanlder = view -> {
        int id = view.getId();
        if (id == R.id.searchAnnulla) {
            dismiss();
        } else if (id == R.id.searchSeleziona) {
            applyHandler();
        }
    };

    public void setItemInvoicePrintable(ItemInvoicePrintable itemInvoicePrintable) {
        this.itemInvoicePrintable = itemInvoicePrintable;
    }

    public ItemInvoicePrintable getItemInvoicePrintable() {
        return itemInvoicePrintable;
    }

    @Override
    public void show(@NonNull FragmentManager fd) {
        // A fixed tag is used, so every show goes through the fragment manager under the same
        // name.
        super.show(fd, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // The window is 800 dp wide, converted to pixels, and as tall as its content.
            int width = Utils.dpToPx(800);

            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
    }

    @Override
    public void updateCustomer(Cliente cliente) {
        this.cliente = cliente;
        // Only the other tab is notified, so its data follows the newly chosen customer; the
        // stored customer is also the one that applyHandler checks and uses.
        ftTabAltro.updateCustomer(cliente);
    }
}
