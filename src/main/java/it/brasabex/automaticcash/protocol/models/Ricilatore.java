/*
 * Reads a banknote recycler status from a JSON object: an error code and message, totals in cents,
 * the notes held in the stacker and the notes available in the numbered drawers. Stacker entries
 * come from a nested object keyed by value, and drawer entries come from consecutive "banconota_N"
 * objects. Both become ACDenomination lists that are returned as built.
 */
package it.brasabex.automaticcash.protocol.models;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.utilslibrary.Precision;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

public class Ricilatore {
    private final int stato;
    private final String messagioStato;
    private final long totalStacker;
    private final long totalDispensabile;

    private final ArrayList<ACDenomination> stacker;
    private final ArrayList<ACDenomination> dispensabile;

    public Ricilatore(JSONObject jParent) throws JSONException {
        stato = jParent.has("error") ? jParent.getInt("error") : 0;
        messagioStato = jParent.has("mess") ? jParent.getString("mess") : "0";
        totalStacker = jParent.has("stacker") ? jParent.getLong("stacker") : 0L;
        totalDispensabile = jParent.has("totalInRecycle") ? jParent.getLong("totalInRecycle") : 0L;

        // Without a "detailNotesStacker" object the stacker list is empty, not null.
        stacker = jParent.has("detailNotesStacker") ? traduceChiaveValore(jParent.getJSONObject("detailNotesStacker")) : new ArrayList<>();
        dispensabile = traduceBanconote(jParent);
    }

    /**
     * Reads "banconota_1", "banconota_2" and so on until the first missing number, so a gap ends
     * the scan and any later drawers are not read.
     */
    private ArrayList<ACDenomination> traduceBanconote(JSONObject jChild) throws JSONException {
        ArrayList<ACDenomination> list = new ArrayList<>();

        boolean casset = true;
        int cassetName = 1;

        while (casset) {
            String nameCassetto = "banconota_" + cassetName;
            if (jChild.has(nameCassetto)) {
                JSONObject jFilter = jChild.getJSONObject(nameCassetto);
                IACDenomination denomination = IACDenomination.getEnumByValue(jFilter.getInt("valore"));
                // Drawers holding the same denomination are merged into one entry: pieces are
                // summed, the later drawer overwrites the minimum level, and the name stays that
                // of the first drawer. For example, banconota_1 with valore 1000 and quantita 5,
                // followed by banconota_2 with valore 1000 and quantita 3, gives one E010 entry of
                // 8 pieces named "banconota_1".
                ACDenomination aCbanconota = list.stream().filter(item -> item.getIACDenomination().equals(denomination)).findFirst().orElse(null);

                if (aCbanconota != null)
                {
                    aCbanconota.setPiece(aCbanconota.getPiece() + jFilter.getInt("quantita"));
                    aCbanconota.setPieceFondo(jFilter.getInt("min_level"));
                }
                else
                    list.add(new ACDenomination(IACDenomination.getEnumByValue(jFilter.getInt("valore")), jFilter.getInt("quantita"), jFilter.getInt("min_level"), nameCassetto));

                cassetName++;
            } else
                casset = false;
        }
        return list;
    }

    /**
     * Each key is a cents value as text and each value is a piece count, so {"2000": 4} gives an
     * E020 entry with 4 pieces and a minimum level of zero. A key that is not a number makes
     * Long.parseLong throw NumberFormatException. Entries follow the JSON object's key iteration
     * order.
     */
    private ArrayList<ACDenomination> traduceChiaveValore(JSONObject jChild) throws JSONException {
        Iterator<String> keys = jChild.keys();
        ArrayList<ACDenomination> list = new ArrayList<>();
        while (keys.hasNext()) {
            long key = Long.parseLong(keys.next());
            list.add(new ACDenomination(IACDenomination.getEnumByValue((int) key), jChild.getInt(String.valueOf(key)), 0));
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

    public double getTotalStacker() {
        // Converts stacker cents to euro, unlike Hopper, which returns the raw value.
        return Precision.round(totalStacker / 100d, 2, BigDecimal.ROUND_HALF_UP);
    }

    public ArrayList<ACDenomination> getDispensabile() {
        return dispensabile;
    }

    public ArrayList<ACDenomination> getStacker() {
        return stacker;
    }
}
