/*
 * Wraps one shared TCP connection to the payment terminal and logs each step: connect opens it,
 * send and send_receive write a frame, receive reads a reply byte by byte up to ETX and its LRC,
 * and disconnect closes it. Every method uses the same static TCP_manager, so calls must come
 * after connect and before disconnect, and all callers share one socket. Results are returned
 * through one-element String arrays.
 */
package com.cyrarix.pagamento;

import android.util.Log;

class POSCommunicationHandler {

    private static TCP_manager tcp_manager = new TCP_manager();
    /**
     * Fixed three-byte reply that send_receive treats as the terminal's acknowledgement.
     */
    private static byte[] ackb = new byte[] {06, 03, 0172};
    private static String ack = new String(ackb);

    static boolean connect(String ip, int indirizzoREMOTO, int timeout_ms)
    {
        MyLogger.appendLog("tentativo di connessione all'indirizzo: " + ip + "  " + String.valueOf(indirizzoREMOTO) + "  " + "con timeout: " + String.valueOf(timeout_ms)+ " ms");
        if(tcp_manager.connect(ip, indirizzoREMOTO, timeout_ms) == true)
            return true;
        return false;
    }


    // invia il messaggio e attende la risposta, fino a 3 tentativi
    static boolean send_receive(String message, String[] answer, int msg_len, int timeout_ms, int attesa_byte, int _tipoScontrino) {



        // Retries only when sending fails or no reply arrives, for up to three attempts. The first
        // reply received ends the loop, and the method returns true only if that reply equals ack.
        int i = 0;
        // The reply buffer holds three bytes, the length of ack.
        byte[] msg_read = new byte[3];
        String check = new String();
        boolean receive = false;
        do {
            i++;
            MyLogger.appendLog(String.valueOf(i) + "o tentativo" + " di invio del messaggio: " + message + ",  lunghezza: " + msg_len + ", tipo operazione: " + _tipoScontrino + ", timeout: " + timeout_ms);
            if (tcp_manager.send(message, msg_len, timeout_ms) == false) {
                MyLogger.appendLog("errore invio messaggio al " + String.valueOf(i) + "o tentativo");
            } else {
                MyLogger.appendLog("attesa di " + attesa_byte + " bytes con timeout " + timeout_ms);
                receive = tcp_manager.receive(msg_read, attesa_byte, timeout_ms);
                Log.d("MSG received:", new String(msg_read));
                if (receive == true) {
                    MyLogger.appendLog("risposta: ", msg_read);
                    check = new String(msg_read);
                    break;
                } else
                    MyLogger.appendLog("nessuna risposta");
            }
        } while ((i < 3) && !check.equals(ack));
        // answer[0] is written only when a reply was read, so after three failed attempts it keeps
        // its previous value.
        if(receive == true)
            answer[0] = new String (msg_read);
        if (!check.equals(ack)) {
            MyLogger.appendLog("method send_receive return false");
            return false;
        }
        MyLogger.appendLog("method send_receive return true");
        return true;
    }



    static boolean receive(String[] message_read, int timeout_ms){
        byte[] msg_read = new byte[1];

        MyLogger.appendLog("attendo messaggio dal POS con timeout: " + timeout_ms);
        // Appends each byte to message_read[0] as a character. A failed read before ETX returns
        // false and leaves the partial frame in message_read[0].
        while (tcp_manager.receive(msg_read, 1, timeout_ms))
        {
            message_read[0] += (char) (msg_read[0]);
            if ((char) msg_read[0] == 03)
            {
                // The byte after ETX is the LRC that verify_message checks, so it is appended to
                // the frame as well.
                tcp_manager.receive(msg_read, 1, timeout_ms); // for lrc
                message_read[0] += (char) (msg_read[0]);
                Log.d("MSG received:", message_read[0]);
                MyLogger.appendLog("messaggio ricevuto: " + message_read[0]);
                MyLogger.appendLog("method receive return true");
                return true;
            }
        }
        MyLogger.appendLog("ricezione interrotta, messaggio ricevuto: " + message_read[0]);
        MyLogger.appendLog("method receive return false");
        return false;
    }



    static boolean send(String message, String[] log_msg, int msg_len, int timeout_ms, int _tipoScontrino) {
        MyLogger.appendLog("tentativo di invio messaggio " + message + ", lunghezza: " + String.valueOf(msg_len) + ", timeout: " + String.valueOf(timeout_ms));
        if(tcp_manager.send(message, msg_len, timeout_ms) == false){
            MyLogger.appendLog("invio messaggio fallito");
            // On a failed send, an error message for this operation type is written into log_msg
            // before returning false.
            MessageBuilderPagamento.compilaMsgErroreGemDan("Invio dati fallito ETHERNET", log_msg, _tipoScontrino);
            return false;
        }
        MyLogger.appendLog("messaggio inviato, method send return true");
        return true;
    }


    static boolean disconnect()
    {
        if(tcp_manager.disconnect() == true){
            MyLogger.appendLog("socket disconnesso");
            return true;
        }
        else{
            MyLogger.appendLog("disconnessione socket fallita, method disconnect return false");
            return false;

        }
    }



}
