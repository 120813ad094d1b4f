/*
 * Turns raw POS terminal output into text for EletronicResponse. It provides messages for error
 * codes and operation names, re-cuts a receipt into fixed-width rows, and converts a "|"-separated
 * reply into both plain lines and an XML document. All methods are static and keep no state.
 */
package it.brasabex.eletronicpayment.protocol17;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.OperationCode;

class TraduceResponse {

    public static String traduceErrorCode(ErrorCode coderet) {
        // Codes not listed below, including OK, keep this generic message.
        String risposta = "Errore - Transazione non eseguita";

        switch (coderet) {
            case ERR_CONN:
                risposta = "Errore - Connessione con il terminale pos";
                break;
            case ERR_WRITE_SOCK:
                risposta = "Errore - Scrittura socket a terminale pos";
                break;
            case ERR_READ_SOCK:
                risposta = "Errore - Lettura socket da terminale pos";
                break;
            case ERR_COMMAND:
                risposta = "Errore - Esecuzione comando sul terminale pos";
                break;
            case TIMEOUT_COMMAND:
                risposta = "Errore - Timeout sul terminale pos ";
                break;
        }

        return risposta;
    }

    public static String traduceOperation(OperationCode areq) {
        // PAGAMENTO and any code not listed in the switch give "Pagamento".
        String operazione = "Pagamento";
        switch (areq) {
            case PAGAMENTOESTESO:
                operazione = "Pagamento Esteso";
                break;
            case PAGAMENTOCASHBACK:
                operazione = "Pagamento Cashback";
                break;
            case STORNO:
                operazione = "Storno";
                break;
            case ACCREDITO:
                operazione = "Accredito";
                break;
            case STATO:
                operazione = "Richiesta Stato";
                break;
            case VER_CARTA:
                operazione = "Verifica Carta";
                break;
            case TOTALI:
                operazione = "Totali";
                break;
            case CHIUSURA:
                operazione = "Chiusura Cassa";
                break;
            default:
                operazione = "Pagamento";
        }
        return operazione;
    }

    public static String[] traduceScontrini(String scontrini) {
        String riscontrini = "";
        String xml = "";
        int i = 0;
        String srow = "";
        // Rows are numRow + 1 = 24 characters, so a 50-character receipt becomes rows of 24, 24
        // and 2 characters.
        int numRow = 23;//le righe sono lunghe numRow + 1 caratteri
        //Eliminazione dei caratteri di controllo e suddivisione in righe a lunghezza fissa
        char lastchar = 0;
        for (i = 0; i < scontrini.length(); i++) {
            lastchar = scontrini.charAt(i);
            // Each character whose code is in this set is dropped, and all others are copied into
            // srow in order.
            if ((int) lastchar == 123 || (int) lastchar == 124 || (int) lastchar == 125 || (int) lastchar == 126 || (int) lastchar == 127 || (int) lastchar == 94 || (int) lastchar == 27) {
            } else {
                srow += lastchar;
            }
        }
        xml = "";
        boolean sbloc = true;
        while (sbloc) {
            // Takes 24 characters per pass and keeps the rest. A remainder of exactly 24 empties
            // srow.
            if (srow.length() > numRow) {
                xml += srow.substring(0, numRow + 1) + "\n";
                if (srow.length() > numRow + 1) {
                    srow = srow.substring(numRow + 1);
                } else {
                    srow = "";
                }
            } else {
                // A short tail is written as the last row. An empty tail adds no line, so input
                // made only of dropped characters yields an empty string.
                if (srow.length() > 0) {
                    xml += srow + "\n";
                }
                sbloc = false;
            }
        }
        riscontrini = xml;
        // Slot 0 is the receipt exactly as received, and slot 1 is the cleaned rows, each ending
        // in a newline.
        return new String[]{scontrini, riscontrini.length() > 0 ? riscontrini : ""};
    }

    public static String[] readRisposte(String risposte, OperationCode areq) {
        String xmlresponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESPONSE>\n";
        String srisp = "";

        int posx = 0, pos = 0, npos = 0;

        String operazione = traduceOperation(areq);
        srisp = "TRANSAZIONE: " + operazione + "\n";
        xmlresponse += "   <TRANSAZIONE>" + operazione + "</TRANSAZIONE>\n";
        boolean blocr = true;
        String tmp = "";
        while (blocr) {
            pos = risposte.length();
            if (pos == 0) {
                blocr = false;
                break;
            }
            // Each segment ending in "|" becomes one line of srisp. For PAGAMENTO and "A:1|B: 2|",
            // srisp is "TRANSAZIONE: Pagamento\nA:1\nB: 2\n", and the XML gains <A>1</A> and
            // <B>2</B>.
            if ((posx = risposte.indexOf("|")) > -1) {

                tmp = risposte.substring(0, posx);
                risposte = risposte.substring(posx + 1);
                srisp += tmp + "\n";
                //XML line
                if ((npos = tmp.indexOf(":")) > -1) {
                    // Text before the first ":" becomes the tag name, and the trimmed rest becomes
                    // its value. A segment without ":" appears only in the plain text.
                    xmlresponse += "   <" + tmp.substring(0, npos) + ">" + tmp.substring(npos + 1).trim() + "</" + tmp.substring(0, npos) + ">\n";
                }

            } else {
                risposte = "";
            }
        }
        xmlresponse += "</RESPONSE>\n";

        // Slot 0 is plain text and slot 1 is XML, matching how getResponse() reads them.
        return new String[]{srisp, xmlresponse};
    }
}
