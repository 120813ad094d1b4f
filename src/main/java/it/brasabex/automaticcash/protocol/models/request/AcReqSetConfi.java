/*
 * Sends code 90 (CONFIGURAZIONE_PERIFERICHE) with a config object of minimum levels built from
 * ACDenomination entries. The list reference is stored as given, so changes made to the list
 * before toString appear in the output.
 */
package it.brasabex.automaticcash.protocol.models.request;

import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.models.evalue.EComandi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcReqSetConfi extends ACBasicRequest{

    private final List<ACDenomination> listFondo;

    public AcReqSetConfi(String opName, List<ACDenomination> acDenominations) {
        super(EComandi.CONFIGURAZIONE_PERIFERICHE, opName);
        this.listFondo = acDenominations;
    }

    /**
     * Each entry adds one key whose value is getPiece(). banconota_1 and banconota_2 map to
     * cassette_min_level_1 and cassette_min_level_2, and any other name maps to hopper_min_level_
     * followed by the text of getValue(). A repeated key keeps the last entry, and an empty list
     * gives an empty config.
     */
    private JSONObject jsPrepareListFondo() throws JSONException {
        JSONObject object = new JSONObject();
        for(ACDenomination denomination : listFondo){
            switch(denomination.getName()){
                case "banconota_1":
                    object.put("cassette_min_level_1",denomination.getPiece());
                break;

                case "banconota_2":
                    object.put("cassette_min_level_2",denomination.getPiece());
                break;

                default:
                    object.put("hopper_min_level_"+denomination.getValue(), denomination.getPiece());
                break;
            }
        }
        return object;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try{
            object.put("tipo", this.tipo.getCommand());
            object.put("opName", this.opName);
            // If building config throws, the result still holds tipo and opName but no config.
            object.put("config",jsPrepareListFondo());
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }
}
