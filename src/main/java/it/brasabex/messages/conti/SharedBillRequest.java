/*
 * Immutable serializable request naming a punto cassa and a conto, optionally narrowed to one row
 * together with a total amount.
 */
package it.brasabex.messages.conti;

import java.io.Serializable;

public class SharedBillRequest implements Serializable {
    private static final long serialVersionUID = 6045934199770749233L ;

    private final int                 reqPuntoCassa;
    private final int                 reqConto;
    private final int                 reqRow;
    private final double              reqTotale;

    public SharedBillRequest(      int                 reqPuntoCassa,
                                    int                 reqConto,
                                    int                 reqRow,
                                    double              reqTotale){
        this.reqPuntoCassa = reqPuntoCassa;
        this.reqConto = reqConto;
        this.reqRow = reqRow;
        this.reqTotale = reqTotale;
    }

    /**
     * Short form for a request without a row: reqRow and reqTotale both become -1 (the float -1f
     * widens to -1.0), so -1 in either field marks a request built through this constructor rather
     * than a real row or amount.
     */
    public SharedBillRequest(      int                 reqPuntoCassa,
                                    int                 reqConto){
        this(reqPuntoCassa, reqConto, -1, -1f);
    }

    public int getReqPuntoCassa() {
        return reqPuntoCassa;
    }

    public int getReqConto() {
        return reqConto;
    }

    public int getReqRow() {
        return reqRow;
    }

    public double getReqTotale() {
        return reqTotale;
    }
}
