/*
 * Manages one TCP connection to a server: connect opens a socket with a timeout, send or sendByte
 * write bytes, receive or receive_with_len read them with a per-call timeout, and disconnect
 * closes the socket. The socket and the isConnect flag are instance state shared by all calls, so
 * connect must succeed before any send or receive. Each send and receive first checks both and
 * returns false or 0 without touching the network when they are not set. Errors are logged and
 * turned into false or 0 rather than thrown.
 */
package com.cyrarix.pagamento;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

class TCP_manager {
    /*
    questa classe esegue direttamente le funzioni di comunicazione
     */
    PrintWriter printWriter;
    /**
     * Replaced by a new Socket on every connect and set to null by disconnect, which is why every
     * method checks it for null first.
     */
    Socket socket;
    InetSocketAddress addr;

    boolean isConnect = false;

    /**
     * Connessione al Server
     */
    boolean connect(String IP, int port, int waitingTime) {
        Log.d("DEBUG", "Inside connect method");
        // Cleared before the attempt so that a failed connect leaves the flag false even if an
        // earlier connection had succeeded.
        isConnect = false;
        // specifico l'indirizzo usando il parent class InetSocketAddress in modo da mettere un timeout quando uso il metodo connect
        // con il classico metodo new Socket(IP, porta) non  è possibile mettere il timeout di connessione
        addr = new InetSocketAddress(IP, port);
        socket = new Socket();
        try {
            // waitingTime is the connect timeout in milliseconds; on expiry, an unresolved host or
            // a refused connection, the exception is caught and false is returned.
            socket.connect(addr, waitingTime);
        } catch (Exception e) {
            MyLogger.appendLog("Exception during connection: " + e.getMessage());
            e.printStackTrace();
            try {
                // The failed socket is closed but stays in the field; it was never connected, so a
                // later disconnect takes its "already disconnect" branch and returns true.
                socket.close();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
        if (!socket.isConnected()) return false;
        isConnect = true;
        return true;
    }

    /**
     * Invio di un messaggio al Server
     */
    boolean send(String string_message, int len, int waitingTime) {
        Log.d("DEBUG", "Inside send method");
        if (socket == null || !isConnect || (socket != null && !socket.isConnected()) || socket == null || !socket.isConnected()) {
            Log.d("DEBUG", "Inside send method - socket NOT connected or absent");
            MyLogger.appendLog("Socket not initialized");
            return false;
        }
        try {
            socket.setSoTimeout(waitingTime);
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
        try {
            Log.d("DEBUG", "Inside thread Send");
            // Writes every byte of string_message in the platform default charset; the timeout set
            // above applies to reads, not to this write.
            socket.getOutputStream().write(string_message.getBytes());
        } catch (Exception e) {
            MyLogger.appendLog("Exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    boolean sendByte(byte[] string_message, int len, int waitingTime) {
        // Trims or pads the buffer to exactly len bytes: with a 10-byte array, len 4 sends the
        // first 4 bytes and len 12 sends all 10 plus 2 zero bytes. This copy happens before the
        // connection check.
        byte[] array_String = Arrays.copyOfRange(string_message, 0, len);  // creo un array di grandezza len (quella scelta in ingresso) per non aver problemi con i caratteri finali dopo \0
        Log.d("DEBUG", "Inside send method");
        if (socket == null || !isConnect || (socket != null && !socket.isConnected()) || socket == null || !socket.isConnected()) {
            Log.d("DEBUG", "Inside send method - socket NOT connected or absent");
            return false;
        }
        try {
            socket.setSoTimeout(waitingTime);
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }

        try {
            Log.d("DEBUG", "Inside thread Send");
            socket.getOutputStream().write(array_String);
        } catch (Exception e) {
            MyLogger.appendLog("Exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Ricezione dal Server
     */
    boolean receive(byte[] buffer, int len_to_read, int waitingTime) {
        if (socket == null || !isConnect || (socket != null && !socket.isConnected()) || socket == null || !socket.isConnected()) {
            Log.d("DEBUG", "Inside receive method - socket NOT connected or absent");
            // A failed check also clears the flag, so later sends fail until connect is called
            // again.
            isConnect = false;
            return false;
        }
        try {
            socket.setSoTimeout(waitingTime);
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }

        //Receiving from Server
        try {
            InputStream socketInputStream = socket.getInputStream();
            // Reads repeat until len_to_read bytes have arrived; end of stream before that
            // returns false, so only a complete reply counts as success.
            int total = 0;
            while (total < len_to_read) {
                // The timeout applies to each read separately, so a reply arriving in pieces can
                // take longer than waitingTime overall. For example, with len_to_read 100, reads
                // of 60 and then 40 bytes return true, while a pause longer than waitingTime after
                // the 60 returns false.
                int n = socketInputStream.read(buffer, total, len_to_read - total);
                if (n < 0) return false;
                total += n;
            }
            return true;
        } catch (SocketTimeoutException e) {
            MyLogger.appendLog("timeout exception: " + e.getMessage());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            MyLogger.appendLog("exception: " + e.getMessage());
            return false;
        }
    }

    int receive_with_len(byte[] buffer, int len_to_read, int waitingTime) {
        if (socket == null || !isConnect || (socket != null && !socket.isConnected()) || socket == null || !socket.isConnected()) {
            Log.d("DEBUG", "Inside receive method - socket NOT connected or absent");
            isConnect = false;
            MyLogger.appendLog("socket not initiazlized");
            return 0;
        }
        try {
            socket.setSoTimeout(waitingTime);
        } catch (SocketException e) {
            MyLogger.appendLog("SocketException: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }

        //Receiving from Server
        try {
            InputStream socketInputStream = socket.getInputStream();
            // Returns the count from a single read, which can be less than len_to_read, and -1 at
            // end of stream; 0 stands for every caught failure.
            return socketInputStream.read(buffer, 0, len_to_read);
        } catch (SocketTimeoutException e) {
            MyLogger.appendLog("timeout exception: " + e.getMessage());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.appendLog("exception: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Socket Close
     */
    boolean disconnect() {
        // A null socket returns false, while a socket that never connected returns true after
        // being cleared.
        if (socket == null || !socket.isConnected()) {
            if (socket == null) {
                Log.d("DEBUG", "socket = null");
                isConnect = false;
            } else if (!socket.isConnected()) {
                Log.d("DEBUG", "socket is already disconnect");
                isConnect = false;
                socket = null;
                return true;
            }
            return false;
        }

        try {
            Log.d("DEBUG", "Socket closing");
            // Both the success path and the exception path clear the socket and the flag, so a new
            // connect is needed afterwards.
            socket.close();
            Log.d("DEBUG", "Socket closed");
            isConnect = false;
            socket = null;
        } catch (Exception e) {
            Log.d("DEBUG", "Socket disconnecting exception");
            isConnect = false;
            socket = null;
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
