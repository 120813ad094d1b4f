package it.brasabex.library.printerlibrary.escpos;

import android.graphics.Bitmap;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.utilslibrary.Utils;

public interface IWriteTermic {
    /**
     * Stampa l'immagine in formato byte
     *
     * @param bytes immagine in formato byte
     * @throws Exception
     */
    void stampaImage(byte[] bytes) throws Exception;

    void stampaQr(String data) throws Exception;

    /**
     * Viene utilizzato per stabilire una connessione con la stampante
     *
     * @return true -> connessione creata ; false -> connessione non creata
     * @throws Exception
     */
    boolean connection() throws Exception;

    /**
     * Scrive una stringa semplice
     *
     * @param testo Stringa da scrivere
     * @throws Exception
     */
    void writeText(String testo) throws Exception;

    //STAMPARE BARCODE
    void stampaBarcode(String barcode, int format) throws Exception;

    void newLine(int n) throws Exception;
    void newLine() throws Exception;

    /**
     * STAMPA CARATTERI CON UN TIPO DI STILE (GRASSETTO, DOPPIA ALTEZZA, DOPPIA LARGHEZZA)
     *
     * @param text              Stringa da scrivere
     * @param writePrinterParam tipo
     * @throws Exception
     */
    void writeText(String text, WritePrinterParams writePrinterParam) throws Exception;

    /**
     * Scrittura del testo su una o più righe sulla base del ledare del carta
     *
     * @param testo Stringa da scrivere
     * @throws Exception
     */
    void writeTextMultiline(String testo, WritePrinterParams param) throws Exception;

    /**
     * Disconnessione dalla periferica
     */
    void disableConnection();

    /**
     * Allineamento del testo centrato, destra e sinista
     * Utilizzare l'enum @{@link it.brasabex.library.printerlibrary.WritePrinterParams.Alignment}
     *
     * @param alignment
     * @throws Exception
     */
    void setAllignament(WritePrinterParams.Alignment alignment) throws Exception;

    /**
     * Taglia la carta
     *
     * @throws Exception
     */
    void cutPaper() throws Exception;

    /**
     * Taglia la carta
     *
     * @param song
     * @throws Exception
     */
    void cutPaper(boolean song) throws Exception;

    /**
     * Stampa una riga divisoria
     *
     * @throws Exception
     */
    void writeDividerLine() throws Exception;

    /**
     * Stampa un'icona memorizzata nella stampante
     *
     * @param icon
     * @throws Exception
     */
    void printIcon(int icon) throws Exception;

    void openDrawer() throws Exception;

    void printImage(Bitmap bitmap) throws Exception;

    int BarcodeCodaBar = 71;
    int BarcodeEan8 = 68;
    int BarcodeEan13 = 67;
    int BarcodeCode39 = 69;
    int BarcodeCode93 = 72;
    int BarcodeCode128 = 73;
    int BarcodeITF = 70;
    int BarcodeUPCA = 65;
    int BarcodeUPCE = 66;

    //STRING UTILS
    static String writeSubStringEnd(String str, int numChar) {
        str = Utils.substring(str, numChar);
        int length = numChar - str.trim().length();
        if (length != 0)
            str = String.format("%" + length + "", str);
        return str;
    }

    static String writeSubStringStart(String str, int numChar) {
        str = Utils.substring(str, numChar);
        int length = numChar - str.trim().length();
        if (length != 0)
            str = String.format("%-" + length + "", str);
        return str;
    }

    static String writeSubStringCenter(String str, int numChar) {
        str = String.format("%" + numChar + "" + numChar + "", "", str, "");
        float butt = (str.length() / 2.0F) - ((float) numChar / 2);
        return str.substring((int) butt, (int) (numChar + butt));
    }
}
