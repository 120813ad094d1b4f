/*
 * Reads the VAT rate table and the department table from the fiscal device, shows them as an
 * editable grid of rate views and a list of department views, and writes them back. A read fetches
 * the rates first and then, with the same progress dialog, the departments, because each
 * department refers to a rate row. A write also sends rates before departments. The model lists
 * keep what was last read, while the layout lists hold the views being edited, and isModified
 * compares the two row by row. Prefill builds the layouts from the local database instead and
 * leaves the model lists untouched.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.axon.AxonIvaLayout;
import it.brasabex.mobipos.gui.axon.AxonRepartoLayout;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.axon.IAxonRead;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.axon.AxonIva;
import it.brasabex.mobipos.models.axon.AxonReparto;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ACTabIvaReparti extends Fragment implements IFragmentModified {

    private LinearLayout llRowReparti;
    private GridLayout gridIva;
    private Button btLeggi, btInvia, btPredisponi, btReset;
    private TextView txtLastLettura;

    /**
     * Supplies device reads and writes, the fiscal closure and the local database; it is null when
     * the no-argument constructor is used.
     */
    private final IConfAxon confAxon;

    /**
     * axonReparti and axonIva hold the values from the last successful read; the two layout lists
     * hold the views now on screen, which may be edited or prefilled.
     */
    private final ArrayList<AxonReparto> axonReparti;
    private final ArrayList<AxonRepartoLayout> axonRepartiLayout;
    private final ArrayList<AxonIva> axonIva;
    private final ArrayList<AxonIvaLayout> axonIvaLayouts;

    /**
     * The system recreates the fragment through this constructor; the screen's pager then drops
     * this copy and shows its own tab.
     */
    public ACTabIvaReparti() {
        this(null);
    }

    public ACTabIvaReparti(IConfAxon confAxon) {
        this.confAxon = confAxon;
        axonReparti = new ArrayList<>();
        axonRepartiLayout = new ArrayList<>();
        axonIva = new ArrayList<>();
        axonIvaLayouts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MobiposController.needToRotateWyCash() ? R.layout.l500_ac_tab_aliquote_reparti : R.layout.ac_tab_aliquote_reparti, container, false);
        bind(view);
        btLeggi.setOnClickListener(v -> launchLetturaIva(new CustomProgressDialog(getContext())));
        btReset.setOnClickListener(v -> reset());
        btInvia.setOnClickListener(v -> launchSave());
        btPredisponi.setOnClickListener(v -> predisponiIvaReparti());
        return view;
    }

    private void bind(View view) {
        llRowReparti = view.findViewById(R.id.llRowReparti);
        gridIva = view.findViewById(R.id.gridIva);
        btLeggi = view.findViewById(R.id.btLeggi);
        btInvia = view.findViewById(R.id.btInvia);
        btPredisponi = view.findViewById(R.id.btPredisponi);
        btReset = view.findViewById(R.id.btReset);
        txtLastLettura = view.findViewById(R.id.txtLastLettura);
    }

    /**
     * Only the first reply packet is parsed: it carries all twelve rate rows, numbered 1 to 12 in
     * field order. The boolean passed to the read is false here and true for the chained
     * department read.
     */
    private void launchLetturaIva(CustomProgressDialog pd) {
        confAxon.launchReadAxon(AxonOpType.IVA, pd, false, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> data) {
                axonIva.clear();
                // fields 3..14 hold the rates, fields 15..26 the natures
                String[] splitteds = data.get(0).getReceivedString().split("/");
                for (int i = 0; i < 12; i++) {
                    axonIva.add(new AxonIva(i + 1, Utils.zeroIfNullOrEmptyToInt(splitteds[15 + i]), Utils.zeroIfNullOrEmpty(splitteds[3 + i])));
                }
                addViewIva();
                // Departments are read only after the rates are stored, because parsing a
                // department looks up its nature in axonIva.
                launchLetturaReparti(pd);
            }

            @Override
            public void errorRead() {
                clearView();
            }
        });
    }

    private void launchLetturaReparti(CustomProgressDialog dialog) {
        // Each reply packet is one department, numbered by arrival order starting at 1.
        confAxon.launchReadAxon(AxonOpType.REPARATI, dialog, true, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> data) {
                axonReparti.clear();
                int i = 1;
                for (AxonMicrelecReplyPacketData d : data) {
                    String[] splitteds = d.getReceivedString().split("/");
                    // Field 9 is a flag string read one character at a time: characters 0 to 6 are
                    // the seven flags, 7 the classification and 8 the gift flag.
                    // createRowRepartoToSend rebuilds the field in that same order.
                    String flags = splitteds[9];
                    // Field 4 is the 1-based rate row, so a value of 3 takes the nature at axonIva
                    // index 2; it must lie between 1 and 12.
                    axonReparti.add(new AxonReparto(i++,
                            Utils.zeroIfNullOrEmptyToInt(splitteds[4]),
                            axonIva.get(Utils.zeroIfNullOrEmptyToInt(splitteds[4]) - 1).getNatura(),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(7))),
                            Utils.zeroIfNullOrEmptyToInt(splitteds[5]),
                            splitteds[3],
                            Utils.zeroIfNullOrEmpty(splitteds[6]),
                            Utils.zeroIfNullOrEmpty(splitteds[8]),
                            Utils.zeroIfNullOrEmpty(splitteds[7]),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(0))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(1))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(2))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(3))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(4))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(5))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(6))),
                            Utils.zeroIfNullOrEmptyToInt(String.valueOf(flags.charAt(8)))));
                }
                // The last-read stamp is set only when both reads have completed.
                txtLastLettura.setText(getString(R.string.lastRead, DateController.getInstance(getContext()).toCurrentPattern(DateController.internToday())));
                addViewReparti();
            }

            @Override
            public void errorRead() {
                clearView();
            }
        });
    }

    private void predisponiIvaReparti() {
        // Prefill discards the current layouts and rebuilds them from the database rates; axonIva
        // and axonReparti keep the last read, so isModified compares the prefill against it.
        gridIva.removeAllViews();
        ArrayList<AliquotaIva> listAliquota = confAxon.getHandlerDb().getAliquote();
        ArrayList<AliquotaIva> listIva = confAxon.getHandlerDb().getIvaDistinct();
        String[] nature = getContext().getResources().getStringArray(R.array.spnNatura);
        axonIvaLayouts.clear();
        // Each rate view gets an equal share of the department list's width, e.g. 800 px over 4
        // grid columns gives 200 px.
        int width = llRowReparti.getWidth() / gridIva.getColumnCount();
        int i = 1;
        // Each distinct database rate takes the next row from 1. Its nature is the index of the
        // case-insensitive match in the spnNatura array, or negative if there is none.
        for (AliquotaIva iva : listIva)
            axonIvaLayouts.add(new AxonIvaLayout(getContext(), new AxonIva(i++, Utils.findItem(nature, n -> n.equalsIgnoreCase(iva.getNatura())), iva.getAliquota()), width));
        // Rows left up to 12 get a zero rate and nature 0; with 12 or more distinct rates this
        // loop adds nothing.
        for (; i <= 12; i++)
            axonIvaLayouts.add(new AxonIvaLayout(getContext(), new AxonIva(i, 0, 0.0), width));
        for (AxonIvaLayout iva : axonIvaLayouts) gridIva.addView(iva);

        llRowReparti.removeAllViews();
        axonRepartiLayout.clear();

        // N7 rates cannot be configured on the device and are reported to the user
        ArrayList<AliquotaIva> rmZeiaMezz = new ArrayList<>();
        for (AliquotaIva reparto : listAliquota) {
            if (reparto.getNatura().startsWith("N7")) {
                rmZeiaMezz.add(reparto);
                continue;
            }
            // Only rates with a department number above 0 are placed, and the first rate seen for
            // a number wins; later rates with the same number are skipped.
            if (reparto.getReparto() > 0 && Utils.findItem(axonRepartiLayout, v -> reparto.getReparto() == v.getRow()) < 0) {
                // Preferred match is the same rate and, for a zero rate, either no nature in the
                // database or a database nature that starts with the row's nature label. This
                // separates zero-rate rows that differ only by nature.
                int pos = Utils.findItem(axonIvaLayouts, axon -> {
                    AxonIva aIva = axon.getAxonIva();
                    return Utils.substract(aIva.getIva(), reparto.getAliquota()) == 0 &&
                            (reparto.getAliquota() > 0 || reparto.getNatura().isEmpty() || (aIva.getNatura() >= 0 && reparto.getNatura().startsWith(nature[aIva.getNatura()])));
                });
                // Fallback is the first row with the same rate, ignoring nature.
                if (pos < 0) pos = Utils.findItem(axonIvaLayouts, a -> Utils.substract(a.getAxonIva().getIva(), reparto.getAliquota()) == 0);
                AxonIva nIva = axonIvaLayouts.get(pos).getAxonIva();
                // New departments start with category 1, zero prices and only the first two flags
                // set, and take the nature of the matched rate row.
                axonRepartiLayout.add(new AxonRepartoLayout(getContext(), new AxonReparto(reparto.getReparto(), nIva.getRow(),
                        nIva.getNatura(), reparto.getClassificazione(), 1, reparto.getDescrizione(), 0, 0, 0,
                        true, true, false, false, false, false, false, false)));
            }
        }
        // N7 rates are removed before the gap fill, so a number from 1 to 20 used only by an N7
        // rate still gets a placeholder.
        listAliquota.removeAll(rmZeiaMezz);
        // Department numbers 1 to 20 that no remaining rate uses get a placeholder with a default
        // name; numbers above 20 appear only when the database supplies them.
        for (int c = 1; c <= 20; c++) {
            final int colD = c;
            if (Utils.findItem(listAliquota, v -> (colD == v.getReparto())) < 0)
                axonRepartiLayout.add(new AxonRepartoLayout(getContext(), new AxonReparto(c, 0, 0, 0, 1, getString(R.string.reparto, c), 0, 0, 0,
                true, true, false, false, false, false, false, false)));
        }
        // Placeholders were appended after the database departments, so sorting by number restores
        // display order.
        axonRepartiLayout.sort(Comparator.comparingInt(AxonRepartoLayout::getRow));
        for (AxonRepartoLayout reparto: axonRepartiLayout) llRowReparti.addView(reparto);
        // The message lists the descriptions of every N7 rate left out, separated by commas.
        if (!rmZeiaMezz.isEmpty()) MessageController.generateMessage(getContext(), DialogType.INFO, getString(R.string.noConfigureN7) + Utils.joinString(",", rmZeiaMezz, AliquotaIva::getDescrizione));
    }

    /**
     * Rates are written before departments because department records refer to rate rows; the rate
     * write sends a single record.
     */
    private void launchSave() {
        confAxon.launchWriteAxon(AxonOpType.IVA, (result, res) -> {
            if (result != 0) {
                // status 16: offer a fiscal closure, then retry the write
                if (result == 16) {
                    // res is shown as the question. After a closure with status 0 the whole save
                    // restarts from the rate write; any other status shows the decoded error
                    // instead.
                    ConfirmDialog dialog = new ConfirmDialog(getContext(), getString(R.string.warning), res + "?");
                    dialog.setPositiveButton(R.string.confirm, v -> confAxon.doChiusuraFiscale(data -> {
                        if (data.getStatus() != 0)
                            MessageController.generateMessage(getContext(), DialogType.ERROR,
                                    getString(R.string.errorInCloseFiscal) + "\n" + AxonMicrelecReplyPacketData.getErrors(data.getStatus()));
                        else launchSave();
                    }));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                    return;
                }
                // Any other nonzero result stops the save before the departments are sent.
                MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorAliquote, res));
                return;
            }
            // Departments are written only after the rate write returned 0. On success the
            // message's action presses the read button, so the screen reloads from the device.
            confAxon.launchWriteAxon(AxonOpType.REPARATI, (resultR, resR) -> MessageController.generateMessage(getContext(),
                    (resultR != 0 ? DialogType.ERROR : DialogType.SUCCESS),
                    (resultR != 0 ? getString(R.string.errorReparti, resR) : getString(R.string.aliquoteRepartiSuccess)),
                    (resultR != 0 ? null : v -> btLeggi.performClick())),
                    createRowRepartoToSend(axonRepartiLayout));
        }, new ArrayList<>(List.of(createRowIvaToSend(axonIvaLayouts))));
    }

    /**
     * Builds one record of all rates, then all natures, then a 0 for each row, each field ending
     * in '/'. Two rows give r1/r2/n1/n2/0/0/, and twelve rows give 36 fields.
     */
    private String createRowIvaToSend(ArrayList<AxonIvaLayout> axonIvaLayouts) {
        StringBuilder rowIva = new StringBuilder();
        StringBuilder rowNatura = new StringBuilder();
        StringBuilder rowNoTax = new StringBuilder();
        for (AxonIvaLayout iva : axonIvaLayouts) {
            AxonIva aIva = iva.getAxonIva();
            rowIva.append(aIva.getIva()).append("/");
            rowNatura.append(aIva.getNatura()).append("/");
            rowNoTax.append("0/");
        }
        return rowIva.toString() + rowNatura.toString() + rowNoTax.toString();
    }

    /**
     * Emits one record per department layout, in list order; the layout resolves its values
     * against axonIva, the rates from the last read. Each record ends with '//'.
     */
    private ArrayList<String> createRowRepartoToSend(ArrayList<AxonRepartoLayout> axonRepartiLayout) {
        ArrayList<String> res = new ArrayList<>();
        for (AxonRepartoLayout reparto : axonRepartiLayout) {
            AxonReparto rep = reparto.getAxonReparto(axonIva);
            res.add(rep.getRow() + "/" + rep.getDescrizione() + "/" + rep.getIva() + "/" +
                    Utils.addCharFirst(String.valueOf(rep.getCategoria()), 3, '0') + "/" +
                    rep.getPrezzo1() + "/" + rep.getPrezzoMax() + "/" + rep.getPrezzo2() + "/" +
                    rep.isFlag1ToString() + rep.isFlag2ToString() + rep.isFlag3ToString() +
                    rep.isFlag4ToString() + rep.isFlag5ToString() + rep.isFlag6ToString() +
                    rep.isFlag7ToString() + rep.getClassificazione() + rep.isFlagOmaggioToString() + "//");
        }
        return res;
    }

    /**
     * Rebuilds both views from the data of the last read, replacing any edited or prefilled
     * layouts.
     */
    private void reset() {
        addViewIva();
        addViewReparti();
    }

    private void addViewIva() {
        gridIva.removeAllViews();
        int widthH = llRowReparti.getWidth();
        int width = widthH / gridIva.getColumnCount();
        axonIvaLayouts.clear();
        for (AxonIva row : axonIva) {
            AxonIvaLayout layout = new AxonIvaLayout(getContext(), row, width);
            gridIva.addView(layout);
            axonIvaLayouts.add(layout);
        }
    }

    private void addViewReparti() {
        llRowReparti.removeAllViews();
        axonRepartiLayout.clear();
        for (AxonReparto reparto : axonReparti) {
            AxonRepartoLayout layout = new AxonRepartoLayout(getContext(), reparto);
            llRowReparti.addView(layout);
            axonRepartiLayout.add(layout);
        }
    }

    @Override
    public boolean isModified() {
        for (AxonIvaLayout iva : axonIvaLayouts) {
            for (AxonIva i : axonIva) {
                if (i.getRow() == iva.getRow()) {
                    if (!i.equals(iva.getAxonIva())) return true;
                    else break;
                }
            }
        }
        for (AxonRepartoLayout layout : axonRepartiLayout) {
            for (AxonReparto reparto : axonReparti) {
                if (reparto.getRow() == layout.getRow()) {
                    if (!reparto.equals(layout.getAxonReparto(axonIva))) return true;
                    else break;
                }
            }
        }
        return false;
    }

    @Override
    public void setClosed() { }

    @Override
    public void clearView() {
        axonRepartiLayout.clear();
        axonIvaLayouts.clear();
        axonIva.clear();
        axonReparti.clear();
        gridIva.removeAllViews();
        llRowReparti.removeAllViews();
        txtLastLettura.setText("");
    }

    @Override
    public void reLaunch() {
        // Re-reads only while the fragment is attached, after a 200 ms delay, starting again from
        // the rates.
        if (isAdded()) new Handler().postDelayed(() -> launchLetturaIva(new CustomProgressDialog(getContext())), 200);
    }

}
