/*
 * Turns a numeric error code string from the cash device into an Italian message for the user,
 * with fixed texts for codes 100 to 108.
 */
package it.brasabex.automaticcash.protocol.models;

public interface ACTraduce {
    static String traudceMess(String code) {
        try {
            // A non-numeric or null code makes parseInt throw NumberFormatException, which is
            // caught and printed before falling through to the generic message.
            switch (Integer.parseInt(code)) {
                case 100:
                    return "Errore pacchetto d'invio";
                case 101:
                    return "Comando non presente";
                case 102:
                    return "Errore nella gestione della richiesta.Contattare VNE";
                case 103:
                    return "Errore nella gesione della richiesta.\nRiprovare,se il problema persiste contattare VNE";
                case 104:
                    return "Transazione non trovata!";
                case 105:
                    return "Una transazione è ancora aperta!";
                case 106:
                    return "Impossibile effettuare il prelievo.\nTaglio richiesto non presente o non disponibile";
                case 107:
                    return "Impossibile effettuare il logout.\nOperazione di pagamento ancora in corso";
                case 108:
                    return "Username e password non corrispondono ad alcun utente esistente nella macchia";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached for any unlisted number, so "109" gives the generic text with "(109)"
        // appended.
        return "Errore generico non gestito (" + code + ")";
    }
}
