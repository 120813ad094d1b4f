/*
 * Emptying polling request that takes no arguments and passes an empty operation id to the base
 * class, so toString sends only the command code as tipo.
 */
package it.brasabex.automaticcash.protocol.models.request.polling;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.automaticcash.protocol.models.request.ACBasicRequest;

import org.json.JSONObject;

public class AcReqSvuotamentoPoll extends ACBasicRequest {

    public AcReqSvuotamentoPoll(){
        super(EComandi.SVUOTAMENTO_PO,"");
    }

    @Override
    public String toString() {

        JSONObject jsonBody=new JSONObject();
        try {
            jsonBody.put("tipo",tipo.getCommand());
        } catch (Exception e) {
            // On failure the stack trace is printed and an empty JSON object is returned.
            e.printStackTrace();
        }

        return jsonBody.toString();
    }
}
