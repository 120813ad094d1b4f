/*
 * Base type for the parsed replies. It holds the header fields that each subclass constructor
 * fills from the SOAP body, plus the full serialised document, and exposes them through getters.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public abstract class GloryResponse
{

    /**
     * Text of n:Id, or null if that element was not found.
     */
    protected String id; //messageID
    protected String segNo; //“Sequence Number”
    protected String sessionID; //Id della sessione a cui appartiene l’operatore
    /**
     * Left null by this class; subclasses that read n:User set it to the element text or to the
     * empty string.
     */
    protected String user;
    /**
     * Stays 0 unless a subclass parses n:result, or 99 when the no-argument constructor is used.
     */
    protected int result;

    /**
     * Whole document as text, set only by the Document constructor.
     */
    protected String fullResponse;

    /**
     * Uses the default identity Transformer, so fullResponse holds the entire document, header
     * included; a TransformerException reaches the subclass constructor.
     */
    public GloryResponse(Document doc) throws TransformerException
    {
        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.transform(domSource, result);
        fullResponse = writer.toString();
    }

    /**
     * Sets result to 99 and leaves every string field, including fullResponse, null.
     */
    public GloryResponse() throws TransformerException
    {
        result = 99;
    }

    public String getId()
    {
        return id;
    }

    public String getSegNo()
    {
        return segNo;
    }

    public String getUser()
    {
        return user;
    }

    public int getResult()
    {
        return result;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public String getFullResponse()
    {
        return fullResponse;
    }
}
