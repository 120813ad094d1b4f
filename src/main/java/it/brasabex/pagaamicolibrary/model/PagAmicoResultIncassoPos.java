package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POS incasso
 */
public class PagAmicoResultIncassoPos extends PagAmicoResultAbstract {

    private final double amountIncassare;
    private final double amountIncassato;
    private final double amountNotErogato;
    private final double resto;
    private final String ricevuta;

    /**
     * Costruttore PO
     *
     * @param json     JSON
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultIncassoPos(JSONObject json, int response) throws JSONException {
        super(json, response, "PO");

        // Da incassare
        amountIncassare = json.optDouble(Parser.IMP_INCASSARE);
        // Importo incassato
        amountIncassato = json.optDouble(Parser.IMP_INCASSATO);
        // Importo non erogato dal dispositivo
        amountNotErogato = json.optDouble(Parser.IMP_NONEROGATO);
        // Resto pagato
        resto = json.optDouble(Parser.RESTO_TOTALE);
        // Ricevuta se presente
        ricevuta = json.has(Parser.RESULT_POS) && !json.getString(Parser.RESULT_POS).isEmpty()
                ? Parser.formatRicevuta(json.getString(Parser.RESULT_POS))
                : "";
    }

    /**
     * Importo da incassare
     *
     * @return double-importo
     */
    public double getAmountIncassare() {
        return amountIncassare;
    }

    /**
     * Importo inserito dall'utente
     *
     * @return double-importo
     */
    public double getAmountIncassato() {
        return amountIncassato;
    }

    /**
     * Importo non erogato
     *
     * @return double-importo
     */
    public double getAmountNotErogato() {
        return amountNotErogato;
    }

    /**
     * Resto erogato
     *
     * @return double-resto
     */
    public double getResto() {
        return resto;
    }

    /**
     * Ricevuta del POS
     *
     * @return stringa-ricevuta
     */
    public String getRicevuta() {
        return ricevuta;
    }
}
