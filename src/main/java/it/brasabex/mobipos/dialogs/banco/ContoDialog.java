/*
 * Lets the cashier split a table's order lines between two lists: the left list holds movements
 * not in the bill (NONINCONTO) and the right list holds those flagged in the bill (INCONTO). Each
 * move writes the in-bill flag through DBHandler, and then updateRows reloads both lists and both
 * totals from the database, so the database is the only state that the lists mirror. Rows on the
 * right can be paid through PaymentsDialog, printed as a pre-bill, or closed by printing a
 * pre-bill whose print callback completes the host's current Venban. With an empty right list, the
 * receipt button opens ContoDialogRomana instead. instaceDialog must have read the arguments
 * before loadView, which is posted after the views are bound.
 */
package it.brasabex.mobipos.dialogs.banco;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ContoDialogAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.PrecontoDialog;
import it.brasabex.mobipos.dialogs.SplitDishesDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.banco.PrintPrecontoWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Holds the views bound in bindView, the IBanco host and the table and room read from the
 * arguments, and the two row lists that updateRows replaces with fresh database reads.
 */
public class ContoDialog extends FragmentCustomDialog {

    public static final String TAG = "dialog_conto";

    private TextView ptLastResto, ptLastTotale;
    private LinearLayout llLastVendita;
    private ImageButton annulla;
    private Button btnScontrino;
    private RecyclerView listviewLeft, listviewRight;
    private SwitchView swtModMultiSeleziona;
    private ImageButton moveToRight;
    private ImageButton moveToLeft;
    private ImageButton moveAll;
    private ImageButton movebackAll;
    private TextView totalOnLeft;
    private TextView totalOnRight;
    private Button preconto;
    private ImageButton btPreconto;
    /**
     * Starts false in instaceDialog and is later set from PaymentsDialog.isReLoad when the
     * payments dialog is dismissed; callers read it through isRewrite.
     */
    private boolean rewrite;
    private TextView title;
    private Tavolo tavolo;
    private Sala sala;
    private IBanco iBanco;
    /**
     * Keeps the last payments dialog so that openSubTotal can refuse to open another one while
     * PaymentsDialog.isLoaded reports true.
     */
    private PaymentsDialog paymentsDialog;
    private Context mContext;
    /**
     * Snapshots of each adapter's selected rows, taken only when a move button is pressed.
     */
    private ArrayList<MovimentoRisto> selectedOnLeft;
    private ArrayList<MovimentoRisto> selectedOnRight;
    /**
     * updateRows replaces these references with new lists, which is why the adapters get each new
     * list through updateItems.
     */
    private ArrayList<MovimentoRisto> venbansRowLeft;
    private ArrayList<MovimentoRisto> venbansRowRight;
    private ContoDialogAdapter adapterLeft;
    private ContoDialogAdapter adapterRight;
    private PuntoCassa pc;
    private PuntoVendita pv;
    private DBHandler dbHandler;

    public ContoDialog() {
    }

    /**
     * Host, table and room travel as Serializable fragment arguments and are read back in
     * instaceDialog, so all three must be serializable.
     */
    public static ContoDialog instance(IBanco iBanco, Tavolo tavolo, Sala sala) {
        Bundle args = new Bundle();
        args.putSerializable("iBanco", iBanco);
        args.putSerializable("tavolo", tavolo);
        args.putSerializable("sala", sala);
        ContoDialog fragment = new ContoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void instaceDialog() {
        super.instaceDialog();
        if (getArguments()!=null) {
            this.iBanco = (IBanco) getArguments().getSerializable("iBanco");
            this.tavolo = (Tavolo) getArguments().getSerializable("tavolo");
            this.sala = (Sala) getArguments().getSerializable("sala");
            this.mContext = iBanco.getMContext();
            this.dbHandler = DBHandler.getInstance(mContext);
            this.pc = MobiPOSApplication.getPc(mContext);
            this.pv = MobiPOSApplication.getPv(mContext);
            rewrite = false;
        } else dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Remembers the multi-select switch between openings; LoadPreferences defaults it to true when
     * nothing has been saved yet.
     */
    private static final String PREF_MULTI_SELECT_CONTO = "multi_select_conto";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_conto);
        // Full-screen size is set here, and onStart sets the same size again.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the back key or an outside touch cannot close it; annulla and the
        // ContoDialogRomana dismiss are the dismiss paths in this class.
        setCancelable(false);
        loaded = true;
        bindView(view);
        llLastVendita.setVisibility(View.GONE);
        // The switch is restored before its listener is attached, so this call does not save the
        // preference again. It must happen before loadView, which builds the adapters from
        // isChecked.
        swtModMultiSeleziona.setChecked((Boolean) Utils.LoadPreferences(PREF_MULTI_SELECT_CONTO, mContext, "boolean", true));
        // Posted to the view's queue so that loadView runs after onCreateView has returned the
        // bound view.
        view.post(this::loadView);
        return view;
    }

    @Override
    protected void bindView(View view) {
        ptLastResto = view.findViewById(R.id.ptLastResto);
        ptLastTotale = view.findViewById(R.id.ptLastTotale);
        llLastVendita = view.findViewById(R.id.llLastVendita);
        title = view.findViewById(R.id.title);
        annulla = view.findViewById(R.id.annulla);
        listviewLeft = view.findViewById(R.id.listviewLeft);
        listviewRight = view.findViewById(R.id.listviewRight);
        swtModMultiSeleziona = view.findViewById(R.id.swtModMultiSeleziona);
        moveToRight = view.findViewById(R.id.moveToRight);
        moveToLeft = view.findViewById(R.id.moveToLeft);
        moveAll = view.findViewById(R.id.moveAll);
        movebackAll = view.findViewById(R.id.movebackAll);
        totalOnLeft = view.findViewById(R.id.totalOnLeft);
        totalOnRight = view.findViewById(R.id.totalOnRight);
        // Both totals show zero until updateRows fills them in.
        totalOnRight.setText(String.format("%s %s", Utils.decimalFormat(0.0), DigitUtils.currencySymbol()));
        totalOnLeft.setText(String.format("%s %s", Utils.decimalFormat(0.0), DigitUtils.currencySymbol()));
        btnScontrino = view.findViewById(R.id.btnScontrino);
        btPreconto = view.findViewById(R.id.btPreconto);
        // The field named preconto is bound to the close-bill button (btnChiudiConto), and
        // btPreconto is the pre-bill print button.
        preconto = view.findViewById(R.id.btnChiudiConto);
    }

    private void loadView() {
        // With table id 0 the generic title is used; otherwise the title includes the room and
        // table descriptions.
        title.setText((tavolo.getId() == 0) ? getString(R.string.closeConto) : getString(R.string.closeTavoloConto, sala.getDescrizione(), tavolo.getDescrizione()));

        // The close-bill button is visible only when pv.getFlagBHF is false and the cashier's
        // getChiudiSenzaStampare is positive; INVISIBLE keeps its space in the layout.
        preconto.setVisibility(View.INVISIBLE);
        if (!pv.getFlagBHF() && iBanco.getCassiere().getChiudiSenzaStampare() > 0)
            preconto.setVisibility(View.VISIBLE);

        // The pre-bill button is shown only when pc has a non-zero preconto model id.
        btPreconto.setVisibility(pc.getIdModelloPreconto() != 0 ? View.VISIBLE : View.GONE);

        // One listener handles every button and dispatches on the clicked view's id.
        View.OnClickListener event = view -> {
            switch (view.getId()) {
                case R.id.annulla:
                    // Closing is refused while rows are in the bill; a warning is shown and the
                    // dialog stays open.
                    if (venbansRowRight.isEmpty()) dismiss();
                    else
                        MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.needCompleteOperation);
                    break;
                case R.id.moveToLeft:
                    selectedOnRight = adapterRight.getItemsSelected();
                    if (!selectedOnRight.isEmpty()) {
                        for (MovimentoRisto mov : selectedOnRight) {
                            // Moving rows back to the left clears the movement's flag and also
                            // calls updateCommentoInContoByRif with 0 for the movement's id;
                            // moving rows to the right sets only the movement's own flag.
                            dbHandler.updateInContoMovimentoRistoById(mov, false);
                            dbHandler.updateCommentoInContoByRif(0, mov.getId());
                        }
                        updateRows();
                    } else
                        new CustomDialog(mContext, R.string.warning, R.string.ftr1, DialogType.INFO).show();
                    break;
                case R.id.moveAll:
                    if (!venbansRowLeft.isEmpty()) {
                        for (MovimentoRisto mov : venbansRowLeft)
                            dbHandler.updateInContoMovimentoRistoById(mov, true);
                        updateRows();
                    } else
                        new CustomDialog(mContext, R.string.warning, R.string.noMovimentToMove, DialogType.INFO).show();
                    break;
                case R.id.movebackAll:
                    if (!venbansRowRight.isEmpty()) {
                        for (MovimentoRisto mov : venbansRowRight) {
                            dbHandler.updateInContoMovimentoRistoById(mov, false);
                            dbHandler.updateCommentoInContoByRif(0, mov.getId());
                        }
                        updateRows();
                    } else
                        new CustomDialog(mContext, R.string.warning, R.string.noMovimentToMove, DialogType.INFO).show();
                    break;
                case R.id.moveToRight:
                    selectedOnLeft = adapterLeft.getItemsSelected();
                    if (!selectedOnLeft.isEmpty()) {
                        for (MovimentoRisto mov : selectedOnLeft)
                            dbHandler.updateInContoMovimentoRistoById(mov, true);
                        updateRows();
                    } else
                        new CustomDialog(mContext, R.string.warning, R.string.ftr1, DialogType.INFO).show();
                    break;
                case R.id.btnScontrino:
                    if (!venbansRowRight.isEmpty()) {
                        openSubTotal();
                        // The amount is formatted with a width equal to the currency name's length
                        // plus one. For example, a three-letter name gives "%4s", so a shorter
                        // value is padded with leading spaces.
                        iBanco.manageDisplay(getString(R.string.totalUpper), DigitUtils.currencyName().toUpperCase() + " " + String.format("%" + (DigitUtils.currencyName() + " ").length() + "s", iBanco.getTotaleBanco()), false);
                    } else {
                        // Reached only when the bill is empty. ContoDialogRomana opens as a child,
                        // and this dialog dismisses when that one is dismissed.
                        ContoDialogRomana dialog = ContoDialogRomana.instance(iBanco, tavolo);
                        dialog.setOnDismissListener((dialogInterface -> dismiss()));
                        dialog.show(getChildFragmentManager());
                    }
                    break;
                case R.id.btPreconto:
                    if (!venbansRowRight.isEmpty())
                        if (MobiPOSApplication.getAo(getContext()).isModuloRistorazione()) {
                            PrecontoDialog precontoDialog = new PrecontoDialog(iBanco, pc, tavolo.getnConto(), tavolo, sala, MovTypeConto.INCONTO);
                            precontoDialog.setOnDismissListener((DialogInterface dialog) -> {
                                if (precontoDialog.getStampaPreconto() != null)
                                    launchStampaPreconto(precontoDialog.getStampaPreconto());
                            });
                            precontoDialog.show();
                        } else checkPrintPreconto();
                    else
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.warning, R.string.ma_str1);
                    break;
                case R.id.btnChiudiConto:
                    if (!venbansRowRight.isEmpty()) {
                        // getVenban writes the right list's totals into the host's current Venban.
                        // Used fidelity points are reset to zero, and the pre-bill print callback
                        // then completes the sale.
                        Venban venban = getVenban();
                        venban.getVenbanFidelity().setPuntiUsati(0);
                        venban.getVenbanFidelity().setPuntiUsati(0);
                        checkPrintPreconto(venban);
                    } else {
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.warning, R.string.ma_str1);
                    }
                    break;
            }
        };

        annulla.setOnClickListener(event);
        moveToLeft.setOnClickListener(event);
        btPreconto.setOnClickListener(event);
        moveToRight.setOnClickListener(event);
        moveAll.setOnClickListener(event);
        btnScontrino.setOnClickListener(event);
        preconto.setOnClickListener(event);
        movebackAll.setOnClickListener(event);

        selectedOnLeft = new ArrayList<>();
        selectedOnRight = new ArrayList<>();
        venbansRowLeft = new ArrayList<>();
        venbansRowRight = new ArrayList<>();

        listviewLeft.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        listviewRight.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        View.OnLongClickListener longEvent = view -> {
            // The view's tag must hold the adapter position. The row is read from adapterLeft, not
            // from venbansRowLeft.
            int pos = (int) view.getTag();
            MovimentoRisto movimento = adapterLeft.getItem(pos);
            if (!movimento.getTipo().equalsIgnoreCase("V") && !movimento.getTipo().equalsIgnoreCase("C") && !movimento.getTipo().equalsIgnoreCase("I") && movimento.getQty() > 1 && movimento.getQty() % 1 == 0) {
                SplitDishesDialog sdd = new SplitDishesDialog(mContext, movimento);
                sdd.setOnDismissListener((DialogInterface dialog) -> {
                    // Rows are reloaded unless isComeFromCloseDialog reports true for the split
                    // dialog.
                    if (!sdd.isComeFromCloseDialog())
                        updateRows();
                });
                sdd.show();
            }

            // Always returns true, so the long press is consumed even when no split dialog opens.
            return true;
        };

        // Tapping a right row sends it back to the left unless it is a modifier. Unlike
        // moveToLeft, this does not call updateCommentoInContoByRif.
        View.OnClickListener onContoSelectVenban = view -> {
            int pos = (int) view.getTag();
            if (!venbansRowRight.isEmpty()) {
                // Positions index the grouped rows that updateRows built with raggruppaMovimenti.
                MovimentoRisto movimento = venbansRowRight.get(pos);
                if (!movimento.isModifierType()) {
                    dbHandler.updateInContoMovimentoRistoById(movimento, false);
                    updateRows();
                }
            }
        };

        View.OnClickListener onDaContoSelectVenban = view -> {
            int pos = (int) view.getTag();
            if (!venbansRowLeft.isEmpty()) {
                MovimentoRisto movimento = venbansRowLeft.get(pos);
                if (!movimento.isModifierType()) {
                    // A whole quantity above 1 goes through divideMovimento instead of being
                    // flagged whole. For example, qty 2.0 is divided, while qty 1 or 1.5 is
                    // flagged in the bill directly.
                    if (movimento.getQty() > 1 && movimento.getQty() % 1 == 0)
                        divideMovimento(movimento);
                    else
                        dbHandler.updateInContoMovimentoRistoById(movimento, true);

                    updateRows();
                }
            }
        };

        // Both adapters start on the empty lists created above. Only the left adapter gets the
        // long-click split handler.
        adapterLeft = new ContoDialogAdapter(mContext, venbansRowLeft, swtModMultiSeleziona.isChecked(), onDaContoSelectVenban, longEvent);
        adapterRight = new ContoDialogAdapter(mContext, venbansRowRight, swtModMultiSeleziona.isChecked(), onContoSelectVenban, null);
        listviewLeft.setAdapter(adapterLeft);
        listviewRight.setAdapter(adapterRight);

        // Persists the choice, switches both adapters' selection mode, and shows the move-selected
        // buttons only in multi-select mode.
        swtModMultiSeleziona.setOnCheckedChangeListener((v, value) -> {
            Utils.SavePreference(PREF_MULTI_SELECT_CONTO, value, mContext);
            adapterLeft.updateMultiSelect(value);
            adapterRight.updateMultiSelect(value);
            moveToLeft.setVisibility(value ? View.VISIBLE : View.GONE);
            moveToRight.setVisibility(value ? View.VISIBLE : View.GONE);
        });

        // The listener did not fire for the restored value, so the initial button visibility is
        // set here.
        moveToLeft.setVisibility(swtModMultiSeleziona.isChecked() ? View.VISIBLE : View.GONE);
        moveToRight.setVisibility(swtModMultiSeleziona.isChecked() ? View.VISIBLE : View.GONE);

        updateRows();
    }

    /**
     * Only positive quantities count as pieces, but every row adds to the totals. For example,
     * rows of qty 2 and qty -1 at discounted price 3.00 give 2 pieces and a discounted total of
     * 6.00 - 3.00 = 3.00. The host's current Venban is modified in place, with paga10 set to the
     * full total and payment type 12.
     */
    private Venban getVenban() {
        double totalQuantity = 0, totale = 0, totaleScontato = 0;
        for (MovimentoRisto movimento : venbansRowRight) {
            if (movimento.getQty() > 0) totalQuantity += movimento.getQty();
            totaleScontato += (movimento.getPrezzoScontato() * movimento.getQty());
            totale += movimento.getTotale();
        }

        Venban venban = iBanco.getCurrentVenban();
        venban.setTotalePezzi(totalQuantity);
        venban.setTotale(totale);
        venban.setTotaleScontato(totaleScontato);
        venban.setPaga10(totale);
        venban.setTipoPagamento(12);

        return venban;
    }

    /**
     * The left rows are read as they are, while the right rows are grouped with the host's decimal
     * count. Both totals come from getTotaleTavolo, not from summing the lists. The button label
     * becomes romanConto when the right list is empty, and the host then receives the right rows
     * and their total.
     */
    private void updateRows() {
        venbansRowLeft = dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO, false).toValueList();
        venbansRowRight = MobiposController.raggruppaMovimenti(dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO, false), false, iBanco.getDecimali()).toValueList();
        double totOnRight = dbHandler.getTotaleTavolo(tavolo.getId(), sala.getId(), tavolo.getnConto(), MovTypeConto.INCONTO);

        totalOnLeft.setText(String.format("%s %s", Utils.decimalFormat(dbHandler.getTotaleTavolo(tavolo.getId(), sala.getId(), tavolo.getnConto(), MovTypeConto.NONINCONTO)), DigitUtils.currencySymbol()));
        totalOnRight.setText(String.format("%s %s", Utils.decimalFormat(totOnRight), DigitUtils.currencySymbol()));
        btnScontrino.setText(R.string.pym_title);

        if (venbansRowRight != null) {
            adapterRight.updateItems(venbansRowRight);
            if (venbansRowRight.isEmpty())
                btnScontrino.setText(R.string.romanConto);
        }
        if (venbansRowLeft != null)
            adapterLeft.updateItems(venbansRowLeft);

        iBanco.writePresentTotale(venbansRowRight, totOnRight, 0);
    }

    /**
     * Fills and shows the last-sale strip, which onCreateView hides at start.
     */
    private void setLastVendita(double totale, double resto) {
        ptLastResto.setText(Utils.decimalFormat(resto));
        ptLastTotale.setText(Utils.decimalFormat(totale));
        llLastVendita.setVisibility(View.VISIBLE);
    }

    /* Apro il dialog dei pagamenti */
    private void openSubTotal() {
        // Opens only for a positive in-bill total in the database. A second tap while the previous
        // dialog is still loading is logged, and the user sees a waiting toast instead.
        if (dbHandler.getTotaleTavolo(tavolo.getId(), sala.getId(), tavolo.getnConto(), MovTypeConto.INCONTO) > 0) {
            if (paymentsDialog != null && PaymentsDialog.isLoaded()) {
                MainLogger.getInstance(mContext).writeLog(iBanco.getCassiere(), "CONTO DIALOG - CLICK SUBTOTALE CARICAMENTO DIALOG IN CORSO");
                Toast.makeText(mContext, R.string.waiting, Toast.LENGTH_LONG).show();
                return;
            }
            paymentsDialog = PaymentsDialog.instance(iBanco);
            paymentsDialog.setOnDismissListener(dialog -> {
                // The change popup appears only when the left list is empty, a drawer
                // configuration exists, the change is positive and no change popup is already
                // showing.
                if (adapterLeft.isEmpty() && pc.getDrawerConfiguration() != null)
                    if (paymentsDialog.getResto() > 0 && (iBanco.getCustomPopResto() == null || !iBanco.getCustomPopResto().isShowing())) {
                        iBanco.setCustomPopResto(new CustomPopupWindow(mContext, mContext.getResources().getString(R.string.restOut), mContext.getResources().getString(R.string.removeRest), 10000));
                        iBanco.getCustomPopResto().showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                    }
                // Whatever the payment outcome, the last sale, the reload flag and the rows are
                // refreshed on dismiss.
                setLastVendita(paymentsDialog.getCurrentTotale(), paymentsDialog.getResto());
                rewrite = paymentsDialog.isReLoad();
                updateRows();
            });
            paymentsDialog.show(getChildFragmentManager());
            // The host gets the same dialog reference.
            iBanco.setPaymentsDialog(paymentsDialog);
        } else
            MessageController.generateMessage(mContext, DialogType.INFO, R.string.totaleVenditaEqualZero);
    }

    /**
     * Lets the caller see whether PaymentsDialog asked for a reload.
     */
    public boolean isRewrite() {
        return rewrite;
    }

    private void divideMovimento(MovimentoRisto movimento) {
        // Passes the movement id to copyMovRistoAndRemoveqta with the values 1.0 and 1. The caller
        // refreshes the rows afterwards.
        dbHandler.copyMovRistoAndRemoveqta(movimento.getId(), 1.0, 1);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        loaded = false;
    }

    /**
     * Sets table state 2 both in memory and in the database before printing a pre-bill without a
     * Venban.
     */
    private void checkPrintPreconto() {
        tavolo.setStato(2);
        dbHandler.updateStatoTavolo(2, tavolo.getId(), tavolo.getnConto());
        checkPrintPreconto(null);
    }

    /**
     * With a Venban, the print uses its ticket number, its own rows and its bill number. Without
     * one, it uses ticket 0, the table's in-bill movements and the table's bill number.
     */
    private void checkPrintPreconto(@Nullable Venban venban) {
        long nScontrinoPreconto = venban != null ? venban.getNumeroTicket() : 0L;
        TreeNode movimenti = venban != null ? dbHandler.getVenbanRowsBy(venban.getId()) : dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO, false);
        int numeroPreconto = venban != null ? venban.getNConto() : tavolo.getnConto();
        ItemPrecontoStampa stampa = new ItemPrecontoStampa(venban, movimenti, nScontrinoPreconto, numeroPreconto, iBanco.getCassiere(), tavolo, sala, null, 0, false);
        launchStampaPreconto(stampa);
    }

    /**
     * With a Venban, the print type is FLOPPY and the callback marks the Venban as printed,
     * completes it with "PR" and reloads the rows. Without a Venban, NOSAVE is used and the
     * callback does nothing.
     */
    private void launchStampaPreconto(ItemPrecontoStampa stampa) {
        new PrintPrecontoWorker(mContext, pc.getModelloPreconto(), stampa, iBanco.getResponsePreconto(
                (replyPacketData, result) -> {
                    if (stampa.getVenban() != null) {
                        stampa.getVenban().setRfPrinted(true);
                        iBanco.completeVenban(result.getResto(), stampa.getVenban(), "PR", true, OpCashierType.ALTRO);
                        updateRows();
                    }
                }), stampa.getVenban() != null ? PrintPrecontoWorker.TypePrint.FLOPPY : PrintPrecontoWorker.TypePrint.NOSAVE, MovTypeConto.INCONTO).execute();
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
