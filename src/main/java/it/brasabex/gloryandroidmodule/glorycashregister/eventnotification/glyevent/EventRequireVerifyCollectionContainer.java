/*
 * Builds a verify-collection-container event from an XML element, reading the first SerialNo text
 * as an int that getSerialNo returns.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventRequireVerifyCollectionContainer extends GlyEvent {
    int serialNo;

    public EventRequireVerifyCollectionContainer(Element e) {
        // SerialNo stays 0 when the element, tag or text is absent; non-digits or digits beyond
        // int range throw NumberFormatException.
        if (e != null) {
            NodeList idSerialNo = e.getElementsByTagName("SerialNo");
            if( idSerialNo != null)
            {
                Element idLupa = (Element) idSerialNo.item(0);
                if(idLupa != null && idLupa.getFirstChild() != null)
                    serialNo = Integer.parseInt(idLupa.getFirstChild().getNodeValue());
            }
        }
    }

    public int getSerialNo() {
        return serialNo;
    }
}
