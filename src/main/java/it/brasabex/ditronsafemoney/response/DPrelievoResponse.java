/*
 * Parses a reply that lists dispensed denominations into DitronDenomination entries, after
 * DitronResponse reads the result fields. The currency defaults to "EUR", and a missing
 * "withdrawals" array gives an empty list.
 */
package it.brasabex.ditronsafemoney.response;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPrelievoResponse extends DitronResponse {

    private final ArrayList<DitronDenomination> prelevati;
    private final String currency;

    public DPrelievoResponse(JSONObject res_json) throws Exception {
        super(res_json);
        this.currency   = res_json.has("currency") ? res_json.getString("currency") : "EUR";
        prelevati       = new ArrayList<DitronDenomination>();

        prelevati.addAll(getListDemBYArray( res_json.has("withdrawals") ? res_json.getJSONArray("withdrawals") : new JSONArray()    ));
    }

    private static ArrayList<DitronDenomination> getListDemBYArray(JSONArray array) throws JSONException {
        final ArrayList<DitronDenomination>inv = new ArrayList<>(array.length());

        for ( int i = 0; i < array.length(); i++ ){
            final JSONObject item   =   array.getJSONObject(i);
            final IDitronDenomination demo = IDitronDenomination.getByValue( item.getDouble("denomination") );
            // Each item becomes its own entry, with the "dispensed" integer (0 if absent) as the
            // inventory count and a usable count of 0. Unlike the inventory parser, this one does
            // not merge repeated denominations, and it reads counts directly rather than deriving
            // them from money totals.
            inv.add(new DitronDenomination(demo, item.has("dispensed") ? item.getInt("dispensed") : 0, 0));
        }
        return inv;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<DitronDenomination> getPrelevati() {
        return prelevati;
    }



}
