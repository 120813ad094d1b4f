/*
 * Numbered request codes, each constant wrapping an int; getType maps a code back to its constant.
 */
package it.brasabex.mobipos.evalue;

public enum SaleRequest {
    GET_TOKEN(10),
    DISABLE_CASSA(11),
    ACTIVE_CASSA(12),
    RESET_CASSA(13),
    GET_TAVOLO(20),
    GET_ALL_TAVOLO_MOV(25),
    UPDATE_TAVOLI(30),
    UPDATE_ALL_TAVOLI(35),
    UPDATE_UI_SALE(40),
    GET_ALL_STATI(45),
    GET_ALL_ASPORTO(50),
    GET_ALL_ASPORTO_MOV(55),
    DELETE_ASPORTO(60),
    UPDATE_STATO_ASPORTO(65),
    GET_QTA_PRODOTTO(70);

    private final int req;

    SaleRequest(int req) {
        this.req = req;
    }

    public int getReq() {
        return req;
    }

    /**
     * Unknown codes fall back to GET_TOKEN: 25 gives GET_ALL_TAVOLO_MOV, while 26 gives GET_TOKEN.
     */
    public static SaleRequest getType(int req) {
        for (SaleRequest type : SaleRequest.values()) {
            if (type.getReq() == req)
                return type;
        }
        return SaleRequest.GET_TOKEN;
    }

}
