/*
 * Builds the "other data" tab of a document, which collects e-invoice references: a contract type
 * with its identifier, date, job or agreement code, CIG and CUP, plus an administrative reference
 * chosen from the client's list. The factory stores the document and client in the arguments
 * Bundle. onCreateView binds the widgets, hooks the contract spinner, defaults the order date to
 * today, applies the client, and then overwrites those defaults with any saved FtPaData.
 * setCliente also shows the public-administration section only for clients of that subject type,
 * and can be called before the view exists. getFtPaData checks the input and turns the current
 * widget state back into FtPaData.
 */
package it.brasabex.mobipos.fragments.doc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class DCTabAltro extends Fragment {
    private HeaderDocumento documento;
    private Cliente cliente;
    private SpinnerView spinnerRiferimenti;
    private SpinnerView spinnerContratto;
    private EditText txtRiferimentoOrdine;
    private EditText txtCodCommConv;
    private EditText txtCig;
    private EditText txtCup;
    private DataTimePicker dataOrdine;
    /**
     * Public-administration section, shown or hidden by hidePubblicaAmministrazioneLayout.
     */
    private LinearLayout llPubblicaAmministrazione;
    private LinearLayout llRifContratto;
    public DCTabAltro() {}

    public static DCTabAltro instance(HeaderDocumento doc, Cliente cliente)
    {
        // On a newly built fragment getArguments returns null, so a new Bundle is created.
        DCTabAltro tab_altro = new DCTabAltro();
        Bundle args;
        if(tab_altro.getArguments() == null)
            args = new Bundle();
        else
            args = tab_altro.getArguments();
        args.putSerializable("documento", doc);
        args.putSerializable("cliente", cliente);
        tab_altro.setArguments(args);
        return tab_altro;
    }

    protected void getMyArguments()
    {
        try
        {
            documento = (HeaderDocumento) getArguments().getSerializable("documento");
            cliente = (Cliente) getArguments().getSerializable("cliente");
        }
        catch (Exception e)
        {
            // On failure the exception is logged and documento and cliente stay null on first
            // creation.
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.doc_tab_altro, container, false);
        getMyArguments();

        bindView(view);

        spinnerContratto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the choice for which getFtPaData returns empty references;
                // INVISIBLE hides the contract fields but keeps their space in the layout.
                llRifContratto.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts on position 0, which saved data may override further down.
        spinnerContratto.setSelection(0);

        // Must run before the saved data is restored, so that a saved contract date replaces
        // today's date.
        initializeOrderDatePicker();

        setCliente(cliente);

        if(documento != null && documento.getFtPaData() != null)
        {
            FtPaData ftPaData = documento.getFtPaData();
            dataOrdine.setData(ftPaData.getRiferimentoContratto().getDataContratto(), true);
            txtCodCommConv.setText(ftPaData.getRiferimentoContratto().getCodiceCommessaConvenzione());
            txtRiferimentoOrdine.setText(ftPaData.getRiferimentoContratto().getIdentificativoContratto());
            txtCig.setText(ftPaData.getRiferimentoContratto().getCig());
            txtCup.setText(ftPaData.getRiferimentoContratto().getCup());
            // The array index found in Fattura.TYPE_CONTRATTO is used directly as the spinner
            // position, and getFtPaData maps positions back through the same array, so the spinner
            // entries must follow that array's order.
            spinnerContratto.setSelection(posByTipoControatto(ftPaData.getRiferimentoContratto().getTipoContratto()));
            if(cliente != null && !cliente.getRiferimentiAmministrativi().isEmpty())
            {
                // Without a match the default reference
                // selection stays.
                int pos = Utils.findItem(cliente.getRiferimentiAmministrativi(), amministrativo -> amministrativo.getDescrizione().equalsIgnoreCase(ftPaData.getRiferimentoAmministrativo().getDescrizione()));
                if(pos >= 0)
                    spinnerRiferimenti.setSelection(pos);
            }
        }

        // Runs last so that the edit lock also covers the restored values.
        this.setEnabledByDoc();

        return view;
    }

    private void bindView(View v) {
        spinnerRiferimenti = v.findViewById(R.id.spinnerRiferimenti);
        spinnerContratto = v.findViewById(R.id.tipoContratto);
        txtRiferimentoOrdine = v.findViewById(R.id.txtIdentificativo);
        txtCodCommConv = v.findViewById(R.id.txtCodCommConv);
        llRifContratto = v.findViewById(R.id.llRifContratto);
        txtCig = v.findViewById(R.id.txtCig);
        txtCup = v.findViewById(R.id.txtCup);
        dataOrdine = v.findViewById(R.id.dataOrdine);
        llPubblicaAmministrazione = v.findViewById(R.id.llPubblicaAmministrazione);
    }

    /**
     * With no document the widgets keep their layout state; the date picker is switched with
     * setClickable.
     */
    private void setEnabledByDoc() {
        if(documento == null) return;
        spinnerRiferimenti.setEnabled(documento.isCanEdit());
        spinnerContratto.setEnabled(documento.isCanEdit());
        txtRiferimentoOrdine.setEnabled(documento.isCanEdit());
        txtCodCommConv.setEnabled(documento.isCanEdit());
        txtCig.setEnabled(documento.isCanEdit());
        txtCup.setEnabled(documento.isCanEdit());
        dataOrdine.setClickable(documento.isCanEdit());
    }

    private int posByTipoControatto(String tipoContratto) {
        // Returns the position of the first contract type equal to the argument ignoring case.
        return Utils.findItem(Fattura.TYPE_CONTRATTO, tipo-> tipo.equalsIgnoreCase(tipoContratto));
    }

    private void initializeOrderDatePicker()
    {
        dataOrdine.setData(Calendar.getInstance().getTime());
    }

    /**
     * Does nothing until bindView has run, so setCliente can call it safely before the view
     * exists.
     */
    public void hidePubblicaAmministrazioneLayout(int cod)
    {
        if(llPubblicaAmministrazione != null)
        {
            if(cod == Cliente.tipoSoggettoPubblicaAmministrazione)
                llPubblicaAmministrazione.setVisibility(View.VISIBLE);
            else
                llPubblicaAmministrazione.setVisibility(View.GONE);
        }
    }

    public void setCliente(Cliente cliente)
    {
        // The Bundle must already exist, as it does after instance.
        getArguments().putSerializable("cliente", cliente);
        this.cliente = cliente;
        // With no client the fixed code 2 is passed, so the section shows only if that code equals
        // Cliente.tipoSoggettoPubblicaAmministrazione.
        hidePubblicaAmministrazioneLayout(cliente != null ? cliente.getTipoSoggetto() : 2);

        // The spinnerRiferimenti null check lets this run before the view is bound, in which case
        // only the stored client and the section visibility change.
        if(cliente != null && spinnerRiferimenti != null)
        {
            ArrayList<String> items = new ArrayList<>();
            int pDef = 0;
            int count = 0;
            // Only public-administration clients refill the spinner; for other clients it keeps
            // whatever entries it had.
            if(cliente.getTipoSoggetto() == Cliente.tipoSoggettoPubblicaAmministrazione) {
                for (RiferimentoAmministrativo r : cliente.getRiferimentiAmministrativi()) {
                    items.add(r.getDescrizione());
                    // The last reference marked as default is selected, and position 0 if none is
                    // marked; for [X, Y(default)] pDef ends at 1.
                    if (r.isPredefinito())
                        pDef = count;
                    count++;
                }
                spinnerRiferimenti.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, items));
                spinnerRiferimenti.setSelection(pDef);
            }
        }
    }

    public FtPaData getFtPaData() throws MessageException {
        RiferimentoContratto rc;
        RiferimentoAmministrativo ra;
        // A chosen contract type needs an identifier, so in that case an empty field raises an
        // INFO message instead of returning data.
        if(spinnerContratto.getSelectedItemPosition() != 0 && txtRiferimentoOrdine.getText().toString().isEmpty())
            throw new MessageException(getString(R.string.insertIdentificativoContratto), DialogType.INFO);
        rc = new RiferimentoContratto("", "", "", "", "", "");
        ra = new RiferimentoAmministrativo("", "", false);
        // Position 0 returns references with every field empty.
        if(spinnerContratto.getSelectedItemPosition() == 0)
        {
            return new FtPaData(ra, rc);
        }
        else
        {
            // The identifier is kept untrimmed, while the job or agreement code, CIG and CUP are
            // trimmed; the date comes from the picker's international format.
            rc = new RiferimentoContratto(Fattura.TYPE_CONTRATTO[spinnerContratto.getSelectedItemPosition()], txtRiferimentoOrdine.getText().toString(), dataOrdine.getDataInternational(), txtCodCommConv.getText().toString().trim(), txtCig.getText().toString().trim(), txtCup.getText().toString().trim());

            // cliente must be non-null here, and the reference is taken from the client's list at
            // the spinner's selected index.
            if(!cliente.getRiferimentiAmministrativi().isEmpty())
                ra = cliente.getRiferimentiAmministrativi().get(spinnerRiferimenti.getSelectedItemPosition());
            else
                ra = new RiferimentoAmministrativo("", "", false);
        }
        return new FtPaData(ra, rc);
    }
}
