/*
 * Builds a release reply from a parsed SOAP document. After the base constructor stores the
 * serialised text, the result is read from the n:ReleaseRequest element, along with n:Id, n:SeqNo,
 * n:User and n:SessionID from the body. toString prints every parsed field.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GloryReleaseResponse extends GloryResponse
{
   //     <soapenv:Header>
   //        <n:Response n:MsgID="4" n:ClientID="CLIENT_ID" />
   //     </soapenv:Header>
   //     <soapenv:Body>
   //        <n:ReleaseRequest n:result="0">
   //           <n:Id>4</n:Id>
   //           <n:SeqNo>5</n:SeqNo>
   //           <n:User>USER</n:User>
   //           <n:SessionID>8</n:SessionID>
   //        </n:ReleaseRequest>
   //     </soapenv:Body>

   public GloryReleaseResponse(Document doc) throws TransformerException
   {
      super(doc);

      Element envelope = (Element) doc.getElementsByTagName("soapenv:Envelope").item(0);
      if (envelope == null)
            return;

      Element body = (Element) envelope.getElementsByTagName("soapenv:Body").item(0);
      if (body == null)
         return;

      // Looks for n:ReleaseRequest, the element name in the sample above; if it is absent, result
      // stays 0.
      Element SomeoneResponseNode = (Element) body.getElementsByTagName("n:ReleaseRequest").item(0);
      if (SomeoneResponseNode != null)
         this.result = Integer.parseInt(SomeoneResponseNode.getAttribute("n:result"));

      Element idNode = (Element) body.getElementsByTagName("n:Id").item(0);
      if (idNode != null)
         id = idNode.getFirstChild().getNodeValue();

      Element segNoNode = (Element) body.getElementsByTagName("n:SeqNo").item(0);
      if (segNoNode != null)
         segNo = segNoNode.getFirstChild().getNodeValue();

      // The sample's USER gives user "USER"; an empty element gives the empty string.
      Element userNode = (Element) body.getElementsByTagName("n:User").item(0);
      if (userNode != null && userNode.getFirstChild() != null)
         user = userNode.getFirstChild().getNodeValue();
      else user = "";

      // The sample gives sessionID "8"; a missing or empty element gives the literal NULL.
      Element sessionNode = (Element) body.getElementsByTagName("n:SessionID").item(0);
      if (sessionNode != null && sessionNode.getFirstChild() != null)
         sessionID = sessionNode.getFirstChild().getNodeValue();
      else sessionID = "NULL";
   }

   /**
    * sessionID is printed unquoted, while segNo and user are quoted.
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
