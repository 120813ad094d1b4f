/*
 * Static helpers for protocol frames. They compute a seeded XOR checksum and a truncated
 * HMAC-SHA256 signature, both as uppercase hex ASCII. They also convert amounts and counts to
 * zero-padded ASCII digit fields and back, copy between byte lists and arrays, parse a
 * denomination reply into MaticDenomination entries, and stamp the local time.
 */
package it.brasabex.cashmaticalibray.protocol;

import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Utils {

    public static String TAG_LIBRAY = "CashMaticLibrary";
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B','C', 'D', 'E', 'F'};
    /**
     * Default seed for get_crc_bytes; that method takes the seed as a parameter with the same
     * name, which hides this field inside it.
     */
    public static byte CRC_8_SEED = (byte) 0x55;


    // XOR of count bytes starting at offset, seeded, returned as two hex chars
    public static byte[] get_crc_bytes(int count, int offset, byte[] command,byte CRC_8_SEED) {
        // The do-while always reads command[offset], even when count is 0. Because i is a byte,
        // count must stay within 1 to 127.
        byte i,crc,msn,lsn;

        i = 0;
        crc = CRC_8_SEED;
        do {
            crc ^= command[offset + i];
        } while (++i < count);

        lsn = (byte) (crc & 0x0F);
        // >> sign-extends a negative byte, and the mask keeps only the high nibble; for crc 0xA3
        // this gives msn 10 and lsn 3, which are sent as "A3".
        msn = (byte) ((crc >> 4) & 0x0F);
        return new byte[]{(byte) HEX_CHARS[msn], (byte) HEX_CHARS[lsn]};
    }

    public static byte[] _sing_bytes(byte[] key, byte[] signingValue)throws Exception  {
        int resultLen = 8; // HMAC truncated to its last 8 bytes

        byte tmp[] = new byte[0];

        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        mac.init(signingKey);
        tmp = mac.doFinal(signingValue);
        byte[] truncatedHmac = new byte[resultLen];

        // HMAC-SHA256 yields 32 bytes; the last 8 of them are kept.
        System.arraycopy(tmp,tmp.length - resultLen,truncatedHmac,0,resultLen);
        byte[] digesta = new byte[resultLen*2];

        for (int i = 0; i < resultLen; i++) {
            // Each byte becomes two hex characters, high nibble first, so 0x3C gives '3','C' and
            // the full result is 16 ASCII bytes.
            digesta[i*2+1] = (byte) HEX_CHARS[(truncatedHmac[i] & 0x0F)];
            digesta[i*2] = (byte) HEX_CHARS[((truncatedHmac[i] >> 4) & 0x0F)];

        }
        return digesta;
    }

    /**
     * Copies elements from index inizio to the end; inizio equal to the size gives an empty array,
     * and a larger value throws NegativeArraySizeException.
     */
    public static byte[] getByteFromArray(ArrayList<Byte> array,int inizio){
        byte[]buff = new byte[array.size()-inizio];
        for(int i =inizio,j=0;i<array.size();i++,j++){
            buff[j] = array.get(i);
        }
        return buff;

    }

    public static ArrayList<Byte> getHmac(byte[] key, byte[] message) throws Exception {
        ArrayList<Byte> array = new ArrayList<>();
        byte[] buff = _sing_bytes(key, message);
        for(byte b : buff) array.add(b);
        return array;
    }

    public static ArrayList<Byte> getByteImporto(double importo){
        // Converts the amount to cents rounded half up and pads it to 8 digits: 12.345 gives
        // 1234.5, then 1235, then "00001235". Going through Precision's six-decimal text is what
        // makes 1234.5 round up here. Values longer than 8 digits are not cut.
        String value =  padLeftZeros(String.valueOf((int) Precision.round(importo*100,0, BigDecimal.ROUND_HALF_UP)),8);
        return getArrayList(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads each byte as a character, so the field must hold ASCII digits: "00001235" gives 12.35.
     * Any other text throws NumberFormatException.
     */
    public static double getImportoByte(List<Byte> importo){
        StringBuilder builder = new StringBuilder();
        for(byte b : importo) builder.append((char)b);
        return Double.parseDouble(builder.toString())/100.0;
    }

    public static int getNumerooByte(List<Byte> numero){
        StringBuilder builder = new StringBuilder();
        for(byte b : numero) builder.append((char)b);
        return Integer.parseInt(builder.toString());
    }


    public static ArrayList<Byte> getByteNumero(int numero ,int len_campo){
        String value =  padLeftZeros(String.valueOf(numero),len_campo);

        return getArrayList(value.getBytes(StandardCharsets.UTF_8));
    }

    public static ArrayList<Byte> getArrayList(byte[] array){
        ArrayList<Byte> arrayList = new ArrayList<>();
        for(byte b: array) arrayList.add(b);
        return arrayList;
    }

    public static String padLeftZeros(String inputString, int length) {
        // The width pads on the left to at least length and never truncates; the replace also
        // turns any spaces inside the input into zeros ("42" with length 4 gives "0042").
        return String.format("%1$" + length + "s", inputString).replace(' ', '0');
    }

    /**
     * Byte 4 is the result, bytes 5–6 hold the entry count as digits, and entries start at 11.
     * Each entry is a 4-digit denomination, a 4-digit count, then one skipped byte, so two entries
     * occupy bytes 11–18 and 20–27. convertCent multiplies the denomination by 100. A reply that
     * is not OK gives an empty list.
     */
    public static ArrayList<MaticDenomination> getDenominationByRespons(ArrayList<Byte> buff, boolean convertCent){
        ArrayList<MaticDenomination> result = new ArrayList<>();
        if(buff.get(4) == DefinationProtocol.RESP_OK){
            int nr = getNumerooByte(buff.subList(5,7));

            int i = 11;
            int denomination = 0;
            int nrElement = 0;
            for(int j = 1 ; j <= nr ; j++){
                denomination = getNumerooByte(buff.subList(i,i+4))*(convertCent?100:1);
                i+=4;
                nrElement = getNumerooByte(buff.subList(i,i+4));
                i+=5;
                result.add(new MaticDenomination(IMaticDenomination.getEnumByValue(denomination),nrElement));
            }

        }
        return result;
    }

    public static String today(){
        // Uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(GregorianCalendar.getInstance().getTime());
    }

}
