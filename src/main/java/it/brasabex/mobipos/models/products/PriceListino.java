/*
 * Holds one product's prices under one Listino, keyed by minimum quantity. For a listino that is
 * not scalare only key 0 is used, as a single flat price; for a scalare one every key is a tier
 * threshold and getPrezzo(qty) picks the tier for a cart quantity. The map keeps insertion order,
 * so tier lookups sort the keys first.
 */
package it.brasabex.mobipos.models.products;

import it.brasabex.mobipos.models.Listino;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class PriceListino {

    /**
     * Minimum quantity (qta_min) mapped to unit price (importo); getPrezziFasce returns this live
     * map, so outside changes alter pricing.
     */
    private final LinkedHashMap<Double, Double> prezziFasce;
    private final Listino listino;

    public PriceListino(Listino listino) {
        this.listino = listino;
        this.prezziFasce = new LinkedHashMap<>();
    }

    public PriceListino(Listino listino, double prezzo) {
        this.listino = listino;
        this.prezziFasce = new LinkedHashMap<>();
        this.prezziFasce.put(0d, prezzo);
    }

    /**
     * Throws JSONException if an entry lacks qta_min or importo; a repeated qta_min keeps the
     * later importo.
     */
    public PriceListino(Listino listino, JSONArray arrayFasce) throws JSONException {
        this.listino = listino;
        this.prezziFasce = new LinkedHashMap<>();

        for (int i = 0; i < arrayFasce.length(); i++) {
            prezziFasce.put(arrayFasce.getJSONObject(i).getDouble("qta_min"), arrayFasce.getJSONObject(i).getDouble("importo"));
        }
    }

    public Listino getListino() {
        return listino;
    }

    /**
     * Returns 0 for a scalare listino or when no price is stored at key 0.
     */
    public double getPrezzo() {
        if (listino.isScalare()) {
            return 0;
        }

        if (!prezziFasce.containsKey(0d) || prezziFasce.get(0d) == null) {
            return 0;
        }

        return prezziFasce.get(0d);
    }

    /**
     * Ignored for a scalare listino, whose tiers come from the JSON constructor or setFasce.
     */
    public void setPrezzo(double price) {
        if (listino.isScalare()) {
            return;
        }

        prezziFasce.put(0d, price);
    }

    /**
     * A scalare listino needs at least one tier; otherwise key 0 must hold a non-negative price.
     */
    public boolean havePrezzo() {
        if (listino.isScalare()) {
            return !prezziFasce.isEmpty();
        }
        return prezziFasce.containsKey(0d) && (prezziFasce.get(0d) != null) && (prezziFasce.get(0d) >= 0);
    }

    /**
     * Picks the largest threshold not above the quantity: tiers {0:10, 5:8, 10:6} and qty 7 give
     * keys [0,5,10], i=1, price 8. If no threshold is that low, i stays 0 and the lowest tier
     * applies, so {5:8} with qty 3 gives 8. The length check comes first, so an empty map returns
     * 0 before keys[i] is read.
     */
    public double getPrezzo(double qtaInCarrello) {
        if (!listino.isScalare()) {
            return getPrezzo();
        }

        Double[] keys = getFasceQta();
        int i = 0;
        for (int j = 0; j < keys.length; j++) {
            if (keys[j] <= qtaInCarrello) {
                i = j;
            }
        }

        if (keys.length <= 0 || !prezziFasce.containsKey(keys[i]) || prezziFasce.get(keys[i]) == null) {
            return 0;
        }

        return prezziFasce.get(keys[i]);
    }

    public Double[] getFasceQta() {
        return prezziFasce.keySet()
                .stream()
                .sorted()
                .toArray(Double[]::new);
    }

    public LinkedHashMap<Double, Double> getPrezziFasce() {
        return prezziFasce;
    }

    /**
     * Refills the existing final map rather than replacing it, so maps already obtained from
     * getPrezziFasce see the new tiers.
     */
    public void setFasce(LinkedHashMap<Double, Double> prezziFasce) {
        this.prezziFasce.clear();
        this.prezziFasce.putAll(prezziFasce);
    }
}
