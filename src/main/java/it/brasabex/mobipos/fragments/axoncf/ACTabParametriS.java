/*
 * Shows and edits the fiscal register's S parameters: two drawer-opening choices and three amount
 * limits. A read through confAxon fills axonParametriS from the device reply and copies it into
 * the widgets. The send button rebuilds the values from the widgets, writes them as one
 * slash-separated row, and on success reads them back to refresh the screen. bind must run and a
 * read must complete before getAxonParametriS returns anything, so saving and isModified do
 * nothing until the first successful read. The reset button copies the last read values back over
 * any edits.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.axon.IAxonRead;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.models.axon.AxonParametriS;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe che gestisce i parametri dell'Axon Registratore cassa fiscale
 */
public class ACTabParametriS extends Fragment implements IFragmentModified {

    /**
     * Runs every device read and write for this tab.
     */
    private final IConfAxon confAxon;
    /**
     * Consulted only to decide whether getAxonParametriS caps the amounts.
     */
    private final ModelPrinter modelPrinter;
    private SpinnerView spnAperturaCassetto, spnAperturaCassettoScontrino;
    private EditDecimalText edtImponibileVendita, edtTotaleScontrino, edtGiornaliero;
    private TextView txtLastLettura;
    private Button btInvia, btLeggi, btReset;
    /**
     * isBind becomes true once bind has looked up the widgets; firstLoad becomes true once a read
     * has filled axonParametriS, and nothing sets it back to false.
     */
    private boolean isBind, firstLoad;
    /**
     * Values from the last successful read; isModified compares the widgets against it, and the
     * reset button restores it.
     */
    private AxonParametriS axonParametriS;
    /**
     * Raw reply fields of the last read, split on '/'.
     */
    private String[] baseFields;

    /**
     * The system recreates the fragment through this constructor; the screen's pager then drops
     * this copy and shows its own tab.
     */
    public ACTabParametriS() {
        this(null, null);
    }

    public ACTabParametriS(IConfAxon confAxon, ModelPrinter modelPrinter) {
        this.confAxon = confAxon;
        this.isBind = false;
        this.modelPrinter = modelPrinter;
        this.firstLoad = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ac_tab_parametri_s, container, false);
        bind(view);
        btInvia.setOnClickListener(view1 -> launchSave());
        // The read button shows a progress dialog; the re-read after a successful save passes null
        // instead.
        btLeggi.setOnClickListener(view1 -> launchLettura(new CustomProgressDialog(getContext())));
        // Reset only repopulates the widgets from the last read; nothing is sent to the device.
        btReset.setOnClickListener(v -> populateParametriS());
        return view;
    }

    /**
     * Metodo che carica il salvataggio
     */
    private void launchSave() {
        // Before the first read there are no values to send, so nothing is written.
        if (getAxonParametriS() == null) {
            return;
        }
        // The callback shows an error with the device message when errorCode is non-zero; on zero
        // it shows the success text, and its button re-reads the parameters without a progress
        // dialog.
        confAxon.launchWriteAxon(AxonOpType.PARAMETRIS, (errorCode, errorMessage) ->
                MessageController.generateMessage(getContext(),
                        errorCode != 0 ? DialogType.ERROR : DialogType.SUCCESS, errorCode == 0 ?
                                getString(R.string.paramSUpdated) : errorMessage, errorCode != 0 ? null : view -> {
                            launchLettura(null);
                        }), new ArrayList<>(List.of(createRowToSend())));
    }

    /**
     * Metodo che genera il row da inviare
     *
     * @return la riga da inviare
     */
    private String createRowToSend() {
        StringBuilder result = new StringBuilder();
        AxonParametriS ps = getAxonParametriS();

        // The row always has 35 fields, each followed by '/', so it ends with a slash; only fields
        // 0, 2, 4 and 5 carry data and the rest are empty.
        for (int i = 0; i < 35; i++) { //Creo 35 campi separati da "/"
            StringBuilder sb;
            switch (i) {
                case 0:
                    // Field 0 is 33 zero characters with the two drawer choices at positions 11
                    // and 12; Character.forDigit turns a spinner position such as 1 into '1'.
                    sb = new StringBuilder("000000000000000000000000000000000");
                    sb.setCharAt(11, Character.forDigit(ps.getAperturaCassetto1(), 11));
                    sb.setCharAt(12, Character.forDigit(ps.getAperturaCassetto2(), 12));
                    break;
                case 2:
                    // String.format uses the default locale, so a comma decimal separator is
                    // replaced to give e.g. 12.50 for 12.5.
                    sb = new StringBuilder(String.format("%.2f", ps.getImponibileReparto())
                            .replace(",", "."));
                    break;
                case 4:
                    sb = new StringBuilder(String.format("%.2f", ps.getTotScontrino())
                            .replace(",", "."));
                    break;
                case 5:
                    sb = new StringBuilder(String.format("%.2f", ps.getTotGiornaliero())
                            .replace(",", "."));
                    break;
                default:
                    sb = new StringBuilder();
            }
            result.append(sb).append("/");
        }
        return result.toString();
    }

    /**
     * Metodo che gestisce la lettura dei parametri del registratore
     *
     * @param progressDialog il popup di caricamento
     */
    private void launchLettura(final CustomProgressDialog progressDialog) {
        confAxon.launchReadAxon(AxonOpType.PARAMETRIS, progressDialog, true, new IAxonRead() {
            @Override
            public void readComplete(ArrayList<AxonMicrelecReplyPacketData> packets) {
                // Only the first packet is used. The reply's fields sit three places after the
                // ones written: the drawer choices are characters 11 and 12 of field 3, and the
                // amounts are fields 5, 7 and 8. The reply therefore needs at least nine fields,
                // with field 3 at least 13 characters long.
                String s = packets.get(0).getReceivedString();
                baseFields = s.split("/");
                // Double.parseDouble throws on a non-numeric amount field.
                axonParametriS = new AxonParametriS(Utils.zeroIfNullOrEmptyToInt(String.valueOf(baseFields[3].charAt(11))),
                        Utils.zeroIfNullOrEmptyToInt(String.valueOf(baseFields[3].charAt(12))),
                        Double.parseDouble(baseFields[5]),
                        Double.parseDouble(baseFields[7]),
                        Double.parseDouble(baseFields[8]));
                populateParametriS();
                txtLastLettura.setText(getString(R.string.lastRead, DateController.getInstance(getContext())
                        .toCurrentPattern(DateController.internToday())));
                // Set last, so that getAxonParametriS, launchSave and isModified act only once
                // axonParametriS is filled.
                firstLoad = true;
            }

            @Override
            public void errorRead() {
                // clearView does nothing in this class, so a failed read leaves the previous
                // values on screen.
                clearView();
            }
        });
    }

    /**
     * Metodo che inizializza la grafica
     *
     * @param v la view da inizializzare
     */
    private void bind(View v) {
        spnAperturaCassetto = v.findViewById(R.id.spnAperturaCassetto);
        spnAperturaCassettoScontrino = v.findViewById(R.id.spnAperturaCassettoScontrino);
        edtImponibileVendita = v.findViewById(R.id.edtImponibileVendita);
        edtTotaleScontrino = v.findViewById(R.id.edtTotaleScontrino);
        edtGiornaliero = v.findViewById(R.id.edtGiornaliero);
        txtLastLettura = v.findViewById(R.id.txtLastLettura);
        btInvia = v.findViewById(R.id.btInvia);
        btLeggi = v.findViewById(R.id.btLeggi);
        btReset = v.findViewById(R.id.btReset);
        // populateParametriS, getAxonParametriS and isModified check this flag before touching the
        // widgets.
        isBind = true;
    }

    @Override
    public void setClosed() {
        //Nothing
    }

    @Override
    public boolean isModified() {
        // Under these two flags getAxonParametriS is non-null and axonParametriS has been filled,
        // so this compares the current widget values against the last read.
        return isBind && firstLoad && !axonParametriS.equals(getAxonParametriS());
    }

    /**
     * Metodo che popola i parametri del registratore
     */
    public void populateParametriS() {
        // Before a read axonParametriS is null, so there is nothing to populate yet.
        if (isBind && axonParametriS != null) {
            // Spinner positions stand directly for the drawer values read from the device.
            spnAperturaCassetto.setSelection(axonParametriS.getAperturaCassetto1());
            spnAperturaCassettoScontrino.setSelection(axonParametriS.getAperturaCassetto2());
            edtImponibileVendita.setText(Utils.decimalFormat(axonParametriS.getImponibileReparto()));
            edtTotaleScontrino.setText(Utils.decimalFormat(axonParametriS.getTotScontrino()));
            edtGiornaliero.setText(Utils.decimalFormat(axonParametriS.getTotGiornaliero()));
        }
    }

    @Override
    public void reLaunch() {
        // Skipped when the fragment is not attached, since the progress dialog needs a context;
        // the 200 ms delay runs the read on the calling thread's looper.
        if (isAdded()) {
            new Handler().postDelayed(() -> launchLettura(new CustomProgressDialog(getContext())), 200);
        }
    }

    @Override
    public void clearView() {
        //Nothing
    }

    /**
     * Returns null until the view is bound and a first read has completed; launchSave then sends
     * nothing.
     */
    private AxonParametriS getAxonParametriS() {
        if (isBind && firstLoad) {
            // Empty fields count as 0.
            double immagazzinoReparto = Utils.zeroIfNullOrEmpty(edtImponibileVendita.getText().toString());
            double totScontrino = Utils.zeroIfNullOrEmpty(edtTotaleScontrino.getText().toString());
            double totGiornaliero = Utils.zeroIfNullOrEmpty(edtGiornaliero.getText().toString());
            // When the printer model reports isServiceAxon, each amount is capped, e.g.
            // 12345678.50 becomes 9999999.99; otherwise values pass through unchanged.
            if (modelPrinter.isServiceAxon()) {
                immagazzinoReparto = Math.min(immagazzinoReparto, 9999999.99);
                totScontrino = Math.min(totScontrino, 9999999.99);
                totGiornaliero = Math.min(totGiornaliero, 9999999.99);
            }
            // The spinner positions become the drawer values, matching how populateParametriS sets
            // them.
            return new AxonParametriS(spnAperturaCassetto.getSelectedItemPosition(),
                    spnAperturaCassettoScontrino.getSelectedItemPosition(),
                    immagazzinoReparto,
                    totScontrino,
                    totGiornaliero);
        }
        return null;
    }
}
