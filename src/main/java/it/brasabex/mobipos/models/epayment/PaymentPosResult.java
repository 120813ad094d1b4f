/*
 * Immutable record of one POS payment outcome: result value, message, receipt text, ticket count,
 * copies to print and amount, plus an optional payment id. The six-argument constructor delegates
 * with an empty id. getTotale rounds the stored amount on every read, and printRicevuta decides
 * whether a receipt is worth printing.
 */
package it.brasabex.mobipos.models.epayment;

import java.math.BigDecimal;

import it.brasabex.utilslibrary.Precision;

public class PaymentPosResult {
    private final String idPaymentSatispay;
    private final String resultPayment;
    private final String message;
    private final String ricevuta;
    private final int numOfTicket;
    /**
     * Stored unrounded; only getTotale rounds.
     */
    private final double totale;
    private final int copie;

    public PaymentPosResult(String resultPayment, String message, String ricevuta, int numOfTicket, int copie, double totale){
        this("", resultPayment,message,ricevuta,numOfTicket,copie,totale);
    }

    public PaymentPosResult(String idPaymentSatispay, String resultPayment, String message, String ricevuta, int numOfTicket, int copie, double totale) {
        this.idPaymentSatispay = idPaymentSatispay;
        this.resultPayment = resultPayment;
        this.message = message;
        this.ricevuta = ricevuta;
        this.numOfTicket = numOfTicket;
        this.totale = totale;
        this.copie = copie;
    }

    public int getCopie() {
        return copie;
    }

    public String getResultPayment() {
        return resultPayment;
    }

    public String getMessage() {
        return message;
    }

    public String getRicevuta() {
        return ricevuta;
    }

    /**
     * True only with non-null, non-empty receipt text and at least one copy; copie of 0 or below
     * suppresses printing.
     */
    public boolean printRicevuta() {
        return ricevuta != null && !ricevuta.isEmpty() && copie > 0;
    }

    public int getNumOfTicket() {
        return numOfTicket;
    }

    public double getTotale() {
        // Rounds to two places with half-up mode, so e.g. a stored 7.456 reads as 7.46.
        return Precision.round(totale,2, BigDecimal.ROUND_HALF_UP);
    }

    public String getIdPaymentSatispay() {
        return idPaymentSatispay;
    }
}
