/*
 * Payment polling request whose toString builds a JSON object from the command code, the id given
 * to the constructor and the opName inherited from ACBasicRequest.
 */
package it.brasabex.automaticcash.protocol.models.request.polling;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.automaticcash.protocol.models.request.ACBasicRequest;

import org.json.JSONObject;

public class AcReqPagamentoPoll extends ACBasicRequest {

    private final String id;

    public AcReqPagamentoPoll(String opID,String id){
        super(EComandi.PAGAMENTO_PO,opID);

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
            // key whose value is null, so a null id leaves out the id key.
            e.printStackTrace();
        }

        return jsonBody.toString();
    }
}
