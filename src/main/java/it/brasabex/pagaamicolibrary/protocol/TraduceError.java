/*
 * Translates the device's error, status and alarm codes into Italian messages for display. Each
 * public static method is a stateless lookup from a code string to text. Unknown codes fall back
 * to a default message instead of failing, but a null argument makes the String switch throw
 * NullPointerException.
 */
package it.brasabex.pagaamicolibrary.protocol;

public class TraduceError {

    /**
     * Any code not listed, including a lower-case variant such as "e100", gets the same text as
     * E100.
     */
    public static String errorCodeParser(String errorCode) {
        switch (errorCode) {
            case "E100":
                return "Comando non eseguibile";
            case "E200":
                return "Accettatori vuoti";
            case "E201":
                return "Stacker banconote vuoti";
            case "E202":
                return "Hopper monete vuoto";
            case "E300":
                return "Importo superiore al limite erogabile";
            case "E301":
                return "Importo superiore alla disponibilità";
            case "E302":
                return "Banconote insufficienti per effettuare il pagamento";
            case "E303":
                return "Monete insufficienti per effettuare il pagamento";
            default:
                return "Comando non eseguibile";
        }
    }

    /**
     * The reason code is only looked at for the five listed commands. Any other command yields the
     * generic message, whatever errCode holds.
     */
    public static String erroCodePrelievo(String command, String errCode) {

        switch (command) {
            case "PM":
            case "P2":
            case "PA":
            case "PB":
            case "IN":
                switch (errCode) {
                    case "QTAMONETE":
                        return "Quantità monete richiesta errata";
                    case "DISPAG":
                        return "Pagamento disabilitato nel setup";
                    case "ERRPWDPAG":
                        return "Password pagamento errata";
                    case "MASSIMOEROGABILE":
                        return "Importo superiore al massimo erogabile";
                    case "QTAMONETE05":
                        return "Quantità 0,05 € insufficienti";
                    case "QTAMONETE10":
                        return "Quantità 0,10 € insufficienti";
                    case "QTAMONETE20":
                        return "Quantità 0,20 € insufficienti";
                    case "QTAMONETE50":
                        return "Quantità 0,50 € insufficienti";
                    case "QTAMONETE1":
                        return "Quantità 1 € insufficienti";
                    case "QTAMONETE2":
                        return "Quantità 2 € insufficienti";
                    default:
                        return "Comando non eseguibile";
                }
            default:
                return "Comando non eseguibile";
        }
    }

    /**
     * There is no case for "4", so it reads as out of service, like "0" and any other unrecognized
     * value.
     */
    public static String errorTypeParser(String type) {
        switch (type) {
            case "0":
                return "Fuori servizio";
            case "1":
                return "Ok";
            case "2":
                return "Avvio in corso";
            case "3":
                return "Setup in corso oppure  Manutenzione";
            case "5":
                return "Reboot in corso";
            default:
                return "Fuori servizio";
        }
    }

    /**
     * Only characters 2, 3 and 4 are read: coins, then banknotes, then the BTA drawer. Positions 0
     * and 1 are ignored, and a string shorter than five characters throws
     * ArrayIndexOutOfBoundsException. Example: "00190" yields "Lista errori : Monete sotto
     * scorta\nBanconote esaurite\n".
     */
    public static String traduceErrorList(String errorList){
        String errors = "";
        char[] cars = errorList.toCharArray();

        if(cars[2] == '1')
            errors+= "Monete sotto scorta\n";
        else if(cars[2] == '2')
            errors+= "Troppe monete\n";
        else if(cars[2] == '9')
            errors+= "Monete esaurite\n";

        // Banknote digits 5 and 6 are reported the same way as 9, as exhausted.
        if(cars[3] == '1')
            errors+= "Banconote sotto scorta\n";
        else if(cars[3] == '2')
            errors+= "Troppe banconote\n";
        else if(cars[3] == '9' || cars[3] == '5' || cars[3] == '6')
            errors+= "Banconote esaurite\n";

        if(cars[4] == '1')
            errors+= "Cassetto BTA prossimo al riempimento\n";
        if(cars[4] == '2')
            errors+= "Cassetto BTA pieno\n";

        // The header is added only when at least one alarm matched, so a string with no recognized
        // digits returns an empty string and never the bare header.
        if(!errors.isEmpty())
            errors = "Lista errori : " + errors;

        return errors;
    }
}
