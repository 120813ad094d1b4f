/*
 * Lets the user pick a shop and then one of its tills from a JSON array and starts activation for
 * that pair. Each entry of shops needs a "descrizione" and a "casse" array of tills, each till
 * with its own "descrizione" and "id". Choosing a shop refills the till spinner from that shop's
 * "casse". The activate button turns both selected positions back into PuntoVendita and PuntoCassa
 * objects. When a previous activation exists and names a different shop or till, an error is
 * shown. Otherwise a SigninWorker runs with the auth code, endpoint, database name and every
 * module flag, which are passed to it unchanged.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.SigninWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivationDialog extends BasicDialog {

    private SpinnerView spnPuntoCassa, spnPuntoVendita;
    private Button btActive;
    private ImageButton btClose;
    /**
     * May be null; when set, only the same shop and till can be activated again.
     */
    private final ActivationObject oldActivation;
    /**
     * Shop and till positions in the spinners map back to indexes in this array and in each shop's
     * "casse".
     */
    private final JSONArray shops;
    
    private final String authCode;
    private final String dbName;
    private final String endpoint;

    private final int moduloFidelity;
    private final int moduloMagazzino;
    private final int moduloPresentationDisplay;
    private final int moduloEStore;
    private final int moduloPagamentiElettronici;
    private final int moduloBuoniPastoElettronici;
    private final int moduloKitchenMonitors;
    private final int moduloKiosk;
    private final int moduloMonitorProduzione;
    private final int moduloPuntiPreparazione;
    private final int moduloValoriNutrizionali;

    public ChooseActivationDialog(Context mContext, ActivationObject oldActivation, JSONArray shops,
                                  String authCode, String dbName, String endpoint, int moduloFidelity,
                                  int moduloMagazzino, int moduloPresentationDisplay, int moduloEStore,
                                  int moduloPagamentiElettronici, int moduloBuoniPastoElettronici,
                                  int moduloKitchenMonitors, int moduloKiosk, int moduloMonitorProduzione,
                                  int moduloPuntiPreparazione, int moduloValoriNutrizionali) {
        super(mContext);
        this.oldActivation = oldActivation;
        this.shops = shops;
        this.authCode = authCode;
        this.dbName = dbName;
        this.endpoint = endpoint;
        this.moduloFidelity = moduloFidelity;
        this.moduloMagazzino = moduloMagazzino;
        this.moduloPresentationDisplay = moduloPresentationDisplay;
        this.moduloEStore = moduloEStore;
        this.moduloPagamentiElettronici = moduloPagamentiElettronici;
        this.moduloBuoniPastoElettronici = moduloBuoniPastoElettronici;
        this.moduloKitchenMonitors = moduloKitchenMonitors;
        this.moduloKiosk = moduloKiosk;
        this.moduloMonitorProduzione = moduloMonitorProduzione;
        this.moduloPuntiPreparazione = moduloPuntiPreparazione;
        this.moduloValoriNutrizionali = moduloValoriNutrizionali;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_activation);

        try {
            // The till adapter is created once and reused on every shop selection, which is why it
            // is final and captured by the listener.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item);
            final ArrayAdapter<String> cassaAdapter = new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item);

            // A shop without "descrizione" throws here and skips the rest of this block, so the
            // shop spinner gets no adapter and no listener.
            for (int i = 0; i < this.shops.length(); i++)
                adapter.add(this.shops.getJSONObject(i).getString("descrizione"));

            spnPuntoVendita.setAdapter(adapter);
            spnPuntoVendita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Cleared first so the previous shop's tills do not stay in the list.
                        cassaAdapter.clear();
                        // position is an index into shops because the shop adapter was filled in
                        // the same order.
                        JSONArray casse = ChooseActivationDialog.this.shops.getJSONObject(position).getJSONArray("casse");
                        for (int i = 0; i < casse.length(); i++)
                            cassaAdapter.add(casse.getJSONObject(i).getString("descrizione"));
                        spnPuntoCassa.setAdapter(cassaAdapter);
                    }catch (Exception ex) {
                        // Errors are only logged, so the till list keeps whatever was added before
                        // the failure.
                        DebugLogger.getInstance().writeException(ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }catch (JSONException ex) {
            DebugLogger.getInstance().writeException(ex);
        }

        // A single listener serves both buttons and branches on the view id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.btActive:
                    try {
                        // Both stay null when the shop list is empty, and then the click does
                        // nothing.
                        PuntoVendita shop = null;PuntoCassa cassa = null;
                        if (!this.spnPuntoVendita.getAdapter().isEmpty() && !this.spnPuntoVendita.getAdapter().isEmpty()) {
                            JSONObject selectedShop = this.shops.getJSONObject(spnPuntoVendita.getSelectedItemPosition());
                            JSONObject selectedCasse = selectedShop.getJSONArray("casse").getJSONObject(spnPuntoCassa.getSelectedItemPosition());
                            // optInt gives 0 for a missing shop id or module, while a missing till
                            // id or description makes getInt or getString throw, and that is
                            // caught below.
                            shop = new PuntoVendita(selectedShop.optInt("id"), selectedShop.optString("descrizione"), selectedShop.optInt("modulo"));
                            cassa = new PuntoCassa(selectedCasse.getInt("id"), selectedShop.optInt("id"), selectedCasse.getString("descrizione"));
                            DebugLogger.getInstance().write("SELECTED PV", shop.getDescrizione() + " - " + shop.getId());
                            DebugLogger.getInstance().write("SELECTED PC", cassa.getDescrizione() + " - " + cassa.getId());
                        }
                        if (shop != null) {
                            // Example: an old activation for shop 3 and till 1, with shop 3 and
                            // till 2 selected, fails this check and shows the error, which
                            // dismisses the dialog. With matching ids or no old activation the
                            // worker runs, and this dialog stays open.
                            if (oldActivation != null && (oldActivation.getIdPuntoVendita() != shop.getId() || oldActivation.getIdPuntoCassa() != cassa.getId()))
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.tryInstallPctoOldInstal), v2 -> dismiss());
                            else
                                new SigninWorker(getMContext(), oldActivation, authCode, shop.getId(), cassa.getId(), shop.getModulo(),
                                        moduloFidelity, moduloMagazzino, endpoint, moduloPresentationDisplay,
                                        moduloEStore, moduloPagamentiElettronici, moduloBuoniPastoElettronici,
                                        moduloKitchenMonitors, moduloKiosk, moduloMonitorProduzione, moduloPuntiPreparazione,
                                        dbName, moduloValoriNutrizionali).execute();
                        }
                    }catch (JSONException ex) {
                        // Failure is written to the debug log and the main log, then shown to the
                        // user.
                        DebugLogger.getInstance().writeException(ex);
                        MainLogger.getInstance(getMContext()).writeLog("ECCEZZIONE DURANTE L'ATTIVAZIONE - " + ex.getMessage());
                        // Acknowledging the error closes the dialog.
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorGenericMsg, ex.getMessage()), v2 -> dismiss());
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        btActive.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);
    }

    @Override
    protected void bindView() {
        spnPuntoCassa = findViewById(R.id.spnPuntoCassa);
        spnPuntoVendita = findViewById(R.id.spnPuntoVendita);
        btActive = findViewById(R.id.btActive);
        btClose = findViewById(R.id.btClose);
    }
}
