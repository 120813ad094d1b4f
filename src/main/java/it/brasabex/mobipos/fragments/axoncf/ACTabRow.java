/*
 * Shows one block of printed register rows, either the PIE rows or another row set chosen by
 * axonOpType, and turns them back into a row to write. The host obtains the IAxonRead from
 * launchLettura; its reply fills axonRow, and addView builds one AxonIntestazioneLayout per entry
 * into llRow. axonRow keeps what was read, while axonRowLayout holds the editable copies.
 * isModified compares the two lists, reset rebuilds the layouts from axonRow, and launchSave
 * serialises the layouts. For PIE, predisponi fills the layouts from the stored header instead of
 * the device.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.axon.AxonIntestazioneLayout;
import it.brasabex.mobipos.interfaces.axon.IAxonFunctionFG;
import it.brasabex.mobipos.interfaces.axon.IAxonRead;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.axon.AxonIntestazione;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe che gestisce una row del registratore
 */
public class ACTabRow extends Fragment implements IAxonFunctionFG {

    /**
     * Chooses how launchLettura parses the reply and whether predisponi does anything.
     */
    private final AxonOpType axonOpType;
    /**
     * Characters per printed row; it sets the padding width in allign, the width passed to each
     * row widget and the truncation in predisponi.
     */
    private final int textRow;
    private final PuntoCassa pc;
    /**
     * Rows as last read from the device; only readComplete and clearView change it.
     */
    private final ArrayList<AxonIntestazione> axonRow;
    /**
     * Editable row widgets currently shown; launchSave reads from these, not from axonRow.
     */
    private final ArrayList<AxonIntestazioneLayout> axonRowLayout;
    private TextView txtLastLettura;
    private LinearLayout llRow;

    /**
     * The system recreates the fragment through this constructor; the header tab then builds its
     * pages again, and its pager drops this copy.
     */
    public ACTabRow() {
        this(null, null, 0);
    }

    public ACTabRow(AxonOpType axonOpType, PuntoCassa pc, int textRow) {
        this.axonOpType = axonOpType;
        this.textRow = textRow;
        this.pc = pc;
        this.axonRow = new ArrayList<>();
        this.axonRowLayout = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // MobiposController.needToRotateWyCash() picks between the two row layouts.
        View view = inflater.inflate(MobiposController.needToRotateWyCash() ?
                R.layout.l500_ac_tab_progm_rt_row : R.layout.ac_tab_progm_rt_row, container, false);
        bindView(view);
        return view;
    }

    /**
     * Metodo che inizializza la grafica
     *
     * @param v la view da inizializzare
     */
    private void bindView(View v) {
        llRow = v.findViewById(R.id.llRow);
        txtLastLettura = v.findViewById(R.id.txtLastLettura);
        txtLastLettura.setText("");
    }

    /**
     * Metodo che allinea correttamente la riga
     *
     * @param toAlign la riga da allineare
     * @param align   il tipo di allineamento
     * @param style   lo stile di testo
     * @return il risultato allineato
     */
    private String allign(String toAlign, int align, int style) {
        // Empty text is sent as an empty field, without padding.
        if (toAlign.isEmpty()) {
            return "";
        }
        int originSize = textRow;
        // Styles 2 and 3 print at double width, so half as many characters fit: with textRow 48
        // the text is padded to 24.
        if (style == 2 || style == 3) { //Doppia larghezza
            originSize /= 2;
        }

        // Align 0 pads on the right to the full width, e.g. "ABC" becomes ABC followed by 45
        // spaces with textRow 48; other values go to Utils.alignString.
        if (align == 0)
            return String.format("%-" + originSize + "s", toAlign);
        return Utils.alignString(toAlign, originSize, align);
    }

    /**
     * Metodo che restituisce il row via stringa
     *
     * @param rows le rows in oggetti
     * @return le rows in stringa
     */
    private String createRowToSend(ArrayList<AxonIntestazioneLayout> rows) {
        StringBuilder row = new StringBuilder();
        for (AxonIntestazioneLayout cl : rows) {
            AxonIntestazione ai = cl.getAxonIntestazione();
            // Each row adds three '/'-terminated fields: style, padded text and alignment; e.g.
            // style 0, align 0 and empty text give "0//0/".
            String temp = ai.getTextStyle() +
                    "/" +
                    allign(ai.getText(), ai.getAlign(), ai.getTextStyle()) +
                    "/" + ai.getAlign() + "/";
            row.append(temp);
        }
        return row.toString();
    }

    /**
     * Metodo che aggiunge il layout
     */
    private void addView() {
        if (llRow == null) {
            return;
        }
        // Old widgets are dropped first so that repeated reads or resets don't stack rows.
        llRow.removeAllViews();
        axonRowLayout.clear();
        for (AxonIntestazione axonIntestazione : axonRow) {

            AxonIntestazioneLayout cl = new AxonIntestazioneLayout(getContext(),
                    axonIntestazione, textRow);
            axonRowLayout.add(cl);
            llRow.addView(cl);
        }
        // This also runs on reset, so the shown time is refreshed even without a new read.
        txtLastLettura.setText(getString(R.string.lastRead, DateController.getInstance(getContext())
                .toCurrentPattern(DateController.internToday())));
    }

    /**
     * Metodo che controlla il testo della riga
     *
     * @param s     il testo da controllare
     * @param style lo stile del testo
     * @return il testo sistemato
     */
    private String subString(String s, int style) {
        // Text is cut to 48 characters, or 24 for double-width styles 2 and 3, whatever textRow
        // is.
        int maxLenght = 48;
        if (style == 2 || style == 3) { //Doppia larghezza
            maxLenght /= 2;
        }
        if (s.length() > maxLenght) {
            s = s.substring(0, maxLenght);
        }
        return s;
    }

    @Override
    public void setClosed() {
        //Nothing
    }

    @Override
    public boolean isModified() {
        // Rows are matched by row number, not by list position; a layout with no matching read row
        // never counts as a change.
        for (AxonIntestazioneLayout pr : axonRowLayout) {
            for (AxonIntestazione rd : axonRow) {
                if (rd.getRow() == pr.getRow()) {
                    if (!rd.equals(pr.getAxonIntestazione())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void reLaunch() {
        //Nothing
    }

    @Override
    public void clearView() {
        // llRow and txtLastLettura are set only in onCreateView, so before that only the data
        // lists are cleared.
        if (llRow != null) {
            llRow.removeAllViews();
            txtLastLettura.setText("");
        }
        axonRow.clear();
        axonRowLayout.clear();
    }

    @Override
    public IAxonRead launchLettura(CustomProgressDialog progressDialog) {
        return new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> packets) {
                // Both reply kinds start their pairs at field 3, with the text first and its style
                // right after it.
                String[] fileds = packets.get(0).getReceivedString().split("/");
                axonRow.clear();
                if (axonOpType.equals(AxonOpType.PIE)) { //PIE

                    // With 17 fields, max is 6, covering fields 3 to 14.
                    int max = (fileds.length - 5) / 2;

                    for (int i = 0, iRow = 3; i < max; i++, iRow += 2) {
                        if (fileds.length <= iRow) { /* Campo non esistente */
                            break;
                        }
                        int style = Utils.zeroIfNullOrEmptyToIntWClear(fileds[iRow + 1].trim());
                        // Styles above 4 are clamped to 4.
                        style = Math.min(style, 4);
                        String str = subString(fileds[iRow], style);
                        // Alignment is inferred from padding: spaces on both sides give 1, leading
                        // spaces only give 2, anything else gives 0; the text is then trimmed.
                        int align = str.startsWith(" ") && str.endsWith(" ") ? 1 :
                                (str.startsWith(" ") ? 2 : 0);
                        axonRow.add(new AxonIntestazione(i + 1, align,
                                style, str.trim()));
                    }

                    // Pads the list with empty rows up to six, so fewer read rows still show six
                    // lines.
                    for (int i = max; i < 6; i++) {
                        axonRow.add(new AxonIntestazione((i + 1), 0,
                                0, ""));
                    }
                } else {
                    // The other row set always has nine rows taken from fields 3 to 20, so the
                    // reply must have at least 21 fields.
                    int iRow = 3;
                    for (int i = 0; i < 9; i++, iRow += 2) {
                        int style = Utils.zeroIfNullOrEmptyToIntWClear(fileds[iRow + 1].trim());
                        style = Math.min(style, 4);
                        String str = subString(fileds[iRow], style);
                        int align = str.startsWith(" ") && str.endsWith(" ") ? 1 :
                                (str.startsWith(" ") ? 2 : 0);
                        axonRow.add(new AxonIntestazione((i + 1), align, style, str.trim()));
                    }
                }
                addView();
            }

            @Override
            public void errorRead() {
                // A failed read empties both the view and the data.
                clearView();
            }
        };
    }

    @Override
    public void predisponi(DBHandler dbHandler) {
        // Only PIE rows can be prepared from stored data; other types ignore the call.
        if (axonOpType.equals(AxonOpType.PIE)) {
            // Reads the stored header for this till with the argument 2; if there is none, an info
            // message is shown and the rows stay as they were.
            Intestazione i = dbHandler.getIntestazione(pc.getId(), 2);
            if (i == null) {
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.noIntestazioneFind);
                return;
            }
            // llRow is used directly here, so the view must already exist. Only the layouts are
            // replaced and axonRow keeps the last read, so isModified then reports the prepared
            // text as a change and reset restores the device's values.
            llRow.removeAllViews();
            axonRowLayout.clear();

            // Each of the five stored lines is truncated to textRow, gets style 0, and gets
            // alignment 1 when not empty; the sixth row is always empty.
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(1, !i.getPie1().isEmpty() ? 1 : 0, 0,
                            Utils.substring(i.getPie1().getPie(), textRow)), textRow));
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(2, !i.getPie2().isEmpty() ? 1 : 0, 0,
                            Utils.substring(i.getPie2().getPie(), textRow)), textRow));
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(3, !i.getPie3().isEmpty() ? 1 : 0, 0,
                            Utils.substring(i.getPie3().getPie(), textRow)), textRow));
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(4, !i.getPie4().isEmpty() ? 1 : 0, 0,
                            Utils.substring(i.getPie4().getPie(), textRow)), textRow));
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(5, !i.getPie5().isEmpty() ? 1 : 0, 0,
                            Utils.substring(i.getPie5().getPie(), textRow)), textRow));
            axonRowLayout.add(new AxonIntestazioneLayout(getContext(),
                    new AxonIntestazione(6, 0, 0, ""), textRow));
            for (AxonIntestazioneLayout pie : axonRowLayout) {
                llRow.addView(pie);
            }
        }
    }

    @Override
    public void reset() {
        // Rebuilds the widgets from the last read, discarding edits and prepared text.
        addView();
    }

    @Override
    public ArrayList<String> launchSave() {
        // All rows go as one string in a single-element list.
        return new ArrayList<>(List.of(createRowToSend(axonRowLayout)));
    }

    @Override
    public AxonOpType getAxonOpType() {
        return axonOpType;
    }
}
