/*
 * Maps numeric transaction states to named values and treats any unknown number as completed with
 * error.
 */
package it.brasabex.eletronicpayment.protocol17.evalue;

public enum TranctionStatus {
    OFFLINE(0),
    PROGRESS(1),
    COMPLETE(2),
    COMPLETWERR(3);

    private final int value;

    TranctionStatus(int value){
        this.value = value;
    }

    /**
     * For example, both 3 and 99 return COMPLETWERR.
     */
    public static TranctionStatus fromCode(int codeValue){
        for(TranctionStatus tst : values())
            if(codeValue == tst.value)
                return tst;
        return COMPLETWERR;
    }
}
