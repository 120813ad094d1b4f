/*
 * Builds the transport tab of a document screen, where the user picks carrier, means of transport,
 * goods appearance, shipping terms, destination, transport date and time, and enters a package
 * count. The static factory stores the document, client and lists in the arguments Bundle, and
 * onCreateView reads them back before anything else runs. onCreateView then binds the widgets,
 * fills the spinners, restores any saved transport data and enables the widgets according to the
 * document's edit flag. getAccompagnatoriData reads the current selections back by spinner
 * position, so each list must keep the order its spinner was filled with.
 */
package it.brasabex.mobipos.fragments.doc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.gestmag.doc.AccompagnatoriData;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.MezzoTrasportoDoc;
import it.brasabex.mobipos.models.gestmag.doc.VettoreDoc;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DCTabAccompagnatori extends Fragment {
    /**
     * Same order as spnVettore's entries; getAccompagnatoriData picks the carrier by spinner
     * position.
     */
    private ArrayList<VettoreDoc> vettori;
    private ArrayList<MezzoTrasportoDoc> mezziTrasporto;
    /**
     * Filled only by setCliente when the client is non-null; its indices match spnDestinazione's
     * entries.
     */
    private ArrayList<Destinazione> destinazioni;
    private HeaderDocumento documento;
    private Cliente cliente;
    private SpinnerView spnVettore;
    private SpinnerView spnMezzo;
    private SpinnerView spnTipoBeni;
    private SpinnerView spnPorto;
    private SpinnerView spnDestinazione;
    private DataTimePicker dataTrasporto;
    private DataTimePicker oraTrasporto;
    private EditText txtNumColli;
    /**
     * Accepts exactly two-digit 24-hour time: "09:30" and "23:59" match, while "9:30" and "24:00"
     * do not.
     */
    private final Pattern patternOra = Pattern.compile("^(0\\d|1\\d|2[0-3]):([0-5]\\d)$");

    /**
     * The framework recreates fragments through this no-argument constructor, so all state goes
     * through the Bundle built by instance.
     */
    public DCTabAccompagnatori() {
    }

    /**
     * On a newly built fragment getArguments returns null, so a new Bundle is created here.
     */
    public static DCTabAccompagnatori instance(HeaderDocumento doc, Cliente cliente, ArrayList<VettoreDoc> vettori, ArrayList<MezzoTrasportoDoc> mezziTrasporto) {
        DCTabAccompagnatori tab_accompagnatore = new DCTabAccompagnatori();
        Bundle args;
        if(tab_accompagnatore.getArguments() == null)
            args = new Bundle();
        else
            args = tab_accompagnatore.getArguments();
        args.putSerializable("documento", doc);
        args.putSerializable("cliente", cliente);
        args.putSerializable("vettori",vettori);
        args.putSerializable("mezziTrasporto",mezziTrasporto);
        tab_accompagnatore.setArguments(args);
        return tab_accompagnatore;
    }

    /**
     * If reading or casting fails, the exception is logged and the fields keep their previous
     * values, which are null on first creation.
     */
    protected void getMyArguments() {
        try {
            vettori = (ArrayList<VettoreDoc>)getArguments().getSerializable("vettori");
            mezziTrasporto = (ArrayList<MezzoTrasportoDoc>) getArguments().getSerializable("mezziTrasporto");
            documento = (HeaderDocumento) getArguments().getSerializable("documento");
            cliente = (Cliente)getArguments().getSerializable("cliente");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * The Bundle must already exist, as it does after instance, and bindView must have run,
     * because spnDestinazione is used whenever cliente is non-null.
     */
    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
        // Keeps the Bundle current so that a recreated fragment gets the new client back.
        getArguments().putSerializable("cliente",cliente);
        if(cliente != null) {
            destinazioni = cliente.getDestinazioniWithDef(getContext());
            String[] dest = new String[destinazioni.size()];
            int defPos = 0;
            // The last destination marked as default wins, and position 0 is used if none is
            // marked; for [A, B(default), C] the spinner starts on B at position 1.
            for(int i = 0; i<destinazioni.size(); i++) {
                if(destinazioni.get(i).isPredefinito())
                    defPos = i;
                dest[i] = destinazioni.get(i).getDescrizione();
            }
            spnDestinazione.setEntries(dest);
            spnDestinazione.setSelection(defPos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doc_tab_accompagnatori, container, false);
        getMyArguments();
        bindView(view);

        spnVettore.setEntries(vettori, VettoreDoc::getVettoreString);
        spnMezzo.setEntries(mezziTrasporto, MezzoTrasportoDoc::getDescrizione);
        setCliente(cliente);

        // Without saved transport data, the spinners keep the positions set above.
        if(documento != null && documento.getAccompagnatoriData() != null) {
            // For carrier and means of transport a match at position 0 is ignored (pos > 0), since
            // position 0 is already selected; the destination is applied at any position.
            int pos = Utils.findItem(destinazioni, destinazione -> documento.getAccompagnatoriData().getDestinazione().getId() == destinazione.getId());
            if(pos >= 0)
                spnDestinazione.setSelection(pos);
            pos = Utils.findItem(vettori, doc -> documento.getAccompagnatoriData().getVettore().getId() == doc.getId());
            if(pos > 0)
                spnVettore.setSelection(pos);
            pos = Utils.findItem(mezziTrasporto, doc -> documento.getAccompagnatoriData().getMezzoTrasporto().getId() == doc.getId());
            if(pos > 0)
                spnMezzo.setSelection(pos);
            // Goods appearance and shipping terms are stored as text and turned back into fixed
            // spinner positions by the two posBy helpers.
            spnTipoBeni.setSelection(posByTipoAspetto(documento.getAccompagnatoriData().getAspettoBeni()));
            spnPorto.setSelection(posByTipoPorto(documento.getAccompagnatoriData().getTipoPorto()));
            txtNumColli.setText(String.valueOf(documento.getAccompagnatoriData().getNumColli()));
            // An empty saved date leaves the picker at its current value.
            if(!documento.getAccompagnatoriData().getDataTrasporto().isEmpty())
                dataTrasporto.setData(documento.getAccompagnatoriData().getDataTrasporto(), true);
            // A saved time is applied only if it is non-empty and matches patternOra; otherwise
            // the time picker keeps its own value.
            if(!documento.getAccompagnatoriData().getOraAsporto().isEmpty())
                if(patternOra.matcher(documento.getAccompagnatoriData().getOraAsporto()).matches())
                    oraTrasporto.setData(documento.getAccompagnatoriData().getOraAsporto());
        }

        // Runs last so that the lock also covers the values just restored.
        setEnabledByDoc();

        return view;
    }

    private void bindView(View v) {
        spnVettore = v.findViewById(R.id.spnVettore);
        spnMezzo = v.findViewById(R.id.spnMezzo);
        spnTipoBeni = v.findViewById(R.id.spnTipoBeni);
        spnPorto = v.findViewById(R.id.spnPorto);
        spnDestinazione = v.findViewById(R.id.spnDestinazione);
        dataTrasporto = v.findViewById(R.id.dataTrasporto);
        oraTrasporto = v.findViewById(R.id.oraTrasporto);
        txtNumColli = v.findViewById(R.id.txtnumColli);
    }

    /**
     * With no document, every widget keeps the enabled state from the layout; the date and time
     * pickers are switched through setClickable rather than setEnabled.
     */
    private void setEnabledByDoc() {
        if(documento == null) return;
        spnVettore.setEnabled(documento.isCanEdit());
        spnMezzo.setEnabled(documento.isCanEdit());
        spnTipoBeni.setEnabled(documento.isCanEdit());
        spnPorto.setEnabled(documento.isCanEdit());
        spnDestinazione.setEnabled(documento.isCanEdit());
        dataTrasporto.setClickable(documento.isCanEdit());
        oraTrasporto.setClickable(documento.isCanEdit());
        txtNumColli.setEnabled(documento.isCanEdit());
    }

    /**
     * Case-sensitive mapping: "VISIBILE" gives 1, "CARTONE" gives 2, and null, empty or any other
     * text gives 0.
     */
    private int posByTipoAspetto(String aspetto) {
        if(aspetto == null || aspetto.isEmpty())
            return 0;
        if(aspetto.equals("VISIBILE"))
            return 1;
        if(aspetto.equals("CARTONE"))
            return 2;
        return 0;
    }

    /**
     * Case-sensitive mapping: "FRANCO" gives 1, "ASSEGNATO" gives 2, and null, empty or any other
     * text gives 0.
     */
    private int posByTipoPorto(String typePorto) {
        if(typePorto == null || typePorto.isEmpty())
            return 0;
        if(typePorto.equals("FRANCO"))
            return 1;
        if(typePorto.equals("ASSEGNATO"))
            return 2;
        return 0;
    }

    /**
     * Destination, carrier and means of transport are taken from the lists at each spinner's
     * selected index, while goods appearance and shipping terms are taken as the selected spinner
     * text.
     */
    public AccompagnatoriData getAccompagnatoriData() {
        return new AccompagnatoriData(destinazioni.get(spnDestinazione.getSelectedItemPosition()), vettori.get(spnVettore.getSelectedItemPosition()), mezziTrasporto.get(spnMezzo.getSelectedItemPosition()),
                (String)spnTipoBeni.getSelectedItem(), (String)spnPorto.getSelectedItem(), Utils.zeroIfNullOrEmptyToIntWClear(txtNumColli.getText().toString()),
                dataTrasporto.getDataInternational(), oraTrasporto.getDataInternational());
    }
}
