/*
 * isActive is true for any constant except DISATTIVO; isTabacchi is true only for RESO_TABACCHI.
 */
package it.brasabex.mobipos.evalue;

public enum ResoType {
    DISATTIVO,
    RESO,
    RESO_TABACCHI;

    public boolean isActive(){
        return this.equals(RESO) || this.equals(RESO_TABACCHI);
    }

    public boolean isTabacchi(){
        return this.equals(RESO_TABACCHI);
    }
}
