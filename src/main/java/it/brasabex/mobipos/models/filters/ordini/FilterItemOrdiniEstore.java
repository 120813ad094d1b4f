/*
 * Filter for eStore orders that adds an optional rider type to the base criteria. Its defaults and
 * its -100 status sentinel work as in the Deliverect filter, but the sentinel expands to a
 * different fixed list. getPlatformApi returns 10 for this class.
 */
package it.brasabex.mobipos.models.filters.ordini;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItemOrdiniEstore extends FilterItemOrdiniAbstract {
    /**
     * Final and with no setter, so a different rider type needs a new filter; it is sent as
     * "riderType" only when >= 0.
     */
    private final int tipoRider;

    public FilterItemOrdiniEstore(String numeroOrdine, int tipoPagamento, int statoOrdine, int tipoConsegna, int ultimaRiga, String daDataOrdine, String aDataOrdine, String daDataConsegna, String aDataConsegna, String cliente, int tipoRider) {
        super(numeroOrdine, tipoPagamento, statoOrdine, tipoConsegna, ultimaRiga, daDataOrdine, aDataOrdine, daDataConsegna, aDataConsegna, cliente);
        this.tipoRider = tipoRider;
    }

    public FilterItemOrdiniEstore() {
        this("", -1, -100, -1, 0, "", "", DateController.internTodayDate(), DateController.internTodayDate(), "", -1);
    }

    public int getTipoRider() {
        return tipoRider;
    }

    @Override
    public JSONObject getJSonObj() {
        JSONObject obj = super.getJSonObj();

        try {
            if (this.tipoRider >= 0)
                obj.put("riderType", this.tipoRider);

            // The base class omitted orderStatus for the negative sentinel, and this block puts in
            // the same list FilterItemOrdiniCalendar uses for platform code 10.
            if (this.statoOrdine == -100) {
                // Personalizzo la ricerca in base allo stato
                JSONArray arr = new JSONArray();
                arr.put(20);
                arr.put(8);
                arr.put(10);
                obj.put("orderStatus", arr);
            }
        } catch (JSONException ex) {
            DebugLogger.getInstance().writeException(ex);
        }


        return obj;
    }
}
