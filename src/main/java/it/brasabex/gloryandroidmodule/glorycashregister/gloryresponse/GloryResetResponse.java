/*
 * Builds a reset reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the result is read from the n:ResetRequest element, along with n:Id, n:SeqNo,
 * n:User and n:SessionID from the body. toString prints every parsed field.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryResetResponse extends GloryResponse
{

   //<?xml version="1.0" encoding="UTF-8" ?>
   //   <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:n="http://www.glory-global.com/grolien/grolien.xsd">
   //       <soapenv:Header>
   //           <n:Response n:MsgID="3" n:ClientID="CLIENT_ID" />
   //       </soapenv:Header>
   //       <soapenv:Body>
   //           <n:ResetRequest n:result="0">
   //               <n:Id>3</n:Id>
   //               <n:SeqNo>4</n:SeqNo>
   //               <n:User>USER</n:User>
   //               <n:SessionID>5</n:SessionID>
   //           </n:ResetRequest>
   //       </soapenv:Body>
   //   </soapenv:Envelope>

   public GloryResetResponse(Document doc) throws TransformerException
   {
      super(doc);

      Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
      if (envelope == null)
            return;

      Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
      if (body == null)
         return;

      // Looks for n:ResetRequest, the element name in the sample above; the sample's n:result="0"
      // gives 0, as does a missing element.
      Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:ResetRequest").item(0);
      if (SomeoneResponseNode != null)
         this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

      Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
      if (idNode != null)
         id = idNode.getFirstChild().getNodeValue();

      Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
      if (segNoNode != null)
         segNo = segNoNode.getFirstChild().getNodeValue();

      // The sample's USER gives user "USER"; an absent or empty n:User gives the empty string.
      Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
      if (userNode != null && userNode.getFirstChild() != null)
         user = userNode.getFirstChild().getNodeValue();
      else user = "";

      // The sample gives sessionID "5"; a missing or empty element gives the literal NULL.
      Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
      if (sessionNode != null && sessionNode.getFirstChild() != null)
         sessionID = sessionNode.getFirstChild().getNodeValue();
      else sessionID = "NULL";
   }

   /**
    * Prints id, segNo, sessionID, user and result; segNo and user are wrapped in single quotes.
    */
   @Override
   public String toString() {
      return "GloryStatusResponse{" +
              "id=" + id +
              ", segNo='" + segNo + '\'' +
              ", sessionID=" + sessionID +
              ", user='" + user + '\'' +
              ", result=" + result +
              '}';
   }
}
