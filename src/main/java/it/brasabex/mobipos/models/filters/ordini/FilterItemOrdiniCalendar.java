/*
 * Builds a filter over a delivery-date range only, for a calendar view that moves one day at a
 * time. Every other criterion is set to "not set". getJSonObj(int) adds a fixed status list chosen
 * by platform code.
 */
package it.brasabex.mobipos.models.filters.ordini;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterItemOrdiniCalendar extends FilterItemOrdiniAbstract {

    public FilterItemOrdiniCalendar(String daDataConsegna, String aDataConsegna) {
        // ultimaRiga is -1 here, so latestRow goes out as -1 unless the caller changes it;
        // statoOrdine -1 keeps the base class from writing orderStatus.
        super("", -1, -1, -1, -1, "", "", daDataConsegna, aDataConsegna, "");
    }

    public void add1Day() {
        updateDayFilter(1);
    }

    public void remove1Day() {
        updateDayFilter(-1);
    }

    /**
     * Shifts both bounds by num days so the width of the range stays the same: a today–today range
     * becomes tomorrow–tomorrow after add1Day. The fields are assigned only after both parses and
     * shifts succeed, so a parse failure is logged and leaves the range unchanged.
     */
    private void updateDayFilter(int num) {
        SimpleDateFormat sdf = DateController.getInternationalPatternData();
        try {
            Date dataDa = sdf.parse(daDataConsegna);
            Date dataA = sdf.parse(aDataConsegna);

            dataDa = DateController.appendsDay(dataDa, num);
            dataA = DateController.appendsDay(dataA, num);

            daDataConsegna = sdf.format(dataDa);
            aDataConsegna = sdf.format(dataA);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * This is an overload with a parameter, not an override, so code that calls getJSonObj()
     * without an argument gets only the base keys. Codes 20 and 10 replace orderStatus with a
     * fixed list; any other code sends no orderStatus, since statoOrdine is -1.
     */
    public JSONObject getJSonObj(int platformType) {
        JSONObject obj = super.getJSonObj();

        try {
            if (platformType == 20) {
                // Comportamento per la platform type deliverect
                JSONArray arr = new JSONArray();
                arr.put(20);
                arr.put(50);
                arr.put(10);
                arr.put(2);
                obj.put("orderStatus", arr);
            } else if (platformType == 10) {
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
