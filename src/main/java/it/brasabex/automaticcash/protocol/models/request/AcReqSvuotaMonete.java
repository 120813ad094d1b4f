/*
 * Request under code 50 (SVUOTAMENTO_HOPPER) with one int, sent under the key full.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqSvuotaMonete extends ACBasicRequest {

    /**
     * TOTALE yields full 0 and PARZIALE yields full 1. Any other int is stored and sent as given.
     */
    public static final int TOTALE = 0;
    public static final int PARZIALE = 1;


    private final int full;

    public AcReqSvuotaMonete(String opName , int isFull) {
        super(EComandi.SVUOTAMENTO_HOPPER,opName);
        this.full = isFull;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
            object.put("full", this.full);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }

}
