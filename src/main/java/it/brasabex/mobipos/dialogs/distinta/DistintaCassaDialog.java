/*
 * Runs a cash-closing tally dialog: the cashier types an amount into a shared entry field
 * (totalOnFly), then taps a denomination tile or a payment-form button, which takes that value as
 * its piece count or total and resets the field to zero. calcolaTotale then rebuilds the cash
 * total from the tiles and the grand total shown in pt1. Primary payment forms loaded from the
 * database may open a panel of secondary forms, whose views are cached per primary id and whose
 * sum becomes the primary's total. On confirm, today's cash movements are summed by type, possibly
 * topped up with amounts entered for other points of sale, and sendData packs everything for
 * SendDistintaCassaWorker. onCreate reads the views that bindView assigns, so those must be bound
 * before its body runs.
 */
package it.brasabex.mobipos.dialogs.distinta;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.Denominazione;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.distinta.FormePagamentoView;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.TagliContanti;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.distinta.SendDistintaCassaWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the fixed payment buttons, the dynamic primary and secondary payment views, and the
 * denomination tiles, all fed from the single totalOnFly entry buffer.
 */
public class DistintaCassaDialog extends BasicDialog {

    /**
     * Constants
     */
    private final Cassiere cassiere;
    /**
     * Current point of sale; its id and IP address build the filter that looks up other points of
     * sale on confirm.
     */
    private final PuntoCassa pc;
    /**
     * Passed unchanged to SendDistintaCassaWorker.
     */
    private final String Type;
    private final DBHandler dbHandler;

    /**
     * UI
     */
    private GridLayout gridTagliContanti;
    /**
     * Its total is never typed in; calcolaTotale overwrites it with the sum of the denomination
     * tiles.
     */
    private FormePagamentoView<FormaPagamentoOne> btnContanti;
    private FormePagamentoView<FormaPagamentoOne> btnCarte;
    private FormePagamentoView<FormaPagamentoOne> btnCredito;
    private FormePagamentoView<FormaPagamentoOne> btnAssegni;
    /**
     * Grand total text; the confirm check compares it with the formatted zero string, so it must
     * stay formatted by Utils.decimalFormat.
     */
    private TextView pt1;
    private TextView myeuro;
    private LinearLayout llClPagamenti;
    private LinearLayout llClSubPagamenti;
    private Button confirm;
    private Button p_cancel;
    private Button p_clear;
    /**
     * Shared entry buffer: whichever tile or button is tapped next reads it as its value, and
     * after a successful tap it is reset to the formatted zero.
     */
    private TextView totalOnFly;

    /**
     * Variables
     */
    private final ArrayList<TagliView> tagliView;
    /**
     * Primary payment views built from the database in loadView, in load order; calcolaTotale adds
     * all their totals to the grand total.
     */
    private final ArrayList<FormePagamentoView<FormaPagamentoOne>> editFormePagamento;
    /**
     * Secondary payment views keyed by the id of their primary form, not by position, so iteration
     * must go through keyAt; an entry appears only after its primary is first opened.
     */
    private final SparseArray<ArrayList<FormePagamentoView<FormaPagamentoTwo>>> editSottoFormePagamento;
    /**
     * These three totals are fields because the dismiss listener of the other-points dialog adds
     * to them after the confirm handler has returned.
     */
    private double totalePrelievi;
    private double totaleVersamenti;
    private double totaleFondoCassa;
    /**
     * Assigned in onCreate before any secondary view can be built, since
     * formaPagamentoClickhandler attaches it to each new secondary view.
     */
    private View.OnClickListener formaPagamentoTwo;
    private View.OnClickListener formaPagamentoClickhandler;

    /**
     * Only stores dependencies and empty collections; no view exists yet, so all UI work waits for
     * onCreate.
     */
    public DistintaCassaDialog(Context context, Cassiere cassiere, String type) {
        super(context);
        this.cassiere = cassiere;
        Type = type;
        this.dbHandler = DBHandler.getInstance(context);
        this.pc = MobiPOSApplication.getPc(context);
        tagliView = new ArrayList<>();
        editFormePagamento = new ArrayList<>();
        editSottoFormePagamento = new SparseArray<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_distinta_cassa);
        // Stretches the dialog window to the full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myeuro.setText(DigitUtils.currencyName().toUpperCase());
        pt1.setText(Utils.decimalFormat(0.0));
        totalOnFly.setText(Utils.decimalFormat(0.0));
        // One listener serves the three footer buttons and dispatches on the clicked view's id.
        View.OnClickListener footerHandler = v -> {
            switch (v.getId()) {
                case R.id.p_clear:
                    // Clearing asks for confirmation first; only the positive button zeroes the
                    // values.
                    ConfirmDialog cd = new ConfirmDialog(getMContext(), R.string.warning, R.string.secureDeleteteValoriDisinta);
                    cd.setPositiveButton(R.string.confirm, view2 -> {
                        btnCarte.setTotale(0.0);
                        btnAssegni.setTotale(0.0);
                        btnCredito.setTotale(0.0);
                        totalOnFly.setText("");
                        // Entries are reached with keyAt because the keys are primary ids;
                        // secondaries never opened have no entry and are skipped.
                        for (int i = 0; i < editSottoFormePagamento.size(); i++) {
                            if (editSottoFormePagamento.get(editSottoFormePagamento.keyAt(i)) != null)
                                editSottoFormePagamento.get(editSottoFormePagamento.keyAt(i)).forEach(formePagamentoView -> formePagamentoView.setTotale(0.0));
                        }
                        editFormePagamento.forEach(formePagamentoView -> formePagamentoView.setTotale(0.0));
                        // Resets every tile's piece count, so the following calcolaTotale also
                        // puts the cash button back to zero.
                        tagliView.forEach(tagliView -> tagliView.updatePezzi(0));
                        calcolaTotale();
                    });
                    cd.setNegativeButton(R.string.cancel, null);
                    cd.show();
                    break;
                case R.id.p_cancel:
                    // Cancel only empties the entry buffer; totals already assigned stay as they
                    // are.
                    totalOnFly.setText(Utils.decimalFormat(0.0));
                    break;
                case R.id.confirm:
                    try {
                        // Starts true if any primary payment view holds a positive total; the
                        // secondaries are checked only when none does.
                        boolean somethingToSend = editFormePagamento.stream().anyMatch(formePagamentoView -> formePagamentoView.getTotale() > 0);
                        if (!somethingToSend && editSottoFormePagamento.size() > 0) {
                            for (int i = 0; i < editSottoFormePagamento.size(); i++) {
                                if (editSottoFormePagamento.get(i) != null && editSottoFormePagamento.get(i).stream().anyMatch(formePagamentoView -> formePagamentoView.getTotale() > 0)) {
                                    somethingToSend = true;
                                    break;
                                }
                            }
                        }
                        // Confirm is refused with a warning when the grand total reads as zero, or
                        // when all four fixed buttons are zero and no dynamic view has a positive
                        // total.
                        if (pt1.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0)) || (btnContanti.getTotale() == 0 && btnCarte.getTotale() == 0 && btnAssegni.getTotale() == 0 && btnCredito.getTotale() == 0 && !somethingToSend))
                            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertLastOnePaymentType);
                        else {
                            // Reset before summing so a second confirm press does not add today's
                            // movements on top of the first.
                            totalePrelievi = 0;
                            totaleVersamenti = 0;
                            totaleFondoCassa = 0;
                            JSONArray movimentiCassa = new JSONArray();
                            // Sums today's movements by type code. For example VRS 50, PRL -20 and
                            // FND 100 give versamenti 50, prelievi 20 and fondo cassa 100; any
                            // other code is not summed, but its id is still sent.
                            for (MovimentiCassa mc : dbHandler.getMovimentiCassaByDate(DateController.internTodayDate(), DateController.internTodayDate(), 0L, 0, true, true)) {
                                switch (mc.getTipo()) {
                                    case "VRS":
                                        totaleVersamenti += mc.getValore();
                                        break;
                                    case "PRL":
                                        // Withdrawals are added as absolute values, so they count
                                        // as positive whatever sign is stored.
                                        totalePrelievi += Math.abs(mc.getValore());
                                        break;
                                    case "FND":
                                        totaleFondoCassa += mc.getValore();
                                        break;
                                }
                                // Every movement read here, whatever its type, is listed by id in
                                // the payload.
                                movimentiCassa.put(new JSONObject().put("id", mc.getId()));
                            }
                            // If the lookup returns any point of sale, sending waits for the user
                            // to enter that point's amounts; otherwise it goes straight to
                            // sendData.
                            ArrayList<PuntoCassa> pvs = dbHandler.getPuntiCassa(new FiltroPuntoCassa(0, pc.getId(), pc.getIpAddress()));
                            if (!pvs.isEmpty()) {
                                MovimentiCassaAltriPVDialog mcd = new MovimentiCassaAltriPVDialog(getMContext(), pvs);
                                // Runs when the other-points dialog closes: each field's trimmed
                                // text is converted and added to the matching total, then the data
                                // is sent flagged as confirmed.
                                mcd.setOnDismissListener(dialog -> {
                                    for (TextView tv : mcd.getFondoCassa())
                                        totaleFondoCassa += Utils.zeroIfNullOrEmpty(tv.getText().toString().trim());
                                    for (TextView tv : mcd.getPrelievi())
                                        totalePrelievi += Math.abs(Utils.zeroIfNullOrEmpty(tv.getText().toString().trim()));
                                    for (TextView tv : mcd.getVersamenti())
                                        totaleVersamenti += Utils.zeroIfNullOrEmpty(tv.getText().toString().trim());
                                    try {
                                        sendData(totalePrelievi, totaleVersamenti, totaleFondoCassa, true, movimentiCassa);
                                    } catch (Exception e) {
                                        DebugLogger.getInstance().writeException(e);
                                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                                    }
                                });
                                mcd.show();
                            } else {
                                try {
                                    // With no other points of sale the data is sent at once,
                                    // flagged as not confirmed.
                                    sendData(totalePrelievi, totaleVersamenti, totaleFondoCassa, false, movimentiCassa);
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures while validating, reading movements or opening the
                        // dialog, and shows the exception message inside the generic error text.
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), getString(R.string.errorExceptionMsg, e.getMessage()));
                    }
                    break;
            }
        };

        // Handler for the fixed card, credit and cheque buttons: a non-empty, non-zero buffer
        // replaces the button's total (it does not add to it), the totals are recomputed and the
        // buffer resets. Typing 25 and tapping cards sets cards to 25.
        View.OnClickListener formaPagamentoBaseHandler = v -> {
            if (!totalOnFly.getText().toString().trim().isEmpty() && !totalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0))) {
                ((FormePagamentoView<?>) v).setTotale(Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString()));
                calcolaTotale();
                totalOnFly.setText(Utils.decimalFormat(0.0));
            } else
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
        };

        // Handler for secondary views: sets the tapped view's total, then rewrites its primary's
        // total as the sum of that primary's secondaries. With secondaries at 10 and 15 the
        // primary shows 25.
        formaPagamentoTwo = v -> {
            if (!totalOnFly.getText().toString().trim().isEmpty() && !totalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0))) {
                ((FormePagamentoView<FormaPagamentoTwo>) v).setTotale(Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString()));
                calcolaValoreFormaPagamentoPrimaria(((FormaPagamentoTwo) ((FormePagamentoView<?>) v).getFormaPagamento()).getIdFormaPagamentoPrimaria());
                calcolaTotale();
                totalOnFly.setText(Utils.decimalFormat(0.0));
            } else
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
        };

        // Handler for database primaries: one with secondaries opens them in the side panel, while
        // one without them takes the buffer value like a fixed button.
        formaPagamentoClickhandler = v -> {
            FormaPagamentoOne fpo = (FormaPagamentoOne) ((FormePagamentoView<?>) v).getFormaPagamento();
            if (fpo.getFormePagamentoSecondarie() != null && !fpo.getFormePagamentoSecondarie().isEmpty()) {
                // Only one primary is marked open at a time: all are closed before the tapped one
                // is opened.
                for (FormePagamentoView<FormaPagamentoOne> fpv : editFormePagamento)
                    fpv.updateOpen(false);
                ((FormePagamentoView<FormaPagamentoOne>) v).updateOpen(true);
                // The panel is emptied first so the secondaries of the previously opened primary
                // do not stay visible.
                llClSubPagamenti.removeAllViews();
                ((Runnable) () -> {
                    // The secondary views are created once per primary id and cached, so amounts
                    // typed earlier survive switching between primaries. The work runs on the
                    // main thread, so the cache and the panel are updated together.
                    if (editSottoFormePagamento.get(fpo.getId()) != null && !editSottoFormePagamento.get(fpo.getId()).isEmpty())
                        for (FormePagamentoView<FormaPagamentoTwo> curr : editSottoFormePagamento.get(fpo.getId())) {
                            llClSubPagamenti.addView(curr);
                        }
                    else {
                        ArrayList<FormePagamentoView<FormaPagamentoTwo>> fpvList = new ArrayList<>();
                        for (FormaPagamentoTwo fpt : fpo.getFormePagamentoSecondarie()) {
                            FormePagamentoView<FormaPagamentoTwo> fpv = new FormePagamentoView<>(getMContext(), fpt);
                            fpv.setHandler(formaPagamentoTwo);
                            fpvList.add(fpv);
                            llClSubPagamenti.addView(fpv);
                        }
                        editSottoFormePagamento.put(fpo.getId(), fpvList);
                    }
                }).run();
            } else {
                if (!totalOnFly.getText().toString().trim().isEmpty() && !totalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0))) {
                    ((FormePagamentoView<FormaPagamentoOne>) v).setTotale(Utils.zeroIfNullOrEmpty(totalOnFly.getText().toString()));
                    calcolaTotale();
                    totalOnFly.setText(Utils.decimalFormat(0.0));
                } else
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
            }
        };
        // All three footer buttons share footerHandler, which tells them apart by id.
        p_clear.setOnClickListener(footerHandler);
        p_cancel.setOnClickListener(footerHandler);
        confirm.setOnClickListener(footerHandler);
        btnAssegni.setHandler(formaPagamentoBaseHandler);
        btnCarte.setHandler(formaPagamentoBaseHandler);
        btnCredito.setHandler(formaPagamentoBaseHandler);
        btnAssegni.setHandler(formaPagamentoBaseHandler);
        // Builds the tiles and payment buttons now that the handlers exist.
        loadView();
    }

    /**
     * Rebuilds the denomination grid and the payment column; the grid is filled asynchronously, so
     * tiles may appear after the dialog is shown.
     */
    private void loadView() {
        gridTagliContanti.removeAllViews();
        // Tile handler: the buffer must be non-empty, non-zero and contain no decimal separator,
        // because it is read as a whole piece count that replaces the tile's count.
        View.OnClickListener handler = v -> {
            if (!totalOnFly.getText().toString().trim().isEmpty() && !totalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0)) && !totalOnFly.getText().toString().trim().contains(DigitUtils.getDecimalSeparator())) {
                ((TagliView) v).updatePezzi(Utils.zeroIfNullOrEmptyToInt(totalOnFly.getText().toString()));
                calcolaTotale();
                totalOnFly.setText(Utils.decimalFormat(0.0));
            } else {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInserValPezzi);
            }
        };

        // Posted so the grid has been measured before its width is read. A grid 800 wide with 4
        // columns gives tiles of 800 / 4 - 16 = 184.
        gridTagliContanti.post(() -> {
            int width = gridTagliContanti.getWidth() / gridTagliContanti.getColumnCount() - 16;
            Handler h = new Handler(getMContext().getMainLooper());
            // Tiles are created on a worker thread, one per Denominazione value in declaration
            // order, and each addView is posted back to the main looper.
            new Thread(() -> {
                for (Denominazione denominazione : Denominazione.values()) {
                    TagliView tv = new TagliView(getMContext(), new TagliContanti(denominazione, 0), width);
                    tv.setHandler(handler);
                    tagliView.add(tv);
                    h.post(() -> gridTagliContanti.addView(tv));
                }
            }).start();
        });
        // Cleared before refilling so calling loadView again does not add duplicate buttons.
        llClPagamenti.removeAllViews();
        llClPagamenti.post(() -> {
            ArrayList<FormaPagamentoOne> lstFormePagamentoPrimara = dbHandler.getFormePagamentoPrimarie();
            // Cash is shown for every cashier; cards, cheques and credit appear only when the
            // cashier's matching flag is set.
            llClPagamenti.addView(btnContanti);
            if (cassiere.getCarte())
                llClPagamenti.addView(btnCarte);
            if (cassiere.getAssegni())
                llClPagamenti.addView(btnAssegni);
            if (cassiere.getCredito())
                llClPagamenti.addView(btnCredito);
            ((Runnable) () -> {
                // A null list from the database leaves only the fixed buttons in the panel. The
                // list is filled on the main thread, where the click handler reads it.
                if (lstFormePagamentoPrimara != null)
                    for (FormaPagamentoOne fpo : lstFormePagamentoPrimara) {
                        FormePagamentoView<FormaPagamentoOne> tempView = new FormePagamentoView<>(getMContext(), fpo);
                        // Each database primary uses formaPagamentoClickhandler, which decides
                        // between opening secondaries and taking a direct amount.
                        tempView.setHandler(formaPagamentoClickhandler);
                        editFormePagamento.add(tempView);
                        llClPagamenti.addView(tempView);
                    }
            }).run();
        });
    }

    @Override
    protected void bindView() {
        // Assigns the layout views read by onCreate and creates the four fixed buttons in code;
        // they are placed into the payment column later by loadView.
        gridTagliContanti = findViewById(R.id.gridTagliContanti);
        pt1 = findViewById(R.id.p_t1);
        myeuro = findViewById(R.id.myeuro);
        llClPagamenti = findViewById(R.id.ll_cl_pagamenti);
        llClSubPagamenti = findViewById(R.id.ll_cl_subpagamenti);
        confirm = findViewById(R.id.confirm);
        p_cancel = findViewById(R.id.p_cancel);
        p_clear = findViewById(R.id.p_clear);
        totalOnFly = findViewById(R.id.totaleOnFly);
        // The fixed buttons differ only in their label and last constructor argument, and they are
        // not part of editFormePagamento.
        btnContanti = new FormePagamentoView<>(getMContext(), new FormaPagamentoOne(getString(R.string.contanti), 0, 0, 0));
        btnCarte = new FormePagamentoView<>(getMContext(), new FormaPagamentoOne(getString(R.string.carte), 0, 0, 1));
        btnAssegni = new FormePagamentoView<>(getMContext(), new FormaPagamentoOne(getString(R.string.assegni), 0, 0, 2));
        btnCredito = new FormePagamentoView<>(getMContext(), new FormaPagamentoOne(getString(R.string.credito), 0, 0, 3));
    }

    /**
     * Sums the secondary views cached under the given primary id, or 0 if none are cached, and
     * writes that sum to every primary view carrying that id.
     */
    private void calcolaValoreFormaPagamentoPrimaria(int id) {
        double value = editSottoFormePagamento.get(id) != null ? editSottoFormePagamento.get(id).stream().mapToDouble(FormePagamentoView::getTotale).sum() : 0;
        editFormePagamento.stream().filter(view -> view.getFormaPagamento().getId() == id).forEach(view -> view.setTotale(value));
    }

    /**
     * Builds one JSON entry per positive amount: primaries without secondaries use their own
     * description as the primary reference, and secondaries carry their primary's. Zero or
     * negative totals are left out.
     */
    private void sendData(double prelievi, double versamenti, double fondoCassa, boolean isConfirmed, JSONArray movimenti) throws Exception {
        JSONArray formePagamento = new JSONArray();
        if (editFormePagamento != null)
            for (FormePagamentoView<FormaPagamentoOne> fpv : editFormePagamento) {
                FormaPagamentoOne fpo = fpv.getFormaPagamento();
                // Primaries with secondaries are skipped, since their total is the sum of
                // secondaries that are sent one by one; sending both would count the amount twice.
                if (fpo.getFormePagamentoSecondarie() == null || fpo.getFormePagamentoSecondarie().isEmpty())
                    if (fpv.getTotale() > 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("descrizione", fpo.getDescrizione());
                        obj.put("valore", fpv.getTotale());
                        obj.put("formaPagamentoPrimaria", fpo.getDescrizione());
                        formePagamento.put(obj);
                    }
            }
        if (editSottoFormePagamento != null)
            for (int i = 0; i < editSottoFormePagamento.size(); i++) {
                // Only secondaries whose primary was opened have views, so only those can
                // contribute entries.
                if (editSottoFormePagamento.get(editSottoFormePagamento.keyAt(i)) != null)
                    for (FormePagamentoView<FormaPagamentoTwo> fpv : editSottoFormePagamento.get(editSottoFormePagamento.keyAt(i))) {
                        FormaPagamentoTwo fpt = fpv.getFormaPagamento();
                        if (fpv.getTotale() > 0) {
                            JSONObject obj = new JSONObject();
                            obj.put("descrizione", fpt.getDescrizione());
                            obj.put("valore", fpv.getTotale());
                            obj.put("formaPagamentoPrimaria", fpt.getFormaPagamentoPrimaria());
                            formePagamento.put(obj);
                        }
                    }
            }
        // The worker gets the tiles, the four fixed totals, the movement totals and the entries;
        // code 0 shows a success message that dismisses the dialog, and any other code shows an
        // error and leaves the dialog open.
        new SendDistintaCassaWorker(getMContext(), cassiere, Type, tagliView, btnContanti.getTotale(), btnCarte.getTotale(), btnAssegni.getTotale(), btnCredito.getTotale(), prelievi, versamenti, fondoCassa, formePagamento, isConfirmed, movimenti, (code, msg) -> {
            if (code == 0)
                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, msg, v -> dismiss());
            else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), msg);
        }).execute();
    }

    /**
     * Cash is the sum of the tile totals and is written to the cash button; the grand total adds
     * cards, credit, cheques and every database primary. Tiles at 120, cards at 30 and one primary
     * at 25 give 175.
     */
    private void calcolaTotale() {
        try {
            double totTagli = tagliView.stream().mapToDouble(TagliView::getTotale).sum();
            btnContanti.setTotale(totTagli);
            double tot = totTagli + btnCarte.getTotale() + btnCredito.getTotale() + btnAssegni.getTotale() + editFormePagamento.stream().mapToDouble(FormePagamentoView::getTotale).sum();
            pt1.setText(Utils.decimalFormat(tot));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getMContext()).writeLog("ERROR - TOTAL ON FLY -  " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorCalcolaTotale);
        }
    }
}
