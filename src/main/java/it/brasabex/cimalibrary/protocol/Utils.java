/*
 * Static, stateless helpers for searching and joining string arrays. Others turn JSON arrays into
 * CurrencyAmount and CimaDenomination lists. The rest total, search and de-duplicate denomination
 * lists using IEquales predicates.
 */
package it.brasabex.cimalibrary.protocol;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.interfaces.IEquales;
import it.brasabex.cimalibrary.model.CurrencyAmount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * A null item matches a null element; otherwise matching ignores case, so "eur" is found in
     * {"EUR"}.
     */
    public static boolean containsIgnoreCase(String[] ar, String item) {
        for (String a : ar) {
            if (item == null && a == null)
                return true;
            else if ((item != null) && (item.equalsIgnoreCase(a)))
                return true;
        }
        return false;
    }

    /**
     * Puts the delimiter only between elements: {"a","b","c"} with "," gives "a,b,c", a single
     * element gives itself, and an empty array gives the empty string.
     */
    public static String join(String[] ar, String delimiter) {
        int length = ar.length;
        if (length == 0) return "";
        StringBuilder strbBuffer = new StringBuilder();
        strbBuffer.append(ar[0]);
        for (int j = 1; j < length; j++) {
            strbBuffer.append(delimiter).append(ar[j]);
        }
        return strbBuffer.toString();
    }

    /**
     * A null array gives an empty list; otherwise each object becomes a CurrencyAmount, in array
     * order.
     */
    public static List<CurrencyAmount> trauceCurrency(JSONArray items) throws JSONException {
        if (items == null)
            return new ArrayList<>();

        List<CurrencyAmount> lst = new ArrayList<>(items.length());
        for (int i = 0; i < items.length(); i++) {
            lst.add(new CurrencyAmount(items.getJSONObject(i)));
        }
        return lst;
    }


    public static List<CimaDenomination> traduceDenominationCounting(JSONArray json) throws JSONException {
        if (json == null)
            return new ArrayList<>();

        List<CimaDenomination> lst = new ArrayList<>(json.length());
        CimaDenomination item;
        JSONObject obg;
        int stockIndex;
        for (int i = 0; i < json.length(); i++) {
            obg = json.getJSONObject(i);
            stockIndex = 0;
            // stockIndex is optional and defaults to 0, while "denomination" and "quantity" must
            // be present or org.json throws JSONException.
            if (obg.has("stockIndex"))
                stockIndex = obg.getInt("stockIndex");
            item = new CimaDenomination(obg.getJSONObject("denomination"), obg.getInt("quantity"), stockIndex);
            lst.add(item);
        }

        return lst;
    }

    /**
     * Sums value times quantity over the list: three pieces of 0.50 and two of 10.00 give 21.5,
     * and a null or empty list gives 0.
     */
    public static double getTotalByDenomination(List<CimaDenomination> lst) {
        double tot = 0;
        if (lst!=null){
            for (CimaDenomination item : lst) {
                tot += (item.getValue() * item.getQuantita());
            }
        }
        return  tot;
    }

    /**
     * Returns the first element the predicate accepts, or null when none does; the list itself
     * must not be null.
     */
    public static CimaDenomination findItem(List<CimaDenomination> lst, IEquales.equalWithOne<CimaDenomination> param) {
        for (CimaDenomination item : lst) {
            if (param.equal(item))
                return item;
        }
        return null;
    }

    /**
     * Keeps the first of each group of elements the predicate calls equal, in input order,
     * checking each new element against every element already kept.
     */
    public static ArrayList<CimaDenomination> distinctList(ArrayList<CimaDenomination> list, IEquales.equalMulty<CimaDenomination> param){
        ArrayList<CimaDenomination> result = new ArrayList<>();
        boolean putIn;
        for (CimaDenomination item : list){
            // ad ogni inserimento controllo se e' gia presente
            putIn = true;
            for (CimaDenomination i : result){
                if (param.equal(item,i))
                    putIn = false;
            }
            if (putIn)
                result.add(item);
        }
        return result;
    }
}
