/*
 * Withdrawal polling request; toString writes the command code, the constructor's id and the
 * inherited opName into one JSON object.
 */
package it.brasabex.automaticcash.protocol.models.request.polling;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.automaticcash.protocol.models.request.ACBasicRequest;

import org.json.JSONObject;

public class AcReqPrelievoPoll extends ACBasicRequest {

    private final String id;

    public AcReqPrelievoPoll(String opID,String id){
        super(EComandi.PRELIEVO_PO,opID);

        this.id=id;
    }

    @Override
    public String toString() {

        JSONObject jsonBody=new JSONObject();
        try {
            jsonBody.put("tipo",tipo.getCommand());
            jsonBody.put("id",id);
            jsonBody.put("opName",opName);

        } catch (Exception e) {
            // A failed put is only printed, so the JSON may lack later keys; org.json also drops a
            // key put with a null value.
            e.printStackTrace();
        }

        return jsonBody.toString();
    }
}
