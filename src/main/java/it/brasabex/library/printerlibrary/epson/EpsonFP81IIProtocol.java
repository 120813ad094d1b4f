/*
 * Sends XML commands to a printer over HTTP and turns its XML replies into Java values. Each
 * method posts a SOAP envelope to one endpoint through HttpRequestMaker, parses the reply with
 * DOM, and reads the first response element. Any data inside addInfo is used only when that
 * element's status attribute equals 2. sendCommandToPrinter packs the reply attributes into an
 * EpsonFP81IIReplyPacketData, while the query methods send a fixed request and pull out one value.
 * No method throws: failures are logged and become a fallback such as -1, false, "MF" or an empty
 * string.
 */
package it.brasabex.library.printerlibrary.epson;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EpsonFP81IIProtocol {

    /**
     * Built once in the constructor by inserting the IP into a fixed path and query; every request
     * in the class goes to this URL.
     */
    private final String endpoint;
    private final LoggerDefault logger;

    public EpsonFP81IIProtocol(String ip, LoggerDefault loggerRT) {
        this.endpoint = "http://" + ip + "/cgi-bin/fpmate.cgi?devid=local_printer&timeout=1000";
        this.logger = loggerRT;
    }

    public EpsonFP81IIReplyPacketData sendCommandToPrinter(EpsonCommand command) {
        return sendCommandToPrinter(command.getCommandAndReset());
    }

    public EpsonFP81IIReplyPacketData sendCommandToPrinter(String command) {

        // This fallback reply (false, "", -1, "", 0) is returned unchanged when the HTTP code
        // isn't 200 or when any later step throws.
        EpsonFP81IIReplyPacketData reply = new EpsonFP81IIReplyPacketData(false, "", -1, "", 0);
        Document doc;
        HttpResponse response;

        try {
            logger.writeLog("EPSON - SENT COMMAND " + command);
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            // Only a 200 reply is parsed. Any other code logs "RECEIVED null" and keeps the
            // fallback.
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                logger.writeLog("EPSON - RECEIVED " + response.getResponse());

                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                // Only the first response element is read. If the reply has none, resp is null,
                // the next line throws, and the catch returns the fallback.
                Element resp = (Element) responseList.item(0);
                boolean success = false;
                // Each attribute has its own default when absent: success false, code empty,
                // status -1, matricola empty. Boolean.parseBoolean counts anything other than
                // "true", in any case, as false.
                if (resp.hasAttribute("success")) {
                    success = Boolean.parseBoolean(resp.getAttribute("success"));
                }
                String code = "";
                if (resp.hasAttribute("code")) code = resp.getAttribute("code");
                int status = -1;
                if (resp.hasAttribute("status")) {
                    // A non-numeric status throws here. That discards the whole reply, including
                    // the success and code values already read.
                    status = Integer.parseInt(resp.getAttribute("status"));
                }

                String matricola = "";
                if (resp.hasAttribute("matricola")) {
                    matricola = resp.getAttribute("matricola");
                }

                int rtNumeroScontrino = 0;
                // The receipt number is read only from a successful reply with status 2. For
                // example, success="true", status="2" and a fiscalReceiptNumber of 15 give 15. It
                // stays 0 when addInfo or fiscalReceiptNumber is missing.
                if (success && status == 2) {
                    if (resp.getElementsByTagName("addInfo") != null) {
                        Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                        if (addInfo != null) {
                            if (addInfo.getElementsByTagName("fiscalReceiptNumber") != null) {
                                Element nrScont = (Element) addInfo.getElementsByTagName("fiscalReceiptNumber").item(0);
                                if (nrScont != null)
                                    rtNumeroScontrino = Integer.parseInt(nrScont.getTextContent());
                            }
                        }
                    }
                }
                reply = new EpsonFP81IIReplyPacketData(success, code, status, matricola, 0, rtNumeroScontrino);
            } else {
                logger.writeLog("EPSON - RECEIVED null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return reply;
    }

    /**
     * Sends a status query and returns the integer text of addInfo's rtFileToSend element, or -1
     * when the status isn't 2 or any step fails.
     */
    public int getNumberRtFileToSend() {
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><queryPrinterStatus operator=\"1\" statusType=\"1\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                // Here, unlike in sendCommandToPrinter, there is no presence check. A missing
                // status attribute reads as an empty string, parseInt throws, and the method
                // returns -1.
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element rtFileToSend = (Element) addInfo.getElementsByTagName("rtFileToSend").item(0);
                    // getFirstChild is the text node when the element holds only text. An empty
                    // element has no child, so this throws and the method returns -1.
                    return Integer.parseInt(rtFileToSend.getFirstChild().getNodeValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return -1;
    }

    /**
     * Returns true only when the status is 2 and responseData's text differs from "27000",
     * ignoring case. Any failure, or a different status, gives false.
     */
    public boolean arrotondamentoAttivo() {
        //LETTURA TABELLA 4215 CAMPO 27
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><directIO command=\"4215\"  data=\"27\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element responseData = (Element) addInfo.getElementsByTagName("responseData").item(0);
                    return !responseData.getFirstChild().getNodeValue().equalsIgnoreCase("27000");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return false;
    }

    /**
     * Sends the same status query as getNumberRtFileToSend but returns addInfo's rtNoWorkingPeriod
     * as an integer, with -1 on any failure or a status other than 2.
     */
    public int periodoInattivo() {
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><queryPrinterStatus operator=\"1\" statusType=\"1\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element rtNoWorkingPeriod = (Element) addInfo.getElementsByTagName("rtNoWorkingPeriod").item(0);
                    return Integer.parseInt(rtNoWorkingPeriod.getFirstChild().getNodeValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return -1;
    }

    /**
     * Returns the integer parsed from responseData starting at index 14. For example, fourteen
     * characters followed by "0123" give 123.
     */
    public int getZReport() {
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><directIO command=\"2052\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element responseData = (Element) addInfo.getElementsByTagName("responseData").item(0);
                    String responseText = responseData.getFirstChild().getNodeValue();
                    // Text of 14 characters or fewer makes substring or parseInt throw, so the
                    // method returns -1.
                    return Integer.parseInt(responseText.substring(14));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return -1;
    }

    /**
     * Returns "RT" only when the status is 2 and rtMainStatus and rtSubStatus parse to 2 and 8.
     * Every other combination, a missing element or a request failure gives "MF".
     */
    public String rtMode() {
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><queryPrinterStatus operator=\"1\" statusType=\"1\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element rtMainStatus = (Element) addInfo.getElementsByTagName("rtMainStatus").item(0);
                    int mainStatus = Integer.parseInt(rtMainStatus.getFirstChild().getNodeValue());
                    Element rtSubStatus = (Element) addInfo.getElementsByTagName("rtSubStatus").item(0);
                    int subStatus = Integer.parseInt(rtSubStatus.getFirstChild().getNodeValue());

                    if (mainStatus == 2 && subStatus == 8) {
                        return "RT";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return "MF";
    }


    /**
     * Returns the four characters at indexes 2 to 5 of responseData as an integer; for example,
     * "0100421" gives "0042", which is 42.
     */
    public int getNumero() {
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><directIO command=\"1070\" data=\"01\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element responseData = (Element) addInfo.getElementsByTagName("responseData").item(0);
                    String responseText = responseData.getFirstChild().getNodeValue();
                    // Text shorter than 6 characters, or a non-digit in that range, throws and the
                    // method returns -1.
                    return Integer.parseInt(responseText.substring(2, 6));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        return -1;
    }

    /**
     * Combines two requests. The first reply's responseData is cut into three parts, and a second
     * status query supplies the rtType text that goes between them. The parts are joined as
     * characters 10–11, rtType, 8–9, then 2–7. For example, responseData "AB123456CDEF" with
     * rtType "X" gives "EFXCD123456".
     */
    public String getMatricola() {
        //READ SERIAL NUMBER
        String command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><directIO command=\"3217\" data=\"01\" /></printerCommand></s:Body></s:Envelope>";
        Document doc;
        String value;
        HttpResponse response;

        try {
            response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);
            if (response.getHttpCode() == 200) {
                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                NodeList responseList = doc.getElementsByTagName("response");
                Element resp = (Element) responseList.item(0);
                int status = Integer.parseInt(resp.getAttribute("status"));

                if (status == 2) {
                    Element addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element addInfo2 = (Element) resp.getElementsByTagName("addInfo").item(0);
                    Element rtType = (Element) addInfo2.getElementsByTagName("rtType").item(0);
                    Element responseData = (Element) addInfo2.getElementsByTagName("responseData").item(0);
                    String responseText = responseData.getFirstChild().getNodeValue();
                    String partemodello = responseText.substring(10, 12);
                    String partematricola = responseText.substring(2, 8);
                    String partedipoL = responseText.substring(8, 10);
                    String serNumber;

                    // The second request goes only after the first returned status 2, and it
                    // reuses the same endpoint.
                    command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand><queryPrinterStatus operator=\"1\" statusType=\"1\" /></printerCommand></s:Body></s:Envelope>";

                    response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, command, null);

                    // If this second request doesn't return HTTP 200, the method skips to the
                    // empty-string return, even though the first request succeeded.
                    if (response.getHttpCode() == 200) {
                        dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        doc = dBuilder.parse(new InputSource(new StringReader(response.getResponse())));
                        responseList = doc.getElementsByTagName("response");
                        resp = (Element) responseList.item(0);
                        status = Integer.parseInt(resp.getAttribute("status"));

                        if (status == 2) {
                            addInfo = (Element) resp.getElementsByTagName("addInfo").item(0);
                            rtType = (Element) addInfo.getElementsByTagName("rtType").item(0);
                            value = rtType.getFirstChild().getNodeValue();
                            serNumber = partemodello + value + partedipoL + partematricola;
                        } else {
                            // When the second status isn't 2, the rtType taken from the first
                            // reply's addInfo is used. If that reply had no rtType, the exception
                            // is caught and "" is returned.
                            serNumber = partemodello + rtType.getFirstChild().getNodeValue() + partedipoL + partematricola;
                        }
                        return serNumber;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("EPSON EXCEPTION " + e.getMessage());
        }

        // An empty string is the result for every failure path and for any status other than 2 on
        // the first request.
        return "";
    }
}
