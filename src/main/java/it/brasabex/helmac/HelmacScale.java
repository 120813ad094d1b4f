/*
 * Drives a Helmac scale over either Bluetooth or UDP: a constructor sets one transport, and every
 * other method dispatches on whichever is set. Commands are text strings that SendCommand frames
 * with a leading newline and a trailing carriage return, plus a 6-character header on UDP, and
 * ReadAnswer strips that header from replies. SendCommandAnswer and Send_CommandAnswer wrap each
 * send/read pair in retries with delays. The nested TransmissionPLU and TrasmissionTasti classes
 * build fixed-width records with a checksum and send them through those helpers. Connect must come
 * first, because SendCommand fails while disconnected, and Read_ScaleInfo sets the networkID that
 * later commands embed.
 */
package it.brasabex.helmac;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelmacScale {

    public enum eCommunication { None, Bluetooth, UDP }

    /**
     * Each constructor sets exactly one of these two fields; getCommunicationType checks
     * _bluetooth first.
     */
    private Bluetooth _bluetooth = null;
    private UDP _udp = null;
    /**
     * Scale address embedded in most commands; it starts at 1 and Read_ScaleInfo replaces it with
     * the first ID from 1 to 8 that gives a valid answer.
     */
    private int networkID = 1;

    /**
     * Cache for getScaleInfo; while it stays null, each call to getScaleInfo queries the scale
     * again.
     */
    private ScaleInfo _info = null;

    public static class ScaleInfo {
        public String Model = "";
        public int PLU = 0;
        public int Ingredienti = 0;
        public int Gruppi_PLU = 0;
        public int Operatori = 0;

        /**
         * Needs at least 70 characters and reads fixed slices: model 0-2, PLU 3-6, Ingredienti
         * 35-38, Gruppi_PLU 39-40, Operatori 41-42; a non-numeric slice makes parseInt throw, so
         * the result is null, which callers read as no valid answer.
         */
        public static ScaleInfo ParserString(String AResponse)
        {
            if(AResponse.length() < 70)
                return null;

            ScaleInfo obj = null;
            try {
                obj = new ScaleInfo();
                obj.Model = AResponse.substring(0, 3);
                obj.PLU = Integer.parseInt(AResponse.substring(3, 7));
                obj.Ingredienti = Integer.parseInt(AResponse.substring(35, 39));
                obj.Gruppi_PLU = Integer.parseInt(AResponse.substring(39, 41));
                obj.Operatori = Integer.parseInt(AResponse.substring(41, 43));
            }
            catch(Exception ex) {
                obj = null;
            }

            return obj;
        }
    }

    public HelmacScale(BluetoothDevice ADevice){
        this._bluetooth = new Bluetooth(ADevice);
    }

    public HelmacScale(String ServerIPAddress, int ServerPort){
        this._udp = new UDP(ServerIPAddress, ServerPort);
        // UDP.Read stops once the last byte received equals this terminator.
        this._udp.setTerminator((byte)19);
    }

    public Bluetooth getBluetooth(){return _bluetooth;}

    public UDP getUDP(){return _udp;}

    /**
     * None is returned only when neither transport field is set.
     */
    public eCommunication getCommunicationType() {
        if(this._bluetooth != null)
            return eCommunication.Bluetooth;
        else if(this._udp != null)
            return eCommunication.UDP;
        else
            return eCommunication.None;
    }

    public int getNetwordID() {return this.networkID;}

    public void setNetworkID(int value) {this.networkID = value;}

    /**
     * Only a non-null result is cached, so a failed read is retried (up to 8 IDs × 3 attempts) on
     * the next call.
     */
    public ScaleInfo getScaleInfo()
    {
        if(this._info == null)
            this._info = Read_ScaleInfo();

        return  this._info;
    }

    public String getConnectionString(){
        switch(this.getCommunicationType()) {
            case Bluetooth:
                return this._bluetooth.getDeviceMAC();
            case UDP:
                return String.format("%s:%d", this._udp.getServerIP(), this._udp.getPort());
            default: return "";
        }
    }

    /**
     * Returns true at once if already connected, so it can be called again without opening a
     * second socket.
     */
    public boolean Connect(){
        if(isConnected())
            return true;
        switch(getCommunicationType()){
            case Bluetooth:
                return _bluetooth.Connect();
            case UDP:
                return _udp.Connect();
            default: return false;
        }
    }

    public void Disconnect(){
        if(isConnected()){
            switch(this.getCommunicationType()) {
                case Bluetooth:
                    this._bluetooth.Disconnect();
                    break;
                case UDP:
                    this._udp.Disconnect();
                    break;
            }
        }
    }

    public boolean isConnected(){
        switch(this.getCommunicationType()) {
            case Bluetooth:
                return this._bluetooth.isConnected();
            case UDP:
                return this._udp.isConnected();
            default: return false;
        }
    }

    /**
     * Returns false without sending when not connected; otherwise returns the transport's send
     * result, which says nothing about whether the scale understood the command.
     */
    public boolean SendCommand(String ACmd){
        boolean ret = false;

        if(!isConnected())
            return ret;

        // Framing is added only where missing, so an already framed command is not doubled: "ABC"
        // becomes "\nABC\r".
        if(!ACmd.startsWith("\n"))
            ACmd = "\n" + ACmd;

        if(!ACmd.endsWith("\r"))
            ACmd += "\r";

        byte[] buffer;
        if(this.getCommunicationType() == eCommunication.UDP){
            // UDP header: character 17, then '1', then the total length as four digits, including
            // the header's own 6 characters; for "\nABC\r" (5 chars) the header ends in "0011".
            String cmdOle = String.format("%c1%04d", 17, (6 + ACmd.length()));
            cmdOle += ACmd;
            buffer = cmdOle.getBytes();
        }
        else
            buffer = ACmd.getBytes();

        switch(getCommunicationType()){
            case Bluetooth:
                ret = _bluetooth.Send(buffer);
                break;
            case UDP:
                ret = _udp.Send(buffer);
                break;
        }

        return ret;
    }

    /**
     * Returns an empty array when not connected or nothing arrives, so callers test length rather
     * than null.
     */
    public byte[] ReadAnswer(){

        byte[] buffer = new byte[0];

        if(!isConnected())
            return buffer;

        switch(getCommunicationType()){
            case Bluetooth:
                buffer = _bluetooth.Read();
                break;
            case UDP:
                buffer = _udp.Read();
                break;
        }

        if(getCommunicationType() == eCommunication.UDP){
            // Removes the 6-byte header that SendCommand's UDP framing mirrors; a reply of 6 bytes
            // or fewer is returned unchanged.
            if(buffer.length > 6)
                buffer = Arrays.copyOfRange(buffer,6,buffer.length);
        }

        return buffer;
    }

    /**
     * Up to 3 attempts: send, wait 250 ms, read; the first non-empty reply is returned trimmed. An
     * empty read waits another 250 ms. A failed send retries at once, and "" is returned if every
     * attempt fails.
     */
    public String SendCommandAnswer(String ACmd){
        String ret = "";

        for(int i=1;i<=3;i++){
            if(SendCommand(ACmd)){
                Common.Sleep(250);
                byte[] buffer = ReadAnswer();
                if(buffer.length > 0) {
                    ret = new String(buffer).trim();
                    break;
                }
                Common.Sleep(250);
            }
        }

        return  ret;
    }

    /**
     * Like SendCommandAnswer, but success means the second reply byte is 0x06; replies of 2 bytes
     * or fewer count as no answer and are retried with no extra delay after the read.
     */
    public boolean Send_CommandAnswer(String ACmd){
        boolean ret = false;

        for(int i=1;i<=3;i++){
            if(SendCommand(ACmd)){
                Common.Sleep(250);
                byte[] data = ReadAnswer();
                if(data.length > 2) {
                    ret = (data[1] == 0x06);
                    break;
                }
            }
        }

        return  ret;
    }

    /**
     * Sent without reading a reply, so the result is neither checked nor returned.
     */
    public  void Reboot(){
        SendCommand("p1000161");
    }

    /**
     * Adds "*" unless the code already starts with "*" or "\n"; "12" becomes "*12" and then
     * "\n*12\r" in SendCommand.
     */
    public boolean EmulateKeyPress(String AKeyCode){

        if(!AKeyCode.startsWith("*") && !AKeyCode.startsWith("\n"))
            AKeyCode = "*"+AKeyCode;

        return SendCommand(AKeyCode);
    }

    /**
     * Probes network IDs 1 to 8 in order and keeps the first that ParserString accepts, storing
     * that ID in networkID; returns null, and leaves networkID unchanged, if none answers.
     */
    public ScaleInfo Read_ScaleInfo(){

        ScaleInfo ret = null;
        String sCmd = "";

        for(int i=1;i<=8;i++)
        {
            // i = 3 gives "70101013" followed by its checksum.
            sCmd = String.format("7010101%d", i);
            sCmd += Common.CalculateChecksum(sCmd);
            String sAnswer = SendCommandAnswer(sCmd);
            ret = ScaleInfo.ParserString(sAnswer);
            if(ret != null){
                this.networkID = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Makes up to 3 calls to SendCommandAnswer, 100 ms apart, and returns the six characters at
     * 16-21 of the first reply with at least 22 characters, or "" if none has that many.
     */
    public String getPassword_Service(){
        String ret = "";

        String sCmd = "~10B000289";
        for(int i=1;i<=3;i++) {
            ret = SendCommandAnswer(sCmd);
            if(ret.length() >= 22) {
                ret = ret.substring(16, 22);
                break;
            }
            else{
                ret = "";
                Common.Sleep(100);
            }
        }

        return ret;
    }

    /**
     * Reads and writes PLU records and the PLU count using fixed-position text fields.
     */
    public static class TransmissionPLU
    {
        //#region "Utility"
        private static String FixString(String value, int length)
        {
            // Trims, then truncates or right-pads with spaces to exactly length: ("Mela", 6) gives
            // "Mela  " and ("Pomodoro", 4) gives "Pomo".
            String ret = value.trim();
            if (ret.length() > length)
                ret = ret.substring(0, length);
            else
                ret = String.format("%1$-" + length + "s", ret);
            return ret;
        }

        private static String FixString(float value, int precisione, int length)
        {
            // The multiplier is 10^precisione built as text ("1" plus precisione zeros), and the
            // cast truncates: (1.5f, 2, 6) gives 150, then "000150".
            int convValue = (int)(value * Integer.valueOf(String.format("1%0" + precisione + "d", 0)));
            return String.format("%0" + length + "d", convValue);
        }

        private static String FixString(boolean value)
        {
            return  value ? "1" : "0";
        }

        /**
         * Overwrites length characters from start with newData fitted to exactly that length, so
         * the string keeps its size: ("ABCDEFG", 2, 3, "x") gives "ABx  FG".
         */
        private static String StringReplace(String value, int start, int length, String newData)
        {
            newData = FixString(newData, length);
            return value.substring(0, start) + newData + value.substring(start + length);
        }
        //#endregion

        public static int getCount_PLU(HelmacScale AScale){
            // -1 is returned when the reply is too short or characters 2-5 are not digits.
            int ret = -1;

            String sCmd = "d" + String.valueOf(AScale.getNetwordID()) + HelmacCommand.PLU_RECEIVE;
            sCmd += Common.CalculateChecksum(sCmd);
            String sAnswer = AScale.SendCommandAnswer(sCmd);

            try{
                ret = Integer.valueOf(sAnswer.substring(2,6));
            }
            catch (Exception ex){ }

            return  ret;
        }

        public static void setCount_PLU(HelmacScale AScale, int AValue){
            // Fire-and-forget; values above 9999 print more than four digits.
            String sCmd = String.format("e%d%s%04d",AScale.getNetwordID(),HelmacCommand.PLU_SEND,AValue);
            sCmd += Common.CalculateChecksum(sCmd);
            AScale.SendCommand(sCmd);
        }

        /**
         * Queries the count, then requests each record by index (1-based) together with the total;
         * returns null only if something outside the per-record parsing throws.
         */
        public static PLU[] Receive_PLU(HelmacScale AScale)
        {
            ArrayList<PLU> ret = new ArrayList<>();

            try
            {

                String sCmd = "";
                String sAnswer = "";

                int PLUCount = getCount_PLU(AScale);

                // A failed count (-1) skips the loop and gives an empty array, not null.
                for (int i = 1; i <= PLUCount; i++)
                {
                    sCmd = String.format("%s%d%04d%04d", HelmacCommand.PLU_RECEIVE, AScale.getNetwordID(), i, PLUCount);
                    sCmd += Common.CalculateChecksum(sCmd);

                    sAnswer = AScale.SendCommandAnswer(sCmd);

                    if (sAnswer.startsWith(HelmacCommand.PLU_RECEIVE))
                    {
                        int id = -1;

                        // A malformed record, too short or with non-digit fields, is skipped and
                        // does not stop the loop.
                        try
                        {
                            id = Integer.valueOf(sAnswer.substring(9, 13));
                            // IDs 0, 9998 and 9999 are never added to the result.
                            if (id != 0 && id != 9998 && id != 9999)
                            {
                                PLU obj = new PLU(id);
                                obj.setDescrizione1(sAnswer.substring(20, 46));
                                obj.setDescrizione2(sAnswer.substring(69, 95));
                                obj.setVariazionePrezzo(sAnswer.charAt(96) == '1');
                                // Price is stored in hundredths and tare in thousandths: "001250"
                                // gives 12.50, and "0150" gives 0.150. Tipo is not parsed here, so
                                // it keeps the PLU default Peso.
                                obj.setPrezzo((float)Integer.valueOf(sAnswer.substring(14, 20)) / 100f);
                                obj.setTara((float)Integer.valueOf(sAnswer.substring(60, 64)) / 1000f);
                                obj.setTag(sAnswer);
                                ret.add(obj);
                            }
                        }
                        catch (Exception exPLU) { }
                    }
                }
            }
            catch (Exception ex) {
                Log.wtf("RECEIVE PLU EXCEPTION", ex.getMessage());
                ret = null;
            }

            return ret != null ? ret.toArray(new PLU[ret.size()]) : null;
        }

        /**
         * Unlike the bulk version, it does not check the reply prefix, filter IDs, or fall back on
         * a short reply: any parse error returns null. It does parse Tipo.
         */
        public static PLU Receive_PLU(HelmacScale AScale, int index, int plu)
        {
            PLU ret = null;

            String sCmd = HelmacCommand.PLU_RECEIVE + String.valueOf(AScale.getNetwordID()) + String.format("%04d%04d", index, plu);
            sCmd += Common.CalculateChecksum(sCmd);
            String sAnswer = AScale.SendCommandAnswer(sCmd);

            try {
                int id = Integer.valueOf(sAnswer.substring(9, 13));
                ret = new PLU(id);
                ret.setDescrizione1(sAnswer.substring(20, 46));
                ret.setDescrizione2(sAnswer.substring(69, 95));
                ret.setVariazionePrezzo(sAnswer.charAt(96) == '1');
                ret.setPrezzo((float) Integer.valueOf(sAnswer.substring(14, 20)) / 100f);
                ret.setTara((float)Integer.valueOf(sAnswer.substring(60,64)) / 1000f);
                ret.setTag(sAnswer);
                // Any other character leaves the default tipo, Peso.
                switch(sAnswer.charAt(13)){
                    case 'P':
                        ret.setTipo(PLU.eTipo.Peso);
                        break;
                    case 'C':
                        ret.setTipo(PLU.eTipo.Corpo_piu);
                        break;
                    case 'c':
                        ret.setTipo(PLU.eTipo.Corpo_meno);
                        break;
                }
            }
            catch(Exception ex){
                ret = null;
            }

            return  ret;
        }

        /**
         * If PLU_SEND, network ID and the two 4-digit numbers total 9 characters, the record puts
         * the id at 9-12, tipo at 13, price at 14-19, description 1 at 20-45, tare at 60-63,
         * description 2 at 69-94 and the price-change flag at 96, which are the offsets
         * Receive_PLU reads.
         */
        public static boolean Send_PLU(HelmacScale AScale, PLU AData, int index, int plu)
        {
            String sData = HelmacCommand.PLU_SEND + AScale.getNetwordID() + String.format("%04d%04d", index, plu);
            sData += String.format("%04d", AData.getID());

            switch(AData.getTipo())
            {
                case Peso:
                    sData += "P";
                    break;
                case Corpo_piu:
                    sData += "C";
                    break;
                case Corpo_meno:
                    sData += "c";
                    break;
            }

            // Both separators are removed so the locale does not matter: 12.5 gives "0012.50",
            // then "001250" (six digits); prices of 10000 or more add a digit and shift every
            // later field.
            sData += String.format("%07.2f", AData.getPrezzo()).replace(".", "").replace(",", "");
            sData += FixString(AData.getDescrizione1(), 26);
            sData += "0     ";
            sData += "00";
            sData += "000";
            sData += "000";
            // 0.15 gives "0.150", then "0150" (four digits), the width Receive_PLU reads at 60-63.
            sData += String.format("%05.3f", AData.getTara()).replace(".", "").replace(",", "");
            sData += "0000";
            sData += "0" + FixString(AData.getDescrizione2(),26);
            sData += "P" + FixString(AData.getVariazionePrezzo());
            sData += "D0";
            sData += "O000000000000000000000000000000000000";
            sData += "00";
            sData += "             ";
            sData += "D0";

            sData +=  Common.CalculateChecksum(sData);

            return AScale.Send_CommandAnswer(sData);
        }
    }

    /**
     * Sends one list of PLU key codes, formatted as fixed 4-character fields, in a single command.
     */
    public static class TrasmissionTasti
    {
        private static String FixString(String value, int length)
        {
            String ret = value.trim();
            if (ret.length() > length)
                ret = ret.substring(0, length);
            else
                ret = String.format("%1$-" + length + "s", ret);
            return ret;
        }

        /**
         * Formats each item with AOnFormatTasti, in list order, then delegates to the String
         * overload.
         */
        public static <T> boolean Send_Tasti(HelmacScale AScale, List<T> AList, IFormatTasti<T> AOnFormatTasti, boolean isCorpo, int AColumns)
        {
            List<String> lstText = new ArrayList<>();

            for(T obj : AList)
                lstText.add(AOnFormatTasti.format(obj));

            return Send_Tasti(AScale, lstText, isCorpo, AColumns);
        }

        public static boolean Send_Tasti(HelmacScale AScale, List<String> AList, boolean isCorpo, int AColumns)
        {
            StringBuilder sData = new StringBuilder();
            sData.append(HelmacCommand.EXT_SEND)
                    .append(AScale.getNetwordID())
                    .append("1")
                    .append(HelmacCommand.TASTI_PLU_SEND);
            // Column count is capped at 9 so that it fits one digit.
            sData.append(Math.min(AColumns, 9));
            sData.append(!isCorpo ? "0" : "1");
            sData.append(String.format("%04d", AList.size()));

            // Each key is trimmed, cut to 4 characters, then right-aligned and zero-filled: "7"
            // gives "0007" and "12345" gives "1234"; replace also turns inner spaces into '0', so
            // "A B" gives "0A0B".
            for(String key : AList)
                sData.append(String.format("%4s", (FixString(key,4).trim())).replace(' ', '0'));

            // The checksum covers the header and all keys, so it must be appended last.
            sData.append(Common.CalculateChecksum(sData.toString()));

            return AScale.Send_CommandAnswer(sData.toString());
        }
    }
}
