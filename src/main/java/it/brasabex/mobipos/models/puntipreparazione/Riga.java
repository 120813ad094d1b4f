/*
 * Holds one product row of a preparation container and converts it to and from JSON using the keys
 * DescrizioneProdotto, DescrizioneProdottoEcr, Tipo, IdProdotto, IdSezioneMenu and IsExtraMenu.
 * The extra-menu flag travels as an integer but is kept as a boolean, and every field has a
 * setter.
 */
package it.brasabex.mobipos.models.puntipreparazione;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Riga implements Serializable {

    /**
     * Fixed explicitly, so Java serialization does not derive the value from the class structure.
     */
    private static final long serialVersionUID = 5558221063869677578L;
    private String descrizioneProdotto;
    private String descrizioneProdottoEcr;
    private String tipo;
    private long idProdotto;
    private long idSezioneMenu;
    private boolean isExtraMenu;

    /**
     * Only an isExtraMenu of exactly 1 becomes true; 0, 2 or any other value becomes false.
     */
    public Riga(String descrizioneProdotto, String descrizioneProdottoEcr, String tipo, long idProdotto, long idSezioneMenu, int isExtraMenu) {
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
        this.tipo = tipo;
        this.idProdotto = idProdotto;
        this.idSezioneMenu = idSezioneMenu;
        this.isExtraMenu = (isExtraMenu == 1);
    }

    /**
     * All six keys are required; a missing key or a value of the wrong type throws JSONException.
     */
    public Riga(JSONObject riga) throws JSONException {
        this(riga.getString("DescrizioneProdotto"), riga.getString("DescrizioneProdottoEcr"), riga.getString("Tipo"), riga.getLong("IdProdotto"), riga.getLong("IdSezioneMenu"), riga.getInt("IsExtraMenu"));
    }

    public JSONObject toJsonObj() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("DescrizioneProdotto", getDescrizioneProdotto());
        json.put("DescrizioneProdottoEcr", getDescrizioneProdottoEcr());
        json.put("Tipo", getTipo());
        json.put("IdProdotto", getIdProdotto());
        json.put("IdSezioneMenu", getIdSezioneMenu());
        // Written as 1 or 0, so a row read with IsExtraMenu 2 comes back out as 0.
        json.put("IsExtraMenu", isExtraMenu() ? 1 : 0);
        return json;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public String getDescrizioneProdottoEcr() {
        return descrizioneProdottoEcr;
    }

    public void setDescrizioneProdottoEcr(String descrizioneProdottoEcr) {
        this.descrizioneProdottoEcr = descrizioneProdottoEcr;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public long getIdSezioneMenu() {
        return idSezioneMenu;
    }

    public void setIdSezioneMenu(long idSezioneMenu) {
        this.idSezioneMenu = idSezioneMenu;
    }

    public boolean isExtraMenu() {
        return isExtraMenu;
    }

    public void setExtraMenu(boolean extraMenu) {
        isExtraMenu = extraMenu;
    }
}
