/*
 * Talks to an Olivetti fiscal cash register over its HTTP web service by posting hand-built SOAP
 * envelopes and reading a few XML elements from the reply. Every request method follows the same
 * path: put a command string between createHeaderSoapRequest and createFooterSoapRequest (most
 * also inside createEcrTicketsRequest), post it to the endpoint through the shared
 * HttpRequestMaker, and, only on HTTP 200, parse the body with a DOM parser whose entity resolver
 * returns empty input. Result-style calls return an OlivettiWSResponse built from ActionResultCode
 * and ActionResultStr, or carrying the local CONNECTION_ERROR or EXCEPTION codes. Query calls read
 * extraInfo elements and fall back to fixed defaults. Static builders produce the command
 * fragments; the only instance state is the endpoint and logger fixed at construction.
 */
package it.brasabex.library.printerlibrary.olivetti;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceInfo;
import it.brasabex.library.printerlibrary.olivetti.models.DeviceStatusRequest;
import it.brasabex.library.printerlibrary.olivetti.models.DocumentInfo;
import it.brasabex.library.printerlibrary.olivetti.models.EJPrintRequest;
import it.brasabex.library.printerlibrary.olivetti.models.OlivettiWSResponse;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OlivettiWebServiceProtocol {

    /**
     * Full service URL, set once in the constructor; every request in the class goes to this
     * single CGI path.
     */
    private final String endpoint;
    /**
     * Receives the sent envelopes and raw replies. All calls on it sit inside the try blocks, so a
     * failure here ends up as the EXCEPTION result or the method's default value.
     */
    private final LoggerDefault logger;

    public static final int FISCAL_OPEN_TYPE_SALE = 1;
    public static final int FISCAL_OPEN_TYPE_REFUND = 2;
    public static final int FISCAL_OPEN_TYPE_VOID = 3;

    public static final int CHAR_EGO = 32;
    public static final int CHAR_PRT = 44;

    public static final int SUBTOTAL_MODE_DISPLAY = 1;
    public static final int SUBTOTAL_MODE_PRINT = 2;

    /**
     * Delegates with port 80, the standard plain-HTTP port.
     */
    public OlivettiWebServiceProtocol(final String address, final LoggerDefault logger) {
        this(address, 80, logger);
    }

    public OlivettiWebServiceProtocol(final String address, final int port, final LoggerDefault logger) {
        this.endpoint = "http://" + address + ":" + port + "/oli_webservice.cgi";
        this.logger = logger;
    }

    /**
     * Sends the command's toString form through the string overload.
     */
    public OlivettiWSResponse eseguiReport(OlivettiCommand olivettiCommand) {
        return eseguiReport(olivettiCommand.toString());
    }

    /**
     * Puts the given fragment directly into the SOAP body, without the EcrTickets wrapper that
     * stampa adds. Returns the printer's result code and text together with the raw reply.
     */
    public OlivettiWSResponse eseguiReport(String olivettiReportCommand) {
        try {
            final String envelope = createHeaderSoapRequest() + olivettiReportCommand + createFooterSoapRequest();
            logger.writeLog("OLIVETTI WEB SERVICE - SENDEND : " + envelope);
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // Do not resolve external entities from the response
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);

                // A reply lacking ActionResultCode or ActionResultStr makes item(0) null, and a
                // non-numeric code makes parseInt throw; both cases land in the catch and come
                // back as EXCEPTION.
                int resultCode = Integer.parseInt(doc.getElementsByTagName("ActionResultCode").item(0).getTextContent());
                String resultString = doc.getElementsByTagName("ActionResultStr").item(0).getTextContent();
                return new OlivettiWSResponse(resultCode, resultString, response.getResponse());
            } else {
                // Non-200 status: the code is the local CONNECTION_ERROR and the HTTP message
                // becomes the result text.
                return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, response.getMessage(), response.getResponse());
            }
        } catch (Exception e) {
            // Any failure in building, sending or parsing becomes an EXCEPTION response. Its text
            // holds the exception message and the flattened stack trace, and the raw-reply field
            // is empty.
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * Maps the first extraInfo value to DeviceInfo's three positional flags: 6 sets the first, 8
     * the second, and 10 or 11 the third. Any other value, or no extraInfo at all, gives all three
     * false. Returns null on a non-200 reply or any exception, so callers must treat null
     * differently from an all-false result.
     */
    public DeviceInfo getPrinterStatus() {
        try {
            final String envelope = createHeaderSoapRequest() + createEcrTicketsRequest(createPrinterStatusCommand()) + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                logger.writeLog("OLIVETTI WEB SERVICE - GET PRINTER STATUS - RECEIVED " + response.getHttpCode() + " - " + response.getMessage());

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                // Checking the length first keeps item(0) from being null when the reply carries
                // no extraInfo.
                if (doc.getElementsByTagName("extraInfo").getLength() > 0) {
                    int extraInfo = Integer.parseInt(doc.getElementsByTagName("extraInfo").item(0).getTextContent());
                    return new DeviceInfo(
                            extraInfo == 6, //Paper End
                            extraInfo == 8, //Cassa piena
                            extraInfo == 11 || extraInfo == 10 //Aperta o coperchio aperto
                    );
                } else {
                    return new DeviceInfo(false, false, false);
                }
            } else {
                logger.writeLog("OLIVETTI WEB SERVICE - GET PRINTER STATUS - RECEIVED " + response.getHttpCode() + " - " + response.getMessage());
            }
        } catch (Exception e) {}
        // Reached after a logged non-200 reply or after any swallowed exception.
        return null;
    }

    /**
     * Used by getPrinterStatus inside the EcrTickets wrapper; it still needs the SOAP header and
     * footer around it before sending.
     */
    public static String createPrinterStatusCommand() {
        return "<CMD><GETPRNSTATUS/></CMD>";
    }

    /**
     * Reads preset 543 and returns true only when the first extraInfo parses to exactly 1: "1"
     * gives true, while "0" or "2" give false. A non-200 reply, a reply without extraInfo, or any
     * exception also give false, so false does not separate a zero value from a failed read.
     */
    public boolean checkArrotondamentoDl() {
        try {
            final String envelope = createHeaderSoapRequest() + createEcrTicketsRequest(createCheckArrotondamentoDl()) + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            // The envelope is logged only after the request has already returned.
            logger.writeLog("OLIVETTI WEB SERVICE - GET ARROTONDAMENTO STATUS - SEND " + envelope);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                logger.writeLog("OLIVETTI WEB SERVICE - GET ARROTONDAMENTO STATUS - RECEIVED " + response.getHttpCode() + " - " + response.getMessage() + " - " + response.getResponse());

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                if (doc.getElementsByTagName("extraInfo").getLength() > 0) {
                    return Integer.parseInt(doc.getElementsByTagName("extraInfo").item(0).getTextContent()) == 1;
                }
            }
            // Runs both for non-200 replies and for 200 replies without extraInfo, so in the
            // second case it follows the RECEIVED line above.
            logger.writeLog("OLIVETTI WEB SERVICE - GET ARROTONDAMENTO STATUS - RECEIVED " + response.getHttpCode() + " - " + response.getMessage());
        } catch (Exception e) {}
        return false;
    }

    /**
     * Writes 0 to the same preset 543 that checkArrotondamentoDl reads. The outcome is reported
     * like stampa: printer code and text on HTTP 200, CONNECTION_ERROR otherwise, and EXCEPTION on
     * any failure.
     */
    public OlivettiWSResponse disableArrotondamentoDl() {
        try {
            final String envelope = createHeaderSoapRequest() + createEcrTicketsRequest(createDisableArrotondamentoDl()) + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            logger.writeLog("OLIVETTI WEB SERVICE - ARROTONDAMENTO - SEND " + envelope);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                logger.writeLog("OLIVETTI WEB SERVICE - GET ARROTONDAMENTO STATUS - RECEIVED " + response.getHttpCode() + " - " + response.getMessage() + " - " + response.getResponse());

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);

                int resultCode = Integer.parseInt(doc.getElementsByTagName("ActionResultCode").item(0).getTextContent());
                String resultString = doc.getElementsByTagName("ActionResultStr").item(0).getTextContent();
                return new OlivettiWSResponse(resultCode, resultString, response.getResponse());
            } else {
                return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, response.getMessage(), response.getResponse());
            }
        } catch (Exception e) {
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * Returns the number before the first '-' in the first extraInfo; for example, "245-3" gives
     * 245. An empty extraInfo, a missing element, a non-200 reply or any parse failure all give 1.
     */
    public int getReceiptNumber() {
        try {
            final String envelope = createHeaderSoapRequest()
                    + createEcrTicketsRequest(getDeviceStatusCommand(new DeviceStatusRequest(DeviceStatusRequest.OPTYPE_RECEIPTS, DeviceStatusRequest.OATTRIBUTE_LATEST_RECEIPT_NUMBER)))
                    + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - GET SERIAL NUMBER - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                NodeList extraInfo = doc.getElementsByTagName("extraInfo");
                if (extraInfo.getLength() >= 1) {
                    String receiptInfo = extraInfo.item(0).getTextContent();
                    if (receiptInfo.isEmpty()) return 1;
                    else return Integer.parseInt(receiptInfo.split("-")[0]);
                }
            }
        } catch (Exception e) {}
        return 1;
    }

    /**
     * Starts with the latest-receipt attribute; the private overload may retry once with the
     * non-fiscal attribute.
     */
    public DocumentInfo getDocumentInfo() {
        return getDocumentInfo(DeviceStatusRequest.OATTRIBUTE_LATEST_RECEIPT_NUMBER);
    }

    /**
     * For fiscal queries, extraInfo is read as two '-'-separated numbers: "57-3" gives
     * DocumentInfo(57, 3). For the non-fiscal attribute only the first part is parsed and the
     * second value is fixed at 0. Returns null on a non-200 reply, missing extraInfo, or any
     * exception, including a fiscal reply with no '-', where index 1 is out of bounds.
     */
    private DocumentInfo getDocumentInfo(final int type) {
        try {
            final String envelope = createHeaderSoapRequest()
                    + createEcrTicketsRequest(getDeviceStatusCommand(new DeviceStatusRequest(DeviceStatusRequest.OPTYPE_RECEIPTS, type)))
                    + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - GET DOCUMENT INFO - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                NodeList extraInfo = doc.getElementsByTagName("extraInfo");
                if (extraInfo.getLength() >= 1) {
                    String descriptiveDocInfo = extraInfo.item(0).getTextContent();
                    // On an empty reply, a fiscal query retries once as a non-fiscal query, and an
                    // empty non-fiscal reply ends the chain with DocumentInfo(1, 0). The recursion
                    // is therefore at most two calls deep.
                    if (descriptiveDocInfo.isEmpty())
                        if (type == DeviceStatusRequest.OATTRIBUTE_LATEST_RECEIPT_NUMBER_NOT_FISCAL) return new DocumentInfo(1, 0);
                        else return getDocumentInfo(DeviceStatusRequest.OATTRIBUTE_LATEST_RECEIPT_NUMBER_NOT_FISCAL);
                    else {
                        String[] fiscalDocInfo = descriptiveDocInfo.split("-");
                        // The second field is parsed only for fiscal queries, so a non-fiscal
                        // reply needs no '-'.
                        int reprNum = type == DeviceStatusRequest.OATTRIBUTE_LATEST_RECEIPT_NUMBER_NOT_FISCAL ? 0 : Integer.parseInt(fiscalDocInfo[1]);
                        return new DocumentInfo(Integer.parseInt(fiscalDocInfo[0]), reprNum);
                    }
                }
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Returns the first extraInfo text unchanged, or an empty string when the reply is not 200,
     * has no extraInfo, or anything throws. The attribute 0 is never sent, since
     * getDeviceStatusCommand emits ATTRIBUTE only for OPTYPE_RECEIPTS.
     */
    public String getSerialNumber() {
        try {
            final String envelope = createHeaderSoapRequest()
                    + createEcrTicketsRequest(getDeviceStatusCommand(new DeviceStatusRequest(DeviceStatusRequest.OPTYPE_MATRICOLA_RT, 0)))
                    + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - GET SERIAL NUMBER - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                NodeList extraInfo = doc.getElementsByTagName("extraInfo");
                if (extraInfo.getLength() >= 1) {
                    return extraInfo.item(0).getTextContent();
                }
            }
        } catch (Exception e) {}
        return "";
    }

    /**
     * Returns true only when the reply has at least four extraInfo elements and the fourth reads
     * "1", ignoring case. Fewer elements, a non-200 reply or any exception give false.
     */
    public boolean inactivePeriod() {
        try {
            final String envelope = createHeaderSoapRequest()
                    + createEcrTicketsRequest(getDeviceStatusCommand(new DeviceStatusRequest(DeviceStatusRequest.OPTYPE_INACTIVE_PERIOD, 0)))
                    + createFooterSoapRequest();
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - INACTIVE PERIOD - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);
                NodeList extraInfo = doc.getElementsByTagName("extraInfo");
                // The fourth element is picked by position, and this length check is what keeps
                // item(3) from being null.
                if (extraInfo.getLength() >= 4) {
                    String descriptiveDocInfo = extraInfo.item(3).getTextContent();
                    return descriptiveDocInfo.equalsIgnoreCase("1");
                }
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Sends the fragment wrapped in EcrTickets and returns the printer's ActionResultCode and
     * ActionResultStr. Error handling matches eseguiReport: CONNECTION_ERROR on non-200 and
     * EXCEPTION on any throw.
     */
    public OlivettiWSResponse stampa(String elementContent) {
        try {
            final String envelope = createHeaderSoapRequest() + createEcrTicketsRequest(elementContent) + createFooterSoapRequest();
            logger.writeLog("OLIVETTI WEB SERVICE - SENDEND : " + envelope);
            final HttpResponse response = HttpRequestMaker
                    .getInstance()
                    .makeXMLRequest(endpoint, envelope, null);
            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                logger.writeLog("OLIVETTI WEB SERVICE - RECEIVED " + response.getResponse());
                InputSource is = new InputSource(new StringReader(response.getResponse()));
                Document doc = builder.parse(is);

                int resultCode = Integer.parseInt(doc.getElementsByTagName("ActionResultCode").item(0).getTextContent());
                String resultString = doc.getElementsByTagName("ActionResultStr").item(0).getTextContent();
                return new OlivettiWSResponse(resultCode, resultString, response.getResponse());
            } else {
                return new OlivettiWSResponse(OlivettiWSErrors.CONNECTION_ERROR, response.getMessage(), response.getResponse());
            }
        } catch (Exception e) {
            return new OlivettiWSResponse(OlivettiWSErrors.EXCEPTION, "Exception " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()), "");
        }
    }

    /**
     * The ATTRIBUTE tag is added only when the op type is OPTYPE_RECEIPTS; for any other type the
     * request's attribute is dropped. So a receipts query carries OPTYPE then ATTRIBUTE, while the
     * serial-number query carries OPTYPE alone.
     */
    public static String getDeviceStatusCommand(DeviceStatusRequest deviceStatusRequest) {
        return "<GETINFO_RT>" +
                "<OPTYPE>"+deviceStatusRequest.getOpType()+"</OPTYPE>" +
                (deviceStatusRequest.getOpType() != DeviceStatusRequest.OPTYPE_RECEIPTS ? "" : "<ATTRIBUTE>" + deviceStatusRequest.getAttribute() + "</ATTRIBUTE>") +
                "</GETINFO_RT>";
    }

    /**
     * ENABLE is sent as 1 for true and 0 for false.
     */
    private static String autoCutPaperCommand(final boolean autoCut){
        return "<CMD><SETPAPERTCUT><ENABLE>" +
                (autoCut ? "1" : "0") +
                "</ENABLE></SETPAPERTCUT></CMD>";
    }

    public static String printRecoveryPaperEndCommand() {
        return "<CMD><PRINTRECOVERY/></CMD>";
    }

    /**
     * Type and dates are concatenated as given, with no escaping or formatting, so the request
     * must already hold them in the form the printer accepts. RES is sent empty and DUPLICATE is
     * fixed at 1.
     */
    public static String printElectronicJournalCommand(final EJPrintRequest request) {
        return "<ElectronicJournalPrint>" +
                "<EJPRINT>" +
                "<TYPE>" + request.getType() + "</TYPE>" +
                "<DATEFROM>" + request.getFrom() + "</DATEFROM>" +
                "<DATETO>" + request.getTo() + "</DATETO>" +
                "<RES></RES>" +
                "<DUPLICATE>1</DUPLICATE>" +
                "</EJPRINT></ElectronicJournalPrint>";
    }

    public static String fiscalClosureCommand() {
        // Differs from notFiscalClosureCommand only in REPTYPE, 1 here and 0 there; PRINTREP and
        // REPNUM are the same fixed values in both.
        return "<ExecuteReport><PRINTREP>1</PRINTREP><REPTYPE>1</REPTYPE><REPNUM>10</REPNUM></ExecuteReport>";
    }

    public static String notFiscalClosureCommand() {
        return "<ExecuteReport><PRINTREP>1</PRINTREP><REPTYPE>0</REPTYPE><REPNUM>10</REPNUM></ExecuteReport>";
    }

    /**
     * Wraps the content for stampa and for the status and preset queries; eseguiReport sends its
     * content without this wrapper.
     */
    private static String createEcrTicketsRequest(final String requestContent) {
        return "<EcrTickets>" + requestContent + "</EcrTickets>";
    }

    /**
     * Must be paired with createFooterSoapRequest; whatever is concatenated between the two
     * becomes the soap:Body content.
     */
    private static String createHeaderSoapRequest() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelope\">" +
                "<soap:Body>";
    }

    /**
     * READ of numeric preset 543; the reply's extraInfo carries its value, which
     * checkArrotondamentoDl compares with 1.
     */
    private static String createCheckArrotondamentoDl() {
        return "<CMD><E_PRESET>" +
                "<ACTION>READ</ACTION>" +
                "<TYPE>NUMVAL</TYPE>" +
                "<ID>543</ID>" +
                "</E_PRESET> " +
                "</CMD>";
    }

    /**
     * WRITE of 0 to the same numeric preset 543 that createCheckArrotondamentoDl reads.
     */
    private static String createDisableArrotondamentoDl() {
        return "<CMD>" +
                "<E_PRESET>" +
                "<ACTION>WRITE</ACTION>" +
                "<TYPE>NUMVAL</TYPE>" +
                "<ID>543</ID>" +
                "<VALUE>0</VALUE>" +
                "</E_PRESET>" +
                "</CMD>";
    }

    /**
     * Closes the Body and Envelope opened by createHeaderSoapRequest.
     */
    private static String createFooterSoapRequest() {
        return "</soap:Body>" +
                "</soap:Envelope>";
    }

}
