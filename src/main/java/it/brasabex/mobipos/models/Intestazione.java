/*
 * Holds the fixed text for one printed header: five body rows, two extra lines inte1 and inte2,
 * five PiePagina footers, an id, an idPuntoCassa and a type from the PTYPE constants. Every field
 * is final, so an instance never changes after construction. The emptiness checks use
 * StringUtils.isEmpty, which counts only null or "" as empty. Each getter with an int overload
 * passes its text and that width to Utils.substring. parseFromDoc builds a document-type instance
 * from a JSON object.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Intestazione {

    public static final int PTYPE_STP_COMANDA = 0;
    public static final int PTYPE_FATTURA = 1;
    public static final int PTYPE_FISCALE = 2;
    public static final int PTYPE_PRECONTO = 3;
    public static final int PTYPE_DOCUMENTO = 4;

    private final int id;
    private final String row1;
    private final String row2;
    private final String row3;
    private final String row4;
    private final String row5;
    private final PiePagina pie1;
    private final PiePagina pie2;
    private final int idPuntoCassa;
    private final int type;
    private final String inte1, inte2;
    private final PiePagina pie3;
    private final PiePagina pie4;
    private final PiePagina pie5;

    public Intestazione(int id, String row1, String row2, String row3, String row4, String row5, int idPuntoCassa, int type, String inte1, String inte2,
                        PiePagina pie1, PiePagina pie2, PiePagina pie3, PiePagina pie4, PiePagina pie5) {
        this.id = id;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.pie1 = pie1;
        this.pie2 = pie2;
        this.idPuntoCassa = idPuntoCassa;
        this.type = type;
        this.inte1 = inte1;
        this.inte2 = inte2;
        this.pie3 = pie3;
        this.pie4 = pie4;
        this.pie5 = pie5;
    }

    /**
     * Calls getPie on all five footers, so every footer must be non-null; instances from
     * parseFromDoc have none.
     */
    public boolean isPieEmpty(){
        return StringUtils.isEmpty(pie1.getPie()) && StringUtils.isEmpty(pie2.getPie()) && StringUtils.isEmpty(pie3.getPie()) && StringUtils.isEmpty(pie4.getPie()) && StringUtils.isEmpty(pie5.getPie());
    }

    /**
     * A row made only of spaces counts as set here, since nothing is trimmed before the check.
     */
    public boolean isRowEmpty(){
        return StringUtils.isEmpty(row1) && StringUtils.isEmpty(row2) && StringUtils.isEmpty(row3) && StringUtils.isEmpty(row4) && StringUtils.isEmpty(row5);
    }

    /**
     * Trims only on read; inte1 must be non-null here, unlike in isSetInte1, where null is
     * handled.
     */
    public String getInte1() {
        return inte1.trim();
    }

    public String getInte1(int mTotCarDay) {
        return Utils.substring(getInte1(), mTotCarDay);
    }

    public String getInte2() {
        return inte2.trim();
    }

    public String getInte2(int mTotCarDay) {
        return Utils.substring(getInte2(), mTotCarDay);
    }

    /**
     * True when at least one of inte1 and inte2 is non-empty, e.g. inte1 "" and inte2 " " gives
     * true even though getInte2 then returns "".
     */
    public boolean haveInte(){
        return !(StringUtils.isEmpty(inte1) && StringUtils.isEmpty(inte2));
    }

    public boolean isSetInte1(){
        return !StringUtils.isEmpty(inte1);
    }

    public boolean isSetInte2(){
        return !StringUtils.isEmpty(inte2);
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    public int getType() {
        return type;
    }

    public PiePagina getPie1() {
        return pie1;
    }

    public PiePagina getPie2() {
        return pie2;
    }

    public PiePagina getPie3() {
        return pie3;
    }

    public PiePagina getPie4() {
        return pie4;
    }

    public PiePagina getPie5() {
        return pie5;
    }

    public int getId() {
        return id;
    }

    public String getRow1() {
        return row1;
    }

    /**
     * The same pattern holds for all five rows: the raw row and the width go to Utils.substring
     * with no trimming first, unlike the inte getters.
     */
    public String getRow1(int mTotCarDay) {
        return Utils.substring(getRow1(), mTotCarDay);
    }

    public String getRow2() {
        return row2;
    }

    public String getRow2(int mTotCarDay) {
        return Utils.substring(getRow2(), mTotCarDay);
    }

    public String getRow3() {
        return row3;
    }

    public String getRow3(int mTotCarDay) {
        return Utils.substring(getRow3(), mTotCarDay);
    }

    public String getRow4() {
        return row4;
    }

    public String getRow4(int mTotCarDay) {
        return Utils.substring(getRow4(), mTotCarDay);
    }

    public String getRow5() {
        return row5;
    }

    public String getRow5(int mTotCarDay) {
        return Utils.substring(getRow5(), mTotCarDay);
    }

    /**
     * Reads keys rigo1 to rigo5 with getString, which throws JSONException if any key is missing.
     * id and idPuntoCassa are 0, type is PTYPE_DOCUMENTO, both inte lines are "" so haveInte is
     * false, and all footers are null.
     */
    public static Intestazione parseFromDoc(JSONObject c) throws JSONException {
        Intestazione intestazione = new Intestazione(0, c.getString("rigo1"), c.getString("rigo2"), c.getString("rigo3"), c.getString("rigo4"), c.getString("rigo5"), 0, Intestazione.PTYPE_DOCUMENTO, "", "", null,
                null, null, null, null);

        return intestazione;
    }
}
