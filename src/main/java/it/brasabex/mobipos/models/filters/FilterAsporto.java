/*
 * Holds criteria for an order list: a date range kept as text, client, rider, number, state and
 * type. Only the two dates are mutable. add1Day and remove1Day move both ends by parsing and
 * reformatting them with DateController's international pattern. toJson and the JSON constructor
 * carry only the dates and state, so after a round trip the client and rider are empty strings and
 * the number and type are 0.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterAsporto {

    private String consegnatoDa;
    private String consegnatoA;
    private final String cliente;
    private final int num;
    private final String rider;
    private final int tipo;
    private final int stato;

    public FilterAsporto(String consegnatoDa, String consegnatoA, String cliente, String rider, int num, int stato, int tipo) {
        this.consegnatoDa = consegnatoDa;
        this.consegnatoA = consegnatoA;
        this.cliente = cliente;
        this.num = num;
        this.rider = rider;
        this.tipo = tipo;
        this.stato = stato;
    }

    /**
     * All three keys are required; a missing one throws JSONException. Client, rider, number and
     * type get empty or zero values.
     */
    public FilterAsporto(JSONObject json) throws JSONException {
        this(json.getString("consegnatoDa"),
                json.getString("consegnatoA"),
                "",
                "",
                0,
                json.getInt("stato"),
                0);
    }

    /**
     * Builds a window from today minus 3 days to today plus 3 days, with state 3 and every other
     * criterion blank or zero.
     */
    public static FilterAsporto syncFilter() {
        int daySubtract = -3;
        int daysAppends = 3;
        return new FilterAsporto(
                DateController.formatToInternationalData(DateController.todayAppendsDay(daySubtract)),
                DateController.formatToInternationalData(DateController.todayAppendsDay(daysAppends)),
                "",
                "",
                0,
                3,
                0);
    }

    public String getConsegnatoDa() {
        return consegnatoDa;
    }

    public String getConsegnatoA() {
        return consegnatoA;
    }

    public String getCliente() {
        return cliente;
    }

    public void add1Day() {
        updateDayFilter(1);
    }

    public void remove1Day() {
        updateDayFilter(-1);
    }

    /**
     * Both bounds are parsed before either is written, so a string that fails to parse leaves both
     * unchanged; the exception is logged and not rethrown.
     */
    private void updateDayFilter(int day) {
        SimpleDateFormat sdf = DateController.getInternationalPatternData();
        try {
            Date startDate = sdf.parse(consegnatoDa);
            Date endDate = sdf.parse(consegnatoA);
            consegnatoDa = sdf.format(DateController.appendsDay(startDate, day));
            consegnatoA = sdf.format(DateController.appendsDay(endDate, day));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    public int getStato() {
        return stato;
    }

    public int getNum() {
        return num;
    }

    public int getTipo() {
        return tipo;
    }

    public String getRider() {
        return rider;
    }

    /**
     * Writes exactly the three keys the JSON constructor reads.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("consegnatoA", consegnatoA);
        obj.put("consegnatoDa", consegnatoDa);
        obj.put("stato", stato);
        return obj;
    }
}
