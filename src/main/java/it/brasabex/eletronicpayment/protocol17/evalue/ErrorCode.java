/*
 * Maps numeric result codes to named error outcomes, and any unknown number falls back to a
 * generic error.
 */
package it.brasabex.eletronicpayment.protocol17.evalue;

public enum ErrorCode {
    OK(2),
    ERR_CONN(7),
    ERR_WRITE_SOCK(3),
    ERR_READ_SOCK(4),
    ERR_COMMAND(5),
    TIMEOUT_COMMAND(6),
    ERR_GENERIC(9),
    ANNULLATA(10),
    NEGATA(11);

    private final int value;

    ErrorCode(int value){
        this.value = value;
    }

    /**
     * Scans every constant in turn; for example, 42 matches none and yields ERR_GENERIC.
     */
    public static ErrorCode fromCode(int codeValue){
        for(ErrorCode erc : values())
            if(codeValue == erc.value)
                return erc;
        return ERR_GENERIC;
    }

}
