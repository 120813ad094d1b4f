/*
 * Drives a network receipt printer by writing ESC/POS command bytes over a plain TCP socket on
 * port 9100. connect() must run before any other call, since the socket and both streams stay null
 * until it does. The formatting and printing methods then write straight to the shared output
 * stream, and nothing is read back. Many text, feed and cut methods check isConnected() first,
 * while the inverse, underline, alignment, icon, QR, barcode and image methods write without that
 * check. Style state lives in the printer, so writes that switch a style on are paired with writes
 * that switch it off again.
 */
package it.brasabex.library.printerlibrary.escpos;

import android.graphics.Bitmap;
import android.util.Log;

import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class ESCPosProtocol {

    private final static int MAX_RETRY = 3;
    //GLOBALE
    private OutputStream outputStream;
    private InputStream inputStream;
    //IP
    private final String ipAddress;
    private Socket socketConnection;
    /**
     * Characters per printed line: printText cuts each line to this width, and TermicProtocolIP
     * derives its wrap width and barcode size from it.
     */
    protected final int numChar;

    // ALIGNAMENT
    public static final int JustifyLeft = 0;
    public static final int JustifyCenter = 1;
    public static final int JustifyRight = 2;
    //UNDERLINE
    public static final int UnderlineNo = 0;
    public static final int UnderlineSingleWeight = 1;
    public static final int UnderlineDoubleWeight = 2;
    //BARCODE TEXT
    public static final int BarcodeNoPrintText = 0;
    public static final int BarcodePrintAboveText = 1;
    public static final int BarcodePrintBelowText = 2;
    public static final int BarcodePrintAboveBelowText = 3;
    //BARCODE SIZE TEXT
    public static final int BarcodeFontA = 0;
    public static final int BarcodeFontB = 1;

    public ESCPosProtocol(String ipAddress, int numChar) {
        //INITIALIZE IP
        this.ipAddress = ipAddress;
        this.numChar = numChar;
    }

    public void connect() throws Exception {
        //INIZIALIZZO LA CONNESSIONE
        socketConnection = new Socket();
        // Port 9100 is the common raw printing port; the 3000 ms timeout bounds how long connect
        // blocks on an unreachable address before it throws.
        socketConnection.connect(new InetSocketAddress(ipAddress, 9100), 3000);
        outputStream = socketConnection.getOutputStream();
        inputStream = socketConnection.getInputStream();
    }

    //ESEGUIRE COMANDO APERTURA CASSETTO
    public void openCashDrawer() throws Exception {
        if (socketConnection.isConnected()) {
            byte[] command = {};
            outputStream.write(command);
        }
    }

    public void setInverse(Boolean inverse) throws Exception {
        outputStream.write(29);
        outputStream.write("".getBytes());
        // GS-prefixed command whose last byte is 1 to turn inverse printing on and 0 to turn it
        // off.
        outputStream.write(inverse ? 1 : 0);
    }

    //IMPOSTO LA SOTTOLINEATURA DEL TESTO (UnderlineNo, UnderlineSingleWeight, UnderlineDoubleWeight)
    public void setUnderline(int underline) throws Exception {
        outputStream.write(27);
        outputStream.write("".getBytes());
        // The value goes out unchanged as the command's parameter byte, so it should be one of the
        // Underline constants, 0 to 2.
        outputStream.write(underline);
    }

    //IMPOSTO LA LUNGHEZZA ALLINEMANTO DEL TESTO (JustifyLeft, JustifyCenter, JustifyRight)
    public void setJustification(int justification) throws Exception {
        outputStream.write(27);
        outputStream.write("".getBytes());
        // Justification stays in force for the text that follows until it is set again, which is
        // why stampaQr resets it to left afterwards.
        outputStream.write(justification);
    }

    //STAMPA ICONE INTERNE
    public void printIcon(int id)  throws Exception {
        // FS p n m with m = 0 is the ESC/POS command that prints stored NV bit image number n in
        // normal mode.
        outputStream.write(28);
        outputStream.write(112);
        outputStream.write(id);
        outputStream.write(0);
    }

    //PRINT QR CODE
    public void printQR(String qrCode, int level, int cellSize) throws Exception {
        //[GS][(k][pL][pH][cn][fn][m][k] =========> Store data
        outputStream.write(29);
        outputStream.write("".getBytes());
        // pL carries the data length plus 3 for the cn, fn and m bytes, with pH fixed at 0, so a
        // 20-character code gives pL = 23. Because write(int) keeps only the low 8 bits, this
        // encoding fits data of up to 252 characters.
        outputStream.write(qrCode.length() + 3);
        outputStream.write(0);
        outputStream.write(49);
        outputStream.write(80);
        outputStream.write(48);
        outputStream.write(qrCode.getBytes());

        //[GS][(k][pL][pH][cn][fn][n] =========> Error
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(3);
        outputStream.write(0);
        outputStream.write(49);
        // fn 69 sets the error correction value, taken unchanged from level.
        outputStream.write(69);
        outputStream.write(level);

        //[GS][(k][pL][pH][cn][fn][n] =========> Size
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(3);
        outputStream.write(0);
        outputStream.write(49);
        // fn 67 sets the module size from cellSize, for example 6 when called from stampaQr.
        outputStream.write(67);
        outputStream.write(cellSize);

        //[GS][(k][pL][pH][cn][fn][m] =========> print
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(3);
        outputStream.write(0);
        outputStream.write(49);
        // fn 81 prints what the store block above put in the printer's symbol buffer, so the order
        // store, settings, print must be kept.
        outputStream.write(81);
        outputStream.write(48);
    }

    /**
     * Parameters are not sent in declaration order: textposition2 is the value of the first
     * command and textposition the value of the second. The text length is written as one byte, so
     * only its low 8 bits reach the printer.
     */
    public void printBarcode(String text, int mode, int height, int scale, int textposition, int textposition2) throws Exception {
        //[GS][f][n] =========> Human Readable Interpretation
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(textposition2);
        //[GS][H][n] =========> Human Readable Interpretation
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(textposition);
        //[GS][h][n] =========> height
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(height);
        //[GS][w][n] =========> Scale
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(scale);
        //[GS][k][n] =========> BarcodeFormat
        outputStream.write(29);
        outputStream.write("".getBytes());
        outputStream.write(mode);
        //[n] =========> Text length
        outputStream.write(text.length());
        //[Text]
        outputStream.write(text.getBytes());
        //[00] =========> End
        outputStream.write(0);
    }

    public void printText(String text, boolean bold, boolean doubleHeigh, boolean doubleWidth, boolean underline, boolean reverse) throws Exception {
        // Style bytes are sent only when at least one flag is set, so plain text adds no extra
        // commands.
        if (bold || doubleHeigh || doubleWidth || underline || reverse) {
            customWrite(bold, doubleHeigh, doubleWidth, underline, reverse);
        }

        printText(text);

        // The reset runs after the text so the style does not carry over to later lines; reverse
        // is left out here because it is a separate GS command, undone by setInverse(false) below.
        if (bold || doubleHeigh || doubleWidth || underline) {
            outputStream.write(Utils.hexStringToByteArray(""));
        }
        if (reverse) {
            setInverse(false);
        }
    }

    public void customWrite(boolean bold, boolean doubleHeigh, boolean doubleWidth, boolean underline, boolean reverse) throws Exception {
        // Builds one print-mode byte from bit flags: bold 8, double height 16, double width 32,
        // underline 128. Bold with underline gives 8 + 128 = 136, hex 88, which
        // Integer.toHexString turns into text for Utils.hexStringToByteArray. setInverse is always
        // called, so a false reverse still sends inverse off.
        int n = 0;
        if (bold)
            n += 8;
        if (doubleHeigh)
            n += 16;
        if (doubleWidth)
            n += 32;
        if (underline)
            n += 128;
        setInverse(reverse);
        outputStream.write(Utils.hexStringToByteArray("" +
                String.format("", Integer.toHexString(n)).replace(' ', '0')));
    }

    public void printText(String text, boolean grassetto, boolean doppiaAltezza) throws Exception {
        printText(text, grassetto, doppiaAltezza, false, false, false);
    }

    public void printText(String text, boolean grassetto) throws Exception {
        printText(text, grassetto, false, false, false, false);
    }

    public void printText(String text) throws Exception {
        if (socketConnection.isConnected()) {
            // Width is enforced on every call by passing the text and numChar to
            // Utils.substringNoTrim; the resulting line is also logged through Log.e before it is
            // sent.
            String textCorrect = Utils.substringNoTrim(text, numChar);
            Log.e("",textCorrect);
            outputStream.write(textCorrect.getBytes());
            outputStream.write(Utils.hexStringToByteArray(""));
        }
    }

    public void newLineFeed() throws Exception {
        if (socketConnection.isConnected()) {
            outputStream.write(Utils.hexStringToByteArray(""));
        }
    }

    public void newLineFeed(int n) throws Exception {
        // A count of zero or less sends nothing.
        for (int i = 0; i < n; i++)
            newLineFeed();
    }

    public void fontOne() throws Exception {
        if (socketConnection.isConnected()) {
            outputStream.write(Utils.hexStringToByteArray(""));
        }
    }

    public void fontTwo() throws Exception {
        if (socketConnection.isConnected()) {
            outputStream.write(Utils.hexStringToByteArray(""));
        }
    }

    public void writeBold(boolean value) throws Exception {
        if (socketConnection.isConnected()) {
            if (value) {
                outputStream.write(Utils.hexStringToByteArray(""));
            } else {
                outputStream.write(Utils.hexStringToByteArray(""));
            }
        }
    }

    public void cutFeed(boolean song) throws Exception {
        // With song true, song(2) runs first, so its output reaches the printer before the cut.
        if (song) {
            song(2);
        }
        cutFeed();
    }

    public void cutFeed() throws Exception {
        if (socketConnection.isConnected()) {
            outputStream.write(Utils.hexStringToByteArray(""));
            outputStream.write(Utils.hexStringToByteArray(""));
        }
    }

    public void writeEmph(boolean value) throws Exception {
        if (socketConnection.isConnected()) {

            if (value) {
                outputStream.write(Utils.hexStringToByteArray(""));
            } else {
                outputStream.write(Utils.hexStringToByteArray(""));
            }
        }
    }

    public void doubleHeight(boolean value) throws Exception {
        if (socketConnection.isConnected()) {
            if (value) {
                outputStream.write(Utils.hexStringToByteArray(""));
            } else {
                outputStream.write(Utils.hexStringToByteArray(""));
            }
        }
    }

    public void song(int cnt) throws Exception {
        // An exception from this first write is printed and swallowed, so the loop below still
        // runs; it writes cnt times and only while connected.
        try {
            outputStream.write(new byte[]{}, 0, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (socketConnection.isConnected()) {
            for (int i = 0; i < cnt; i++) {
                outputStream.write(Utils.hexStringToByteArray(""));
            }
        }
    }

    public void doubleWidth(boolean value) throws Exception {
        if (socketConnection.isConnected()) {
            if (value) {
                outputStream.write(Utils.hexStringToByteArray(""));
            } else {
                outputStream.write(Utils.hexStringToByteArray(""));
            }
        }
    }

    public void printImage(Bitmap bmp) throws IOException {
        byte[] command = Utils.getPrintableImage(bmp);
        // A zero-length result from Utils.getPrintableImage skips the write; no isConnected()
        // check is made here.
        if (command.length > 0) {
            outputStream.write(command, 0, command.length);
        }
    }

    public void disconnect() throws Exception {
        // Does nothing if connect() never created a socket; the output stream is closed before the
        // input stream and the socket.
        if (socketConnection != null) {
            if (outputStream != null)
                outputStream.close();
            if (inputStream != null)
                inputStream.close();
            if (socketConnection.isConnected())
                socketConnection.close();
        }
    }

    public void writeRawByte(byte[] data, int indiceIniziale) throws IOException {
        // Sends from indiceIniziale to the end of data, so the index must lie between 0 and
        // data.length or write throws IndexOutOfBoundsException.
        outputStream.write(data, indiceIniziale, data.length - indiceIniziale);
    }

}
