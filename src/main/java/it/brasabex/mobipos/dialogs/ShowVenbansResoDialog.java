/*
 * Lists the sales documents available for a refund and returns the one the user taps. Each row
 * shows the document number, date, total and currency symbol. Tapping a row stores its item and
 * dismisses, while the close button clears the selection.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ShowVenbansResoDialog extends BasicDialog {

    private ImageButton close;
    private RecyclerView listView;
    private final ArrayList<ItemListExpadable<Venban, VenbanRow>> refundItems;
    /**
     * Null until a row is tapped, and reset to null by the close button, so a null from
     * getRefundItem means no document was chosen.
     */
    private ItemListExpadable<Venban, VenbanRow> refundItem;

    public ShowVenbansResoDialog(Context mContext, ArrayList<ItemListExpadable<Venban, VenbanRow>> items) {
        super(mContext);
        this.refundItems = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_list_of_venbans_reso);
        close.setOnClickListener((v) -> {
            refundItem = null;
            dismiss();
        });
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Builds each row label: the number is left-padded with spaces to three characters (7
        // becomes "  7", while 1234 stays whole), the date uses the current date pattern, and the
        // total goes through Utils.decimalFormat.
        AdapterBasicString adapter = new AdapterBasicString<>(getMContext(), refundItems, (expadable) ->
                getString(R.string.rowDocNum, StringUtils.leftPad(String.valueOf(expadable.getMainItem().getNumero()), 3),
                        DateController.getInstance(getMContext()).toCurrentPattern(expadable.getMainItem().getData()),
                        Utils.decimalFormat(expadable.getMainItem().getTotale()), DigitUtils.currencySymbol()));
        View.OnClickListener listener = (view) -> {
            // Expects the adapter to have set each row's tag to its position in refundItems before
            // this listener fires.
            int pos = (int) view.getTag();
            refundItem = (ItemListExpadable<Venban, VenbanRow>) adapter.getItem(pos);
            dismiss();
        };
        adapter.setHandler(listener);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        listView = findViewById(R.id.listView);
    }

    public ItemListExpadable<Venban, VenbanRow> getRefundItem() {
        return refundItem;
    }
}
