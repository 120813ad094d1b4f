/*
 * Immutable summary of one payment: a label, its total, whether it is paid and the
 * PaymentPosResult attached to it, each set once in the constructor and only read afterwards.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.epayment.PaymentPosResult;

public class PosItemResoconto {
    private final String pagamento;
    private final double totale;
    private final boolean isPaid;
    private final PaymentPosResult paymentPosResult;

    public PosItemResoconto(String pagamento, double totale, boolean isPaid, PaymentPosResult paymentPosResult) {
        this.pagamento = pagamento;
        this.totale = totale;
        this.isPaid = isPaid;
        this.paymentPosResult = paymentPosResult;
    }

    public String getPagamento() {
        return pagamento;
    }

    public double getTotale() {
        return totale;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public PaymentPosResult getPaymentPosResult() {
        return paymentPosResult;
    }
}
