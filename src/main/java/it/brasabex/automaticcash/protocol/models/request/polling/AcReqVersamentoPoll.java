/*
 * Deposit polling request with no arguments; it passes an empty operation id to the base class,
 * and toString writes only the command code as tipo.
 */
package it.brasabex.automaticcash.protocol.models.request.polling;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.automaticcash.protocol.models.request.ACBasicRequest;

import org.json.JSONObject;

public class AcReqVersamentoPoll extends ACBasicRequest {

    public AcReqVersamentoPoll(){
        super(EComandi.VERSAMENTO_PO,"");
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
