/*
 * Reads a coupon code and either checks it or applies it to the current sale through POST calls to
 * the till web service. Check (AsyncInfoWorker) shows the coupon's details in InfoCouponDialog. If
 * the cashier chooses to use it there, the code is fed back into the apply path. Apply
 * (AsyncValidateWorker) works in one of two ways. For a normal coupon it builds a Coupon and runs
 * local checks on the fidelity card, the sale total and earlier local use. In Lasagna promo mode
 * it passes the returned data to InfoLasagnaMarketingCouponDialog. After dismissal the caller
 * reads the result through getCoupon for a normal coupon or getjCoupon for the promo. Local
 * rejections clear coupon, and the close button clears jCoupon.
 */
package it.brasabex.mobipos.dialogs.coupons;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.coupons.Coupon;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsDialog extends BasicDialog {

    /**
     * May be empty. In that case it is left out of the request payload, and coupons that require
     * fidelity are rejected locally.
     */
    private final String fidelity;
    /**
     * Sale total fixed at construction; every minimum-spend and value check compares against it.
     */
    private final double totaleVendita;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * Selects the validate endpoint, the payload shape and the title. It also hides the check
     * button and controls whether the info panel is shown.
     */
    private final boolean isLasagnaPromo;
    /**
     * Non-null after dismissal only when a normal coupon passed both server validation and
     * couponUtilizzabile. The check path sets it only while InfoCouponDialog is open.
     */
    private Coupon coupon;
    /**
     * Holds the promo's server data once InfoLasagnaMarketingCouponDialog reports no error; the
     * normal-coupon path and the close button set it to null.
     */
    private JSONObject jCoupon;
    private Button btApplica, btVerifica;
    private ImageButton btClose;
    private EditText couponReader;
    private LinearLayout llInfoLM;
    private TextView textViewTitle;

    public CouponsDialog(Context mContext, Cassiere cassiere, String fidelityCard, double totale, boolean isLasagnaMarketingPromo) {
        super(mContext);
        this.cassiere = cassiere;
        this.fidelity = fidelityCard;
        this.totaleVendita = totale;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.coupon = null;
        this.isLasagnaPromo = isLasagnaMarketingPromo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_coupons);

        // The info panel is only kept in promo mode.
        if (!isLasagnaPromo) {
            llInfoLM.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(R.string.promoLasagna);
        }

        // Each button is hidden when the cashier lacks the matching permission.
        if (!cassiere.getVerificaCoupons()) {
            btVerifica.setVisibility(View.GONE);
        }

        if (!cassiere.getUsoCoupons()) {
            btApplica.setVisibility(View.GONE);
        }

        View.OnClickListener listener = view -> {
            // The code is trimmed and upper-cased before either worker runs, so " abc12 " is sent
            // as "ABC12".
            String code = couponReader.getText().toString().trim().toUpperCase();
            switch (view.getId()) {
                case R.id.btVerifica:
                    if (!StringUtils.isEmpty(code)) {
                        new AsyncInfoWorker(getMContext(), code).execute();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorinsertCodCoupon);
                    }
                    break;
                case R.id.btUtilizza:
                    if (!StringUtils.isEmpty(code)) {
                        new AsyncValidateWorker(getMContext(), code).execute();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorinsertCodCoupon);
                    }
                    break;
                // Clearing jCoupon here means closing never returns promo data.
                case R.id.close:
                    jCoupon = null;
                    dismiss();
                    break;
            }
        };

        // Enter acts only when exactly one of the two permissions is granted, and it clicks the
        // matching button. With both or neither granted, Enter does nothing extra. Returning false
        // lets the key event continue to the field.
        couponReader.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (!cassiere.getVerificaCoupons() && cassiere.getUsoCoupons())
                        btApplica.performClick();
                    if (cassiere.getVerificaCoupons() && !cassiere.getUsoCoupons())
                        btVerifica.performClick();
                }
            }
            return false;
        });

        btClose.setOnClickListener(listener);
        btApplica.setOnClickListener(listener);
        btVerifica.setOnClickListener(listener);
        // After 200 ms the field is cleared and focused, so scanner input lands in it.
        couponReader.postDelayed(this::barcodeRequestFocus, 200);

        // In promo mode the check button is hidden whatever the cashier's permissions are.
        if (isLasagnaPromo){
            btVerifica.setVisibility(View.GONE);
        }

    }

    @Override
    protected void bindView() {
        btApplica = findViewById(R.id.btUtilizza);
        btVerifica = findViewById(R.id.btVerifica);
        btClose = findViewById(R.id.close);
        couponReader = findViewById(R.id.coupons);
        textViewTitle = findViewById(R.id.textViewTitle);
        llInfoLM = findViewById(R.id.llInfoLM);
    }

    private void barcodeRequestFocus() {
        couponReader.setText("");
        couponReader.requestFocus();
    }

    public JSONObject getjCoupon() {
        return jCoupon;
    }

    /**
     * Runs after the server has accepted a normal coupon, checking the rules in order: fidelity
     * card, minimum spend, value against total, then earlier local use. The first failure shows a
     * message, sets coupon to null and returns false.
     */
    private boolean couponUtilizzabile() {
        if ((coupon.getFidelizzati() != 0 && StringUtils.isEmpty(fidelity))) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.couponOnlyWithFidelity);
            coupon = null;
            return false;
        }
        // Minimum spend 20 with a sale of 15 is rejected, since 20 > 15. A sale of exactly 20
        // passes.
        if (coupon.getSpesaMinima() > totaleVendita) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING,
                    getString(R.string.couponTotalMinusVend, Utils.decimalFormat(coupon.getSpesaMinima()),
                            DigitUtils.currencySymbol()));
            coupon = null;
            return false;
        }
        // Only use type 2 is limited by the total: a value of 30 on a sale of 25 is rejected.
        if (coupon.getUseType() == 2 && coupon.getValore() > totaleVendita) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING,
                    getString(R.string.couponValoreOverTotal, Utils.decimalFormat(coupon.getValore()),
                            DigitUtils.currencySymbol()));
            coupon = null;
            return false;
        }
        // Asks the local database whether this code has already been used, given its one-time type
        // and the fidelity card.
        if (dbHandler.verifyCouponInLocale(coupon.getCoupon(), coupon.getOneTimeType(), fidelity)) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.couponAlreadyUsed);
            coupon = null;
            return false;
        }
        return true;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * The promo payload carries only the sale point, the auth code and the coupon code, with no
     * cashier or fidelity card.
     */
    private JSONObject createParamLasagnaMarketing(ActivationObject ao, String code) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
        jsonObject.put("authCode", ao.getDbName());
        jsonObject.put("codiceCoupon", code);

        return jsonObject;
    }

    private JSONObject createParamMobiPOS(ActivationObject ao, String code) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
        jsonObject.put("authCode", ao.getDbName());
        jsonObject.put("codiceCoupon", code);
        jsonObject.put("idCassiere", String.valueOf(cassiere.getId()));

        // The fidelity card is sent only when one is present.
        if (!StringUtils.isEmpty(fidelity)) {
            jsonObject.put("fidelityCard", fidelity);
        }

        return jsonObject;
    }

    /**
     * Applies a coupon. It posts to the promo or normal validate endpoint depending on
     * isLasagnaPromo.
     */
    private class AsyncValidateWorker extends AsyncTask<Void, Void, HttpResponse> {

        private final Context mContext;
        private final String couponRead;
        private CustomProgressDialog progress;

        public AsyncValidateWorker(Context mContext, String coupon) {
            this.couponRead = coupon;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progress = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingCheckCoupon);
            progress.show();
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            if (progress != null && progress.isShowing()) progress.dismiss();
            // The reader is cleared whatever the outcome, ready for the next scan.
            couponReader.setText("");
            try {
                // Codes 200 to 202 count as success, and -3 is the no-connectivity value set in
                // doInBackground. Any other code, 404 included, shows noAuth. A null response
                // throws on this call and ends up in the catch as errorException.
                switch (hr.getHttpCode()) {
                    case 200:
                    case 201:
                    case 202:
                        JSONObject jsonObject = hr.getJsonObject();
                        // In promo mode a "data" object means the promo can be applied; without
                        // it, the server's message is shown and the dialog stays open.
                        if (isLasagnaPromo) {
                            if (jsonObject.has("data")) {
                                InfoLasagnaMarketingCouponDialog dialog = new InfoLasagnaMarketingCouponDialog(jsonObject.getJSONObject("data"), cassiere, mContext, btApplica);
                                dialog.setOnDismissListener(dialogInterface -> {
                                    try {
                                        jCoupon = null;
                                        // jCoupon is set only when the promo dialog reports no
                                        // error. This dialog closes either way once the promo
                                        // dialog is dismissed.
                                        if (!dialog.isErrorDuringApplyPromo()) {
                                            jCoupon = jsonObject.getJSONObject("data");
                                            MainLogger.getInstance(mContext).writeLog(cassiere, "Utilizzo Lasagna Marketing Promo -> OK -> data : " + jCoupon.toString());
                                        }
                                        dismiss();
                                    } catch (JSONException e) {
                                        MainLogger.getInstance(mContext).writeLog(cassiere, "Utilizzo Lasagna Marketing Promo -> KO -> Exception : " + e.getMessage());
                                        MessageController.generateMessage(mContext, DialogType.ERROR, "Exception " + e.getMessage());
                                    }
                                });
                                dialog.show();
                            } else {
                                MainLogger.getInstance(mContext).writeLog(cassiere, "Utilizzo Lasagna Marketing Promo -> KO -> Message : " + jsonObject.getString("message"));
                                MessageController.generateMessage(mContext, DialogType.INFO, jsonObject.getString("message"));
                            }
                        } else {
                            // When "valid" is false, the server's message is shown and coupon
                            // stays unchanged.
                            if (jsonObject.getBoolean("valid")) {
                                coupon = new Coupon(couponRead, jsonObject.getJSONObject("coupon"));
                                if (couponUtilizzabile()) {
                                    // jCoupon is cleared so that the caller sees only the normal
                                    // coupon result.
                                    jCoupon = null;
                                    dismiss();
                                }
                            } else {
                                MessageController.generateMessage(mContext, DialogType.INFO, jsonObject.getString("message"));
                            }
                        }
                        break;
                    case 500:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorServer);
                        break;
                    case -3:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.checkConnectionFiscal);
                        break;
                    default:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.noAuth);
                        break;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorException);
            }
        }

        @Override
        protected HttpResponse doInBackground(Void... voids) {
            try {
                // Returning -3 without a request lets onPostExecute show the connection message.
                if (!Utils.checkConnectivity(mContext)) {
                    return new HttpResponse(-3, "No internet");
                }
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map resHeader = MobiAPIController.getHeaders(ao.getWSEndpoint());
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                        ao.getWSEndpoint() + (isLasagnaPromo ? "/ws/punto-cassa-api.php/lasagna-marketing/coupons/validate" : "/ws/punto-cassa-api.php/coupons/validate"),
                        isLasagnaPromo ? createParamLasagnaMarketing(ao, this.couponRead) : createParamMobiPOS(ao, this.couponRead),
                        resHeader);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            // Any exception leads to a null response, which onPostExecute reports as
            // errorException.
            return null;
        }
    }

    /**
     * Checks a coupon without applying it. It always uses the normal check endpoint and payload.
     */
    private class AsyncInfoWorker extends AsyncTask<Void, Void, HttpResponse> {

        private final Context mContext;
        private final String couponRead;
        private CustomProgressDialog progress;

        public AsyncInfoWorker(Context mContext, String coupon) {
            this.couponRead = coupon;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            progress = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingInfoCoupon);
            progress.show();
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            if (progress != null && progress.isShowing()) progress.dismiss();
            couponReader.setText("");
            try {
                switch (hr.getHttpCode()) {
                    case 200:
                    case 201:
                    case 202:
                        JSONObject jsonObject = hr.getJsonObject();
                        // coupon is set only so InfoCouponDialog can show it, and it is cleared
                        // again when that dialog is dismissed.
                        coupon = new Coupon(couponRead, jsonObject.getJSONObject("coupon"));
                        InfoCouponDialog dialog = new InfoCouponDialog(mContext, cassiere, jsonObject.getJSONObject("coupon"), coupon, fidelity);
                        dialog.setOnDismissListener(dialogInterface -> {
                            coupon = null;
                            // When the cashier chooses to use the coupon, the code is put back in
                            // the field and the apply button is clicked. The coupon then goes
                            // through server validation and local checks again.
                            if (dialog.isUtilizza()) {
                                couponReader.setText(couponRead);
                                btApplica.performClick();
                            }
                        });
                        dialog.show();
                        break;
                    // Unlike the apply path, a 404 here means the coupon is not valid.
                    case 404:
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.couponNotValid);
                        break;
                    case 500:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorServer);
                        break;
                    case -3:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.checkConnectionFiscal);
                        break;
                    default:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.noAuth);
                        break;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorException);
            }
        }

        @Override
        protected HttpResponse doInBackground(Void... voids) {
            try {
                if (!Utils.checkConnectivity(mContext)) {
                    return new HttpResponse(-3, "No internet");
                }
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map resHeader = MobiAPIController.getHeaders(ao.getWSEndpoint());
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                        ao.getWSEndpoint() + "/ws/punto-cassa-api.php/coupons/check",
                        createParamMobiPOS(ao, this.couponRead),
                        resHeader);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return null;
        }
    }

}
