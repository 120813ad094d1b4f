/*
 * Holds a product's stock figures for one sales point and turns them into display strings and a
 * small JSON object. The constructor derives a combined quantity from the in-sale and
 * not-transmitted parts. Each "Str" getter prints whole values without decimals and passes
 * fractional ones to Utils.decimalFormat. Zero is handled differently from getter to getter.
 */
package it.brasabex.mobipos.models.products;

import it.brasabex.utilslibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStock {

    private final String codiceProdotto;
    private final String descrizioneProdotto;
    private final double esistenza;
    private final double scortaMinima;
    private final double currEsistenzaScaricata;
    private final double scortaMassima;
    private final double esistenzaInVendita;
    private final double esistenzaNonTrasmessa;
    private final String pv;

    /**
     * The parameter order differs from the field order. pv comes first, and the two scorta values
     * come last, after the two split quantities.
     */
    public ProductStock(String pv, String codiceProdotto, String descrizioneProdotto, double esistenza , double esistenzaInVendita, double esistenzaNonTrasmessa, double scortaMinima, double scortaMassima) {
        this.pv = pv;
        this.codiceProdotto = codiceProdotto;
        this.descrizioneProdotto = descrizioneProdotto;
        this.esistenza = esistenza;
        this.scortaMinima = scortaMinima;
        // The combined quantity is fixed here and is never recomputed. For example, in-sale 3 and
        // not-transmitted 1.5 store 4.5.
        this.currEsistenzaScaricata = esistenzaInVendita + esistenzaNonTrasmessa;
        this.scortaMassima = scortaMassima;
        this.esistenzaInVendita = esistenzaInVendita;
        this.esistenzaNonTrasmessa = esistenzaNonTrasmessa;
    }

    public String getCodiceProdotto() {
        return codiceProdotto;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public String getCurrEsistenzaScaricataStr() {
        // Zero gives an empty string here, while the in-sale and not-transmitted getters give "0"
        // for zero.
        if(currEsistenzaScaricata != 0) {
            // A remainder of zero means a whole number, so a value like 4.0 is printed as "4".
            // String.valueOf on the double itself would print "4.0".
            if (currEsistenzaScaricata % 1 == 0)
                return String.valueOf((long) currEsistenzaScaricata);
            else
                return Utils.decimalFormat(currEsistenzaScaricata);
        } else {
            return "";
        }
    }

    public String getDisponibilitaStr() {
        // Availability is stock minus the combined quantity from the constructor. For example, 10
        // minus 4.5 gives 5.5, which takes the decimal branch. The result can be negative.
        double disponibilita = Utils.substract(esistenza, currEsistenzaScaricata);

        // There is no zero check, so an availability of zero prints as "0".
        if (disponibilita % 1 == 0) {
            // formatto senza decimali
            return String.valueOf((long) disponibilita);
        } else {
            // formatto con decimali
            return Utils.decimalFormat(disponibilita);
        }
    }

    public String getEsistenzaInVenditaStr() {
        if(esistenzaInVendita != 0) {
            if (esistenzaInVendita % 1 == 0)
                return String.valueOf((long) esistenzaInVendita);
            else
                return Utils.decimalFormat(esistenzaInVendita);
        } else {
            // Zero is printed as "0" rather than left empty.
            return "0";
        }
    }

    public String getEsistenzaNonTrasmessaStr() {
        if(esistenzaNonTrasmessa != 0) {
            if (esistenzaNonTrasmessa % 1 == 0)
                return String.valueOf((long) esistenzaNonTrasmessa);
            else
                return Utils.decimalFormat(esistenzaNonTrasmessa);
        } else {
            // Zero is printed as "0", the same as getEsistenzaInVenditaStr.
            return "0";
        }
    }

    public String getEsistenzaStr() {
        if (esistenza % 1 == 0) {
            // formatto senza decimali
            return String.valueOf((long) esistenza);
        } else {
            // formatto con decimali
            return Utils.decimalFormat(esistenza);
        }
    }

    public String getScortaMinimaStr() {
        if (scortaMinima % 1 == 0) {
            // formatto senza decimali
            return String.valueOf((long) scortaMinima);
        } else {
            // formatto con decimali
            return Utils.decimalFormat(scortaMinima);
        }
    }

    public String getScortaMassimaStr() {
        if (scortaMassima % 1 == 0) {
            // formatto senza decimali
            return String.valueOf((long) scortaMassima);
        } else {
            // formatto con decimali
            return Utils.decimalFormat(scortaMassima);
        }
    }

    public String getPuntoVendita() {
        return pv;
    }

    /**
     * Only the code, description, pv, esistenza and the combined quantity go into the object. The
     * split quantities and the scorta values are left out. A failing put raises JSONException to
     * the caller.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("codice", codiceProdotto);
        obj.put("descrizione", descrizioneProdotto);
        obj.put("pv", pv);
        obj.put("esistenza", esistenza);
        obj.put("currEsistenzaScaricata", currEsistenzaScaricata);
        return obj;
    }

    public double getEsistenzaNonTrasmessa() {
        return esistenzaNonTrasmessa;
    }

    public double getEsistenzaInVendita() {
        return esistenzaInVendita;
    }
}
