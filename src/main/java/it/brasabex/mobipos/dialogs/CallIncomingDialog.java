/*
 * List dialog of incoming call numbers taken from a JSONArray. The user selects one row and
 * confirms it, and the caller reads it through getNumberSelect after dismissal. The result stays
 * "" if the dialog is closed without a confirmed choice.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CallIncomingDialog extends ListBasicDialog {

    private final JSONArray jsList;
    private String numberSelect;

    public CallIncomingDialog(Context context, JSONArray js) {
        super(context, context.getString(R.string.callsIncoming), new AdapterBasicString(context, new ArrayList<>(), (a) -> a.toString()), "");

        this.jsList = js;
        this.numberSelect = "";
    }

    @Override
    protected void loadPage() {
        super.loadPage();

        ArrayList<Object> items = new ArrayList<>();
        // If any entry cannot be read, the error is logged, a message is shown that dismisses on
        // acknowledge, and the method returns before the list and the confirm button are set up.
        try{
            for (int i = 0; i < jsList.length(); i++) {
                items.add(jsList.getString(i));
            }
        }catch (JSONException ex){
            MainLogger.getInstance(getContext()).writeLog("ERROR - OPEN LIST CALL - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()), (v) -> dismiss());

            return;
        }

        ((AdapterBasicString) adapter).setHandler((v) -> ((AdapterBasicString)adapter).setSelected((int) v.getTag()));
        ((AdapterBasicString) adapter).addItems(items);

        ImageButton btConferma = findViewById(R.id.btConferma);
        btConferma.setVisibility(View.VISIBLE);
        // The selection is stored before it is checked, but an empty selection only shows a hint
        // and keeps the dialog open.
        btConferma.setOnClickListener((v) -> {
            this.numberSelect = (String)((AdapterBasicString) adapter).getItemSelected();
            if (StringUtils.isEmpty(this.numberSelect)) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, getString(R.string.selectNumber));

                return;
            }

            dismiss();
        });
    }

    public String getNumberSelect() {
        return this.numberSelect;
    }
}
