/*
 * Reads the header fields shared by every device reply (command type, request status, id and
 * message) from a JSON body once and exposes them through getters; the reply classes build on it
 * by calling super(jsonBody) first.
 */
package it.brasabex.automaticcash.protocol.models.response;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONException;
import org.json.JSONObject;

public class ACBasicResponse{

    protected final EComandi tipo;
    protected final int req_status;
    protected final String id;
    protected final String mess;

    public ACBasicResponse(JSONObject jsonBody) throws JSONException {
        // Each missing key takes a default (tipo 20, req_status 0, id "0", mess ""), while a key
        // that is present but of the wrong type makes getInt or getString throw JSONException.
        this(jsonBody.has("tipo")   ? jsonBody.getInt("tipo") : 20,
             jsonBody.has("req_status") ? jsonBody.getInt("req_status") : 0,
             jsonBody.has("id")     ? jsonBody.getString("id") : "0",
             jsonBody.has("mess")   ? jsonBody.getString("mess") : ""
        );
    }

    public ACBasicResponse(int tipo,int req_status,String id,String mess){
        this.tipo = EComandi.getByInt(tipo);
        this.req_status = req_status;
        this.id         = id;
        this.mess       = mess;
    }

    public EComandi getTipo() {
        return tipo;
    }

    public int getReq_status() {
        return req_status;
    }

    public String getId() {
        return id;
    }

    public String getMess() {
        return mess;
    }
}
