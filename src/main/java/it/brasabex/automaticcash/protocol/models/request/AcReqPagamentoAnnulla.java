/*
 * Request under code 3 (PAGAMENTO_ANNULLA) carrying the id of an operation and a cancellation
 * mode.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import org.json.JSONObject;

public class AcReqPagamentoAnnulla extends ACBasicRequest{

    /**
     * Intended values for tipo_annullo; the constructor accepts any int without checking it.
     */
    public static final int ANNULLO_E_MANTIENI = 1;
    public static final int ANNULLO_E_RESTIUISCI = 2;

    private final int tipo_annullo;
    private final String id;

    public AcReqPagamentoAnnulla(String opName, String id, int tipo_annullo) {
        super(EComandi.PAGAMENTO_ANNULLA, opName);
        this.tipo_annullo = tipo_annullo;
        this.id = id;
    }

    /**
     * The mode is sent under the key tipo_annullamento, not under the field name, together with
     * tipo, opName and id. On a failing put, the fields added so far are returned.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("tipo_annullamento", this.tipo_annullo);
            object.put("opName", this.opName);
            object.put("id", this.id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
