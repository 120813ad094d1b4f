/*
 * Turns one event message from a cash device into a typed event object plus the id of the device
 * that sent it. The base EventNotification constructor receives the whole Document first. This
 * constructor then finds the first BbxEventRequest and, inside it, the first GlyCashierEvent
 * element, reads its devid attribute and probes for a fixed list of event tags one after another.
 * Each tag that is present causes the matching GlyEvent subclass to be built from the whole
 * GlyCashierEvent element, and that object is stored for getEvent. Callers read devid and event
 * after construction, and nothing in the class changes them later.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.eventnotification;

import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteChecked;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInserted;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInventoryOnInsertion;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCassetteInventoryOnRemoval;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventClosed;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCountedCategory2;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCountedCategory3;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventCountedNoteData;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCategoryInfo;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCountChange;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDepositCountMonitor;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventDownloadProgress;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventEmpty;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventError;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventExactCollectionContainer;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventExactDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventExactMixStacker;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventExist;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventFull;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventHigh;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventLocked;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventLogReadProgress;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventLow;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventMissing;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventOpened;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRemoved;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventReplenishCountChange;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRequireVerifyCollectionContainer;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRequireVerifyDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventRequireVerifyMixStacker;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventStatusChange;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventWaitForInsertion;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventWaitForOpening;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.EventWaitForRemoving;
import it.brasabex.gloryandroidmodule.glorycashregister.eventnotification.glyevent.GlyEvent;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All parsing happens in the constructor. The two getters only expose what it stored, so an
 * instance is fixed once built.
 */
public class GlyCashierEventNotification extends EventNotification {

    /**
     * Device id taken from the devid attribute of GlyCashierEvent. It stays 0 when the request has
     * no BbxEventRequest or no GlyCashierEvent element.
     */
    private int devid;
    /**
     * The decoded event. It is null when there is no GlyCashierEvent element, or when none of the
     * probed tags appears inside it.
     */
    private GlyEvent event;

    /**
     * TransformerException comes only from the superclass constructor. Parse problems in this body
     * surface as runtime exceptions such as NumberFormatException instead.
     */
    public GlyCashierEventNotification(Document doc) throws TransformerException {
        super(doc);
        // getElementsByTagName searches the whole document, so BbxEventRequest need not be the
        // document root. Only the first match is used, and item(0) returns null when there is
        // none, which the check below handles.
        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            // Only the first GlyCashierEvent is read, and any further ones in the same request are
            // ignored.
            Element cashierEvent = (Element) root.getElementsByTagName("GlyCashierEvent").item(0);
            if (cashierEvent != null){
                // A missing or non-numeric devid attribute makes Integer.parseInt throw
                // NumberFormatException, so construction fails before any event tag is probed.
                devid = Integer.parseInt(cashierEvent.getAttribute("devid"));

                // Starting from null means a GlyCashierEvent holding none of the tags below leaves
                // getEvent returning null.
                event = null;

                // Every probe below is an independent if rather than an else-if chain, so all tags
                // are checked and each match overwrites event; the tag checked last wins. For
                // example, with both eventEmpty and eventError present, EventEmpty is built first
                // and then replaced by EventError, and only the EventError is kept.
                Element eventWaitForRemoving =  (Element) cashierEvent.getElementsByTagName("eventWaitForRemoving").item(0);
                if (eventWaitForRemoving != null){
                    // Each subclass receives the whole cashierEvent element rather than the
                    // matched child, so it has to locate its own data inside it. Its constructor
                    // runs as soon as the tag is found, so its parsing work and any exception it
                    // throws still happen even if a later probe replaces the result.
                    event = new EventWaitForRemoving(cashierEvent);
                }

                // Lookups search all descendants of cashierEvent, not just direct children, so a
                // tag nested deeper inside another event's content also counts as a match.
                Element eventRemoved =  (Element) cashierEvent.getElementsByTagName("eventRemoved").item(0);
                if (eventRemoved != null){
                    event = new EventRemoved(cashierEvent);
                }

                Element eventCassetteInserted =  (Element) cashierEvent.getElementsByTagName("eventCassetteInserted").item(0);
                if (eventCassetteInserted != null){
                    event = new EventCassetteInserted(cashierEvent);
                }

                Element eventCassetteChecked =  (Element) cashierEvent.getElementsByTagName("eventCassetteChecked").item(0);
                if (eventCassetteChecked != null){
                    event = new EventCassetteChecked(cashierEvent);
                }

                Element eventCassetteInventoryOnRemoval =  (Element) cashierEvent.getElementsByTagName("eventCassetteInventoryOnRemoval").item(0);
                if (eventCassetteInventoryOnRemoval != null){
                    event = new EventCassetteInventoryOnRemoval(cashierEvent);
                }

                Element eventCassetteInventoryOnInsertion =  (Element) cashierEvent.getElementsByTagName("eventCassetteInventoryOnInsertion").item(0);
                if (eventCassetteInventoryOnInsertion != null){
                    event = new EventCassetteInventoryOnInsertion(cashierEvent);
                }

                // This probe comes after the cassette probes, so eventStatusChange replaces any
                // cassette event found above when both are present.
                Element eventStatusChange =  (Element) cashierEvent.getElementsByTagName("eventStatusChange").item(0);
                if (eventStatusChange != null){
                    event = new EventStatusChange(cashierEvent);
                }

                // Among eventEmpty, eventLow, eventExist, eventHigh and eventFull, the one later
                // in this sequence is kept, so eventFull outranks the other four. eventMissing,
                // checked just after them, outranks all five.
                Element eventEmpty =  (Element) cashierEvent.getElementsByTagName("eventEmpty").item(0);
                if (eventEmpty != null){
                    event = new EventEmpty(cashierEvent);
                }

                Element eventLow =  (Element) cashierEvent.getElementsByTagName("eventLow").item(0);
                if (eventLow != null){
                    event = new EventLow(cashierEvent);
                }

                Element eventExist =  (Element) cashierEvent.getElementsByTagName("eventExist").item(0);
                if (eventExist != null){
                    event = new EventExist(cashierEvent);
                }

                Element eventHigh =  (Element) cashierEvent.getElementsByTagName("eventHigh").item(0);
                if (eventHigh != null){
                    event = new EventHigh(cashierEvent);
                }

                Element eventFull =  (Element) cashierEvent.getElementsByTagName("eventFull").item(0);
                if (eventFull != null){
                    event = new EventFull(cashierEvent);
                }

                Element eventMissing =  (Element) cashierEvent.getElementsByTagName("eventMissing").item(0);
                if (eventMissing != null){
                    event = new EventMissing(cashierEvent);
                }

                // The deposit count change, deposit count monitor and replenish count change
                // probes each replace any level or missing event found above.
                Element eventDepositCountChange =  (Element) cashierEvent.getElementsByTagName("eventDepositCountChange").item(0);
                if (eventDepositCountChange != null){
                    event = new EventDepositCountChange(cashierEvent);
                }

                Element eventDepositCountMonitor =  (Element) cashierEvent.getElementsByTagName("eventDepositCountMonitor").item(0);
                if (eventDepositCountMonitor != null){
                    event = new EventDepositCountMonitor(cashierEvent);
                }

                Element eventReplenishCountChange =  (Element) cashierEvent.getElementsByTagName("eventReplenishCountChange").item(0);
                if (eventReplenishCountChange != null){
                    event = new EventReplenishCountChange(cashierEvent);
                }

                // eventError is checked after the level, missing and count tags. An error message
                // that also carries one of those still ends up as EventError, unless one of the
                // tags probed after it is present too.
                Element eventError =  (Element) cashierEvent.getElementsByTagName("eventError").item(0);
                if (eventError != null){
                    event = new EventError(cashierEvent);
                }

                Element eventDownloadProgress =  (Element) cashierEvent.getElementsByTagName("eventDownloadProgress").item(0);
                if (eventDownloadProgress != null){
                    event = new EventDownloadProgress(cashierEvent);
                }

                // Tag names are matched case-sensitively, so this probe matches only the exact
                // spelling eventLogreadProgress.
                Element eventLogreadProgress =  (Element) cashierEvent.getElementsByTagName("eventLogreadProgress").item(0);
                if (eventLogreadProgress != null){
                    event = new EventLogReadProgress(cashierEvent);
                }

                // The three RequireVerify probes come before the three Exact probes. A message
                // carrying both eventRequireVerifyDenomination and eventExactDenomination
                // therefore ends up as EventExactDenomination.
                Element eventRequireVerifyDenomination =  (Element) cashierEvent.getElementsByTagName("eventRequireVerifyDenomination").item(0);
                if (eventRequireVerifyDenomination != null){
                    event = new EventRequireVerifyDenomination(cashierEvent);
                }

                Element eventRequireVerifyCollectionContainer =  (Element) cashierEvent.getElementsByTagName("eventRequireVerifyCollectionContainer").item(0);
                if (eventRequireVerifyCollectionContainer != null){
                    event = new EventRequireVerifyCollectionContainer(cashierEvent);
                }

                Element eventRequireVerifyMixStacker =  (Element) cashierEvent.getElementsByTagName("eventRequireVerifyMixStacker").item(0);
                if (eventRequireVerifyMixStacker != null){
                    event = new EventRequireVerifyMixStacker(cashierEvent);
                }

                Element eventExactDenomination =  (Element) cashierEvent.getElementsByTagName("eventExactDenomination").item(0);
                if (eventExactDenomination != null){
                    event = new EventExactDenomination(cashierEvent);
                }

                Element eventExactCollectionContainer =  (Element) cashierEvent.getElementsByTagName("eventExactCollectionContainer").item(0);
                if (eventExactCollectionContainer != null){
                    event = new EventExactCollectionContainer(cashierEvent);
                }

                Element eventExactMixStacker =  (Element) cashierEvent.getElementsByTagName("eventExactMixStacker").item(0);
                if (eventExactMixStacker != null){
                    event = new EventExactMixStacker(cashierEvent);
                }

                // Among eventWaitForOpening, eventOpened, eventClosed and eventLocked, the one
                // later in this sequence takes precedence when more than one is present. For
                // example, eventLocked overrides eventClosed.
                Element eventWaitForOpening =  (Element) cashierEvent.getElementsByTagName("eventWaitForOpening").item(0);
                if (eventWaitForOpening != null){
                    event = new EventWaitForOpening(cashierEvent);
                }

                Element eventOpened =  (Element) cashierEvent.getElementsByTagName("eventOpened").item(0);
                if (eventOpened != null){
                    event = new EventOpened(cashierEvent);
                }

                Element eventClosed =  (Element) cashierEvent.getElementsByTagName("eventClosed").item(0);
                if (eventClosed != null){
                    event = new EventClosed(cashierEvent);
                }

                Element eventLocked =  (Element) cashierEvent.getElementsByTagName("eventLocked").item(0);
                if (eventLocked != null){
                    event = new EventLocked(cashierEvent);
                }

                Element eventWaitForInsertion =  (Element) cashierEvent.getElementsByTagName("eventWaitForInsertion").item(0);
                if (eventWaitForInsertion != null){
                    event = new EventWaitForInsertion(cashierEvent);
                }

                // The category and counted-data probes close the list, so they override every
                // event found by the earlier probes, including eventError.
                Element eventDepositCategoryInfo =  (Element) cashierEvent.getElementsByTagName("eventDepositCategoryInfo").item(0);
                if (eventDepositCategoryInfo != null){
                    event = new EventDepositCategoryInfo(cashierEvent);
                }

                Element eventCountedCategory2 =  (Element) cashierEvent.getElementsByTagName("eventCountedCategory2").item(0);
                if (eventCountedCategory2 != null){
                    event = new EventCountedCategory2(cashierEvent);
                }

                Element eventCountedCategory3 =  (Element) cashierEvent.getElementsByTagName("eventCountedCategory3").item(0);
                if (eventCountedCategory3 != null){
                    event = new EventCountedCategory3(cashierEvent);
                }

                // This is the last probe, so eventCountedNoteData takes precedence over every
                // other tag in the list whenever it is present.
                Element eventCountedNoteData =  (Element) cashierEvent.getElementsByTagName("eventCountedNoteData").item(0);
                if (eventCountedNoteData != null){
                    event = new EventCountedNoteData(cashierEvent);
                }
            }
        }
    }

    /**
     * Returns 0 if construction found no GlyCashierEvent element.
     */
    public int getDevid() {
        return devid;
    }

    /**
     * May be null. Callers must check for null before dispatching on the event's concrete type.
     */
    public GlyEvent getEvent() {
        return event;
    }
}
