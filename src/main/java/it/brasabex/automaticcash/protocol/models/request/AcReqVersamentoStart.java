/*
 * Request under code 30 (VERSAMENTO) carrying an acceptAll value that is sent under the same key.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqVersamentoStart extends ACBasicRequest{

    /**
     * Intended values for acceptAll.
     */
    public static final int SOLO_BANCONOTE_UTILIZZABILI = 0;
    public static final int TUTTE_LE_BANCONOTE = 1;

    private final int acceptAll;

    /**
     * Without an argument, acceptAll is 1, the same value as TUTTE_LE_BANCONOTE.
     */
    public AcReqVersamentoStart(String opName) {
        super(EComandi.VERSAMENTO, opName);
        this.acceptAll = 1;
    }

    /**
     * Stores any int unchecked; pass one of the constants above.
     */
    public AcReqVersamentoStart(String opName, int acceptAll) {
        super(EComandi.VERSAMENTO, opName);
        this.acceptAll = acceptAll;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("acceptAll", this.acceptAll);
            object.put("opName", this.opName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
