/*
 * Queries and commands a printer over HTTP by posting small XML Service documents to one
 * service.cgi endpoint and pull-parsing the XML reply. Each method sends through the shared
 * HttpRequestMaker instance and parses only on HTTP 200. It then walks the parse events,
 * remembering the latest start tag name, and reads the text under tags such as value, printererror
 * or errorcode. Query methods turn that text into a status object, a number or a string, falling
 * back to null, 0 or a default on failure, while sendCommandToPrinter forwards any command and
 * collects the reported flags.
 */
package it.brasabex.library.printerlibrary.rch;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RCHProtocol {
    /**
     * Full URL, built once in the constructor and reused for every request.
     */
    private final String endpoint;
    private final LoggerDefault logger;

    /**
     * rchHost is inserted verbatim between the scheme and the path, so it may carry a port; it is
     * not checked for null or format.
     */
    public RCHProtocol(String rchHost, LoggerDefault logger) {
        endpoint = "http://" + rchHost + "/service.cgi";
        this.logger = logger;

    }

    /**
     * Returns an RchHidleStatus built from the value text only when printererror is 0. It returns
     * null on a non-200 reply, a nonzero printererror, a reply without a value tag, or a parse or
     * I/O exception.
     */
    public RchHidleStatus getStatoInattivo() {
        try {

            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?i/*5</cmd></Service>", null);

            // Any other HTTP code skips parsing and reaches the final return null.
            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                int printerError = 0;
                RchHidleStatus stato = null;
                // Name of the most recent start tag; it is not cleared at end tags, so each text
                // event is attributed to the last opened element.
                String elementName = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Skips whitespace-only text such as indentation between tags; otherwise
                        // whitespace after a closing value tag would still match value and fail
                        // Integer.parseInt.
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("printererror")) {
                                printerError = Integer.parseInt(xpp.getText());
                            }
                            if (elementName.equalsIgnoreCase("value")) {
                                String info = xpp.getText();

                                // The first character and the trimmed characters at index 2 and 3
                                // become two integers. For a value "1 05", charAt(0) gives 1 and
                                // substring(2, 4) gives "05", parsed as 5, so the value must be at
                                // least four characters long.
                                stato = new RchHidleStatus(Integer.parseInt(String.valueOf(info.charAt(0))), Integer.parseInt(info.substring(2, 4).trim()));
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }

                // A nonzero printererror discards any parsed status, so control falls through to
                // return null.
                if (printerError == 0) {
                    return stato;
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("STATO INATTIVO RCH EXCEPTION " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the status from the value text as single digits at positions 0, 1, 4 and 5, with 0 as
     * the fifth constructor argument. For "12xx34" the digits passed are 1, 2, 3 and 4, and
     * positions 2 and 3 are ignored. It returns null under the same conditions as
     * getStatoInattivo.
     */
    public RCHReplyPackedData getStatus() {
        try {

            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?i/*4</cmd></Service>", null);

            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                int printerError = 0;
                RCHReplyPackedData stato = null;
                String elementName = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("printererror")) {
                                printerError = Integer.parseInt(xpp.getText());
                            }
                            if (elementName.equalsIgnoreCase("value")) {
                                String info = xpp.getText();

                                // Each of these positions must hold a digit; a non-digit makes
                                // Integer.parseInt throw NumberFormatException, which the catch
                                // clause below does not list.
                                stato = new RCHReplyPackedData(Integer.parseInt(String.valueOf(info.charAt(0))),
                                        Integer.parseInt(String.valueOf(info.charAt(1))),
                                        Integer.parseInt(String.valueOf(info.charAt(4))),
                                        Integer.parseInt(String.valueOf(info.charAt(5))), 0);
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }

                if (printerError == 0) {
                    return stato;
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("STATO CASSA RCH EXCEPTION " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the first non-blank value text parsed as an int and stops the walk there. It gives 0
     * on a non-200 reply, a missing value tag or a parse or I/O exception, so a 0 result cannot be
     * told apart from a failure. Unlike the status queries, it does not read printererror.
     */
    public int getNumero() {
        try {

            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?p</cmd>\n" +
                    "</Service>", null);

            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                String elementName = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("value")) {
                                String info = xpp.getText();
                                return Integer.parseInt(info);
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("STATO CASSA RCH EXCEPTION " + e.getMessage());
        }
        return 0;
    }

    /**
     * Unlike getNumero, the walk continues and zreport is overwritten for each value text, so the
     * last value in the reply wins. It stays 0 on failure or when no value is present.
     */
    public int getZReport() {
        int zreport = 0;
        try {
            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?7</cmd></Service>", null);


            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                String elementName = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("value")) {
                                zreport = Integer.parseInt(xpp.getText());
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("Z REPORT CASSA RCH EXCEPTION " + e.getMessage());
        }

        return zreport;
    }

    /**
     * Starts from "MF" and switches to "RT" only when the digit at index 2 of a value text is 1.
     * For "001" the result is "RT"; for "000" it stays "MF", as it does on any failure. The value
     * needs at least three characters.
     */
    public String rtStatus() {
        String isRT = "MF";
        try {
            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?i/*3</cmd></Service>", null);


            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                String elementName = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("value")) {
                                String info = xpp.getText();

                                int rtIsOnline = Integer.parseInt(String.valueOf(info.charAt(2)));
                                if (rtIsOnline == 1) {
                                    isRT = "RT";
                                }
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("RT STATUS RCH EXCEPTION " + e.getMessage());
        }

        // Both possible strings are already upper case, so this conversion leaves the result
        // unchanged.
        return isRT.toUpperCase(Locale.getDefault());
    }

    /**
     * Builds the serial number from the name and value texts of the reply, but only when
     * printererror is 0. Otherwise, or when the request fails, it returns the initial empty
     * string.
     */
    public String getMatricola() {
        String matricola = "";
        try {

            HttpResponse res = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd><</?m</cmd></Service>", null);


            if (res.getHttpCode() == 200) {

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(res.getResponse()));
                int eventType = xpp.getEventType();
                int printerError = 0;
                String elementName = "";
                // Both keep the last text seen under their tag, so when a reply has several name
                // or value elements only the final ones are used.
                String info = "";
                String attribute = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            if (elementName.equalsIgnoreCase("printererror")) {
                                printerError = Integer.parseInt(xpp.getText());
                            }
                            if (elementName.equalsIgnoreCase("name")) {
                                attribute = xpp.getText();
                            }
                            if (elementName.equalsIgnoreCase("value")) {
                                info = xpp.getText();
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }

                // For value "ABCDEFG" and name "N" the pieces are "DE" (index 3 to 5), "N", "AB"
                // (index 0 to 2) and "FG" (from index 5), giving "DENABFG". The character at index
                // 2 is dropped, and the value must have at least five characters.
                if (printerError == 0) {
                    // rearrange the value fields around the name to build the serial number
                    matricola = info.substring(3, 5) + attribute + info.substring(0, 2) + info.substring(5);
                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            logger.writeLog("MATRICOLA RCH EXCEPTION " + e.getMessage());
        }
        return matricola.toUpperCase(Locale.getDefault());
    }

    /**
     * Sends cmd as the whole request body, logs it with the raw reply, and fills a fresh
     * RCHReplyPackedData from the errorcode, paperend, coveropen, printererror and busy tags. Tags
     * missing from the reply leave whatever the no-argument constructor set. On a non-200 reply or
     * any exception, the object is returned as filled so far, never null.
     */
    public RCHReplyPackedData sendCommandToPrinter(String cmd) {
        RCHReplyPackedData printerStatus = new RCHReplyPackedData();
        try {
            logger.writeLog("RCH - SENT COMMAND " + cmd);
            HttpResponse response = HttpRequestMaker.getInstance().makeXMLRequest(endpoint, cmd, null);

            if (response.getHttpCode() == 200) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                String elementName = "";
                logger.writeLog("RCH - RECEIVED " + response.getResponse());
                xpp.setInput(new StringReader(response.getResponse()));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        elementName = xpp.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        if (!xpp.getText().trim().isEmpty()) {
                            // One setter runs per text event, chosen by the latest start tag name.
                            // Other tags are ignored, and a repeated tag overwrites the earlier
                            // value.
                            if (elementName.equalsIgnoreCase("errorcode")) {
                                printerStatus.setErrorCode(Integer.parseInt(xpp.getText()));
                            } else if (elementName.equalsIgnoreCase("paperend")) {
                                printerStatus.setPaperEnd(Integer.parseInt(xpp.getText()));
                            } else if (elementName.equalsIgnoreCase("coveropen")) {
                                printerStatus.setCoverOpen(Integer.parseInt(xpp.getText()));
                            } else if (elementName.equalsIgnoreCase("printererror")) {
                                printerStatus.setPrinterError(Integer.parseInt(xpp.getText()));
                            } else if (elementName.equalsIgnoreCase("busy")) {
                                printerStatus.setBusy(Integer.parseInt(xpp.getText()));
                            }
                        }
                    }
                    eventType = xpp.next(); //avanti successivo
                }
            } else {
                logger.writeLog("RCH - RECEIVED null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("RCH EXCEPTION " + e.getMessage());
            return printerStatus;
        }

        return printerStatus;
    }
}
