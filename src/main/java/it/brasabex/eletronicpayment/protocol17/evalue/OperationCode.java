/*
 * Maps numeric operation codes to named operation kinds, and an unmatched number defaults to the
 * first kind.
 */
package it.brasabex.eletronicpayment.protocol17.evalue;

public enum OperationCode {
    PAGAMENTO(1),
    PAGAMENTOESTESO(2),
    PAGAMENTOCASHBACK(3),
    STORNO(4),
    ACCREDITO(5),
    STATO(6),
    VER_CARTA(7),
    TOTALI(8),
    CHIUSURA(9);

    private final int value;

    OperationCode(int value){
        this.value = value;
    }

    /**
     * An unmatched value such as 0 or 12 returns PAGAMENTO instead of failing.
     */
    public static OperationCode fromCode(int codeValue){
        for(OperationCode prc : values())
            if(codeValue == prc.value)
                return prc;
        return PAGAMENTO;
    }
}
