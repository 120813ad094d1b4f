/*
 * A primary payment form, which can own a list of secondary forms (FormaPagamentoTwo). It takes
 * its common fields from FormePagamentoAbstract. The short constructor fills every field it does
 * not take with a neutral default.
 */
package it.brasabex.mobipos.models.formepagamento;

import java.util.ArrayList;

public class FormaPagamentoOne extends FormePagamentoAbstract {
    private ArrayList<FormaPagamentoTwo> formePagamentoSecondarie;

    public FormaPagamentoOne(String descrizione, int codiceEcr, int resto, int tipo) {
        // Defaults: id 0, corrispettivoNonRiscosso 0, taglioMinimo 0.0, an empty secondary list,
        // qty 0, both exclusion flags false and satispay type 0, so isSatispay() returns false.
        this(0, descrizione, codiceEcr, resto, 0, tipo, 0D, new ArrayList<>(), 0, false,false, 0);
    }
    
    public FormaPagamentoOne(int id, String descrizione, int codiceEcr, int resto, int corrispettivoNonRiscosso, int tipo, double taglioMinimo, ArrayList<FormaPagamentoTwo> formePagamentoSecondarie, int qty, boolean escludiPe, boolean escludiCassettoAutomatico, int isSatispay) {
        super(id, descrizione, codiceEcr, resto, corrispettivoNonRiscosso, tipo, taglioMinimo, qty, escludiPe, escludiCassettoAutomatico, isSatispay);
        this.formePagamentoSecondarie = formePagamentoSecondarie;
    }

    public ArrayList<FormaPagamentoTwo> getFormePagamentoSecondarie() {
        return formePagamentoSecondarie;
    }

    /**
     * A null list and an empty list both give false, so callers can use this check instead of
     * handling null themselves.
     */
    public boolean isPresentFormeSecondarie(){
        return this.formePagamentoSecondarie != null && !this.formePagamentoSecondarie.isEmpty();
    }

    public void setFormePagamentoSecondarie(ArrayList<FormaPagamentoTwo> formePagamentoSecondarie) {
        this.formePagamentoSecondarie = formePagamentoSecondarie;
    }
}
