/*
 * Shows a discount coupon's details in a dialog and records whether the cashier chose to use it.
 * The constructor stores the coupon model, its raw JSON, the cashier and the fidelity value.
 * onCreate inflates the layout, fills every field through loadPage, and wires both buttons to one
 * listener that sets the utilizza flag and dismisses. Dates, the used flag and the weekly
 * scheduling come from the JSON, while type, value, minimum spend and reuse mode come from the
 * Coupon object. Callers read isUtilizza after dismissal.
 */
package it.brasabex.mobipos.dialogs.coupons;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.DayPianificatoCoupon;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog con le informazioni del coupon di sconto
 *
 */

public class InfoCouponDialog extends BasicDialog {
    private final Coupon coupon;
    private final JSONObject jsCoupon;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private TextView txtCoupon, txtValidoDal, txtValidoAl, txtUtilizzato, txtTipo, lbSconto, txtSconto, txtSpesaMinima, txtFidelizzati, txtModUtilizzo;
    private LinearLayout llPianificazione;
    private Button btUtilizza;
    private ImageButton btClose;

    /**
     * Stays false unless the use button closed the dialog, so closing it any other way reads as
     * not used.
     */
    private boolean utilizza;
    private String fidelity;

    public InfoCouponDialog(Context context, Cassiere cassiere, JSONObject jsCoupon, Coupon coupon, String fidelity) {
        super(context);
        this.coupon = coupon;
        this.jsCoupon = jsCoupon;
        this.cassiere = cassiere;
        this.fidelity = fidelity;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_info_coupon);

        // loadPage reads the view fields assigned in bindView, so it must run after they are
        // bound.
        loadPage();

        // One listener serves both buttons: every click dismisses, and only btUtilizza sets
        // utilizza to true.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.btUtilizza:
                    utilizza = true;
                    break;
                case R.id.close:
                    utilizza = false;
                    break;
            }
            dismiss();
        };
        btUtilizza.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
    }

    /**
     * Ricerca i campi per il binder
     */
    @Override
    protected void bindView() {
        txtCoupon = findViewById(R.id.txtCoupon);
        txtValidoDal = findViewById(R.id.validoDal);
        txtValidoAl = findViewById(R.id.validoAl);
        txtUtilizzato = findViewById(R.id.txtUtilizzato);
        txtTipo = findViewById(R.id.txtTipo);
        lbSconto = findViewById(R.id.lbSconto);
        txtSconto = findViewById(R.id.txtSconto);
        txtSpesaMinima = findViewById(R.id.txtSpesaMinima);
        txtFidelizzati = findViewById(R.id.txtFidelizzati);
        txtModUtilizzo = findViewById(R.id.txtModUtilizzo);
        llPianificazione = findViewById(R.id.llPianificazione);
        btUtilizza = findViewById(R.id.btUtilizza);
        btClose = findViewById(R.id.close);
    }

    /**
     * Carica i valori relativi alle coupon
     */
    private void loadPage() {
        try {
            txtCoupon.setText(coupon.getCoupon());

            // Dates arrive in the international pattern and are reformatted into the current
            // display pattern. A malformed date throws ParseException, which the catch turns into
            // an error message, leaving the later fields unfilled.
            SimpleDateFormat sdf = DateController.getInternationalPatternData();

            SimpleDateFormat myDateFormat = DateController.getInstance(getMContext()).getCurrentPatternData();

            String da = myDateFormat.format(sdf.parse(jsCoupon.getString("fromdate")));
            txtValidoDal.setText(da);

            String a = myDateFormat.format(sdf.parse(jsCoupon.getString("todate")));
            txtValidoAl.setText(a);

            // An "expired" value above zero means the coupon is already used: it shows yes on red,
            // otherwise no on green.
            txtUtilizzato.setText(jsCoupon.getInt("expired") > 0 ? R.string.yes : R.string.no);
            txtUtilizzato.setBackgroundColor(getMContext().getResources().getColor(jsCoupon.getInt("expired") > 0 ? android.R.color.holo_red_dark : R.color.Green, getTheme()));
            // Hides the use button when the cashier may not use coupons or the coupon is already
            // used.
            if (!cassiere.getUsoCoupons() || jsCoupon.getInt("expired") > 0)
                btUtilizza.setVisibility(View.GONE);

            // Overrides the green "no" set above. The coupon is marked used and the button hidden
            // when it requires loyalty (fidelizzati not 0) but no fidelity value was given. The
            // same happens when the local database reports it used for this code, one-time type
            // and fidelity.
            if ((coupon.getFidelizzati() != 0 && StringUtils.isEmpty(fidelity)) || dbHandler.verifyCouponInLocale(this.coupon.getCoupon(), this.coupon.getOneTimeType(), fidelity)) {
                btUtilizza.setVisibility(View.GONE);
                txtUtilizzato.setText(R.string.yes);
                txtUtilizzato.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark, getTheme()));
            }

            // useType 2 shows a fixed amount with the currency symbol; any other value is shown as
            // a percentage.
            txtTipo.setText(coupon.getUseType() == 2 ? getString(R.string.valoreLabel, DigitUtils.currencySymbol()) : getString(R.string.percentualeLabel));
            lbSconto.setText(coupon.getUseType() == 2 ? getString(R.string.scontoLabel, DigitUtils.currencySymbol()) : getString(R.string.scontoPercLabel));

            txtSconto.setText(Utils.decimalFormat(coupon.getValore()));
            txtSpesaMinima.setText(Utils.decimalFormat(coupon.getSpesaMinima()));

            txtFidelizzati.setText(Coupon.getLabelFidelizzati(getMContext(), coupon.getFidelizzati()));

            // oneTimeType 0 is reusable and 1 is not; any other value falls to
            // couponOneTimeUserReusable.
            if (coupon.getOneTimeType() == 0) {
                txtModUtilizzo.setText(R.string.couponReusable);
            } else if (coupon.getOneTimeType() == 1) {
                txtModUtilizzo.setText(R.string.couponNoReusable);
            } else {
                txtModUtilizzo.setText(R.string.couponOneTimeUserReusable);
            }

            // The scheduling object must hold one JSONArray per day key, and giorni supplies
            // labels in Monday-first order, so giorni[0] pairs with "Lunedi". A missing key throws
            // JSONException, stopping further rows while keeping those already added.
            JSONObject array = jsCoupon.getJSONObject("scheduling");
            String[] giorni = getResources().getStringArray(R.array.giorni);

            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[0], array.getJSONArray("Lunedi")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[1], array.getJSONArray("Martedi")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[2], array.getJSONArray("Mercoledi")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[3], array.getJSONArray("Giovedi")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[4], array.getJSONArray("Venerdi")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[5], array.getJSONArray("Sabato")));
            llPianificazione.addView(new DayPianificatoCoupon(getMContext(), giorni[6], array.getJSONArray("Domenica")));
        } catch (JSONException | ParseException e) {
            // The error is logged and shown, but the dialog stays open with whatever fields were
            // filled.
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getResources().getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }

    /**
     * Meant to be read after dismissal; true only if btUtilizza closed the dialog.
     */
    public boolean isUtilizza() {
        return utilizza;
    }
}
