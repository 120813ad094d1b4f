/*
 * Marks a verify-mix-stacker event; the constructor reads nothing from the element.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventRequireVerifyMixStacker extends GlyEvent {

    public EventRequireVerifyMixStacker(Element e) {
    }
}
