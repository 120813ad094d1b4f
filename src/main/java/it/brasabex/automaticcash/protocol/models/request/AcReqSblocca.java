/*
 * Request under code 55 (APERTURA) that selects a port to act on.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqSblocca extends ACBasicRequest{

    /**
     * Intended values for porta, which is sent under the key port; other ints pass through
     * unchecked.
     */
    public static final int PORTA_PRINCIPALE = 1;
    public static final int PORTA_MODULO_AGGIUNTIVO = 2;

    private final int porta;

    public AcReqSblocca(String opName , int porta) {
        super(EComandi.APERTURA, opName);
        this.porta = porta;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
            object.put("port", this.porta);
            // wait_timeout is always sent as 0, and no constructor parameter changes it.
            object.put("wait_timeout", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
