/*
 * Shows a small e-store menu in which the shop and point-of-sale status entries are hidden,
 * leaving the products entry and a close button. One shared listener handles every click: tapping
 * products opens the delivery product availability dialog for the cashier, and any click then
 * dismisses this menu.
 */
package it.brasabex.mobipos.dialogs.estore.mobipos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cassiere;

public class MenuEstoreDialog extends BasicDialog {

    private LinearLayout llStatusPuntoVendita, llShop, llProducts;
    private ImageButton closeButton;
    private Cassiere cassiere;
    private ActivationObject ao;

    public MenuEstoreDialog(Context mContext, Cassiere cassiere, ActivationObject ao) {
        super(mContext);
        this.cassiere = cassiere;
        this.ao = ao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_menu_estore_other_channels);

        // The close button, shop and products entries all share one listener. The shop entry still
        // gets it, even though it is hidden right after.
        closeButton.setOnClickListener(clickListenerEvent);
        llShop.setOnClickListener(clickListenerEvent);
        llShop.setVisibility(View.GONE);
        llProducts.setOnClickListener(clickListenerEvent);
        llStatusPuntoVendita.setVisibility(View.GONE);
    }

    /**
     * Only the products entry opens another dialog. Every click, including close, ends with
     * dismiss, so the menu closes after opening the products dialog.
     */
    final View.OnClickListener clickListenerEvent = v -> {
        if (v.getId() == R.id.llProducts)
            new AvailabilityDeliveryProductsDialog(getMContext(), this.cassiere).show();
        dismiss();
    };

    @Override
    protected void bindView() {
        llShop = findViewById(R.id.llShop);
        llProducts = findViewById(R.id.llProducts);
        closeButton = findViewById(R.id.close);
        llStatusPuntoVendita = findViewById(R.id.llStatusPuntoVendita);

        // The title is set here, during binding, instead of in onCreate.
        TextView title = findViewById(R.id.title);
        title.setText(R.string.planDelivery);
    }
}
