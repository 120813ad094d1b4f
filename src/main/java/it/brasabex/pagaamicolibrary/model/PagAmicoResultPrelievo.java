package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PagAmicoResultPrelievo extends PagAmicoResultAbstract {

    private final double amountPrelievo;
    private final double amountNoErogato;
    private final double amountErogato;

    /**
     * Costruttore del prelievo
     *
     * @param json     JSON
     * @param response status-code
     * @throws JSONException errore nel costruttore json
     */
    public PagAmicoResultPrelievo(JSONObject json, int response) throws JSONException {
        super(json, response, "PA");

        // Importo da prelevare
        amountPrelievo = json.getDouble(Parser.IMP_DAPRELEVARE);
        // Importo NON erogato
        amountNoErogato = json.getDouble(Parser.IMP_NONEROGATO);
        // Importo erogato
        amountErogato = json.getDouble(Parser.RESTO_TOTALE);
    }

    /**
     * Importo da prelevare
     *
     * @return double-importo
     */
    public double getAmountPrelievo() {
        return amountPrelievo;
    }

    /**
     * Importo non erogato
     *
     * @return double-importo
     */
    public double getAmountNoErogato() {
        return amountNoErogato;
    }

    /**
     * Importo erogato
     *
     * @return double-importo
     */
    public double getAmountErogato() {
        return amountErogato;
    }
}
