package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Risultato della chiusura del POS
 */
public class PagAmicoResultChiusuraPos extends PagAmicoResultAbstract {

    // Proprietà per i dati trasmessi dal POS
    private final double mPosTotal1;
    private final double mPosTotal2;

    /**
     * Costruttore del risultato del POS
     *
     * @param json     JSON del POS
     * @param typeOp   operazione
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultChiusuraPos(JSONObject json, String typeOp, int response) throws JSONException {
        super(json, response, typeOp);
        // A missing or unparsable total falls back to 0 instead of throwing.
        mPosTotal1 = json.optDouble(Parser.POS_TOT_1, 0);
        mPosTotal2 = json.optDouble(Parser.POS_TOT_2, 0);
    }

    /**
     * Ritorna il totale trasmesso del POS
     *
     * @return double-totale
     */
    public double getPosTotal1() {
        return mPosTotal1;
    }

    /**
     * Ritorna il secondo totale trasmesso del POS
     *
     * @return double-totale
     */
    public double getPosTotal2() {
        return mPosTotal2;
    }
}
