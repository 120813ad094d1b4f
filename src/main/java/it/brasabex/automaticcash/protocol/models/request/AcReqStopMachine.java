/*
 * Request under code 81 (RELOAD) whose operation value chooses between the two constants below.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqStopMachine extends ACBasicRequest{

    /**
     * operation is sent under the key restart, so SPEGNIMENTO sends restart 0 and RESTART sends
     * restart 1. Other ints pass through unchecked.
     */
    public static final int SPEGNIMENTO = 0;
    public static final int RESTART = 1;

    private final int operation;

    public AcReqStopMachine(String opName, int operation) {
        super(EComandi.RELOAD, opName);
        this.operation = operation;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
            object.put("restart", this.operation);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
