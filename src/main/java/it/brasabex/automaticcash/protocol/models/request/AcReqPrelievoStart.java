/*
 * Request under code 10 (PRELIEVO) carrying importo in hundredths and a taglio string.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.models.evalue.EComandi;
import it.brasabex.utilslibrary.Precision;

import org.json.JSONObject;
import java.math.BigDecimal;

public class AcReqPrelievoStart extends ACBasicRequest{

    private final long importo;
    private final String taglio;

    public AcReqPrelievoStart(String opName,double importo , String taglio) {
        super(EComandi.PRELIEVO,opName);
        // Uses the same conversion as the payment request: 5.5 times 100 gives 550, which is
        // rounded half up and cast to long.
        this.importo = (long) Precision.round(importo * 100D , 0 , BigDecimal.ROUND_HALF_UP);
        this.taglio = taglio;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("importo", this.importo);
            object.put("opName", this.opName);
            // taglio is sent as given. A null value leaves the key out, since JSONObject.put with
            // null removes it.
            object.put("taglio", this.taglio);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
