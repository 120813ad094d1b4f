/*
 * Sends SOAP requests over HTTPS to a cash device at a fixed address and turns each XML reply into
 * a typed response object chosen by the request's SOAP action. A single shared instance keeps the
 * session id and the last request id between calls. sendData stamps each request with a new id
 * from generateIDRequest and the current session id, posts it, parses the reply, and updates the
 * session id when an open or close operation succeeds. Callers therefore need a successful
 * OpenOperation before session-bound calls, and a successful CloseOperation to return to the
 * placeholder session. traduceResponse turns the numeric result codes defined here into readable
 * labels.
 */
package it.brasabex.gloryandroidmodule;

import android.net.SSLCertificateSocketFactory;

import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCashOutResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCloseSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryEndCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryLockResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryLoginResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryPowerControlResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryRefreshSaleResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryRegisterEventResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryReleaseResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResetResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryReturnCashResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStartCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUnLockResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUnRegisterEventResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryUpdateManualDepositResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class GloryCashRegister {

    /**
     * Status codes numbered 0 to 26 and then 30; no constant is defined for 27 to 29.
     */
    public final static int CODE_INITIALIZING = 0;
    public final static int CODE_IDLE = 1;
    public final static int CODE_STARTING_CHANGE = 2;
    public final static int CODE_WAITING_INSERTION_CASH = 3;
    public final static int CODE_COUNTING = 4;
    public final static int CODE_DISPENSING = 5;
    public final static int CODE_WAITING_REMOVAL_CASH_IN_REJECT = 6;
    public final static int CODE_WAITING_REMOVAL_CASH_OUT_REJECT = 7;
    public final static int CODE_RESETTING = 8;
    public final static int CODE_CANCELLING_CHANGE_OPERATION = 9;
    public final static int CODE_CALCULATING_CHANGE_AMOUNT = 10;
    public final static int CODE_CANCELING_DEPOSIT = 11;
    public final static int CODE_COLLECTING = 12;
    public final static int CODE_ERROR = 13;
    public final static int CODE_UPLOAD_FIRMWARE = 14;
    public final static int CODE_READING_LOG = 15;
    public final static int CODE_WAITING_REPLENISHMENT = 16;
    public final static int CODE_COUNTING_REPLENISHMENT = 17;
    public final static int CODE_UNLOCKING = 18;
    public final static int CODE_WAINTING_INVENTORY = 19;
    public final static int CODE_FIXED_DEPOSIT_AMOUNT = 20;
    public final static int CODE_FIXED_DISPNSE_AMOUNT = 21;
    public final static int CODE_WAINTING_DISPENSE = 22;
    public final static int CODE_WAITING_CHANGE_CANCEL = 23;
    public final static int CODE_COUNTED_CATEGORY = 24;
    public final static int CODE_WAITING_DEPOSIT_END = 25;
    public final static int CODE_WAITING_REMOVAL_COFT = 26;
    public final static int CODE_WAITING_FOR_ERROR_RECOVERY = 30;

    /**
     * Result codes carried by responses. sendData compares getResult() against RS_SUCCESS to
     * decide whether to update the session id, and traduceResponse maps each code to a label. The
     * values have gaps and are not declared in numeric order, so match them by constant, never by
     * position.
     */
    public final static int RS_SUCCESS = 0;
    public final static int RS_CANCEL = 1;
    public final static int RS_RESET = 2;
    public final static int RS_OCCUPED = 3;
    public final static int RS_OCCUPED_NOT_AVAIBLE = 4;
    public final static int RS_NOT_AVAIBLE = 5;
    public final static int RS_DESIGNATIO_DENOMINATION_SHORTAGE = 6;
    public final static int RS_CANCEL_CHANGE_SHORTAGE = 9;
    public final static int RS_CHANGE_SHORTAGE = 10;
    public final static int RS_EXCLUSIVE_ERROR = 11;
    public final static int RS_DISPENSED_CHANE_INCONSISTENCY = 12;
    public final static int RS_AUTO_RECOVERY_FAILURE = 13;
    public final static int RS_USER_AUTHENTICATION_FAILURE = 15;
    public final static int RS_NUMBER_OF_SESSION_OVER = 16;
    public final static int RS_OCCUPIED_BY_SELF = 17;
    public final static int RS_SESSION_NOT_AVAILABLE = 20;
    public final static int RS_INVALID_SESSION = 21;
    public final static int RS_SESSION_TIMEOUT = 22;
    public final static int RS_VERIFY_COLLECT_FAILED = 32;
    public final static int RS_IF_CASSETTE_ILLEGAL_DENOMINATION = 33;
    public final static int RS_SHORTAGE_OF_CAPACITY_OF_STACKER = 34;
    public final static int RS_CI_SERVER_COMMUNICATION_ERROR = 35;
    public final static int RS_NUMBER_OF_REGISTRAIONT_OVER = 36;
    public final static int RS_INVALID_CASSETTE_NUMBER = 40;
    public final static int RS_IMPROPER_CASSETTE = 41;
    public final static int RS_EXCHANGE_RATE_ERROR = 43;
    public final static int RS_COUNTED_CATEGORY2 = 44;
    /**
     * Declared out of numeric order: 26 sits between 44 and 96, and traduceResponse still maps it.
     */
    public final static int RS_MANUAL_DEPOSIT_DISAGREEMENT = 26;
    public final static int RS_DUPLICATE_TRANSACTION = 96;
    public final static int RS_PARAMETER_ERROR = 98;
    public final static int RS_PROGRAM_INNER_ERROR = 99;
    public final static int RS_DEVICE_ERROR = 100;


    /**
     * Host part of the endpoint URL and the text the hostname check looks for; it is fixed when
     * the single instance is created.
     */
    private String ipAndress;
    /**
     * Session id stamped on every request. It starts as the literal text NULL, is replaced by the
     * id from a successful OpenOperation, and is set back to NULL by a successful CloseOperation,
     * so it is state shared by all calls on the instance.
     */
    private String sessioId = "NULL";
    /**
     * Last request id handed out by generateIDRequest, or null before the first request; the next
     * id's counter is read back from it.
     */
    private String id;
    /**
     * The one instance returned by getIstance until resetIstance clears it.
     */
    private static GloryCashRegister GloryCashRegisterInstance = null;

    /**
     * Private, so instances come only from getIstance.
     */
    private GloryCashRegister(String ipAndress) {
        this.ipAndress = ipAndress;
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore the
     * address passed in, so changing the device address requires resetIstance first. A new
     * instance also starts with session NULL and its request counter back at 1.
     */
    public static GloryCashRegister getIstance(String ipAndress) {
        if (GloryCashRegisterInstance == null) {
            GloryCashRegisterInstance = new GloryCashRegister(ipAndress);
        }
        return GloryCashRegisterInstance;
    }

    /**
     * Drops the shared instance so the next getIstance builds a fresh one. The dropped instance's
     * session id and counter are lost with it, and callers still holding a reference keep using
     * the old address.
     */
    public static void resetIstance() {
        GloryCashRegisterInstance = null;
    }

    /**
     * Performs one blocking request/response round trip. It returns the parsed response, or null
     * when the SOAP action has no case below. It also returns null when any step throws
     * (connecting, sending, reading, parsing or building the response), because every exception is
     * caught, printed and swallowed here.
     */
    public GloryResponse sendData(GloryRequest request) throws TransformerException {
        try {
            // Each call opens a new connection to the fixed service path on the stored host.
            URL urlConnection = new URL("https://" + ipAndress + "/axis2/services/BrueBoxService");
            HttpsURLConnection connection=(HttpsURLConnection) urlConnection.openConnection();
            SSLSocketFactory sslSocketFactory = SSLCertificateSocketFactory.getInsecure(0, null);
            connection.setSSLSocketFactory(sslSocketFactory);

            connection.setHostnameVerifier((hostname, session) -> hostname.contains(ipAndress));

            // Stamps a fresh request id and the current session id onto the request before its
            // SOAP body is read for sending. Every call, retries included, consumes a new id.
            request.setId(generateIDRequest());
            request.setSessionID(sessioId);

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty( "Content-Type", "text/xml");
            // The same SOAP action string later selects the response class, so it must match one
            // of the cases below exactly.
            connection.setRequestProperty( "SoapAction", request.getSoapAction());

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(request.getBodySoap());
            wr.flush();
            // The reply is read only after the body is flushed. For an HTTP error status
            // getInputStream throws, which ends in a null return.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // Entity reference expansion is turned off on the factory before the parser is built;
            // changing the factory afterwards would not affect db.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            String xml = "";
            // Lines are joined with their line breaks removed, and xml always holds everything
            // read so far. An empty reply leaves xml empty; parsing then throws and the method
            // returns null.
            while ((line = in.readLine()) != null) {
                sb.append(line);
                xml = sb.toString();
            }
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);


            // Picks the response class by SOAP action; each constructor reads its own fields from
            // the parsed document.
            switch (request.getSoapAction()) {
                case "OpenOperation":
                    GloryOpenSessionResponse open = new GloryOpenSessionResponse(doc);
                    // Only a successful open replaces the session id; a failed open keeps whatever
                    // session was already in use.
                    if(open.getResult() == RS_SUCCESS) {
                        sessioId=open.getSessionID();
                    }
                    return open;
                case "CloseOperation":
                    GloryCloseSessionResponse close = new GloryCloseSessionResponse(doc);
                    // On a successful close the placeholder NULL is restored, so following
                    // requests carry no live session until the next successful open.
                    if(close.getResult() == RS_SUCCESS) {
                        sessioId="NULL";
                    }
                    return close;
                case "CollectOperation":
                    return new GloryCollectResponse(doc);
                case "ChangeCancelOperation":
                    return new GloryCancelChangeResponse(doc);
                case "ChangeOperation":
                    return new GloryChangeResponse(doc);
                case "EndCashinOperation":
                    return new GloryEndCashInResponse(doc);
                case "GetStatus":
                    return new GloryStatusResponse(doc);
                case "LockUnitOperation":
                    return new GloryLockResponse(doc);
                case "LoginUserOperation":
                    return new GloryLoginResponse(doc);
                case "PowerControlOperation":
                    return new GloryPowerControlResponse(doc);
                case "RefreshSalesTotalOperation":
                    return new GloryRefreshSaleResponse(doc);
                case "RegisterEventOperation":
                    return new GloryRegisterEventResponse(doc);
                case "ReleaseOperation":
                    return new GloryReleaseResponse(doc);
                case "ResetOperation":
                    return new GloryResetResponse(doc);
                case "ReturnCashOperation":
                    return new GloryReturnCashResponse(doc);
                case "StartCashinOperation":
                    return new GloryStartCashInResponse(doc);
                case "UnLockUnitOperation":
                    return new GloryUnLockResponse(doc);
                case "UnRegisterEventOperation":
                    return new GloryUnRegisterEventResponse(doc);
                case "UpdateManualDepositTotalOperation":
                    return new GloryUpdateManualDepositResponse(doc);
                case "OccupyOperation":
                   return new GloryOccupyResponse(doc);
                case "CashoutOperation":
                    return new GloryCashOutResponse(doc);
                case "CashinCancelOperation":
                    return  new GloryCancelCashInResponse(doc);
                case "InventoryOperation":
                    return  new GloryInventoryResponse(doc);
                // An unknown action has still been sent and has still consumed a request id, but
                // it yields null.
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Request ID: current month and day (MMdd) followed by a 7-digit running counter
    protected String generateIDRequest(){
        // Example: with id null the counter starts from 0 and becomes 1, giving the MMdd prefix
        // followed by 0000001. With a previous id of MMdd0000041, substring(4) yields 0000041,
        // parsed as 41, so the next id ends in 0000042. The counter carries across days because
        // the date prefix is skipped when parsing. It is kept only in memory, so a new instance
        // restarts at 1.
        int lastId = 0;
        if(id != null)
            lastId = Integer.parseInt(id.substring(4));
        Date now = new Date(System.currentTimeMillis());
        // The prefix comes from the current clock in the default time zone. Month and day are
        // always two digits, so the prefix is always four characters and substring(4) lands on the
        // counter.
        SimpleDateFormat format = new SimpleDateFormat("MMdd", Locale.ITALIAN);
        String formatted = format.format(now);
        lastId ++;
        // %7s right-aligns the number in seven characters and the spaces become zeros, e.g. 42
        // becomes "     42" and then 0000042. Past 9999999 the counter needs eight digits, no
        // padding is added and ids get longer. Parsing still works because it reads everything
        // after the first four characters.
        id = formatted+String.format("%7s",lastId).replace(' ','0');

        return id;
    }

    /**
     * Maps a result code from a response to an upper-case label for display or logging. Codes
     * without a case here yield an empty string rather than null, so callers can concatenate the
     * result directly.
     */
    public static String traduceResponse(int resultCode){
        switch (resultCode){
            case GloryCashRegister.RS_SUCCESS:
                return "SUCCESS";
            case GloryCashRegister.RS_CANCEL:
                return "CANCEL";
            case GloryCashRegister.RS_RESET:
                return "RESET";
            case GloryCashRegister.RS_OCCUPED:
                return "OCCUPIED BY OTHER";
            case GloryCashRegister.RS_OCCUPED_NOT_AVAIBLE:
                return "OCCUPATION NOT AVAILABLE";
            case GloryCashRegister.RS_NOT_AVAIBLE:
                return "NOT OCCUPIED";
            case GloryCashRegister.RS_DESIGNATIO_DENOMINATION_SHORTAGE:
                return "DESIGNATION DENOMINATION SHORTAGE";
            case GloryCashRegister.RS_CANCEL_CHANGE_SHORTAGE:
                return "CANCEL CHANGE SHORTAGE";
            case GloryCashRegister.RS_CHANGE_SHORTAGE:
                return "CHANGE SHORTAGE";
            case GloryCashRegister.RS_EXCLUSIVE_ERROR:
                return "EXCLUSIVE ERROR";
            case GloryCashRegister.RS_DISPENSED_CHANE_INCONSISTENCY:
                return "DISPENSED CHANGE INCONSISTENCY";
            case GloryCashRegister.RS_AUTO_RECOVERY_FAILURE:
                return "AUTO RECOVERY FAILURE";
            case GloryCashRegister.RS_USER_AUTHENTICATION_FAILURE:
                return "USER AUTHENTICATION FAILURE";
            case GloryCashRegister.RS_NUMBER_OF_SESSION_OVER:
                return "NUMBER OF SESSION OVER";
            case GloryCashRegister.RS_OCCUPIED_BY_SELF:
                return "OCCUPIED BY ITSELF";
            case GloryCashRegister.RS_SESSION_NOT_AVAILABLE:
                return "SESSION NOT AVAILABLE";
            case GloryCashRegister.RS_INVALID_SESSION:
                return "INVALID SESSION";
            case GloryCashRegister.RS_SESSION_TIMEOUT:
                return "SESSION TIMEOUT";
            case GloryCashRegister.RS_VERIFY_COLLECT_FAILED:
                return "IF CASSETTE VERIFICATION FLAG ON";
            case GloryCashRegister.RS_IF_CASSETTE_ILLEGAL_DENOMINATION:
                return "IF CASSETE ILLEGAL DENOMINATION";
            case GloryCashRegister.RS_SHORTAGE_OF_CAPACITY_OF_STACKER:
                return "SHORTAGE OF CAPACITY OF STACKER";
            case GloryCashRegister.RS_CI_SERVER_COMMUNICATION_ERROR:
                return "CI-SERVER COMMUNICATION ERROR";
            case GloryCashRegister.RS_NUMBER_OF_REGISTRAIONT_OVER:
                return "NUMBER OF REGISTRATION OVER";
            case GloryCashRegister.RS_INVALID_CASSETTE_NUMBER:
                return "INVALID CASSETTE NUMBER";
            case GloryCashRegister.RS_IMPROPER_CASSETTE:
                return "IMPROPER CASSETTE";
            case GloryCashRegister.RS_EXCHANGE_RATE_ERROR:
                return "EXCHANGE RATE ERROR";
            case GloryCashRegister.RS_COUNTED_CATEGORY2:
                return "COUNTER CATEGORY2";
            case GloryCashRegister.RS_MANUAL_DEPOSIT_DISAGREEMENT:
                return "MANUAL DEPOSIT DISAGREEMENT";
            case GloryCashRegister.RS_DUPLICATE_TRANSACTION:
                return "DUPLICATE TRANSACTION";
            case GloryCashRegister.RS_PARAMETER_ERROR:
                return "PARAMETER ERROR (TYPE ERROR)";
            case GloryCashRegister.RS_PROGRAM_INNER_ERROR:
                return "PROGRAM INNER ERROR";
            case GloryCashRegister.RS_DEVICE_ERROR:
                return "DEVICE ERROR";
            default:
                return "";
        }
    }
}
