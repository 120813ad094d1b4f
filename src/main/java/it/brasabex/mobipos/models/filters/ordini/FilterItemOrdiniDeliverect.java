/*
 * Filter for Deliverect orders that adds an optional platform selector to the base criteria. Its
 * no-argument constructor starts from today's delivery date with statoOrdine set to the -100
 * sentinel. getJSonObj turns that sentinel into a fixed multi-status list. getPlatformApi returns
 * 20 for this class.
 */
package it.brasabex.mobipos.models.filters.ordini;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItemOrdiniDeliverect extends FilterItemOrdiniAbstract {
    /**
     * Sent as "platformType" only when it is >= 0; -1 means all platforms.
     */
    private int piattaforma;

    public FilterItemOrdiniDeliverect(String numeroOrdine, int tipoPagamento, int statoOrdine, int tipoConsegna, int ultimaRiga, String daDataOrdine, String aDataOrdine, String daDataConsegna, String aDataConsegna, String cliente, int piattaforma) {
        super(numeroOrdine, tipoPagamento, statoOrdine, tipoConsegna, ultimaRiga, daDataOrdine, aDataOrdine, daDataConsegna, aDataConsegna, cliente);
        this.piattaforma = piattaforma;
    }

    public FilterItemOrdiniDeliverect(){
        // The -100 status is a sentinel that getJSonObj expands into a list; the delivery range
        // starts and ends today, and paging starts at row 0.
        this("", -1, -100, -1, 0, "", "", DateController.internTodayDate(), DateController.internTodayDate(), "", -1);
    }

    public int getPiattaforma() {
        return piattaforma;
    }

    public void setPiattaforma(int piattaforma) {
        this.piattaforma = piattaforma;
    }

    @Override
    public JSONObject getJSonObj() {
        JSONObject obj = super.getJSonObj();

        try {
            if (this.piattaforma >= 0)
                obj.put("platformType", this.piattaforma);

            // The base method skipped orderStatus because -100 < 0, so without this block a
            // default search would carry no status filter at all. The list is the same as
            // FilterItemOrdiniCalendar's for platform code 20.
            if(this.statoOrdine == -100){
                // Personalizzo la ricerca in base allo stato
                JSONArray arr = new JSONArray();
                arr.put(20);
                arr.put(50);
                arr.put(10);
                arr.put(2);
                obj.put("orderStatus", arr);
            }
        } catch (JSONException ex) {
            DebugLogger.getInstance().writeException(ex);
        }

        return obj;
    }
}
