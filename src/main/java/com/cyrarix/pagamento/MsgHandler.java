/*
 * Checks and decodes framed replies from a payment terminal, turning them into semicolon-separated
 * result strings. Each frame starts with STX and ends with ETX followed by one LRC character;
 * verify_message checks that shape and the checksum. parse_message cuts fields out of fixed
 * character positions that depend on the operation type, and passes any receipt text through
 * parseScontrino to rebuild printable lines. Values travel through one-element String arrays:
 * input[0] holds the frame and output[0] collects the fields. The receipt switch is read from the
 * INI file once, when the class is first loaded.
 */
package com.cyrarix.pagamento;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class MsgHandler {
    /**
     * Read once at class initialization, so later edits to MONETICA.INI do not change TOTALI and
     * CHIUSURA output until the class is loaded again; only the exact value "1" turns on receipt
     * text.
     */
    private static String ABIL_SCON_DETT = MessageBuilderPagamento.readINIFile("ABIL_SCON_DETT",
            "/storage/emulated/0/EPP2/MONETICA.INI");

    // verifica <STX> iniziale, <ETX> penultimo e LRC finale
    static boolean verify_message(String[] msg){
        String _msg = new String(msg[0]);
        // Three characters is the smallest possible frame: STX, ETX and LRC with no body.
        if (_msg.length() < 3){
            MyLogger.appendLog("verify_message return: false");
            return false;
        }
        if (_msg.charAt(0) != '\002'){
            MyLogger.appendLog("verify_message return: false");
            return false;
        }
        // ETX must sit just before the final LRC character, not at the very end.
        if (_msg.charAt(msg[0].length()-2) != '\003'){
            MyLogger.appendLog("verify_message return: false");
            return false;
        }


        MyLogger.appendLog("verify_message return: " + String.valueOf(lrcControl(msg)));
        return lrcControl(msg);
    }

    // l'ultimo carattere è l'LRC: XOR di 0x7F con tutti i caratteri precedenti
    private static boolean lrcControl(String[] msg){
        // The checksum starts at 0x7F and XORs every character except the last. For the frame STX
        // 'A' ETX this gives 0x7F^0x02=0x7D, then ^0x41=0x3C, then ^0x03=0x3F, so the last
        // character must be '?'.
        char lrc = msg[0].charAt(msg[0].length() - 1);
        int _lrc = 0x7F;

        for (int i = 0; i < msg[0].length()-1; i++) {
            char ch = msg[0].charAt(i);
            _lrc = _lrc ^ ch;
        }
        MyLogger.appendLog("lrcControl return: " + String.valueOf(lrc == (char)_lrc));
        return lrc == (char)_lrc;
    }

    static void parse_messageGCS() {

    }

    /**
     * Fields are appended to whatever output[0] already holds, except in the BPE branch, which
     * clears it first. A frame shorter than its branch's minimum is logged and leaves output[0]
     * unchanged. An unrecognised _tipoScontrino also leaves output[0] unchanged.
     */
    static void parse_message(String[] input, String[] output, int _tipoScontrino, long transactionID){
        MyLogger.appendLog("parse_message input: " + input[0]);
        if (_tipoScontrino == MessageBuilderPagamento.TOTALI)
        {
            char[] messaggio = input[0].toCharArray();
            if (messaggio.length < 29) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            int i = 1; // il primo byte è <STX> quindi parto dal 2 byte
            // Copies the eight characters at indexes 1 to 8.
            for( ; i < 9; i++) {
                output[0] = output[0] + messaggio[i];
            }
            // The second separator leaves the transaction field empty for totals.
            output[0] =  output[0] + ";";

            output[0] =  output[0] + ";";

            // The amount is the 16 characters at indexes 13 to 28, prefixed with "000" to make 19
            // digits. The 29-character minimum guarantees that index 28 exists.
            int j =13;
            String importo = "000";
            for( ; j < 29; j++) {
                importo = importo + messaggio[j];
            }
            output[0] =  output[0] + importo;

            output[0] = output[0] + ";";
            // ritorno il codice e la descrizione
            char esito = messaggio[12];
            // Index 12 holds the outcome; any value other than '0' or '1' leaves this field empty.
            if (esito == '0'){
                output[0] = output[0] + "OK";
            }
            else if(esito == '1'){
                output[0] = output[0] + "KO";
            }
            output[0] = output[0] + ";";
            // Leaves the description field empty, so the receipt text, if any, follows as the last
            // field.
            output[0] = output[0] + ";";
            if (ABIL_SCON_DETT.equals("1")) {

                String scontrino = "";
                // Receipt text starts at index 34 and stops before ETX and LRC. A 40-character
                // frame yields indexes 34 to 37, and a frame of 36 characters or fewer yields
                // nothing.
                int k = 34;
                for( ; k < messaggio.length-2; k++) {
                    scontrino = scontrino + messaggio[k];
                }
                if(scontrino.length() > 0)
                    output[0] = output[0] + parseScontrino(scontrino);

            }

        }
        else if (_tipoScontrino == MessageBuilderPagamento.CHIUSURA) {
            // Closing frames use the same positions as totals: date at 1 to 8, an empty
            // transaction field, amount at 13 to 28, outcome at 12, and optional receipt text from
            // 34.
            char[] messaggio = input[0].toCharArray();
            if (messaggio.length < 29) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            int i = 1; // il primo byte è <STX> quindi parto dal 2 byte
            for( ; i < 9; i++) {
                output[0] = output[0] + messaggio[i];
            }
            output[0] =  output[0] + ";";

            output[0] =  output[0] + ";";

            int j =13;
            String importo = "000";
            for( ; j < 29; j++) {
                importo = importo + messaggio[j];
            }
            output[0] =  output[0] + importo;

            output[0] = output[0] + ";";
            // ritorno il codice e la descrizione
            char esito = messaggio[12];
            if (esito == '0'){
                output[0] = output[0] + "OK";
            }
            else if(esito == '1'){
                output[0] = output[0] + "KO";
            }
            output[0] = output[0] + ";";
            output[0] = output[0] + ";";

            if (ABIL_SCON_DETT.equals("1")) {

                String scontrino = "";
                int k = 34;
                for( ; k < messaggio.length-2; k++) {
                    scontrino = scontrino + messaggio[k];
                }
                if(scontrino.length() > 0)
                    output[0] = output[0] + parseScontrino(scontrino);

            }
        }
        else if (_tipoScontrino == MessageBuilderPagamento.STORNO){

            char[] messaggio = input[0].toCharArray();
            // Only index 12 is needed for the outcome, so 13 characters suffice. Receipt text from
            // index 36 exists only when the frame is longer than 38 characters.
            if (messaggio.length < 13) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            // DATA: dal secondo fino al nono byte
            int i = 1; // il primo byte è <STX> quindi parto dal 2 byte
            for( ; i < 9; i++) {
                output[0] =  output[0] + messaggio[i];
            }
            // separatore
            output[0] = output[0] + ";";
            // TRANSAZIONE
            // aggiungo il transactionID con 0 iniziali fino a 12 cifre
            String transazione = String.valueOf(transactionID);
            // Pads with leading zeros to 12 characters, so 4521 becomes "000000004521"; longer
            // values are kept whole.
            while(transazione.length() < 12){
                transazione = "0" + transazione;
            }
            output[0] =  output[0] + transazione;
            // separatore
            output[0] = output[0] + ";";
            // ritorno il codice e la descrizione
            char esito = messaggio[12];
            if (esito == '0'){
                output[0] = output[0] + "OK" + ";" + "STORNO ESEGUITO" + ";" ;
            }
            else if(esito == '1'){
                output[0] = output[0] + "KO" + ";" + "STORNO NON ESEGUITO" + ";";
            }
            // Adds one more empty field after the outcome and its description.
            output[0] = output[0] + ";";

            String scontrino = "";
            int k = 36;
            for( ; k < messaggio.length-2; k++) {
                scontrino = scontrino + messaggio[k];
            }
            if(scontrino.length() > 0)
                output[0] = output[0] + parseScontrino(scontrino);
            else{

                // With no receipt text from the terminal, a short receipt is built from the
                // device's current clock. An outcome other than '0' or '1' adds nothing here.
                String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                if (esito == '1'){
                    output[0] = output[0] + "\n" + "DATA " + date + "\n" +
                            " STORNO NON ESEGUITO" + "\n" +
                            " TRANSAZIONE ANNULLATA" + ";";
                }
                else if(esito == '0'){
                    output[0] = output[0] + "\n" + "DATA " + date + "\n" +
                            " STORNO ESEGUITO" + ";";
                }
            }

        }
        else if (_tipoScontrino == MessageBuilderPagamento.PAGAMENTO){

            char[] messaggio = input[0].toCharArray();
            // Payment frames carry the date at indexes 40 to 47, which sets the 48-character
            // minimum; index 32 is also read, for the return code.
            if (messaggio.length < 48) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            // DATA: dal quarantunesimo al quarantottesimo byte
            int i =40;
            for( ; i < 48; i++) {
                output[0] =  output[0] + messaggio[i];
            }
            // separatore
            output[0] = output[0] + ";";
            // TRANSAZIONE
            // aggiungo il transactionID con 0 iniziali fino a 12 cifre
            String transazione = String.valueOf(transactionID);
            while(transazione.length() < 12){
                transazione = "0" + transazione;
            }
            output[0] =  output[0] + transazione;
            // separatore
            output[0] = output[0] + ";";
            // ritorno il codice e la descrizione
            char esito = messaggio[12];
            if (esito == '0'){
                output[0] = output[0] + "OK" + ";" + "TRANSAZIONE ESEGUITA" + ";" ;
            }
            else if(esito == '1'){
                output[0] = output[0] + "KO" + ";" + "TRANSAZIONE NON ESEGUITA" + ";";
            }
            // RITORNO e separatore: '2' -> "00", '4' -> "03", altrimenti vuoto
            char ritorno = messaggio[32];
            if (ritorno == '2'){
                output[0] = output[0] + "00" + ";";
            }
            else if (ritorno == '4'){
                output[0] = output[0] + "03" + ";";
            }
            else{
                output[0] = output[0] + ";";
            }

            String scontrino = "";
            // Receipt text here begins at index 52, so it is present only when the frame is longer
            // than 54 characters.
            int k = 52;
            for( ; k < messaggio.length-2; k++) {
                scontrino = scontrino + messaggio[k];
            }
            if(scontrino.length() > 0)
                output[0] = output[0] + parseScontrino(scontrino);
            else{   // stampa solo transazione eseguita o pagamento non eseguito
                String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                if (esito == '0') {
                    output[0] = output[0] + "\n" + "DATA " + date + "\n" +
                            " " + "TRANSAZIONE ESEGUITA" + ";";
                } else if (esito == '1') {
                    output[0] = output[0] + "\n" + "DATA " + date + "\n" +
                            " " + "PAGAMENTO NON ESEGUITO" + "\n" +
                            " " + "TRANSAZIONE ANNULLATA" + ";";
                }
            }
        }
        else if (_tipoScontrino == MessageBuilderPagamento.PAYMENT_BPE || _tipoScontrino == MessageBuilderPagamento.STORNO_BPE
                || _tipoScontrino == MessageBuilderPagamento.BALANCE_BPE || _tipoScontrino == MessageBuilderPagamento.RISTAMPA_SCONTRINO_BPE){
            // BPE replies replace any earlier content of output[0]. The 77-character minimum is
            // the fixed fields plus ETX and LRC when the receipt is empty.
            output[0] = "";

            if (input[0].length() < 77) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            char[] messaggio = input[0].toCharArray();

            // ESITO OPERAZIONE: caratteri 11 e 12
            String corpo = "" + messaggio[11] + messaggio[12];
            // Indexes 11 and 12 form a two-character result code, copied unchanged.
            output[0] = output[0] + corpo + ";";

            // RIFERIMENTO ALFANUMERICO (36 byte), senza spazi iniziali
            corpo = "" + input[0].substring(13, 49);
            String check = "";
            // Strips leading spaces one at a time. A field made only of spaces ends as an empty
            // string. The fixed 36-character width guarantees a first character on the first pass.
            do{
                check = corpo.substring(0,1);
                if(check.equals(" ")){
                    corpo = "" + corpo.substring(1);
                }
                else
                    break;
                if(corpo.equals("") == true){
                    break;
                }
            } while (true);
            output[0] = output[0] + corpo + ";";

            // LUNGHEZZA SCONTRINO ELETTRONICO
            int lunghezzaScontrino;
            try {
                // The four digits at indexes 49 to 52 give the receipt length L. A non-numeric
                // value ends parsing, and the two fields already written stay in output[0].
                lunghezzaScontrino = Integer.parseInt(input[0].substring(49, 53));
            } catch (NumberFormatException e) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }
            // Everything up to index 74+L must fit before ETX and LRC. For L=10 and a
            // 100-character frame, 85 <= 98, so the frame passes.
            if (lunghezzaScontrino < 0 || 75 + lunghezzaScontrino > input[0].length() - 2) {
                MyLogger.appendLog("parse_message: messaggio non valido");
                return;
            }

            // SCONTRINO ELETTRONICO
            corpo = "" + input[0].substring(53, 53 + lunghezzaScontrino);
            output[0] = output[0] + corpo + ";";

            // LUNGEZZA VOUCHER DI CLIENTE
            corpo = "" + input[0].substring(53 + lunghezzaScontrino, 56 + lunghezzaScontrino);
            output[0] = output[0] + corpo + ";";
            // VOUCHER DI CLIENTE (15 byte), senza spazi iniziali
            corpo = "" + input[0].substring(56 + lunghezzaScontrino, 71 + lunghezzaScontrino);
            check = corpo;
            do{
                check = corpo.substring(0,1);
                if(check.equals(" ")){
                    corpo = "" + corpo.substring(1);
                }
                else
                    break;
                if(corpo.equals("") == true){
                    break;
                }
            } while (true);
            output[0] = output[0] + corpo + ";";

            // resto del messaggio fino a prima di <ETX> e LRC
            corpo = "" + input[0].substring(75 + lunghezzaScontrino, input[0].length()-2);
            output[0] = output[0] + corpo + ";";

        }
        MyLogger.appendLog("parse_message output: " + output[0]);

    }



    /**
     * Rebuilds receipt lines from the terminal's text. '}' starts a new line. 0x7F and '~' are
     * dropped. ESC is dropped and resets the column count without a line break. Any other
     * character is wrapped so that no line exceeds 24 characters; for example, 30 plain characters
     * become 24, a line separator, then 6.
     */
    private static String parseScontrino(String msg){

        int riga_corrente = 0;
        String messaggio = "";
        for (int i = 0; i < msg.length(); i++){
            char current = msg.charAt(i);
            if(current == '}'){
                // Uses the platform's line separator, so the exact bytes depend on the system.
                messaggio = messaggio + System.lineSeparator();
                riga_corrente = 0;
            } else if(current == 0x7F){
                messaggio = "" + messaggio;
            } else if(current == '~'){
                messaggio = "" + messaggio;
            } else if(current == '\033'){
                messaggio = "" + messaggio;
                riga_corrente = 0;
            }
            else {

                // a capo ogni 24 caratteri
                if(riga_corrente >= 24){
                    messaggio = messaggio + System.lineSeparator();
                    riga_corrente = 0;
                }

                messaggio = messaggio + current;
                riga_corrente++;
            }

        }

        return messaggio;
    }
}
