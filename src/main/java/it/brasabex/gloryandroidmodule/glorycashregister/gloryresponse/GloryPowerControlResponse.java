/*
 * Builds a power-control reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the n:PowerControlResponse result and the n:Id, n:SeqNo, n:User and n:SessionID
 * values are read from the body into the inherited fields.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryPowerControlResponse extends GloryResponse
{

   //<?xml version="1.0" encoding="UTF-8" ?>
   //    <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
   //        <soapenv:Header>
   //            <n:Response n:MsgID="1" n:ClientID="CLIENT_ID" />
   //        </soapenv:Header>
   //        <soapenv:Body>
   //            <n:PowerControlResponse n:result="0">
   //                <n:Id>1</n:Id>
   //                <n:SeqNo>0</n:SeqNo>
   //                <n:User>USER</n:User>
   //                <n:SessionID>1</n:SessionID>
   //            </n:PowerControlResponse>
   //        </soapenv:Body>
   //   </soapenv:Envelope>

   public GloryPowerControlResponse(Document doc) throws TransformerException
   {
      // Serialises the whole document into fullResponse before any parsing, so the text is kept
      // even when the envelope or body is missing.
      super(doc);

      Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
      if (envelope == null)
            return;

      Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
      if (body == null)
         return;

      // n:result must parse as an integer; without the element, result stays 0.
      Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:PowerControlResponse").item(0);
      if (SomeoneResponseNode != null)
         this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

      Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
      if (idNode != null)
         id = idNode.getFirstChild().getNodeValue();

      Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
      if (segNoNode != null)
         segNo = segNoNode.getFirstChild().getNodeValue();

      // An absent or empty n:User gives the empty string.
      Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
      if (userNode != null && userNode.getFirstChild() != null)
         user = userNode.getFirstChild().getNodeValue();
      else user = "";

      // An absent or empty n:SessionID gives the literal text NULL.
      Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
      if (sessionNode != null && sessionNode.getFirstChild() != null)
         sessionID = sessionNode.getFirstChild().getNodeValue();
      else sessionID = "NULL";
   }
}
