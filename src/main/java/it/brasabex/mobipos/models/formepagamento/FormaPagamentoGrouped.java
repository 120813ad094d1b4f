/*
 * Pairs a description with a JSON array of payment forms, so they can be shown as one group.
 */
package it.brasabex.mobipos.models.formepagamento;

import org.json.JSONArray;

public class FormaPagamentoGrouped {
    private String descrizione;
    /**
     * Stored by reference as given, and the setter replaces it the same way; nothing here reads or
     * checks what the array holds.
     */
    private JSONArray formePagamentoGrouped;

    public FormaPagamentoGrouped(String descrizione, JSONArray formePagamentoGrouped){
        this.descrizione = descrizione;
        this.formePagamentoGrouped = formePagamentoGrouped;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public JSONArray getFormePagamentoGrouped() {
        return formePagamentoGrouped;
    }

    public void setFormePagamentoGrouped(JSONArray formePagamentoGrouped) {
        this.formePagamentoGrouped = formePagamentoGrouped;
    }
}
