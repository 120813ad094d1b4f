/*
 * Mutable criteria for Venban summary invoicing: a client, a date range, whether invoiced Venbans
 * are included, and payment and movement type codes.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.models.customer.Cliente;

public class FilterVenbanFatRiep {

    /**
     * For both codes, 1 means all and 0 picks the one specific case. The fields are plain ints,
     * and neither the constructor nor the setters check them against these constants.
     */
    public static final int TIPO_PAGAMENTO_TUTTI = 1;
    public static final int TIPO_PAGAMENTO_SEGUE_FATTURA = 0;
    
    public static final int TIPO_MOVIMENTO_TUTTI = 1;
    public static final int TIPO_MOVIMENTO_SC_PARLANTE = 0;

    private Cliente cliente;
    private String dal;
    private String al;
    /**
     * Set from the constructor or setter only; nothing in this class reads it except its getter.
     */
    private boolean includeInvoicedVenbans;
    private int tipoPagamento;
    private int tipoMovimento;
    

    public FilterVenbanFatRiep(Cliente cliente, String dal, String al, boolean includeInvoicedVenbans, int tipoPagamento, int tipoMovimento) {
        this.cliente = cliente;
        this.dal = dal;
        this.al = al;
        this.includeInvoicedVenbans = includeInvoicedVenbans;
        this.tipoPagamento = tipoPagamento;
        this.tipoMovimento = tipoMovimento;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public int getTipoMovimento() {
        return tipoMovimento;
    }

    public void setTipoMovimento(int tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getDal() {
        return dal;
    }

    public void setDal(String dal) {
        this.dal = dal;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public boolean isIncludeInvoicedVenbans() {
        return includeInvoicedVenbans;
    }

    public void setIncludeInvoicedVenbans(boolean includeInvoicedVenbans) {
        this.includeInvoicedVenbans = includeInvoicedVenbans;
    }

}
