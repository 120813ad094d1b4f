/*
 * Status constants that can be parsed from text.
 */
package it.brasabex.automaticcash.protocol.models.evalue;

public enum StatoPagamento {

    COMPLETED,
    RETURNED,
    PARTIAL,
    DELETED,
    PENDING,
    NOTCOMPLED;


    /**
     * The match ignores case, so "pending" gives PENDING, and a null or unknown name gives
     * NOTCOMPLED.
     */
    public static StatoPagamento getByString(String nome){
        for(StatoPagamento pagamento : values()){
            if(pagamento.toString().toLowerCase().equalsIgnoreCase(nome))
                return pagamento;
        }
        return NOTCOMPLED;
    }
}
