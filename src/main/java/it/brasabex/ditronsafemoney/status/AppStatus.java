/*
 * Maps system status strings to three application states.
 */
package it.brasabex.ditronsafemoney.status;

public enum AppStatus {
    /**
     * Status Of application
     */
    IDLE("IDLE"), BUSY("BUSY"), ERROR("ERROR");

    private String status;
    private AppStatus(String status){
        this.status = status;
    }

    /**
     * Matching is exact and case-sensitive. "ERROR" and every unknown string give ERROR, and a
     * null argument throws NullPointerException.
     */
    public static AppStatus  bySystemStatus(String status){
        switch (status){
            case "IDLE":
                return IDLE;
            case "BUSY":
                return BUSY;
            case "ERROR":
            default:
                return ERROR;
        }
    }
}
