/*
 * Request carrying only opName: toString writes tipo 40 (LOGIN) and opName into a JSON object. If
 * a put throws, the stack trace is printed and the partial object is still returned.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqLogin extends ACBasicRequest{

    public AcReqLogin(String opName) {
        super(EComandi.LOGIN, opName);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
