/*
 * Shows a promotion described by a nested JSON object and reports whether applying it failed.
 * onCreate fills the title, conditions, type and use count from the "PROMOZIONE" object. When a
 * "WYCASH" product id is present, it looks the product up in the local database using the point of
 * sale's country. If the product is missing, the failure is logged and an error message is shown
 * whose confirmation sets errorDuringApplyPromo and dismisses. The use button clears the flag and
 * dismisses; callers read isErrorDuringApplyPromo afterwards.
 */
package it.brasabex.mobipos.dialogs.coupons;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONObject;

/**
 * Dialog con le informazioni della promozione Lasagna Marketing
 *
 */

public class InfoLasagnaMarketingCouponDialog extends BasicDialog {
    private final JSONObject coupon;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private Button btUtilizza;
    private TextView txtTitolo, txtCondizioni, txtTipologia, txtUtilizzate, txtProdotto;
    /**
     * Defaults to false and becomes true only from the missing-product message's callback.
     */
    private boolean errorDuringApplyPromo;

    public InfoLasagnaMarketingCouponDialog(JSONObject coupon, Cassiere cassiere, Context context, Button btUtilizza) {
        super(context);
        this.coupon = coupon;
        this.cassiere = cassiere;
        // bindView also assigns btUtilizza from the layout, so whichever assignment happens last
        // is the button that gets the click listener in onCreate.
        this.btUtilizza = btUtilizza;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_info_lasagna_coupon);

        btUtilizza.setOnClickListener(view -> {
            this.errorDuringApplyPromo = false;
            dismiss();
        });

        // Hidden by default and shown again only when the promotion's product is found.
        txtProdotto.setVisibility(View.GONE);

        try {
            txtTitolo.setText(coupon.getJSONObject("PROMOZIONE").getJSONObject("DESCRIZIONE").getString("GENERALE"));
            txtCondizioni.setText(coupon.getJSONObject("PROMOZIONE").getJSONObject("DESCRIZIONE").getString("CONDIZIONI_OFFERTA"));
            // VALORE is optional and falls back to 0.0, so a type 1 promotion without it shows a
            // zero amount.
            double val = coupon.getJSONObject("PROMOZIONE").getJSONObject("TIPOLOGIA").has("VALORE") ? coupon.getJSONObject("PROMOZIONE").getJSONObject("TIPOLOGIA").getDouble("VALORE") : 0.0;

            int tipo = coupon.getJSONObject("PROMOZIONE").getJSONObject("TIPOLOGIA").getInt("ID");
            // ID 1 is a fixed amount with the currency symbol, 2 a percentage, 3 a gift; any other
            // ID leaves txtTipologia as it was.
            switch (tipo) {
                case 1:
                    txtTipologia.setText(getContext().getString(R.string.tipologiaLasagnaSconto, Utils.decimalFormat(val), DigitUtils.currencySymbol()));
                    break;
                case 2:
                    txtTipologia.setText(getContext().getString(R.string.tipologiaLasagnaSconto, Utils.decimalFormat(val), "%"));
                    break;
                case 3:
                    txtTipologia.setText(getContext().getString(R.string.omaggio));
                    break;
            }

            txtUtilizzate.setText(getString(R.string.lasagnaUtilizzate, coupon.getJSONObject("PROMOZIONE").getInt("UTILIZZI")));

            // Runs the product lookup only when "WYCASH" exists and its ID_PRODOTTO is not JSON
            // null.
            if (coupon.has("WYCASH") && !coupon.getJSONObject("WYCASH").isNull("ID_PRODOTTO")) {
                Prodotto prodotto = dbHandler.getProductById(coupon.getJSONObject("WYCASH").getLong("ID_PRODOTTO"), MobiPOSApplication.getPv(getMContext()).getCountryId(), null);
                if (prodotto != null) {
                    txtProdotto.setText(getContext().getString(R.string.lasagnaProdottoPromo, prodotto.getCodice() + " - " + prodotto.getDescrizione()));
                    txtProdotto.setVisibility(View.VISIBLE);
                } else {
                    // The product id is not in the local database, so the failure is logged
                    // against the cashier before the error message is shown.
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Utilizzo Lasagna Marketing Promo -> KO -> Prodotto con identificativo " + coupon.getJSONObject("WYCASH").getLong("ID_PRODOTTO") + " non trovato!");
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), getContext().getString(R.string.erroreLasagnaProdotto, coupon.getJSONObject("WYCASH").getLong("ID_PRODOTTO")), view -> {
                        errorDuringApplyPromo = true;
                        dismiss();
                    });
                }
            }
        } catch (Exception e) {
            // Any exception is logged and shown as a generic message; the error flag is left
            // unchanged.
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, "Exception " + e.getMessage());
        }
    }

    /**
     * Ricerca i campi per il binder
     */
    @Override
    protected void bindView() {
        btUtilizza = findViewById(R.id.btUtilizza);
        txtTitolo = findViewById(R.id.txtTitolo);
        txtTipologia = findViewById(R.id.txtTipologia);
        txtUtilizzate = findViewById(R.id.txtUtilizzate);
        txtCondizioni = findViewById(R.id.txtCondizioni);
        txtProdotto = findViewById(R.id.txtProdotto);
    }

    /**
     * Returns true only when the missing-product message was confirmed after the last press of the
     * use button.
     */
    public boolean isErrorDuringApplyPromo() {
        return errorDuringApplyPromo;
    }
}
