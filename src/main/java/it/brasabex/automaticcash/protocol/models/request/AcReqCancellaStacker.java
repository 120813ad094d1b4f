/*
 * Builds the JSON text for command 52 (CANCELLA_CONTENUTO_STACKER), choosing which peripheral it
 * targets.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqCancellaStacker extends ACBasicRequest {

    /**
     * Intended values for periferica; the constructor stores any int unchecked.
     */
    public static final int CASSA_MONETE = 0;
    public static final int CASSA_BANCONOTE = 1;
    public static final int ENTRAMBI = 2;

    private final int  periferica;
    public AcReqCancellaStacker(String opName , int periferica) {
        super(EComandi.CANCELLA_CONTENUTO_STACKER, opName);
        this.periferica = periferica;
    }

    /**
     * Yields tipo 52, opName and peripheral. If put throws, the stack trace is printed and the
     * fields added so far are returned.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
            object.put("peripheral", this.periferica);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
