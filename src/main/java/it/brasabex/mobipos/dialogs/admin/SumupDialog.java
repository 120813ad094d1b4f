/*
 * Lets the user view, pair and unpair card readers linked to the SumUp account held in sumUpCf. On
 * open it fires the refresh button, whose worker fetches the device list and rebuilds the grid
 * with one card per device. The pair button opens a form with a five-minute countdown and sends
 * the typed code and name through the pair/unpair worker with request type 0. Tapping a card asks
 * for confirmation and sends that device with type 1. Each successful pair or unpair reloads the
 * list, so the grid reflects the latest successful fetch.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDeviceActionHandler;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.eletronicpayment.sumup.workers.SumupPairUnpairDeviceWorker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.pos.SumUpDeviceLayout;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.workers.epayments.sumup.SumupDevicesWorker;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SumupDialog extends BasicDialog {

    private ImageButton btPairSumUp;
    private ImageButton btAggiornaDispositiviSumup;
    private TextView txtMessageDispositiviSumup;
    private ImageButton btClose;
    private GridLayout gridDispositiviSumup;
    /**
     * Account configuration passed to both workers; it is final, so every request from this dialog
     * uses the same configuration.
     */
    private final SumUpCf sumUpCf;

    public SumupDialog(Context mContext, SumUpCf sumUpCf) {
        super(mContext);
        this.sumUpCf = sumUpCf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_sumup_devices);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The notice starts hidden. It is shown only when the device list request fails with HTTP
        // 504, and hidden again after a successful load.
        txtMessageDispositiviSumup.setVisibility(View.GONE);
        btAggiornaDispositiviSumup.setOnClickListener(clickListener);
        btPairSumUp.setOnClickListener(clickListener);
        btClose.setOnClickListener(clickListener);
        // Posting the click queues it after the current layout pass, so the first device fetch
        // starts once the dialog is on screen and goes through the same listener as a manual
        // refresh.
        btAggiornaDispositiviSumup.post(() -> btAggiornaDispositiviSumup.performClick());
    }

    @Override
    public void bindView() {
        btPairSumUp = findViewById(R.id.btPairSumUp);
        btAggiornaDispositiviSumup = findViewById(R.id.btAggiornaDispositiviSumup);
        txtMessageDispositiviSumup = findViewById(R.id.txtMessageDispositiviSumup);
        btClose = findViewById(R.id.close);
        gridDispositiviSumup = findViewById(R.id.gridDispositiviSumup);
    }

    /**
     * One listener serves the three buttons and dispatches on view id; any other id does nothing.
     */
    final View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btAggiornaDispositiviSumup -> getDevicesListSumUp();
            case R.id.btPairSumUp -> {
                EditText etPairingCode = new EditText(getContext());
                // The pairing code is typed in capitals and the device name with each word
                // capitalised. Both are read only when the dialog's confirm button is pressed.
                etPairingCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                EditText etNameDevice = new EditText(getContext());
                etNameDevice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                CustomOperationDialog c = new CustomOperationDialog(getContext(), "Associa nuovo dispositivo", "Digita il pairing code per associare il nuovo dispositivo:", "Associa", null, v -> {
                    // The name is checked before the code. Either empty field shows a warning and
                    // returns without sending any request, and the values are trimmed only after
                    // these checks.
                    if (etNameDevice.getText().toString().isEmpty() || StringUtils.isEmpty(etNameDevice.getText().toString())) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, "Digitare un nome dispositivo valido!");
                        return;
                    }
                    if (etPairingCode.getText().toString().isEmpty() || StringUtils.isEmpty(etPairingCode.getText().toString())) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, "Digitare un pairing code valido!");
                        return;
                    }

                    // Request type 0 marks a pairing; pairUnpairSumupDevice uses 0 and 1 to choose
                    // the wording of its success message.
                    pairUnpairSumupDevice(new SumupDevice(etPairingCode.getText().toString().trim(), etNameDevice.getText().toString().trim()), 0);
                });
                LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView txt = new TextView(getContext());
                txt.setTextColor(Color.BLACK);
                TextView labelNameDevice = new TextView(getContext());
                labelNameDevice.setTextColor(Color.BLACK);
                labelNameDevice.setText("Nome dispositivo");
                layout.addView(labelNameDevice);
                layout.addView(etNameDevice);
                TextView label = new TextView(getContext());
                label.setText("Pairing Code");
                label.setTextColor(Color.BLACK);
                layout.addView(label);
                layout.addView(etPairingCode);

                TextView labelTimePairingCode = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelTimePairingCode.setLayoutParams(params);
                labelTimePairingCode.setGravity(Gravity.CENTER_HORIZONTAL);
                labelTimePairingCode.setText("Tempo rimanente per l'associazione");
                labelTimePairingCode.setTextColor(Color.BLACK);
                layout.addView(labelTimePairingCode);
                // The countdown text shares the same full-width, centred params as the caption
                // above it.
                txt.setLayoutParams(params);
                txt.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.addView(txt);

                // Runs for 300000 ms (five minutes) and ticks every 60000 ms. Each tick shows the
                // whole minutes left by integer division, so 239000 ms displays "3 minuti".
                CountDownTimer countDownTimer = new CountDownTimer(300000, 60000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!c.isShowing()) {
                            cancel();
                            return;
                        }
                        txt.setText((millisUntilFinished / 60000) + " minuti");
                    }

                    @Override
                    public void onFinish() {
                        // When the window runs out, dismissing the info message restarts the
                        // countdown if the pairing dialog is still open. It does not close it.
                        if (!c.isShowing()) return;
                        MessageController.generateMessage(getMContext(), DialogType.INFO, "Associazione non eseguita. Riprovare.", v -> {
                            if (c.isShowing()) start();
                        });
                    }
                };

                c.setView(layout);
                // The timer starts when the dialog is shown, not when it is built, so the
                // countdown matches what the user sees. It stops itself once the dialog is no
                // longer showing.
                c.setOnShowListener(dialogInterface -> countDownTimer.start());
                c.show();
            }
            case R.id.close -> dismiss();
        }
    };

    /**
     * Sends a pair (requestType 0) or unpair (1) request on the thread pool executor, keeping the
     * network call off the UI thread. On success it shows a message whose wording depends on
     * requestType, adds a reminder when unpairing, then reloads the device list. On failure it
     * shows the HTTP code and message and leaves the grid as it was.
     */
    private void pairUnpairSumupDevice(SumupDevice sumupDevice, int requestType) {
        new SumupPairUnpairDeviceWorker(new SumupDeviceActionHandler() {
            @Override
            public void complete(HttpResponse response) {
                MessageController.generateMessage(getMContext(), false, DialogType.SUCCESS, "Dispositivo " + (requestType == 0 ? " associato " : " disassociato ") + " correttamente!" + (requestType == 1 ? "\nRicordati di disconnettere il dispositivo dalle configurazioni sumup" : ""), null);
                getDevicesListSumUp();
            }

            @Override
            public void error(HttpResponse errorResponse) {
                MessageController.generateMessage(getMContext(), false, DialogType.ERROR, "Code >> " + errorResponse.getHttpCode() + " | Message >> " + errorResponse.getMessage(), null);

            }
        }, sumUpCf, sumupDevice, requestType, MainLogger.getInstance(getContext())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the account's devices in the background. complete hands the list to
     * creaCardDevicesSumUp, while error shows the HTTP code and message and, for a 504, also
     * reveals the notice text.
     */
    public void getDevicesListSumUp() {
        new SumupDevicesWorker(getContext(), sumUpCf, new SumupDevicesListHandler() {
            @Override
            public void complete(List<SumupDevice> devices) {
                creaCardDevicesSumUp(devices);
            }

            @Override
            public void error(HttpResponse errorResponse) {
                if (errorResponse.getHttpCode() == 504)
                    txtMessageDispositiviSumup.setVisibility(View.VISIBLE);
                MessageController.generateMessage(getMContext(), false, DialogType.ERROR, "Code >> " + errorResponse.getHttpCode() + " | Message >> " + errorResponse.getMessage(), null);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the grid from scratch so that unpaired devices disappear, and an empty list leaves
     * it empty. Each card gets clickDevice, and the notice is hidden because the fetch succeeded.
     */
    private void creaCardDevicesSumUp(List<SumupDevice> devices) {
        gridDispositiviSumup.removeAllViews();
        for (SumupDevice sumUpDevice : devices) {
            gridDispositiviSumup.addView(new SumUpDeviceLayout(getMContext(), sumUpDevice, clickDevice));
        }
        txtMessageDispositiviSumup.setVisibility(View.GONE);
    }

    /**
     * Unpairing needs confirmation first. The device comes from the tapped card's tag, cast to
     * SumupDevice. A failing cast, or any other exception thrown while starting the request, is
     * caught and shown as a warning.
     */
    private final View.OnClickListener clickDevice = v -> {
        ConfirmDialog c = new ConfirmDialog(getContext());
        c.setTitle(R.string.warning);
        c.setSubtitle("Proseguendo, il dispositivo verrà disassociato dal tuo account.\nProseguire ?");
        c.setPositiveButton(R.string.yesnext, v1 -> {
            try {
                pairUnpairSumupDevice((SumupDevice) v.getTag(), 1);
            } catch (Exception e) {
                MessageController.generateMessage(getContext(), DialogType.WARNING, "Si è verificato un errore " + e.getMessage());
            }
        });
        c.setNegativeButton(R.string.cancel, null);
        c.show();
    };

}
