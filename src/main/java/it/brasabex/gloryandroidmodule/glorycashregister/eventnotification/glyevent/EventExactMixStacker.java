/*
 * Event type with no fields; its constructor ignores the element passed in.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent;

import org.w3c.dom.Element;

public class EventExactMixStacker extends GlyEvent {
    public EventExactMixStacker(Element element) {
    }
}
