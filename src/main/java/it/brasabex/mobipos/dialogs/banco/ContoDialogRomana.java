/*
 * Splits what is still owed on a table's bill over a number of covers (coperti) and lets the
 * cashier pay one or more of those shares at a time. Each share is a row of a ContoRomanaAdapter
 * with a generic voice and an editable amount. When shares are checked and the receipt button is
 * pressed, generateMovimenti turns them into MovimentoRisto rows in movimentiRistoGenerati. A
 * PaymentsDialog then opens with this dialog as its IPayment, and this class forwards most of that
 * interface to the IBanco it was built with. Payment callbacks run
 * updateSchermateAfterCloseScontrino, which updates totalePagato, coperti and the screen; when
 * coperti reaches zero, emettiScontrinoFinal closes the whole table sale.
 */
package it.brasabex.mobipos.dialogs.banco;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ContoRomanaAdapter;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.CalculatorDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditVoceGenericaDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.banco.IPayment;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemContoRomana;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as a payment source for PaymentsDialog, answering with the rows of the current shares only
 * and delegating everything else to the wrapped IBanco.
 */
public class ContoDialogRomana extends FragmentCustomDialog implements IPayment {

    private static final long serialVersionUID = -1707108587221305060L;

    public static final String TAG = "dialog_conto_romana";

    /**
     * totale is the table total read in loadPage and totalePagato is what has been paid so far in
     * this dialog, so the amount left to split is always totale minus totalePagato.
     * totaleUltimoConto holds the sum of the shares in the current payment, and it is reset after
     * each one.
     */
    private double totale, totaleScontoUltimoMov, totaleUltimoConto, totalePagato;
    private Button btScontrino;
    private ImageButton btRemoveNum, btAddNum, btClose;
    private RecyclerView lista;
    private TextView txtTotale, txtPagato, txtDocEmessi, txtPagare, txtConti, txtLastVend, txtLastResto;
    private LinearLayout llImage, llLastVendita;
    private IBanco iPayment;
    private Tavolo tavolo;
    private int coperti;
    private DBHandler dbHandler;
    private PuntoCassa pc;
    private PuntoVendita pv;
    /**
     * Rows for the payment in progress: the checked shares, plus any discount, service or rounding
     * rows added during payment. It is rebuilt on each receipt press and read by getRows,
     * getCurrentVenban and getTotaleBancoInConto.
     */
    private final TreeNode<MovimentoRisto> movimentiRistoGenerati = new TreeNode<>();
    /**
     * Rounding returned by the last applicaArrotondamentoVenban call, and it is used by
     * emettiScontrinoFinal when the table closes. It is cleared after every completed share.
     */
    private double lastArrotondamento;
    private ContoRomanaAdapter contoRomanaAdapter;
    private PaymentsDialog paymentsDialog;
    private ArrayList<VenditaVoceGenerica> venditaVoceGenericas;

    /**
     * Plus and minus buttons change the cover count, which never goes below 1 from here. Then the
     * shares are recomputed without edit mode.
     */
    private final View.OnClickListener handlerConti = view -> {
        if (view != null) {
            if (view.getId() == R.id.btAddNum) {
                coperti++;
            } else if (view.getId() == R.id.btRemoveNum) {
                if (coperti > 1)
                    coperti--;
            }
        }
        updateCoperti(false);
    };
    /**
     * Reads the sum of the checked shares and shows it on the receipt button. The button is hidden
     * when nothing positive is checked, and the view argument is ignored, so callers pass null
     * just to refresh.
     */
    private final View.OnClickListener hCheck = view -> {
        double totaleP = contoRomanaAdapter.getDoubleCheck();
        if(totaleP > 0)
            btScontrino.setText(getMContext().getString(R.string.continueContoRomana, Utils.decimalFormat(Precision.round(totaleP, 2, BigDecimal.ROUND_HALF_UP)), DigitUtils.currencySymbol()));
        btScontrino.setVisibility(totaleP > 0 ? View.VISIBLE : View.INVISIBLE);
    };

    /**
     * Both objects travel through the fragment arguments as Serializable, so IBanco and Tavolo
     * must be serializable; instaceDialog reads them back under the same keys.
     */
    public static ContoDialogRomana instance(IBanco iPayment, Tavolo tavolo) {
        Bundle args = new Bundle();
        args.putSerializable("payment", iPayment);
        args.putSerializable("tavolo", tavolo);

        ContoDialogRomana contoDialogRomana = new ContoDialogRomana();
        contoDialogRomana.setArguments(args);
        return contoDialogRomana;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database handler, point of sale and point of sale location are taken once per fragment
        // creation and used by the later database and movement-writing calls.
        dbHandler = DBHandler.getInstance(getContext());
        pc = MobiPOSApplication.getPc(getContext());
        pv = MobiPOSApplication.getPv(getContext());
    }

    @Override
    protected void instaceDialog() {
        try {
            super.instaceDialog();
            // Any failure here is only logged, which leaves iPayment or tavolo null and makes
            // later calls fail.
            iPayment = (IBanco) getArguments().getSerializable("payment");
            tavolo = (Tavolo) getArguments().getSerializable("tavolo");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState, R.layout.dialog_conto_romana);
        // onStart later resets the window to full height, so this width and height setting only
        // applies before the dialog starts.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the dialog closes only through btClose or after the final receipt.
        setCancelable(false);
        // These view fields are used right after the superclass call, so they must already be
        // bound by then.
        btRemoveNum.setOnClickListener(handlerConti);
        btAddNum.setOnClickListener(handlerConti);
        llLastVendita.setVisibility(View.GONE);

        // loadPage reads totals and covers from the database and builds the adapter; it must come
        // before any listener that touches contoRomanaAdapter runs.
        loadPage();

        View.OnClickListener onClick = view -> {
            if (view.getId() == R.id.btClose) {
                dismiss();
            } else if (view.getId() == R.id.btScontrino) {
                // generateMovimenti returns false only when no share is checked. A true result
                // with an empty tree means a checked share still has the placeholder voice.
                if(generateMovimenti()) {

                    paymentsDialog = PaymentsDialog.instance(this);
                    // With more than one generated row, the cashier first confirms the total about
                    // to be paid, which getTotaleBancoInConto sums from the tree.
                    if(movimentiRistoGenerati.getSize() > 1) {

                        ConfirmDialog cd = new ConfirmDialog(getMContext(), getMContext().getResources().getString(R.string.warning), getMContext().getString(R.string.completeContoRomana, Utils.decimalFormat(getTotaleBancoInConto()), DigitUtils.currencySymbol()));
                        cd.setPositiveButton(R.string.yesnext, v12 -> paymentsDialog.show(getChildFragmentManager()));
                        cd.setNegativeButton(R.string.cancel, null);

                        cd.show();

                    } else if(movimentiRistoGenerati.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.createVoceGenerica);
                    } else {
                        paymentsDialog.show(getChildFragmentManager());
                        // Only this branch hands the payments dialog to the wrapped IBanco.
                        iPayment.setPaymentsDialog(paymentsDialog);
                    }

                } else
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.selecteOneCont);
            }
        };

        btClose.setOnClickListener(onClick);
        btScontrino.setOnClickListener(onClick);

        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        return v;
    }

    @Override
    protected void bindView(View view) {
        lista = view.findViewById(R.id.llLista);
        btAddNum = view.findViewById(R.id.btAddNum);
        btRemoveNum = view.findViewById(R.id.btRemoveNum);
        btClose = view.findViewById(R.id.btClose);
        btScontrino = view.findViewById(R.id.btScontrino);
        txtTotale = view.findViewById(R.id.txtTotale);
        txtPagato = view.findViewById(R.id.txtPagato);
        txtDocEmessi = view.findViewById(R.id.txtDocEmessi);
        txtPagare = view.findViewById(R.id.totPagare);
        txtConti = view.findViewById(R.id.txtConti);
        llImage = view.findViewById(R.id.llImage);
        llLastVendita = view.findViewById(R.id.llLastVendita);
        txtLastVend = view.findViewById(R.id.txtLastVend);
        txtLastResto = view.findViewById(R.id.txtLastResto);
    }

    /**
     * Shows the last payment's total and the value passed as resto, making the last-sale strip
     * visible.
     */
    private void setLastVendita(double importo, double resto) {
        txtLastVend.setText(String.format("%s : %s", getString(R.string.total), Utils.decimalFormat(importo)));
        txtLastResto.setText(String.format("%s : %s", getString(R.string.restoLower), Utils.decimalFormat(resto)));
        llLastVendita.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the tree from the checked shares and sums their amounts into totaleUltimoConto.
     */
    private boolean generateMovimenti() {
        ArrayList<ItemContoRomana> listeSelected = contoRomanaAdapter.getCheckItems();

        // Cleared first so that rows from an earlier press or an aborted payment never leak into
        // this one.
        movimentiRistoGenerati.resetTree(new TreeNode<>());
        totaleUltimoConto = 0;

        // Returns false only when nothing is checked. If any checked item still carries the
        // placeholder voice (id 0), the method returns true with an empty tree, and the caller
        // shows the "create a generic voice" warning.
        if (listeSelected != null && !listeSelected.isEmpty()) {
            // A single placeholder voice (id 0) stops the whole build, so no partial set of shares
            // is ever generated.
            for (ItemContoRomana i : listeSelected)
                if (i.getVenditaVoceGenerica().getId() == 0)
                    return true;
            for (ItemContoRomana i : listeSelected)
                if (i.getVenditaVoceGenerica().getId() != 0) {
                    totaleUltimoConto += i.getTotale();
                    // Each share becomes a single-quantity "VG" row at the share's amount, with
                    // the voice's VAT rate and the table, room and bill number of this dialog.
                    movimentiRistoGenerati.addChild(new MovimentoRisto(
                            -2, i.getVenditaVoceGenerica().getAliquotaIva().getId() , 0,
                            getIdListino(), getCassiere().getId(), 1,
                            0, 1, tavolo.getId(), tavolo.getIdSala(),
                            "VG", i.getVenditaVoceGenerica().getVoceGenerica(), i.getVenditaVoceGenerica().getVoceGenerica(), i.getVenditaVoceGenerica().getVoceGenerica(),
                            "", "", 0, 1, i.getTotale(), i.getTotale(),
                            i.getTotale(), DateController.internToday(), DateController.internToday(), "",
                            tavolo.getnConto(), 1, 1, 0, 0,
                            0, "", 0, "", 0,
                            0, 0, false, 0));
                }

            // Rounds the summed shares to cents half up, for example 33.333 becomes 33.33, so
            // floating sums do not carry extra digits into totalePagato.
            totaleUltimoConto = Precision.round(totaleUltimoConto, 2, BigDecimal.ROUND_HALF_UP);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws at most three person icons and adds a plus icon when there are more covers. For
     * example, 5 covers give three person icons and one plus, and 0 covers give no icons.
     */
    private void updateImagePerson(int coperti) {
        llImage.removeAllViews();
        int max = Math.min(coperti, 3);
        for (int i = 0; i < max; i++) {
            // Views are built with the wrapped IBanco's context, while the colour theme comes from
            // the fragment's own context.
            ImageView image = new ImageView(iPayment.getMContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dpToPx(35), Utils.dpToPx(35), 0.00f);
            image.setLayoutParams(param);
            image.setImageResource(R.drawable.ic_cliente_black);
            image.setBackgroundColor(iPayment.getMContext().getResources().getColor(R.color.transparent, getContext().getTheme()));
            llImage.addView(image);
        }
        if(coperti > max) {
            ImageView image = new ImageView(iPayment.getMContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dpToPx(35), Utils.dpToPx(35), 0.00f);
            image.setLayoutParams(param);
            image.setImageResource(R.drawable.ic_piu_black);
            image.setBackgroundColor(iPayment.getMContext().getResources().getColor(R.color.transparent, getContext().getTheme()));
            image.setPadding(7,7,7,7);
            llImage.addView(image);
        }
    }

    /**
     * Recomputes the shares for the remaining amount. If the adapter returns 0, the cover count is
     * replaced by the adapter's edit-row count and the call is retried in edit mode.
     */
    private void updateCoperti(boolean edit, int execute) {
        double totaleP = contoRomanaAdapter.updateTotali(Utils.substract(totale, totalePagato), coperti, edit);
        // execute goes 0, 1, 2, 3 across the retries, so there are at most three recursive
        // attempts before the screen is refreshed anyway.
        if(totaleP == 0 && execute < 3) {
            coperti = contoRomanaAdapter.getRowEdit();
            updateCoperti(true, ++execute);
            return;
        }

        // Refreshes the receipt button for whatever is checked after the recomputation.
        hCheck.onClick(null);
        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
    }

    private void updateCoperti(boolean edit) {
        this.updateCoperti(edit,0);
    }

    /**
     * When the database has no generic voices, a placeholder with id 0 and the first VAT rate is
     * added. It lets rows render, but generateMovimenti refuses to turn it into a movement.
     */
    private void loadVociGeneriche() {
        //LOAD VOCI GENERICHE
        venditaVoceGenericas = dbHandler.getVoceGeneriche();
        if(venditaVoceGenericas.isEmpty())
            venditaVoceGenericas.add(new VenditaVoceGenerica(0, getMContext().getString(R.string.noGenerciVoice), dbHandler.getAliquote().get(0), 1));
    }

    private void loadPage() {
        // Reads the table total for the table, room and bill number, so the split always starts
        // from the stored bill.
        totale = (dbHandler.getTotaleTavolo(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto()));
        totalePagato = 0;
        totaleUltimoConto = 0;
        // Covers still to pay are the table's covers minus those already paid by split bill, with
        // a minimum of 1. For example, 4 covers with 4 already paid give 0, which becomes 1.
        coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), false) - dbHandler.getCopertiPagatiContoRomana(tavolo);
        if(coperti <= 0)
            coperti = 1;

        loadVociGeneriche();

        btScontrino.setVisibility(View.INVISIBLE);

        // Opens the generic voice editor for a row whose adapter position is stored in the clicked
        // view's tag.
        View.OnClickListener createOrEditVoceGenerica = view -> {
            NewOrEditVoceGenericaDialog nvg = new NewOrEditVoceGenericaDialog(iPayment.getMContext(), null);

            nvg.setOnDismissListener(dialogInterface -> {
                // After the editor closes, voices are reloaded and pushed to the adapter so a
                // newly created voice can be chosen. The chosen one is applied only if the editor
                // reports a selection.
                loadVociGeneriche();
                contoRomanaAdapter.updateVociGeneriche(venditaVoceGenericas);

                int pos = (int) view.getTag();
                if(nvg.getSelected() != null) {
                    contoRomanaAdapter.getItem(pos).setVenditaVoceGenerica(nvg.getSelected());
                    contoRomanaAdapter.notifyItemChanged(pos);
                }
            });
            nvg.show();
        };

        // The remaining amount is captured when the calculator opens, and the new value is checked
        // against that snapshot.
        View.OnClickListener editImporto = view -> {
            ItemContoRomana item = contoRomanaAdapter.getItem((int) view.getTag());
            double totalePay = Utils.substract(totale, totalePagato);

            if(item != null) {
                CalculatorDialog nf = new CalculatorDialog(iPayment.getMContext(), item.getTotale(), CalculatorDialog.TypeCalculator.VALOREROMANA);
                nf.setOnDismissListener(dialogInterface -> {
                    if(nf.getPreviousValue() > 0) {
                        // A value above what is left to pay is rejected with a message and the row
                        // is unchanged.
                        if(totalePay < nf.getPreviousValue()) {
                            MessageController.generateMessage(iPayment.getMContext(), DialogType.INFO, R.string.importoInseritoOverTotal);
                        } else if(nf.getPreviousValue() == 0) {
                            MessageController.generateMessage(iPayment.getMContext(), DialogType.INFO, R.string.insertValHigher0);
                        } else {
                            item.setTotale(nf.getPreviousValue());
                            // The row is marked edited when the value differs from an even share.
                            // For example, 90 left over 3 covers gives 30, so entering 25 marks it
                            // edited and entering 30 does not.
                            item.setEditTotale(Utils.substract(totalePay / coperti, nf.getPreviousValue()) != 0);
                            // If redistributing leaves nothing for the other rows, the cover count
                            // is taken from the adapter's edit rows and the shares are recomputed
                            // in edit mode.
                            if(contoRomanaAdapter.updateTotali(totalePay, coperti, false) == 0) {
                                coperti = contoRomanaAdapter.getRowEdit();
                                updateCoperti(true);
                            }
                        }
                    }
                });
                nf.show();
            }
        };

        contoRomanaAdapter = new ContoRomanaAdapter(iPayment.getMContext(), venditaVoceGenericas, hCheck, createOrEditVoceGenerica, editImporto);
        // The initial split runs in edit mode with nothing paid yet, so it covers the whole table
        // total.
        contoRomanaAdapter.updateTotali(Utils.substract(totale, totalePagato), coperti, true);

        txtTotale.setText(Utils.decimalFormat(totale));
        txtPagato.setText(Utils.decimalFormat(totalePagato));
        txtPagare.setText(Utils.decimalFormat(Utils.substract(totale, totalePagato)));
        // The count of documents already issued for this table by split bill starts from the
        // database, and it is then increased locally after each payment.
        txtDocEmessi.setText(String.valueOf(dbHandler.getTotaleDocEmessiContoRomana(tavolo)));
        txtConti.setText(String.valueOf(coperti));

        lista.setAdapter(contoRomanaAdapter);
        updateImagePerson(coperti);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Setto l'altezza e la larghezza desiderata
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs after a share is paid. It moves the share into the paid totals, writes a negative
     * reference row to the table and frees the covers used. It closes the table when none are
     * left.
     */
    private void updateSchermateAfterCloseScontrino(boolean emesso, Venban venban, int countRowVend, OpCashierType opCashierType) {
        // totaleUltimoConto must still hold the value from generateMovimenti here, because it is
        // cleared a few lines below.
        totalePagato += (totaleScontoUltimoMov + totaleUltimoConto);
        // Records the paid share in the database with the number of covers it used, which later
        // reduces the covers computed by loadPage.
        dbHandler.addMovimentoContoRomana(tavolo, countRowVend, totaleUltimoConto);

        if (emesso) {
            // The reference text uses the receipt number and date, or the invoice number and date
            // when the movement is an invoice and an invoice is found for it.
            String riferimentoSC = "Sc. num. " + venban.getNumero() + " del " + DateController.getInstance(getContext()).toCurrentPatternData(venban.getData());
            if (venban.getTipoMovimento().equalsIgnoreCase("FT")) {
                Fattura ft = dbHandler.getFatturaByIdVenban(venban.getId());
                riferimentoSC = ft != null ? ("Ft. num. " + ft.getNumeroFattura() + " del " + ft.getDataFattura()) : riferimentoSC;
            }
            // Writes a negative row for the paid amount to the table's movements, so the table
            // bill reflects what this share already settled.
            addRiferimentoSconto(totaleUltimoConto, riferimentoSC);
        } else {
            venban.setTipoMovimento("SC");
            dbHandler.updateVenbanById(venban);
        }

        totaleScontoUltimoMov = 0;
        totaleUltimoConto = 0;
        // Each checked row uses one cover. For example, 4 covers with 2 rows paid leave 2.
        coperti -= countRowVend;

        //REMOVE ROW
        contoRomanaAdapter.removeSelect();

        contoRomanaAdapter.updateTotali(Utils.substract(totale, totalePagato), coperti, true);

        txtConti.setText(String.valueOf(coperti));
        updateImagePerson(coperti);
        hCheck.onClick(null);
        txtPagato.setText(Utils.decimalFormat(totalePagato));
        txtPagare.setText(Utils.decimalFormat(Utils.substract(totale, totalePagato)));
        // Adds one to the number shown rather than re-reading the database; an empty or invalid
        // text counts as 0.
        txtDocEmessi.setText(String.valueOf(Utils.zeroIfNullOrEmptyToInt(txtDocEmessi.getText().toString()) + 1));

        //REALLY CLOSE VENDITA
        if (coperti == 0) {
            emettiScontrinoFinal(dbHandler.getLastVenbanNumber(), opCashierType);
        }
        // Cleared after the final receipt has had its chance to use it, so one share's rounding
        // never carries into the next.
        lastArrotondamento = 0;
    }

    /**
     * Closes the table sale. It marks its movements as in bill, adds a rounding row if the last
     * payment had one, and then completes the current sale as type "CR" with the next receipt
     * number.
     */
    private void emettiScontrinoFinal(int lastNumber, OpCashierType opCashierType) {
        dbHandler.updateMovimentiRistoInConto(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), true);

        if (lastArrotondamento != 0)
            saveRiga(createRowArrontdamento(lastArrotondamento, dbHandler.getLastIdIvaFromMovimentiRisto(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), 1)));

        Venban venban = iPayment.getCurrentVenban();
        venban.setTipoPagamento(1);
        venban.setNumero(lastNumber + 1);
        venban.setFiscaleStampato(true);
        venban.setCompleted(true);
        venban.setTipoMovimento("CR");

        // The split-bill records are deleted and the dialog closes only if both the sale update
        // and the wrapped completion succeed; otherwise the dialog stays open.
        if (dbHandler.updateVenbanPRById(venban)) {
            if(iPayment.completeOperation(venban, opCashierType)) {
                dbHandler.deleteOnCompleteContoRomana(tavolo);
                ContoDialogRomana.this.dismiss();
            }
        }
    }

    /**
     * Builds a negative "SC" row for the paid amount with the reference text in upper case, and
     * saves it through the wrapped IBanco. It is copied to the wrapped IBanco's rows only when
     * saveRiga returns an id above 0.
     */
    private void addRiferimentoSconto(double totale, String riferimento) {
        riferimento = riferimento.toUpperCase();
        MovimentoRisto movimentoRisto = new MovimentoRisto(
                -1, dbHandler.getLastIdIvaFromMovimentiRisto(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), 0), 0,
                iPayment.getIdListino(), iPayment.getCassiere().getId(), 1,
                0, 0, tavolo.getId(), tavolo.getIdSala(),
                "SC", riferimento, riferimento, riferimento,
                "", "", 0, 1, -totale, -totale,
                -totale, DateController.internToday(), DateController.internToday(), "",
                tavolo.getnConto(), 1, 1, 0, 0,
                0, "", 0, "", 0,
                0, 0, false, 0);
        if (saveRiga(movimentoRisto) > 0)
            iPayment.addRowToCopy(movimentoRisto);
    }

    /**
     * Adds a discount for the payment in progress as a negative "SC" row, taking the VAT id of the
     * first generated row, so the tree must not be empty. The row is only added to the tree, not
     * saved, and the method always returns true.
     */
    public boolean addScontoAlTotaleInConto(double val, String descrizione) {
        descrizione = descrizione.toUpperCase();
        MovimentoRisto movimentoRisto = new MovimentoRisto(
                -1, movimentiRistoGenerati.toValueList().get(0).getIdIva(), 0,
                iPayment.getIdListino(), iPayment.getCassiere().getId(), 1,
                0, 0, tavolo.getId(), tavolo.getIdSala(),
                "SC", descrizione, descrizione, descrizione,
                "", "", 0, 1, -val, -val,
                -val, DateController.internToday(), DateController.internToday(), "",
                tavolo.getnConto(), 1, 1, 0, 0,
                0, "", 0, "", 0,
                0, 0, false, 0);
        movimentiRistoGenerati.addChild(movimentoRisto);
        return true;
    }

    /**
     * Adds a service charge row of type "SRV" at the point of sale's service VAT rate to the
     * payment in progress. It always returns true.
     */
    public boolean addServizio(double val) {
        MovimentoRisto movimentoRisto = new MovimentoRisto(
                0, pc.getIdIvaServizio(), 0,
                iPayment.getIdListino(), iPayment.getCassiere().getId(), 1,
                0, 0, tavolo.getId(), tavolo.getIdSala(),
                "SRV", getString(R.string.servizio), getString(R.string.servizio), getString(R.string.servizio),
                "", "", 0, 1, val, val,
                val, DateController.internToday(), DateController.internToday(), "",
                tavolo.getnConto(), 1, 1, 0, 0,
                0, "", 0, "", 0,
                0, 0, false, 0);
        movimentiRistoGenerati.addChild(movimentoRisto);
        return true;
    }

    @Override
    public double applicaArrotondamentoAndService(double total, boolean add, boolean always, boolean service) {
        // The wrapped IBanco is always called with always set to false, so the rounding row is
        // added here to this dialog's tree rather than to the table.
        double rounding = iPayment.applicaArrotondamentoAndService(total, add, false, service);

        // ADD Movimento Risto
        if (always && rounding != 0) {
            // The rounding row takes the VAT id of the last row in the tree, so the tree must hold
            // at least one row when always is true.
            movimentiRistoGenerati.addChild(createRowArrontdamento(rounding, movimentiRistoGenerati.getValueAtPosition(movimentiRistoGenerati.getSize() - 1).getIdIva()));
        }

        return rounding;
    }

    @Override
    public void updateTotaleVendita(double totale) {
    }

    /**
     * Positive rounding becomes an "MG" row and zero or negative rounding an "SC" row, with the
     * description taken from the point of sale rounding type. For example, 0.02 gives "MG" and
     * -0.03 gives "SC".
     */
    private MovimentoRisto createRowArrontdamento(double val, int idIva) {
        String arrotondamento = MobiposController.descrizioneArrotondamentoScontrino(getMContext(), pc.getTipoArrotondamento());
        return new MovimentoRisto(
                    -2, idIva, 0,
                    getIdListino(), getCassiere().getId(), 1,
                    0, 1, tavolo.getId(), tavolo.getIdSala(),
                    val > 0 ? "MG" : "SC", arrotondamento, arrotondamento, arrotondamento,
                    "", "", 0, 1, val, val,
                    val, DateController.internToday(), DateController.internToday(), "",
                    tavolo.getnConto(), 1, 1, 0, 0,
                    0, "", 0, "", 0,
                    0, 0, false, 0);
    }

    @Override
    public boolean removeArrotondamento() {
        // Always returns false, so no rounding is removed from this dialog.
        return false;
    }

    @Override
    public int getCoperti(boolean check) {
        // Always returns 0, whatever the flag.
        return 0;
    }

    @Override
    public Context getMContext() {
        // The wrapped IBanco's context is used throughout, which is also what the adapter and the
        // dialogs opened here are built with.
        return iPayment.getMContext();
    }

    @Override
    public long saveRiga(RigaVenditaAbstract rigaVenditaAbstract) {
        return iPayment.saveRiga(rigaVenditaAbstract);
    }

    @Override
    public RigaVenditaAbstract newRigaVendita(long idVenban, int qty, int idIva, int idListino, long pos, int categoria, String alphaNum, String descrizione, String arrotondamento, String tipo, String reparto, String arrotondamento2, double prezzo, double pNetto, double iva, double sconto, double prezzoConArr, int tipoRow, long arrotondamento1, boolean arrotondamento3, boolean b) {
        return iPayment.newRigaVendita(idVenban, qty, idIva, idListino, pos, categoria, alphaNum, descrizione, arrotondamento, tipo, reparto, arrotondamento2, prezzo, pNetto, iva, sconto, prezzoConArr, tipoRow, arrotondamento1, arrotondamento3, b);
    }


    @Override
    public double applicaArrotondamentoVenban(Venban venban, double totale) {
        // Keeps the returned rounding in lastArrotondamento so the final receipt of the table can
        // record it.
        return lastArrotondamento = iPayment.applicaArrotondamentoVenban(venban, totale);
    }

    @Override
    public ArrayList<? extends RigaVenditaAbstract> getRows() {
        // The payment flow sees only the rows of the current shares, not the whole table.
        return movimentiRistoGenerati.toValueList();
    }

    @Override
    public MovimentoRisto getServizio(MovTypeConto movTypeConto) {
        // The requested type is ignored and the full service row is asked for. Its quantity is
        // then scaled to this payment's fraction of the bill.
        MovimentoRisto movimentoRisto = iPayment.getServizio(MovTypeConto.ALL);
        if (movimentoRisto != null) {
            // The fraction is generated rows over list rows plus documents already issued. For
            // example, 1 row with 3 list items and 1 issued document gives 0.25. Every tree row
            // counts, including discount or rounding rows.
            movimentoRisto.updateQty(((double) movimentiRistoGenerati.getSize()) / ((contoRomanaAdapter.getItemCount()) + Utils.zeroIfNullOrEmptyToInt(txtDocEmessi.getText().toString())));
        } else {
            return null;
        }
        return movimentoRisto;
    }

    @Override
    public IOperationPreconto getResponsePreconto(IOperationPreconto op) {
        return iPayment.getResponsePreconto(op);
    }

    @Override
    public double getTotaleBancoInConto() {
        // Sums the totals of every generated row, including discount, service and rounding rows,
        // and rounds to cents half up.
        double t = 0;
        for (MovimentoRisto movimentoRisto : movimentiRistoGenerati.toValueList()) {
            t += movimentoRisto.getTotale();
        }
        return Precision.round(t, 2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public Cassiere getCassiere() {
        return iPayment.getCassiere();
    }

    @Override
    public Listino getListino() {
        return iPayment.getListino();
    }

    @Override
    public Tavolo getCurrentTavolo() {
        return iPayment.getCurrentTavolo();
    }

    @Override
    public boolean removeMovimento(MovimentoRisto movimentoRisto) {
        // Removes only the first row equal to the given one; it returns false when no row matches.
        int pos = movimentiRistoGenerati.findPositionByFilter(predicate -> predicate.equals(movimentoRisto));
        if (pos >= 0) {
            movimentiRistoGenerati.removeNodeByPosition(pos);
            return true;
        }
        return false;
    }

    @Override
    public double getTotaleBancoInContoMenoMance() {
        return iPayment.getTotaleBancoInContoMenoMance();
    }

    @Override
    public Cliente getClienteByConto() {
        return iPayment.getClienteByConto();
    }

    @Override
    public Fidelity getFidelity() {
        return iPayment.getFidelity();
    }

    @Override
    public boolean haveCloudOrdini() {
        return iPayment.haveCloudOrdini();
    }

    @Override
    public ArrayList<CloudOrdini> getCloudsOrdini() {
        return iPayment.getCloudsOrdini();
    }

    @Override
    public boolean haveOrdiniDeliveryCheckFid() {
        return iPayment.haveOrdiniDeliveryOrSelf();
    }

    @Override
    public boolean haveOrdiniDeliveryOrSelf() {
        return iPayment.haveOrdiniDeliveryOrSelf();
    }

    @Override
    public double getTotaleImponibile(MovTypeConto movTypeConto) {
        return iPayment.getTotaleImponibile(movTypeConto);
    }

    @Override
    public void resetCloudOrdini() {
        iPayment.resetCloudOrdini();
    }

    @Override
    public void addCloudOrdini(CloudOrdini cloudOrdini) {
        iPayment.addCloudOrdini(cloudOrdini);
    }

    @Override
    public CloudOrdini getFirstCloudOrdini() {
        return iPayment.getFirstCloudOrdini();
    }

    @Override
    public void addCloudOrdini(ArrayList<CloudOrdini> cloudOrdini) {
        iPayment.addCloudOrdini(cloudOrdini);
    }

    @Override
    public boolean isStampatoGlory() {
        return iPayment.isStampatoGlory();
    }

    @Override
    public void setGloryStampato(boolean stampato) {
        iPayment.setGloryStampato(stampato);
    }

    @Override
    public boolean activeElettronics() {
        return iPayment.activeElettronics();
    }

    @Override
    public PayedCardBasic getCardBasicInserted() {
        // Always returns null, so no payment card is reported as inserted for a split bill.
        return null;
    }

    @Override
    public MovTypeConto getTypePrint() {
        // Always asks for printing of all movement types.
        return MovTypeConto.ALL;
    }

    @Override
    public void setFiscalController(FiscalController fiscalController) {
        iPayment.setFiscalController(fiscalController);
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    @Override
    public void completeVenban(double arrotondamento, Venban venban, String tipo, boolean add, OpCashierType opCashierType) {
        // The value passed as arrotondamento is shown as the change of the last sale.
        setLastVendita(venban.getTotale(), arrotondamento);
        venban.setCompleted(true);
        venban.setTipoMovimento(tipo);
        dbHandler.updateVenbanById(venban);
        // Queues the sale id for sync before the screen update below.
        MobiPOSApplication.venbansIdToSync.add(venban.getId());
        // The checked count is read before updateSchermateAfterCloseScontrino clears the
        // selection; reading it after would give 0 and free no covers.
        updateSchermateAfterCloseScontrino(true, venban, contoRomanaAdapter.getCheckItems().size(), opCashierType);
    }

    @Override
    public void errorOperationDialog(int tipoErrore, String operazioneCorrente) {
        iPayment.errorOperationDialog(tipoErrore, operazioneCorrente);
    }

    @Override
    public ItemFiscaleStampa getItemFiscaleStampa(Venban venban, String arrotondamento, double qta, double prezzoUnitScont, double prezzoUnitNonScont, double prezzoTOT, double importo, int idProdotto, HashMap<String, ElectronicPaymentStructure> hashMap, VenditaVoceGenerica venditaVoceGenerica, String arrotondamento2, boolean task) {
        // Forwards with the product id fixed to 0 and the last flag fixed to true, whatever the
        // caller passed.
        return iPayment.getItemFiscaleStampa(venban, arrotondamento, qta, prezzoUnitScont, prezzoUnitNonScont, prezzoTOT, importo, 0, hashMap, venditaVoceGenerica, arrotondamento2, true);
    }

    @Override
    public boolean prodottoEsclusoFiscale(boolean fid) {
        return false;
    }

    @Override
    public boolean havePrelievi() {
        return iPayment.havePrelievi();
    }

    @Override
    public boolean canCloseNegative() {
        return iPayment.canCloseNegative();
    }

    @Override
    public double addMancia(int rep, Mancia mancia, CloseOperation closeOp) {
        return iPayment.addMancia(rep, mancia, closeOp);
    }

    @Override
    public boolean haveReso() {
        return false;
    }

    @Override
    public boolean onlyReso() {
        return false;
    }

    @Override
    public void manageDisplay(String prodotto, String prezzo, boolean total) {
        iPayment.manageDisplay(prodotto, prezzo, total);
    }

    @Override
    public void manageDisplayProdEPrezzo(String desc, double prezzo) {
        iPayment.manageDisplayProdEPrezzo(desc, prezzo);
    }

    @Override
    public void manageDisplayTotale(double totale) {
        iPayment.manageDisplayTotale(totale);
    }

    @Override
    public void sendCommandFiscal(String command) {
        iPayment.sendCommandFiscal(command);
    }

    @Override
    public void closeOperation(Venban venban, double arrotondamento, boolean add, OpCashierType opCashierType) {
        setLastVendita(venban.getTotale(), arrotondamento);
        // The screen update uses the last printable sale from the database rather than the sale
        // passed in, and the passed sale's type decides only the drawer step.
        updateSchermateAfterCloseScontrino(true, dbHandler.getLastVenbanPrintable(), contoRomanaAdapter.getCheckItems().size(), opCashierType);
        // Drawer handling runs only for sales of type "PR".
        if(venban.getTipoMovimento().equals("PR"))
            checkMovGestDrawer();
    }

    @Override
    public CustomPopupWindow getCustomPopResto() {
        return iPayment.getCustomPopResto();
    }

    @Override
    public void setCustomPopResto(CustomPopupWindow customPopResto) {
        iPayment.setCustomPopResto(customPopResto);
    }

    @Override
    public void showCustomPopUp(CustomPopupWindow customPopResto) {
        iPayment.showCustomPopUp(customPopResto);
    }

    @Override
    public void unLockProduct() {
        iPayment.unLockProduct();
    }

    @Override
    public boolean haveResoEscludiFiscali() {
        return iPayment.haveResoEscludiFiscali();
    }

    /**
     * Empty: card payments update nothing in this dialog.
     */
    @Override
    public void updateInContoCardPay(Venban venban) {}

    @Override
    public ProgressCustomDialogCassetto getDialogCassetto() {
        return iPayment.getDialogCassetto();
    }

    @Override
    public boolean isDialogCassettoShowing() {
        return iPayment.isDialogCassettoShowing();
    }

    @Override
    public void updateDialogCassetto(ProgressCustomDialogCassetto pcdc) {
        iPayment.updateDialogCassetto(pcdc);
    }

    @Override
    public int getDecimali() {
        return iPayment.getDecimali();
    }

    @Override
    public int getIdListino() {
        return iPayment.getIdListino();
    }

    @Override
    public boolean isLockedProducts() {
        return iPayment.isLockedProducts();
    }

    @Override
    public Sala getCurrentSala() {
        return iPayment.getCurrentSala();
    }

    @Override
    public int getLastNumberSc() {
        return iPayment.getLastNumberSc();
    }

    @Override
    public void manageDisplayClose() {
        iPayment.manageDisplayClose();
    }

    @Override
    public void manageDisplayNewRow(RigaVenditaAbstract rigaVenditaAbstract) {
        iPayment.manageDisplayNewRow(rigaVenditaAbstract);
    }

    @Override
    public void manageDisplaySconto(RigaVenditaAbstract rigaVenditaAbstract, double val) {
        iPayment.manageDisplaySconto(rigaVenditaAbstract, val);
    }

    @Override
    public void manageDisplayTotale() {
        iPayment.manageDisplayTotale();
    }

    @Override
    public void manageDisplayOpen() {
        iPayment.manageDisplayOpen();
    }

    @Override
    public Venban getCurrentVenban() {
        // Recomputes the wrapped current sale from the generated rows and saves it. Only sale rows
        // add to the piece count, while both totals are price times quantity over every row, so
        // discounts and service change them too.
        Venban v = iPayment.getCurrentVenban();
        double totScontato = 0;
        double totRowVend = 0;
        double totVenditaAppo = 0;
        for (MovimentoRisto risto : movimentiRistoGenerati.toValueList()) {
            if (risto.isRowVendita())
                totRowVend += risto.getQty();
            totScontato += (risto.getPrezzoScontato() * risto.getQty());
            totVenditaAppo += (risto.getPrezzo() * risto.getQty());
        }
        v.setTotaleScontato(totScontato);
        v.setTotale(totVenditaAppo);
        v.setTotalePezzi(totRowVend);
        // Each call writes to the database and rewrites the sale's movements from the tree, so
        // calling it twice repeats those writes.
        dbHandler.updateVenbanPRById(v);

        // Writes the generated rows as the movements of this sale, using the point of sale,
        // location, price list and tare of the wrapped IBanco.
        MobiposController.writeVenbanMovRisto(getContext(), v, pc, pv, getIdListino(), iPayment.getTaraByTaraObj(), movimentiRistoGenerati);
        return v;
    }

    @Override
    public void barcodeRequestFocus() {
        iPayment.barcodeRequestFocus();
    }

    @Override
    public void writePresentRow(ArrayList<? extends RigaVenditaAbstract> list, PresentationDisplayRow presentationDisplayRow, double val, double customPopResto) {
        iPayment.writePresentRow(list, presentationDisplayRow, val, customPopResto);
    }

    @Override
    public void writePresentRow(PresentationDisplayRow presentationDisplayRow, double val, double customPopResto) {
        iPayment.writePresentRow(presentationDisplayRow, val, customPopResto);
    }

    @Override
    public void writePresentTotale(ArrayList<? extends RigaVenditaAbstract> list, double val, double customPopResto) {
        iPayment.writePresentTotale(list, val, customPopResto);
    }

    @Override
    public void writePresentTotaleAndRow(ArrayList<? extends RigaVenditaAbstract> list, PresentationDisplayRow presentationDisplayRow, double val, double customPopResto) {
        iPayment.writePresentTotaleAndRow(list, presentationDisplayRow, val, customPopResto);
    }

    @Override
    public void writePresentRow(double val, double customPopResto) {
        iPayment.writePresentRow(val, customPopResto);
    }

    @Override
    public boolean completeOperation(Venban venban, OpCashierType opCashierType) {
        // Treats completion as a paid share and always returns true, so the caller never sees a
        // failure from here.
        updateSchermateAfterCloseScontrino(true, venban, contoRomanaAdapter.getCheckItems().size(), opCashierType);
        return true;
    }

    @Override
    public void showErrorDialogAndBarcodeFocus() {
        iPayment.showErrorDialogAndBarcodeFocus();
    }

    @Override
    public void showErrorResoNoFiscalAndBarcodeFocus() {
        iPayment.showErrorResoNoFiscalAndBarcodeFocus();
    }

    /**
     * Acts only when a fiscal register model is present and configured. Depending on the point of
     * sale setting, the drawer command is sent after the cashier confirms, sent at once, or not
     * sent.
     */
    public void checkMovGestDrawer() {
        if (pc.getModelloEcr() != null && pc.getModelloEcr().isConfigured()) {
            switch (pc.openDrawerFiscalPrecont()) {
                case A_RICHIESTA:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.completeOperation, R.string.openDrawerFiscal);
                    confirmDialog.setPositiveButton("Attiva", view -> sendCommandFiscal("APC"));
                    confirmDialog.setNegativeButton("Non Attiva", null);
                    confirmDialog.show();
                    break;
                case SEMPRE:
                    sendCommandFiscal("APC");
                    break;
                default:
                    break;
            }
        }
    }
}
