/*
 * Turns a machine's JSON reply into the matching result object and formats raw POS receipt text
 * for 32-column printing. parse reads the response and errorCode fields to pick a status and an
 * operation code, then hands the same JSONObject to one result subclass, whose constructor reads
 * the keys declared below. The subclasses that carry a receipt call formatRicevuta on the
 * posFinancialTransactionEndResponseMessage text. formatRicevuta slices fixed character ranges out
 * of that text and lays them out line by line, using centerString for centred lines.
 */
package it.brasabex.pagaamicolibrary.model;

import it.brasabex.pagaamicolibrary.protocol.DefinationProtocol;
import it.brasabex.pagaamicolibrary.protocol.Precision;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

/**
 * Parser dei risultati
 */
public class Parser {

    /**
     * JSON keys shared with the result classes in this package; each constructor reads its fields
     * through these names, so a key renamed here changes what every one of them reads.
     */
    static final String BANCONOTE = "bankNotes";
    static final String RESTO_TOTALE = "amountPaid";
    static final String RESTO_BANCONOTE = "changeBanknotes";
    static final String MONETE_INCASSATE = "collectedCoins";
    static final String BANCONOTE_INCASSATE = "collectedBanknotes";
    static final String IMP_INCASSATO = "collectedAmount";
    static final String RESTO_MONETE = "changeCoins";
    static final String MONETE_LIMITI = "coinsLimits";
    static final String FIRMWARE_VERS = "firmwareVers";
    static final String SERIAL_NUMBER = "serialNumber";
    static final String ERROR_CODE = "errorCode";
    static final String ERROR_TYPE = "errorType";
    static final String ERROR_LIST = "errorList";
    static final String RESPONSE = "response";
    static final String MONETE = "coins";
    static final String BANCONOTE_VALIGIA = "bankNotes_BTA";
    static final String MONETE_FONDO = "coinsInStock";
    static final String BANCONOTE_FONDO = "bankNotesInStock";
    static final String RESULT_POS = "posFinancialTransactionEndResponseMessage";
    static final String IMP_NONEROGATO = "amountUnpaid";
    static final String IMP_INCASSARE = "amountRequested";
    static final String IMP_DAPRELEVARE = "amountToCollect";
    static final String POS_TOT_1 = "PosTot_1";
    static final String POS_TOT_2 = "PosTot_2";

    /**
     * Trasforma il JSON ritornato dalla macchina in un oggetto con i dati separati
     *
     * @param json   JSON da analizzare
     * @param typeIn operazione richiesta
     * @return PagAmicoResultAbstract
     * @throws JSONException error-json
     */
    public static PagAmicoResultAbstract parse(JSONObject json, String typeIn) throws JSONException {
        String response = json.getString(RESPONSE);
        String errorCode = json.getString(ERROR_CODE);
        // An empty errorCode or any casing of "OK" counts as success, so "ok" gives STD_SUCCESS
        // while any other non-empty code gives STD_ERROR.
        int statusCode = !errorCode.isEmpty() && !errorCode.equalsIgnoreCase("OK") ? DefinationProtocol.STD_ERROR : DefinationProtocol.STD_SUCCESS;
        String type = typeIn;

        // The response field can override the requested operation: any casing of "p" forces
        // polling and any casing of "AN" forces cancellation, whatever typeIn was.
        if (response.equalsIgnoreCase("p")) {
            type = "p";
        } else if (response.equalsIgnoreCase("AN")) {
            // Se l"operazione è di annullo il parser è diverso
            type = "AN";

        }

        // The String switch is case-sensitive and throws NullPointerException if typeIn is null
        // and the response did not override it; unknown codes reach default and return null, so
        // callers must check for it.
        switch (type)  // Operazione richiesta
        {
            case "FR": // Operazione di versamento
                return new PagAmicoResultVersamento(json, type, statusCode);
            case "PA":
            case "PM": // Operazione di prelievo
            case "P2":
            case "PB":
            case "MB":
            case "M2":
                return new PagAmicoResultPrelievo(json, statusCode);
            // No break: polling only replaces the status with STD_PROGRESS and then falls through
            // to build the same collection result as IN.
            case "p": // Polling
                statusCode = DefinationProtocol.STD_PROGRESS;
            case "IN": // Operazione di incasso
                return new PagAmicoResultIncasso(json, statusCode);
            case "AF": // Operazioni generiche
            case "BT":
            case "AZ2":
                return new PagAmicoResultGeneric(json, statusCode, type);
            case "ST": // Situazione
                return new PagAmicoResultSituazione(json, statusCode);
            case "PO": // Operazione del POS
            case "PLF":
                return new PagAmicoResultIncassoPos(json, statusCode);
            case "AN": // Annullamento
                return new PagAmicoResultAnnullo(json, statusCode);
            case "PR": // Chiusura del POS
            case "PS":
                return new PagAmicoResultChiusuraPos(json, type, statusCode);
            default:
                return null;
        }
    }

    /**
     * Formatta la ricevuta del POS per un miccro stampanti 32char per riga
     *
     * @param hextString stringa codificata
     * @return stringa con a capo ogni 32
     */
    public static String formatRicevuta(String hextString) {
        // Each non-printable character becomes two spaces, so the fixed offsets below count
        // positions in the text after this replacement, not in the original.
        char[] ac = hextString.replaceAll("\\P{Print}", "  ").toCharArray();

        StringBuilder stringa = new StringBuilder();

        // Every slice is taken before anything is appended, so text shorter than 285 characters
        // after replacement throws here and the method returns an empty string; any later
        // exception returns the lines built so far.
        try {
            String textTip;
            String codeTr = String.copyValueOf(ac, 12, 2).trim();
            String aiic = String.copyValueOf(ac, 14, 11).trim();
            String bc = String.copyValueOf(ac, 25, 3).trim();
            String numTckt = String.copyValueOf(ac, 28, 6).trim();
            String num_cassa = String.copyValueOf(ac, 35, 6).trim();
            textTip = String.copyValueOf(ac, 37, 1).trim();
            String imp = String.copyValueOf(ac, 41, 8).trim();
            String date = String.copyValueOf(ac, 49, 12).trim();
            String modeReq = String.copyValueOf(ac, 61, 1).trim();
            String space = String.copyValueOf(ac, 62, 16).trim();
            String pan = String.copyValueOf(ac, 78, 19).trim();
            String validity = String.copyValueOf(ac, 97, 1).trim();
            String tps = String.copyValueOf(ac, 98, 4).trim();
            String ttr = String.copyValueOf(ac, 102, 12).trim();
            String rfu = String.copyValueOf(ac, 114, 1).trim();
            String field31_text = String.copyValueOf(ac, 115, 120);
            // The 120-character block is cut into 24-character pieces, giving five trimmed lines;
            // pieces 0 and 1 head the receipt and pieces 2 and 3 close it.
            List<String> finalList = new ArrayList<>((field31_text.length() + 23) / 24);
            for (int i = 0; i < field31_text.length(); i += 24) {
                finalList.add(field31_text.substring(i, Math.min(field31_text.length(), i + 24)).trim());
            }
            String tracker = String.copyValueOf(ac, 235, 16).trim();
            String numIss = String.copyValueOf(ac, 251, 6).trim();
            String commerc = String.copyValueOf(ac, 257, 15).trim();
            String timezone = String.copyValueOf(ac, 272, 5).trim();
            String ccr = String.copyValueOf(ac, 277, 3).trim();
            String codAutorizzazione = String.copyValueOf(ac, 280, 2).trim();
            String circuitId = String.copyValueOf(ac, 282, 1).trim();
            String aqId = String.copyValueOf(ac, 283, 2).trim();

            // costruisco la ricevuta
            stringa.append(centerString(finalList.get(0).trim(), 32)).append("\n");
            stringa.append(centerString(finalList.get(1).trim(), 32)).append("\n");
            // The label is 7 characters plus 14 spaces, so an 11-character value fills the
            // 32-column line exactly.
            stringa.append("A.I.I.C").append(String.format("%14s", "")).append(aiic).append("\n");
            // Trasformo la data
            SimpleDateFormat formaterIn = new SimpleDateFormat("ddMMyyHHmmss");
            SimpleDateFormat formaterOutData = new SimpleDateFormat("dd-MM-yyyy");
            // "HH" is a 24-hour clock.
            SimpleDateFormat formaterOutOra = new SimpleDateFormat("HH:mm");


            // Fallback line kept when the 12-character date field does not parse as ddMMyyHHmmss;
            // on success the date becomes dd-MM-yyyy and the time HH:mm.
            String dataOra = "Data 31/12/2111" + String.format("%8s", "") +
                    "Ora 00:00";
            try {
                Date dateO = formaterIn.parse(date);
                dataOra = "Data " + formaterOutData.format(dateO) + String.format("%8s", "") +
                        "Ora " + formaterOutOra.format(dateO);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stringa.append(dataOra).append("\n");
            // A mode field of "0" prints Offline; any other value prints "Online " padded to the
            // same seven characters so the B.C. column stays aligned.
            stringa.append("Mod. ").append(modeReq.equals("0") ? "Offline" : "Online ").append(String.format("%12s", ""))
                    .append("B.C. ").append(bc).append("\n");
            // Each labelled line right-aligns its value by padding 32 minus the label and value
            // lengths; for a 16-character PAN that is 32 - 16 - 4 = 12 spaces.
            stringa.append("PAN:").append(String.format("%" + (32 - pan.length() - 4) + "s", "")).append(pan).append("\n");
            stringa.append("Ticket number:").append(String.format("%" + (32 - numTckt.length() - 14) + "s", "")).append(numTckt).append("\n");
            stringa.append("STAN:").append(String.format("%" + (32 - num_cassa.length() - 5) + "s", "")).append(num_cassa).append("\n");
            stringa.append("RFU:").append(String.format("%" + (32 - rfu.length() - 4) + "s", "")).append(rfu).append("\n");
            stringa.append("Merchant ID:").append(String.format("%" + (32 - commerc.length() - 12) + "s", "")).append(commerc).append("\n");
            stringa.append("Author Code:").append(String.format("%" + (32 - codAutorizzazione.length() - 12) + "s", "")).append(codAutorizzazione).append("\n");
            stringa.append("Transaction ID:").append(String.format("%" + (32 - aqId.length() - 15) + "s", "")).append(aqId).append("\n");
            stringa.append(String.format("%-32s", space)).append("\n");
            // Trasformo l'importo

            String valStr = String.valueOf(Precision.round((Double.parseDouble(imp) / 100), 2, BigDecimal.ROUND_HALF_UP))
                    .replace(",", "")
                    .replace(".", ",");
            // The amount shown after this blank line is the cents field divided by 100 and rounded
            // half-up to two decimals, with the dot turned into a comma, e.g. "00001250" becomes
            // 12.5 and prints as "12,5".
            stringa.append("\n");
            // The 8 in the width matches "IMPORTO " (8 chars), so the line
            // is 32 wide.
            stringa.append("IMPORTO ").append(String.format("%" + (32 - valStr.length() - 8) + "s", ""))
                    .append(valStr).append("\n");
            stringa.append("--------------------------------").append("\n");
            // The first two characters of the sliced text decide the outcome line: "00" prints as
            // executed, every other code as denied.
            stringa.append(centerString(codeTr.equals("00") ? "Transazione eseguita" : "Transazione negata", 32)).append("\n");
            stringa.append("--------------------------------").append("\n");
            stringa.append(centerString(finalList.get(2).trim(), 32)).append("\n");
            stringa.append(centerString(finalList.get(3).trim(), 32)).append("\n");
            stringa.append("\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringa.toString();
    }

    /**
     * Left-pads the text so that it ends at column (with + length) / 2, which places it near the
     * centre; for "ABC" and 32 that is (32 + 3) / 2 = 17, so 14 spaces come before it.
     */
    private static String centerString(String str, int with) {
        int _with = str.length();

        if (_with < with) {
            // Larghezza totale per avere il testo al centro della riga
            int _diff = (with + _with) / 2;

            if (_diff > 0) {
                return String.format("%" + _diff + "s", str);
            }
        }

        // Text as wide as the line or wider comes back unchanged, so it is never cut.
        return str;
    }
}
