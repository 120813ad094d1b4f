/*
 * A secondary payment form. On top of the common payment-form fields it records which primary form
 * it belongs to, both by id and by description. These two fields are set independently, and
 * nothing here checks that they match a FormaPagamentoOne.
 */
package it.brasabex.mobipos.models.formepagamento;

public class FormaPagamentoTwo extends FormePagamentoAbstract {

    /**
     * Links this form to its primary by id; FormaPagamentoOne keeps the reverse link as its list
     * of secondaries.
     */
    private int idFormaPagamentoPrimaria;
    private String formaPagamentoPrimaria;

    public FormaPagamentoTwo(int id, int idFormaPagamentoPrimaria, String descrizione, int codiceEcr, int resto, int corrispettivoNonRiscosso, String formaPagamentoPrimaria, int tipo, double taglioMinimo, int qty, boolean escludiPe, boolean escludiCassettoAutomatico, int typeSatispay) {
        super(id, descrizione, codiceEcr, resto, corrispettivoNonRiscosso, tipo, taglioMinimo, qty, escludiPe, escludiCassettoAutomatico, typeSatispay);
        this.idFormaPagamentoPrimaria = idFormaPagamentoPrimaria;
        this.formaPagamentoPrimaria = formaPagamentoPrimaria;
    }

    public String getFormaPagamentoPrimaria() {
        return formaPagamentoPrimaria;
    }

    public void setFormaPagamentoPrimaria(String formaPagamentoPrimaria) {
        this.formaPagamentoPrimaria = formaPagamentoPrimaria;
    }

    public int getIdFormaPagamentoPrimaria() {
        return idFormaPagamentoPrimaria;
    }

    public void setIdFormaPagamentoPrimaria(int idFormaPagamentoPrimaria) {
        this.idFormaPagamentoPrimaria = idFormaPagamentoPrimaria;
    }
}
