/*
 * Holds one sale row: RigaVenditaAbstract keeps the shared row values, and this class adds the
 * owning idVenban, a reparto number, the refunded value and two values kept only in memory. The
 * copy constructor and copy() both rebuild a row through the full constructor, using another row's
 * getters. toJSONObject writes a flat subset of the fields.
 */
package it.brasabex.mobipos.models.vendite;

import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;

import java.util.ArrayList;

import org.json.JSONObject;

public class VenbanRow extends RigaVenditaAbstract {
    private static final long serialVersionUID = 6156699680525315071L;

    private long idVenban;
    private int reparto;
    private int refunded; //tengo conto se una riga è stata resa o meno

    /**
     * Neither constructor sets this, so it is null until setValoriNutrizionali runs, and null
     * again on a row made by copy().
     */
    private ArrayList<OrdineValoreNutrizionale> valoriNutrizionali;

    /**
     * False by default; the copy constructor does not carry it over and toJSONObject does not
     * write it.
     */
    private boolean checked;

    /**
     * The super call takes these arguments in a different order from this list, so a new field
     * must be added to both lists and to the copy constructor.
     */
    public VenbanRow(long id, long idVenban, String tipo, long idProdotto, int idIva, int idColore, int reparto, int idListino, int idCassiere, String frazioneMix, String barcode, String dataIns, String dataVar, double sconto, double qty, double prezzo, double prezzoScontato, double totale, String descrizioneProdotto, String descrizioneProdottoEcr, long riferimento, int stampato, double tara, long remoteVenbanRowId, long remoteVenbanId, String matricolaReso, int zClosureReso, String dateReso, int numeroReso, int refunded, long refundedVid, long idSezioneMenu, boolean extraMenu, int idCameriere) {
        super(descrizioneProdotto, descrizioneProdottoEcr, sconto, qty, prezzo, prezzoScontato, totale, tara, idProdotto, id, idIva, idColore, idListino, idCassiere, tipo, frazioneMix, barcode, dataIns, dataVar, riferimento, remoteVenbanRowId, remoteVenbanId, matricolaReso, zClosureReso, dateReso, numeroReso, refundedVid, idSezioneMenu, extraMenu, stampato, idCameriere);

        this.idVenban = idVenban;
        this.reparto = reparto;
        this.refunded = refunded;
    }

    /**
     * getStampato() returns a boolean, so it is turned back into the int this constructor takes
     * (true gives 1, false gives 0).
     */
    public VenbanRow(VenbanRow v) {
        this(v.getId(), v.getIdVenban(), v.getTipo(), v.getIdProdotto(), v.getIdIva(), v.getIdColore(), v.getReparto(), v.getIdListino(), v.getIdCassiere(), v.getFrazioneMix(), v.getBarcode(), v.getDataIns(), v.getDataVar(), v.getSconto(), v.getQty(), v.getPrezzo(), v.getPrezzoScontato(), v.getTotale(), v.getDescrizioneProdotto(), v.getDescrizioneProdottoEcr(), v.getRiferimento(), (v.getStampato() ? 1 : 0), v.getTara(), v.getRemoteVenbanRowId(), v.getRemoteVenbanId(), v.getMatricolaReso(), v.getzClosureReso(), v.getDateReso(), v.getNumeroReso(), v.getRefunded(), v.getRefundedVid(), v.getIdSezioneMenu(), v.isExtraMenu(), v.getIdCameriere());
    }

    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionali() {
        return valoriNutrizionali;
    }

    public void setValoriNutrizionali(ArrayList<OrdineValoreNutrizionale> valoriNutrizionali) {
        this.valoriNutrizionali = valoriNutrizionali;
    }

    /**
     * Leaves out refunded, riferimento, the remote ids and the reso fields. Any exception, such as
     * a null frazioneMix or a NaN amount rejected by put, makes the method return null instead of
     * a partial object, so callers must handle null.
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", getId());
            o.put("idVenban", getIdVenban());
            o.put("tipo", getTipo());
            o.put("idProdotto", getIdProdotto());
            o.put("idIva", getIdIva());
            o.put("idColore", getIdColore());
            o.put("reparto", getReparto());
            o.put("idListino", getIdListino());
            o.put("idCassiere", getIdCassiere());
            // Sent under the key taglia with each backslash turned into a slash, so 1\2 becomes
            // 1/2.
            o.put("taglia", getFrazioneMix().replace("\\", "/"));
            o.put("barcode", getBarcode());
            o.put("dataIns", getDataIns());
            o.put("dataVar", getDataVar());
            o.put("sconto", getSconto());
            o.put("qty", getQty());
            o.put("prezzo", getPrezzo());
            o.put("prezzoScontato", getPrezzoScontato());
            o.put("totale", getTotale());
            o.put("descrizioneProdotto", getDescrizioneProdotto());
            o.put("descrizioneProdottoEcr", getDescrizioneProdottoEcr());
            // getStampato() is a boolean, so this goes out as a JSON boolean, while isExtra below
            // is written as the number 1 or 0.
            o.put("stampato", getStampato());
            o.put("tara", getTara());
            o.put("idSezioneMenu", getIdSezioneMenu());
            o.put("isExtra", isExtraMenu() ? 1 : 0);
            o.put("idCameriere", getIdCameriere());

            return o;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public int getReparto() {
        return reparto;
    }

    public void setReparto(int reparto) {
        this.reparto = reparto;
    }

    public int getRefunded() {
        return refunded;
    }

    public void setRefunded(int refunded) {
        this.refunded = refunded;
    }

    /**
     * Lets code holding a RigaVenditaAbstract duplicate a row without knowing its concrete type;
     * the copy keeps the same id and idVenban.
     */
    @Override
    public RigaVenditaAbstract copy() {
        return new VenbanRow(this);
    }
}
