/*
 * Reads a coin hopper status from a JSON object: an error code and message, totals in cents, and
 * one counted entry for each coin denomination found. Each coin's count and minimum level come
 * from the keys named by the enum, so only denominations up to two euro can appear. Absent fields
 * default to zero, and the message defaults to "0".
 */
package it.brasabex.automaticcash.protocol.models;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.utilslibrary.Precision;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

public class Hopper {

    private final int stato;
    private final String messagioStato;
    private final long totalDispensabile, totalStacker;

    private final ArrayList<ACDenomination> dispensabile;

    public Hopper(JSONObject jParent) throws JSONException {
        stato = jParent.has("error") ? jParent.getInt("error") : 0;
        messagioStato = jParent.has("mess") ? jParent.getString("mess") : "0";
        totalDispensabile = jParent.has("totalInRecycle") ? jParent.getLong("totalInRecycle") : 0L;
        totalStacker = jParent.has("stacker") ? jParent.getLong("stacker") : 0L;

        // Coin counts are read from the same top-level object, not from a nested one.
        dispensabile = traduceBanconote(jParent);
    }

    /**
     * Returned as the raw cents value, unlike getTotalDispensabile, which converts to euro.
     */
    public long getTotalStacker() {
        return totalStacker;
    }

    /**
     * Walks the enum in declaration order, so the list runs from one cent upward. A coin absent
     * from the JSON is left out, and a missing minimum level becomes zero. For example,
     * {"moneta_50": 12, "moneta_50_min_level": 5} gives one E0D50 entry with 12 pieces and a
     * minimum of 5.
     */
    private ArrayList<ACDenomination> traduceBanconote(JSONObject jChild) throws JSONException {
        ArrayList<ACDenomination> list = new ArrayList<>();
        for (IACDenomination denomination : IACDenomination.values()) {
            // Denominations with an empty key name, E005 and larger, are skipped before any
            // lookup.
            if (!denomination.getName().isEmpty() && jChild.has(denomination.getName())) {
                int fondo = jChild.has(denomination.getNameFondo()) ? jChild.getInt(denomination.getNameFondo()) : 0;
                list.add(new ACDenomination(denomination, jChild.getInt(denomination.getName()), fondo));
            }
        }

        return list;
    }

    public String getMessagioStato() {
        return messagioStato;
    }

    public int getStato() {
        return stato;
    }

    public double getTotalDispensabile() {
        return Precision.round(totalDispensabile / 100d, 2, BigDecimal.ROUND_HALF_UP);
    }

    public ArrayList<ACDenomination> getDispensabile() {
        return dispensabile;
    }
}
