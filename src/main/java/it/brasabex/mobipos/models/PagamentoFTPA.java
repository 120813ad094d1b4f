/*
 * Describes a payment method with an id, a description, a payment condition and a payment code.
 * isContanti and isCarte classify the method by comparing the code, ignoring case, against the two
 * constants.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

public class PagamentoFTPA {
    public static final String CONTANTI = "MP01";
    public static final String CARTE = "MP08";

    private int id;
    private final String descrizione, condizionePagamento, codicePagamento;

    public PagamentoFTPA(int id, String descrizione, String condizionePagamento, String codicePagamento) {
        this.id = id;
        this.descrizione = descrizione;
        this.condizionePagamento = condizionePagamento;
        this.codicePagamento = codicePagamento;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Trims the description and passes it through Utils.fixStringSf20 before Utils.substring
     * applies length.
     */
    public String getDescrizione(int length) {
        return Utils.substring(Utils.fixStringSf20(descrizione.trim()), length);
    }

    public String getCondizionePagamento() {
        return condizionePagamento;
    }

    public String getCodicePagamento() {
        return codicePagamento;
    }

    public boolean isContanti() {
        return codicePagamento.equalsIgnoreCase(CONTANTI);
    }

    public boolean isCarte() {
        return codicePagamento.equalsIgnoreCase(CARTE);
    }
}
