/*
 * Reads an error code and a recovery URL from the first ErrorCode and RecoveryURL descendants of
 * the given element. An absent or empty tag leaves the code at 0 and the URL null.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventError extends GlyEvent {
    long errorCode;
    String recoveryUrl;

    public EventError(Element element) {
        if (element != null) {
            Element error = (Element) element.getElementsByTagName("ErrorCode").item(0);

            if (error != null) {
                if (error.getFirstChild() != null) {
                    errorCode = Integer.parseInt(error.getFirstChild().getNodeValue());
                }
            }

            Element rul = (Element) element.getElementsByTagName("RecoveryURL").item(0);
            if (rul != null) {
                if (rul.getFirstChild() != null) {
                    // The URL text is stored exactly as given, with no parsing or validation.
                    recoveryUrl = rul.getFirstChild().getNodeValue();
                }
            }
        }
    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getRecoveryUrl() {
        return recoveryUrl;
    }
}
