/*
 * Reports the outcome of a comanda operation of a given OPComandaType from a ComandaResponse. The
 * header text and colour come from the error code: 0 and -4 are green, and any other code is red
 * with a message from ComandaResponseItem. When the code is 0 but response items are present, the
 * header switches to the type's error message and a details list of those items is shown. The
 * retry button collects the ComandaBase of every item and dismisses; callers read
 * getComandToRePrint, which is null unless retry was pressed.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ComandaErrorsAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ComandaErrorDialog extends BasicDialog {

    private final ComandaResponse comandaResponse;
    private final OPComandaType type;

    private TextView txtSuccess;
    private LinearLayout llDetails;
    private RecyclerView listView;
    private ImageButton closeButton;
    private Button btRetry;

    private ArrayList<ComandaBase> comandToRePrint;

    public ComandaErrorDialog(Context context, ComandaResponse cr, OPComandaType type) {
        super(context);
        this.comandaResponse = cr;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_comanda_error);

        // Default header; the checks below may overwrite it.
        this.txtSuccess.setText(type.getSuccessMessage(getMContext()));

        this.listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // -4 means there was nothing to print, so it gets its own message instead of the generic
        // error lookup.
        if (comandaResponse.getErrorCode() == -4) {
            this.txtSuccess.setText(R.string.comandaNothingToPrint);
        } else if (comandaResponse.getErrorCode() != 0) {
            this.txtSuccess.setText(ComandaResponseItem.getErrorMessageFromErrorCode(getMContext(), comandaResponse.getErrorCode()));
        }

        // Colour depends only on the code. A code 0 response keeps green text even when the
        // message below is replaced by the error text.
        this.txtSuccess.setTextColor(getResources().getColor((comandaResponse.getErrorCode() == 0 || comandaResponse.getErrorCode() == -4) ? R.color.Green : R.color.Red));

        // Code 0 with leftover response items means some comande were not handled, so the success
        // text is replaced by the type's error message.
        if (comandaResponse.getErrorCode() == 0) {
            if (!comandaResponse.getResponseItems().isEmpty()) {
                this.txtSuccess.setText(this.type.getErrorMessage(getMContext()));
            }
        }

        // Details are visible only in the code 0 case that has items. For any other code the list
        // is hidden, even though the adapter below is still filled.
        this.llDetails.setVisibility((comandaResponse.getErrorCode() == 0 && !comandaResponse.getResponseItems().isEmpty()) ? View.VISIBLE : View.GONE);

        this.closeButton.setOnClickListener(v -> dismiss());

        this.listView.setAdapter(new ComandaErrorsAdapter(getMContext(), comandaResponse.getResponseItems()));
        
        this.btRetry.setOnClickListener(v -> {
            // Every response item is mapped in order, including items whose comanda may be null,
            // into a new ArrayList returned by getComandToRePrint.
            comandToRePrint = comandaResponse.getResponseItems().stream().map(ComandaResponseItem::getComanda).collect(Collectors.toCollection(ArrayList::new));
            dismiss();
        });
        
        // Retry is hidden for CANCELCOMANDA, CANCELALLCONTI and CANCELALLCONTO, so a cancel
        // operation is never offered for reprinting.
        this.btRetry.setVisibility(type.equals(OPComandaType.CANCELCOMANDA) || type.equals(OPComandaType.CANCELALLCONTI) || type.equals(OPComandaType.CANCELALLCONTO) ? View.GONE : View.VISIBLE);
    }

    public ArrayList<ComandaBase> getComandToRePrint () {
        return comandToRePrint;
    }
    
    @Override
    public void bindView() {
        this.txtSuccess = findViewById(R.id.txtSucess);
        this.llDetails = findViewById(R.id.llDetails);
        this.listView = findViewById(R.id.list);
        this.closeButton = findViewById(R.id.close);
        this.btRetry = findViewById(R.id.btRetry);
    }
}
