/*
 * getFilter returns a SQL fragment starting with " AND", so it must follow an existing WHERE
 * condition; ALL adds nothing.
 */
package it.brasabex.mobipos.evalue;

public enum MovTypeConto {
    ALL,
    NONINCONTO,
    INCONTO;

    public String getFilter(){
        switch (this){
            case ALL: return "";
            case INCONTO: return " AND inconto = 1";
            case NONINCONTO: return " AND inconto = 0";
        }
        return "";
    }
}
