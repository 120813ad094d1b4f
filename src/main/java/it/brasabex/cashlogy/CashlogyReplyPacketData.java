/*
 * Holds a reply's numeric status and payload, maps error statuses to user messages and reads two
 * eight-digit amounts from fixed positions of the payload.
 */
package it.brasabex.cashlogy;

public class CashlogyReplyPacketData{

    private int status;
    private String receivedString;

    public CashlogyReplyPacketData(int status, String receivedString){
        this.status = status;
        this.receivedString = receivedString;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceivedString() {
        return receivedString;
    }

    public void setReceivedString(String receivedString) {
        this.receivedString = receivedString;
    }

    /**
     * Only codes 1 and 2 have their own messages; 2 is what CashlogyProtocol returns when the
     * socket is not connected, and every other code, including 3, gets the generic retry message.
     */
    public static String getCashlogyCommandErrors(int errorCode){
        switch (errorCode){
            case 1:
                return "Documento eliminato";
            case 2:
                return "Errore nella comunicazione";
            default:
                return "Si è verificato un errore. Riprovare.";
        }
    }

    public double getResto(){
        double amountReplayed = 0.00;
        try{
            // Characters 0 to 7 hold the amount in hundredths: 00001500 gives 15.0; a short, null
            // or non-numeric payload gives 0.00.
            String stringAmount = getReceivedString().substring(0, 8);
            amountReplayed = Double.parseDouble(stringAmount)/100;
        }catch (Exception e){
            return 0.00;
        }

        return amountReplayed;
    }

    public double getRestoNoErogato(){
        double amountReplayed = getResto();
        double amountNoReplayed = 0.00;
        try{
            // Characters 9 to 16 hold the second amount, after a one-character gap: for
            // 00001500|00000200 the result is 15.0 - 2.0 = 13.0. If this field cannot be parsed,
            // the method returns 0.00 rather than getResto.
            String stringAmount = getReceivedString().substring(9, 17);
            amountNoReplayed = Double.parseDouble(stringAmount)/100;
        }catch (Exception e){
            return 0.00;
        }

        return amountReplayed-amountNoReplayed;
    }
}
