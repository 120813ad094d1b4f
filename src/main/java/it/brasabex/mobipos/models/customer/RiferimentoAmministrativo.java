/*
 * Holds one administrative reference of a customer: a label, a reference value and a default flag,
 * all of them mutable. Cliente looks entries up by exact label and serialises them through
 * toJsonObj.
 */
package it.brasabex.mobipos.models.customer;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RiferimentoAmministrativo implements Serializable {

    private String descrizione;
    private String riferimento;
    private boolean predefinito;

    public RiferimentoAmministrativo(String descrizione, String riferimento, boolean predefinito) {
        this.descrizione = descrizione;
        this.riferimento = riferimento;
        this.predefinito = predefinito;
    }

    public boolean isPredefinito() {
        return predefinito;
    }

    public void setPredefinito(boolean predefinito) {
        this.predefinito = predefinito;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    // limited to 20 characters
    public String getRiferimento() {
        return Utils.substring(riferimento, 20);
    }

    public void setRiferimento(String riferimento) {
        this.riferimento = riferimento;
    }

    /**
     * Has no id of its own, so the caller supplies the customer id. The reference is written
     * through the getter, so the JSON carries the shortened value rather than the full stored one,
     * and the flag is written as 1 or 0.
     */
    public JSONObject toJsonObj(int id_cliente) throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("id_cliente", id_cliente);
        object.put("descrizione", this.descrizione);
        object.put("predefinito", this.predefinito ? 1 : 0);
        object.put("rifamm", this.getRiferimento());
        return object;
    }

}
