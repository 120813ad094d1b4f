/*
 * Builds an event-registration reply from a parsed SOAP document. After the base constructor
 * stores the serialised text, the n:RegisterEventResponse result and the n:Id, n:SeqNo and
 * n:SessionID values are read from the body. user is never set and stays null.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryRegisterEventResponse extends GloryResponse
{
   /*  <?xml version="1.0" encoding="UTF-8" ?>
     <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
       <soapenv:Header>
          <n:Response n:MsgID="5" n:ClientID="CLIENT_ID" />
       </soapenv:Header>
       <soapenv:Body>
          <n:RegisterEventResponse n:result="0">
             <n:Id>5</n:Id>
             <n:SeqNo>15</n:SeqNo>
             <n:SessionID>8</n:SessionID>
          </n:RegisterEventResponse>
       </soapenv:Body>
    </soapenv:Envelope>  */

   public GloryRegisterEventResponse(Document doc) throws TransformerException
   {
      super(doc);

      Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
      if (envelope == null)
            return;

      Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
      if (body == null)
         return;

      // The sample above gives result 0, the same value left when this element is missing.
      Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:RegisterEventResponse").item(0);
      if (SomeoneResponseNode != null)
         this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

      Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
      if (idNode != null)
         id = idNode.getFirstChild().getNodeValue();

      Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
      if (segNoNode != null)
         segNo = segNoNode.getFirstChild().getNodeValue();

      // The sample gives sessionID "8"; a missing or empty element gives the literal NULL.
      Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
      if (sessionNode != null && sessionNode.getFirstChild() != null)
         sessionID = sessionNode.getFirstChild().getNodeValue();
      else sessionID = "NULL";
   }

   /**
    * Prints id, segNo, sessionID and result; user is left out.
    */
   @Override
   public String toString() {
      return "GloryStatusResponse{" +
              "id=" + id +
              ", segNo='" + segNo + '\'' +
              ", sessionID=" + sessionID +
              ", result=" + result +
              '}';
   }
}
