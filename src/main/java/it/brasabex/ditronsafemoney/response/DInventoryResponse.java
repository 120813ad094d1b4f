/*
 * Parses an inventory reply into one list of DitronDenomination entries, plus money totals and a
 * currency. The constructor first lets DitronResponse read the result fields, then reads the grand
 * total and the currency. It then turns the "coins" object and the "notes" object into entries
 * through getListDemBYArray, so coin entries come before note entries. Absent keys fall back to 0,
 * "EUR" or an empty object or array instead of failing.
 */
package it.brasabex.ditronsafemoney.response;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DInventoryResponse extends DitronResponse {

    private final ArrayList<DitronDenomination> inventory;
    private final double totalCoin, totalNote, total;
    private final String currency;

    public DInventoryResponse(JSONObject res_json) throws Exception {
        super(res_json);
        this.total      = res_json.has("total") ? res_json.getDouble("total"): 0;
        this.currency   = res_json.has("currency") ? res_json.getString("currency") : "EUR";
        // A missing "coins" object is replaced by an empty one, so the lookups below give 0 and no
        // entries.
        final JSONObject coins  = res_json.has("coins") ? res_json.getJSONObject("coins") : new JSONObject();
        this.inventory  = new ArrayList<DitronDenomination>();
        this.totalCoin  = coins.has("total") ? coins.getDouble("total") : 0;

        inventory.addAll(getListDemBYArray( coins.has("denominations")  ? coins.getJSONArray("denominations") : new JSONArray()    ));

        final JSONObject notes  = res_json.has("notes") ? res_json.getJSONObject("notes") : new JSONObject();
        this.totalNote  = notes.has("total") ? notes.getDouble("total") : 0;
        // Notes go through a separate call, so a value found among both coins and notes gives two
        // entries, not one merged entry.
        inventory.addAll(getListDemBYArray( notes.has("denominations")  ? notes.getJSONArray("denominations") : new JSONArray()    ));
    }

    /**
     * Turns a denominations array into objects. Piece counts come from the money total divided by
     * the face value, rounded to the nearest whole piece. For example, total 7.50 at 2.50 gives 3 pieces.
     */
    private static ArrayList<DitronDenomination> getListDemBYArray(JSONArray array) throws JSONException {
        final ArrayList<DitronDenomination>inv = new ArrayList<>(array.length());

        for ( int i = 0; i < array.length(); i++ ){
            final JSONObject item   =   array.getJSONObject(i);
            final IDitronDenomination demo = IDitronDenomination.getByValue( item.getDouble("denomination") );
            int posItem = findItem(inv, demo);

            int pieceInv = 0, pieceUse = 0;
            // The route check ignores case. "RECYCLE" counts the pieces as usable, and any other
            // route or no route counts them as inventory, so each item adds to only one of the two
            // counts.
            if( item.has( "route" ) && item.getString("route").equalsIgnoreCase("RECYCLE") ) {
                // Rounding absorbs float error: a total of 0.60 at face 0.20 divides to
                // 2.9999999999999996, which rounds to 3.
                pieceUse    = (int) Math.round(item.getDouble("total") / demo.getValue());
            }else{
                pieceInv    = (int) Math.round(item.getDouble("total") / demo.getValue());
            }
            // A denomination already listed merges into its existing entry.
            if( posItem >= 0 ){
                // Both update calls run, and the one for the route not taken receives 0.
                inv.get(posItem).updatePieceUsabili(pieceUse);
                inv.get(posItem).updatePieceInventario(pieceInv);
            }else{
                inv.add(new DitronDenomination( demo, pieceInv, pieceUse ));
            }
        }
        return inv;
    }

    /**
     * Searches linearly, comparing denominations with equals. A result of -1 means the
     * denomination is not yet listed and sends the caller to the add branch.
     */
    private static int findItem(final ArrayList<DitronDenomination> demos, final IDitronDenomination dem){
        for( int i = 0; i < demos.size(); i++ ){
            if( demos.get(i).getDenomination().equals(dem) )
                return i;
        }
        return -1;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<DitronDenomination> getInventory() {
        return inventory;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalCoin() {
        return totalCoin;
    }

    public double getTotalNote() {
        return totalNote;
    }
}
