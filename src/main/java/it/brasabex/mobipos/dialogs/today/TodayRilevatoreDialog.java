/*
 * Shows a full-screen dialog with today's date, the store and till descriptions, a ticking clock
 * and a QR code that is rebuilt every ten seconds. A Handler-driven Runnable fires once a second
 * to refresh the clock and step a countdown. When the countdown runs out it regenerates the QR
 * payload, whose expiry is set ten seconds ahead to match the countdown. onStart and onStop start
 * and stop the loop, and the counter keeps its value across them.
 */
package it.brasabex.mobipos.dialogs.today;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.BarcodeController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TodayRilevatoreDialog extends BasicDialog {

    private TextView txtDate, txtTime, txtClock, txtPuntoVendita, txtPuntoCassa;
    /**
     * Seconds left before the next QR refresh. Each tick shows the value and then decrements it,
     * so the label reads 10, 9 … 1, and on the following tick zero resets to 10 and builds a new
     * code.
     */
    private int counter = 10;
    private ImageView qrcode;
    private ImageButton closeButton;
    private final PuntoVendita pv;
    private final PuntoCassa pc;
    private final ActivationObject ao;
    private Handler h;
    private Runnable refresher;

    public TodayRilevatoreDialog(Context context) {
        super(context);
        pv = MobiPOSApplication.getPv(context);
        pc = MobiPOSApplication.getPc(context);
        ao = MobiPOSApplication.getAo(context);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The view fields are dereferenced right after this call, so bindView must have assigned
        // them by the time it returns.
        super.onCreate(savedInstance, R.layout.dialog_today_rilevatore);

        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        txtDate.setText(new SimpleDateFormat("EEEE dd/MM", Locale.getDefault()).format(DateController.todayAppendsDay(0)));
        txtPuntoVendita.setText(pv.getDescrizione());
        txtPuntoCassa.setText(pc.getDescrizione());

        closeButton.setOnClickListener(view -> dismiss());

        // Refreshes the clock and the QR countdown every second
        h = new Handler();
        // The first run is posted at once; each run then reposts itself every 1000 ms until the
        // dialog stops.
        refresher = new Runnable() {
            @Override
            public void run() {
                updateTime();
                updateCounterAndRefreshQrCode();
                h.postDelayed(this, 1000);
            }
        };
        h.post(refresher);

        // This runs before the first tick, because the posted Runnable only executes after
        // onCreate returns to the looper, so a code is already on screen when the countdown
        // starts.
        generateQrCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (h != null) {
            // Removing first keeps a single chain: onCreate has already posted the Runnable, and
            // without this onStart would start a second loop ticking twice a second.
            h.removeCallbacks(refresher);
            h.post(refresher);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (h != null) {
            // Stops the self-reposting chain while the dialog is hidden; the counter resumes from
            // where it stopped on the next onStart.
            h.removeCallbacks(refresher);
        }
    }

    @Override
    public void bindView() {
        txtDate = findViewById(R.id.txtData);
        txtTime = findViewById(R.id.txtTime);
        txtClock = findViewById(R.id.txtClock);
        qrcode = findViewById(R.id.qrcode);
        txtPuntoVendita = findViewById(R.id.txtPuntoVendita);
        txtPuntoCassa = findViewById(R.id.txtPuntoCassa);
        closeButton = findViewById(R.id.close);
    }

    private void updateCounterAndRefreshQrCode() {
        if(counter == 0) {
            counter = 10;
            generateQrCode();
        }

        txtClock.setText(String.valueOf(counter));

        counter--;
    }

    private void generateQrCode() {
        try {
            final JSONObject object = new JSONObject();
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The expiry is now plus ten seconds, and with a UTC zone the X pattern prints Z, so
            // at 12:00:00.000 UTC the time part reads T12:00:10.000Z.
            instance.add(Calendar.SECOND, 10);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            object.put("expire", simpleDateFormat.format(instance.getTime()));
            object.put("idAzienda", ao.getClId());
            object.put("idOrigine", ao.getIdPuntoCassa());
            object.put("tipoSorgente", 0);

            BarcodeController bc = new BarcodeController(getMContext());

            // The JSON text is Base64-encoded before being drawn as a 400×400 bitmap; any failure
            // is only logged, and the previous image stays shown.
            qrcode.setImageBitmap(bc.generateQrCode(Utils.base64Encode(object.toString()), 400, 400));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    private void updateTime() {
        txtTime.setText(DateController.internTime());
    }


}
