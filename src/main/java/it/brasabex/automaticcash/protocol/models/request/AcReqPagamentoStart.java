/*
 * Request under code 1 (PAGAMENTO) that converts a decimal importo into a whole count of
 * hundredths before sending it.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.utilslibrary.Precision;

import org.json.JSONObject;
import java.math.BigDecimal;

public class AcReqPagamentoStart extends ACBasicRequest{

    private final long importo;
    private final boolean refundable;
    private final boolean credit_card;

    public AcReqPagamentoStart(String opName, double importo) {
        super(EComandi.PAGAMENTO, opName);
        // Scales by 100, rounds half up to no decimals through Precision.round, then casts to
        // long. So 12.30 becomes 1230, and 0.125 becomes 12.5 and then 13.
        this.importo = (long) Precision.round(importo * 100D , 0 , BigDecimal.ROUND_HALF_UP);
        // refundable and credit_card are fixed here, and no constructor sets them otherwise.
        this.refundable = true;
        this.credit_card = false;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("importo", this.importo);
            object.put("opName", this.opName);
            // Both booleans are sent as 1 or 0 rather than as JSON true or false.
            object.put("refundable", this.refundable ? 1 : 0);
            object.put("credit_card", this.credit_card ? 1 : 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
