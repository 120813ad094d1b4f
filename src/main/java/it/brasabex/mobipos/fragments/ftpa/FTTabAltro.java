/*
 * A tab of the e-invoice screen that holds the order date, the contract reference and, for a
 * public-administration customer, the administrative reference picked from that customer's list.
 * The screen uses IChangeCustomer.updateCustomer to push each customer change here, and the call
 * can come before or after the view exists. It keeps the customer so that onCreateView can apply
 * it again. getFtPaData then reads the widgets back into an FtPaData, or returns null after
 * warning the user that a chosen contract has no identifier.
 */
package it.brasabex.mobipos.fragments.ftpa;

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
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IChangeCustomer;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class FTTabAltro extends Fragment implements IChangeCustomer {
    /**
     * Last customer received, from the constructor or from updateCustomer. getFtPaData reads its
     * administrative references.
     */
    private Cliente cliente;
    
    private DataTimePicker dataOrdine;
    private LinearLayout llRifContratto;
    private EditText txtIdContrato, txtCodCommConv, txtCig, txtCup;
    private SpinnerView spinnerContratto, spinnerRiferimenti;
    
    private LinearLayout llPubblicaAmministrazione;
    
    /**
     * With this constructor the customer stays null until updateCustomer is called.
     */
    public FTTabAltro() {
    }
    
    public FTTabAltro(Cliente cliente) {
        this.cliente = cliente;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.ftpa_tab_altro, container, false);
        
        spinnerRiferimenti = ll.findViewById(R.id.spinnerRiferimenti);
        
        spinnerContratto = ll.findViewById(R.id.tipoContratto);
        
        txtIdContrato = ll.findViewById(R.id.txtIdentificativo);
        txtCodCommConv = ll.findViewById(R.id.txtCodCommConv);
        
        llRifContratto = ll.findViewById(R.id.llRifContratto);
        
        txtCig = ll.findViewById(R.id.txtCig);
        txtCup = ll.findViewById(R.id.txtCup);
        
        spinnerContratto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the contract-type spinner means no contract, so the reference
                // fields stay hidden for it. INVISIBLE keeps their space in the layout, unlike
                // GONE.
                llRifContratto.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        // Starts on "no contract", the case getFtPaData lets through without an identifier.
        spinnerContratto.setSelection(0);
        
        dataOrdine = ll.findViewById(R.id.dataOrdine);
        
        llPubblicaAmministrazione = ll.findViewById(R.id.llPubblicaAmministrazione);
        
        initializeOrderDatePicker();
        // A customer set before the view existed only reached the field. It is applied now that
        // the spinner and the layout are there.
        updateCustomer(cliente);
        
        return ll;
    }
    
    private void initializeOrderDatePicker() {
        dataOrdine.setData(Calendar.getInstance().getTime());
    }
    
    public void hidePubblicaAmministrazioneLayout(int tipoSoggetto) {
        // Returns quietly while the view is not built yet, because updateCustomer may run first.
        if (llPubblicaAmministrazione != null) {
            if (tipoSoggetto == Cliente.tipoSoggettoPubblicaAmministrazione) {
                llPubblicaAmministrazione.setVisibility(View.VISIBLE);
            } else {
                llPubblicaAmministrazione.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void updateCustomer(Cliente c) {
        // Stored before any widget check so that a call made before onCreateView still takes
        // effect when the view is created.
        this.cliente = c;
        // With no customer, 2 is passed as the type.
        hidePubblicaAmministrazioneLayout(c != null ? c.getTipoSoggetto() : 2);
        if (c != null && spinnerRiferimenti != null) {
            ArrayList<String> riferimenti = new ArrayList<>();
            int position = 0;
            int default_position = 0;
            // tipo soggetto 0: pubblica amministrazione
            if (c.getTipoSoggetto() == Cliente.tipoSoggettoPubblicaAmministrazione) {
                // Descriptions go in list order, so a spinner position indexes the same list in
                // getFtPaData. If several entries are default, the last one wins: for [A, B
                // default, C default] the selection is 2.
                for (RiferimentoAmministrativo r : c.getRiferimentiAmministrativi()) {
                    if (r.isPredefinito()) default_position = position;
                    riferimenti.add(r.getDescrizione());
                    position++;
                }
                spinnerRiferimenti.setAdapter(
                        new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, riferimenti));
                spinnerRiferimenti.setSelection(default_position);
            }
        }
    }
    
    //Ritorna null se l'utente non ha inserito l'identificativo del contratto quando richiesto
    public FtPaData getFtPaData() throws ParseException {
        // A contract type other than position 0 needs an identifier. Without one the user gets a
        // message and the caller gets null instead of data.
        if (spinnerContratto.getSelectedItemPosition() != 0
                && txtIdContrato.getText().toString().isEmpty()) {
            MessageController.generateMessage(getContext(), DialogType.INFO,
                    R.string.insertIdentificativoContratto);
            return null;
        }
        
        // The order date in international format.
        String data = dataOrdine.getDataInternational();
        // The spinner position indexes Fattura.TYPE_CONTRATTO, so that array must follow the
        // spinner's entry order. The identifier is taken untrimmed, while the other three fields
        // are trimmed.
        RiferimentoContratto r = new RiferimentoContratto(
                Fattura.TYPE_CONTRATTO[spinnerContratto.getSelectedItemPosition()],
                txtIdContrato.getText().toString(),
                data,
                txtCodCommConv.getText().toString().trim(),
                txtCig.getText().toString().trim(),
                txtCup.getText().toString().trim());
        
        // A customer with no administrative references gets a blank, non-default one. Otherwise
        // the selected spinner position indexes the list that updateCustomer loaded in the same
        // order.
        RiferimentoAmministrativo pa = !cliente.getRiferimentiAmministrativi().isEmpty()
                ? cliente.getRiferimentiAmministrativi().get(spinnerRiferimenti.getSelectedItemPosition()) : new RiferimentoAmministrativo("", "", false);
        
        return new FtPaData(pa, r);
    }
}
