/*
 * Models a restaurant sale row. The shared sale fields live in RigaVenditaAbstract, while this
 * class adds table, room, bill and turn numbers, a fidelity code, a kitchen ticket text and
 * kitchen monitor flags. All constructors end in one of two full constructors that pass the sale
 * fields to super, one with an explicit id and one with id 0. The copying constructors read back
 * through getters, so derived values such as the prefixed kitchen text are what get copied.
 * toJsonObject flattens a row into JSON, and the nested comparators order rows or tree nodes by
 * reference, turn, type or id.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MovimentoRisto extends RigaVenditaAbstract {
    private static final long serialVersionUID = -6295859237894951474L;

    /**
     * fidelity, trasmesso, idTavolo and idSala are fixed at construction, so changing table, room
     * or transmitted state means building a new row.
     */
    private final String fidelity;
    /**
     * Selection flag kept only in memory: constructors leave it false, copies do not carry it and
     * toJsonObject does not write it.
     */
    private boolean isChecked;
    private String descComanda;
    private final boolean trasmesso;
    /**
     * notificaKitchenMonitor and contrassegnaProntoKitchenMonitor change only through their
     * setters and start at 0. Like isChecked, they are not carried by the copy constructors and
     * are absent from the JSON.
     */
    private int inConto, nConto, nTurno, notificaKitchenMonitor, contrassegnaProntoKitchenMonitor;
    private final int idTavolo, idSala;
    /**
     * Starts null and is neither copied nor serialized.
     */
    private PreparazioneCode preparazioneCode;

    /**
     * Builds a row with id 0. The arguments reach super in a different order than they are
     * declared here, so adding a parameter means checking both this list and the super call.
     */
    public MovimentoRisto(long idProdotto, int idIva, int idColore, int idListino, int idCassiere, int stampato, long riferimento, int inConto,
                          int idTavolo, int idSala, String tipo, String descrizioneProdotto, String descrizioneProdottoEcr, String descComanda,
                          String frazioneMix, String barcode, double sconto, double qty,
                          double prezzo, double prezzoScontato, double totale, String dataIns, String dataVar,
                          String fidelity, int nConto, int nTurno, int trasmesso, double tara, long remoteVenbanRowId,
                          long remoteVenbanId, String matricolaReso, int zClosureReso, String dateReso, int numeroReso,
                          long refundedVid, long idSezioneMenu, boolean isExtraMenu, int idCameriere) {
        super(descrizioneProdotto, descrizioneProdottoEcr, sconto, qty, prezzo, prezzoScontato, totale, tara, idProdotto, 0, idIva, idColore, idListino,
                idCassiere, tipo, frazioneMix, barcode, dataIns, dataVar, riferimento, remoteVenbanRowId, remoteVenbanId,
                matricolaReso, zClosureReso, dateReso, numeroReso, refundedVid, idSezioneMenu, isExtraMenu, stampato, idCameriere);
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        // Only the value 1 marks the row as transmitted.
        this.trasmesso = (trasmesso == 1);
        this.descComanda = descComanda;
    }

    /**
     * Derives a new row from risto for another cashier, reference, quantity and inConto, keeping
     * product, price and menu data. Totale is recomputed from the discounted price rather than
     * copied: prezzoScontato 1.99 with qty 3 gives 5.97 after half-up rounding to 2 decimals. Both
     * dates become today, and id and both remote venban ids restart at 0. The kitchen text comes
     * through getDescComanda, whose prefix check keeps an MR row from getting a second '*'.
     */
    public MovimentoRisto(MovimentoRisto risto, int idCassiere, long riferimento, double qty, int inConto) {
        this(risto.getIdProdotto(), risto.getIdIva(), risto.getIdColore(), risto.getIdListino(), idCassiere, (risto.getStampato() ? 1 : 0), riferimento, inConto,
                risto.getIdTavolo(), risto.getIdSala(), risto.getTipo(), risto.getDescrizioneProdotto(), risto.getDescrizioneProdottoEcr(),
                risto.getDescComanda(), risto.getFrazioneMix(), risto.getBarcode(),
                risto.getSconto(), qty, risto.getPrezzo(), risto.getPrezzoScontato(), Precision.round(risto.getPrezzoScontato() * qty, 2, BigDecimal.ROUND_HALF_UP),
                DateController.internToday(), DateController.internToday(), risto.getFidelity(), risto.getnConto(), risto.getnTurno(), (risto.getTrasmesso() ? 1 : 0), risto.getTara(),
                0L, 0L, risto.getMatricolaReso(), risto.getzClosureReso(), risto.getDateReso(), risto.getNumeroReso(), risto.getRefundedVid(), risto.getIdSezioneMenu(), risto.isExtraMenu(), risto.getIdCameriere());
    }

    /**
     * Full copy used by copy(), keeping id, dates, totals and remote ids. The in-memory fields
     * declared only in this class revert to their defaults.
     */
    public MovimentoRisto(MovimentoRisto risto) {
        this(risto.getId(), risto.getIdProdotto(), risto.getIdIva(), risto.getIdColore(), risto.getIdListino(), risto.getIdCassiere(), (risto.getStampato() ? 1 : 0), risto.getRiferimento(), risto.getInConto(),
                risto.getIdTavolo(), risto.getIdSala(), risto.getTipo(), risto.getDescrizioneProdotto(), risto.getDescrizioneProdottoEcr(),
                risto.getDescComanda(), risto.getFrazioneMix(), risto.getBarcode(),
                risto.getSconto(), risto.getQty(), risto.getPrezzo(), risto.getPrezzoScontato(), risto.getTotale(),
                risto.getDataIns(), risto.getDataVar(), risto.getFidelity(), risto.getnConto(), risto.getnTurno(), (risto.getTrasmesso() ? 1 : 0), risto.getTara(),
                risto.getRemoteVenbanRowId(), risto.getRemoteVenbanId(), risto.getMatricolaReso(), risto.getzClosureReso(), risto.getDateReso(), risto.getNumeroReso(), risto.getRefundedVid(),
                risto.getIdSezioneMenu(), risto.isExtraMenu(), risto.getIdCameriere());
    }

    /**
     * Same copy as the single-argument form, but with the id replaced by the given one.
     */
    public MovimentoRisto(long id, MovimentoRisto risto) {
        this(id, risto.getIdProdotto(), risto.getIdIva(), risto.getIdColore(), risto.getIdListino(), risto.getIdCassiere(),
                (risto.getStampato() ? 1 : 0), risto.getRiferimento(), risto.getInConto(),
                risto.getIdTavolo(), risto.getIdSala(), risto.getTipo(), risto.getDescrizioneProdotto(), risto.getDescrizioneProdottoEcr(),
                risto.getDescComanda(), risto.getFrazioneMix(), risto.getBarcode(), risto.getSconto(), risto.getQty(),
                risto.getPrezzo(), risto.getPrezzoScontato(), risto.getTotale(), risto.getDataIns(), risto.getDataVar(),
                risto.getFidelity(), risto.getnConto(), risto.getnTurno(), (risto.getTrasmesso() ? 1 : 0), risto.getTara(),
                risto.getRemoteVenbanRowId(), risto.getRemoteVenbanId(), risto.getMatricolaReso(), risto.getzClosureReso(),
                risto.getDateReso(), risto.getNumeroReso(), risto.getRefundedVid(), risto.getIdSezioneMenu(), risto.isExtraMenu(), risto.getIdCameriere());
    }

    /**
     * Empty row: every number is 0, every string empty and isExtraMenu false.
     */
    public MovimentoRisto() {
        this(0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, "", "", "", "", "", "", 0,
               0, 0, 0, 0, "", "", "", 0, 0, 0, 0,
                0, 0, "", 0, "", 0, 0,
                0, false, 0);
    }

    /**
     * Full constructor with an explicit id, which is passed to super next to the product id.
     */
    public MovimentoRisto(long id, long idProdotto, int idIva, int idColore, int idListino, int idCassiere,
                          int stampato, long riferimento, int inConto, int idTavolo, int idSala, String tipo,
                          String descrizioneProdotto, String descrizioneProdottoEcr, String descComanda, String frazioneMix,
                          String barcode, double sconto, double qty, double prezzo, double prezzoScontato,
                          double totale, String dataIns, String dataVar, String fidelity, int nConto, int nTurno,
                          int trasmesso, double tara, long remoteVenbanRowId, long remoteVenbanId, String matricolaReso,
                          int zClosureReso, String dateReso, int numeroReso, long refundedVid,
                          long idSezioneMenu, boolean isExtraMenu, int idCameriere) {
        super(descrizioneProdotto, descrizioneProdottoEcr, sconto, qty, prezzo, prezzoScontato, totale, tara, idProdotto, id, idIva,
                idColore, idListino, idCassiere, tipo, frazioneMix, barcode, dataIns, dataVar, riferimento, remoteVenbanRowId,
                remoteVenbanId, matricolaReso, zClosureReso, dateReso, numeroReso, refundedVid, idSezioneMenu, isExtraMenu, stampato, idCameriere);
        this.inConto = inConto;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.fidelity = fidelity;
        this.nConto = nConto;
        this.nTurno = nTurno;
        this.trasmesso = (trasmesso == 1);
        this.descComanda = descComanda;
    }

    public int getContrassegnaProntoKitchenMonitor() {
        return contrassegnaProntoKitchenMonitor;
    }

    public void setContrassegnaProntoKitchenMonitor(int contrassegnaProntoKitchenMonitor) {
        this.contrassegnaProntoKitchenMonitor = contrassegnaProntoKitchenMonitor;
    }

    public int getNotificaKitchenMonitor() {
        return notificaKitchenMonitor;
    }

    public void setNotificaKitchenMonitor(int notificaKitchenMonitor) {
        this.notificaKitchenMonitor = notificaKitchenMonitor;
    }

    public boolean getTrasmesso() {
        return trasmesso;
    }

    public int getnTurno() {
        return nTurno;
    }

    public void setnTurno(int nTurno) {
        this.nTurno = nTurno;
    }

    public int getnConto() {
        return nConto;
    }

    public void setnConto(int nConto) {
        this.nConto = nConto;
    }

    public String getFidelity() {
        return fidelity;
    }

    public int getInConto() {
        return inConto;
    }

    public void setInConto(int inConto) {
        this.inConto = inConto;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public PreparazioneCode getPreparazioneCode() {
        return preparazioneCode;
    }

    /**
     * Goes through the copy constructor, so a caller holding a RigaVenditaAbstract gets a
     * MovimentoRisto with the same id.
     */
    @Override
    public RigaVenditaAbstract copy() {
        return new MovimentoRisto(this);
    }

    public void setPreparazioneCode(PreparazioneCode preparazioneCode) {
        this.preparazioneCode = preparazioneCode;
    }

    public void setDescComanda(String descComanda) {
        this.descComanda = descComanda;
    }

    /**
     * Always returns trimmed text, and the MR test ignores case. With tipo "mr", the text " Pasta
     * " becomes "*Pasta", while "*Pasta" stays as it is.
     */
    public String getDescComanda() {
        // Le righe di tipo "MR" ricevono il prefisso '*' se non lo hanno già
        return (descComanda.trim().startsWith("*") ? "" : (getTipo().equalsIgnoreCase("MR")) ? "*" : "") + descComanda.trim();
    }

    /**
     * Applies Utils.substring to the prefixed, trimmed text, so a '*' prefix counts toward length.
     */
    public String getDescComanda(int length) {
        return Utils.substring(getDescComanda(), length);
    }

    /**
     * Writes each stored field under a fixed key, with booleans as 1 or 0. Some keys differ from
     * the getters: Taglia carries getFrazioneMix, RemoveVID and RemoveVRID the remote venban ids,
     * ZClouse getzClosureReso, DataRes getDateReso, Refund getRefundedVid and IdSezione
     * getIdSezioneMenu. DescComanda is written through its getter, so MR rows carry the '*'
     * prefix. The kitchen monitor flags, isChecked and preparazioneCode are not written.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject new_row = new JSONObject();

        new_row.put("Id", getId());
        new_row.put("IdProdotto", getIdProdotto());
        new_row.put("IdIva", getIdIva());
        new_row.put("IdColore", getIdColore());
        new_row.put("IdListino", getIdListino());
        new_row.put("IdCassiere", getIdCassiere());
        new_row.put("Stampato", (getStampato() ? 1 : 0));
        new_row.put("Riferimento", getRiferimento());
        new_row.put("InConto", getInConto());
        new_row.put("IdTavolo", getIdTavolo());
        new_row.put("IdSala", getIdSala());
        new_row.put("Tipo", getTipo());
        new_row.put("DescrizioneProdotto", getDescrizioneProdotto());
        new_row.put("DescrizioneProdottoEcr", getDescrizioneProdottoEcr());
        new_row.put("Taglia", getFrazioneMix());
        new_row.put("Barcode", getBarcode());
        new_row.put("Sconto", getSconto());
        new_row.put("Qty", getQty());
        new_row.put("Prezzo", getPrezzo());
        new_row.put("PrezzoScontato", getPrezzoScontato());
        new_row.put("Totale", getTotale());
        new_row.put("DataIns", getDataIns());
        new_row.put("DataVar", getDataVar());
        new_row.put("Fidelity", getFidelity());
        new_row.put("NConto", getnConto());
        new_row.put("NTurno", getnTurno());
        new_row.put("Trasmesso", (getTrasmesso() ? 1 : 0));
        new_row.put("Tara", getTara());
        new_row.put("RemoveVID", getRemoteVenbanId());
        new_row.put("RemoveVRID", getRemoteVenbanRowId());
        new_row.put("MatricolaReso", getMatricolaReso());
        new_row.put("ZClouse", getzClosureReso());
        new_row.put("DataRes", getDateReso());
        new_row.put("NumeroReso", getNumeroReso());
        new_row.put("Refund", getRefundedVid());
        new_row.put("IdSezione", getIdSezioneMenu());
        new_row.put("ExtraMenu", (isExtraMenu() ? 1 : 0));
        new_row.put("IdCameriere", getIdCameriere());
        new_row.put("DescComanda", getDescComanda());

        return new_row;
    }

    /**
     * Orders rows by ascending riferimento, taking the long difference and casting it to int.
     */
    public static class RiferimentoComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto mov1, MovimentoRisto mov2) {
            return (int) (mov1.getRiferimento() - mov2.getRiferimento());
        }
    }

    /**
     * Orders rows by ascending turn number.
     */
    public static class TurnoComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto mov1, MovimentoRisto mov2) {
            return mov1.getnTurno() - mov2.getnTurno();
        }
    }

    /**
     * Applies the same turn ordering to the rows held by tree nodes.
     */
    public static class TurnoTreeComparator implements Comparator<TreeNode<MovimentoRisto>> {

        @Override
        public int compare(TreeNode<MovimentoRisto> mov1, TreeNode<MovimentoRisto> mov2) {
            return mov1.getValue().getnTurno() - mov2.getValue().getnTurno();
        }
    }

    /**
     * Puts nodes whose row is a modifier before all others. A modifier maps to 0 and any other row
     * to 1, so a modifier against a plain row gives -1 and two of the same kind compare equal.
     */
    public static class TipoTreeComparator implements Comparator<TreeNode<MovimentoRisto>> {

        @Override
        public int compare(TreeNode<MovimentoRisto> node1, TreeNode<MovimentoRisto> node2) {
            return (node1.getValue().isModifierType() ? 0 : 1) - (node2.getValue().isModifierType() ? 0 : 1);
        }
    }

    /**
     * Orders rows by ascending id, casting the long difference to int.
     */
    public static class IdComparator implements Comparator<MovimentoRisto> {

        @Override
        public int compare(MovimentoRisto mov1, MovimentoRisto mov2) {
            return (int) (mov1.getId() - mov2.getId());
        }
    }
}
