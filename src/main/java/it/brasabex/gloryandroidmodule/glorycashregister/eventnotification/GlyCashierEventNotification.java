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
 * Parses one cashier event out of a BbxEventRequest document into a device id and a single
 * GlyEvent; both stay at their defaults (0 and null) when the expected elements are absent.
 */
public class GlyCashierEventNotification extends EventNotification {

    private int devid;
    private GlyEvent event;

    public GlyCashierEventNotification(Document doc) throws TransformerException {
        super(doc);
        // Only the first BbxEventRequest is read; any later ones in the same document are ignored.
        Element root = (Element) doc.getElementsByTagName("BbxEventRequest").item(0);

        if (root != null){
            Element calcEventResponse = (Element) root.getElementsByTagName("GlyCashierEvent").item(0);
            if (calcEventResponse != null){
                // getAttribute returns an empty string for a missing attribute, so a
                // GlyCashierEvent without devid makes parseInt throw NumberFormatException and the
                // whole constructor fails.
                devid = Integer.parseInt(calcEventResponse.getAttribute("devid"));

                // Stays null if none of the event tags below is found, so callers of getEvent must
                // handle null.
                event = null;

                // Each check below overwrites event, so when several event tags are present the
                // last one in this sequence wins, not the first in the document. Reordering these
                // blocks changes which event is kept.
                Element eventWaitForRemoving =  (Element) calcEventResponse.getElementsByTagName("eventWaitForRemoving").item(0);
                if (eventWaitForRemoving != null){
                    // Every event class receives the whole GlyCashierEvent element rather than the
                    // matched child, so each one does its own lookup of its tag inside it.
                    event = new EventWaitForRemoving(calcEventResponse);
                }

                Element eventRemoved =  (Element) calcEventResponse.getElementsByTagName("eventRemoved").item(0);
                if (eventRemoved != null){
                    event = new EventRemoved(calcEventResponse);
                }

                Element eventCassetteInserted =  (Element) calcEventResponse.getElementsByTagName("eventCassetteInserted").item(0);
                if (eventCassetteInserted != null){
                    event = new EventCassetteInserted(calcEventResponse);
                }

                Element eventCassetteChecked =  (Element) calcEventResponse.getElementsByTagName("eventCassetteChecked").item(0);
                if (eventCassetteChecked != null){
                    event = new EventCassetteChecked(calcEventResponse);
                }

                Element eventCassetteInventoryOnRemoval =  (Element) calcEventResponse.getElementsByTagName("eventCassetteInventoryOnRemoval").item(0);
                if (eventCassetteInventoryOnRemoval != null){
                    event = new EventCassetteInventoryOnRemoval(calcEventResponse);
                }

                Element eventCassetteInventoryOnInsertion =  (Element) calcEventResponse.getElementsByTagName("eventCassetteInventoryOnInsertion").item(0);
                if (eventCassetteInventoryOnInsertion != null){
                    event = new EventCassetteInventoryOnInsertion(calcEventResponse);
                }

                Element eventStatusChange =  (Element) calcEventResponse.getElementsByTagName("eventStatusChange").item(0);
                if (eventStatusChange != null){
                    event = new EventStatusChange(calcEventResponse);
                }

                Element eventEmpty =  (Element) calcEventResponse.getElementsByTagName("eventEmpty").item(0);
                if (eventEmpty != null){
                    event = new EventEmpty(calcEventResponse);
                }

                Element eventLow =  (Element) calcEventResponse.getElementsByTagName("eventLow").item(0);
                if (eventLow != null){
                    event = new EventLow(calcEventResponse);
                }

                Element eventExist =  (Element) calcEventResponse.getElementsByTagName("eventExist").item(0);
                if (eventExist != null){
                    event = new EventExist(calcEventResponse);
                }

                Element eventHigh =  (Element) calcEventResponse.getElementsByTagName("eventHigh").item(0);
                if (eventHigh != null){
                    event = new EventHigh(calcEventResponse);
                }

                Element eventFull =  (Element) calcEventResponse.getElementsByTagName("eventFull").item(0);
                if (eventFull != null){
                    event = new EventFull(calcEventResponse);
                }

                Element eventMissing =  (Element) calcEventResponse.getElementsByTagName("eventMissing").item(0);
                if (eventMissing != null){
                    event = new EventMissing(calcEventResponse);
                }

                Element eventDepositCountChange =  (Element) calcEventResponse.getElementsByTagName("eventDepositCountChange").item(0);
                if (eventDepositCountChange != null){
                    event = new EventDepositCountChange(calcEventResponse);
                }

                Element eventDepositCountMonitor =  (Element) calcEventResponse.getElementsByTagName("eventDepositCountMonitor").item(0);
                if (eventDepositCountMonitor != null){
                    event = new EventDepositCountMonitor(calcEventResponse);
                }

                Element eventReplenishCountChange =  (Element) calcEventResponse.getElementsByTagName("eventReplenishCountChange").item(0);
                if (eventReplenishCountChange != null){
                    event = new EventReplenishCountChange(calcEventResponse);
                }

                Element eventError =  (Element) calcEventResponse.getElementsByTagName("eventError").item(0);
                if (eventError != null){
                    event = new EventError(calcEventResponse);
                }

                Element eventDownloadProgress =  (Element) calcEventResponse.getElementsByTagName("eventDownloadProgress").item(0);
                if (eventDownloadProgress != null){
                    event = new EventDownloadProgress(calcEventResponse);
                }

                // The XML tag spells Logread with a lowercase r while the class uses LogRead; the
                // tag string must match the incoming document exactly.
                Element eventLogreadProgress =  (Element) calcEventResponse.getElementsByTagName("eventLogreadProgress").item(0);
                if (eventLogreadProgress != null){
                    event = new EventLogReadProgress(calcEventResponse);
                }

                Element eventRequireVerifyDenomination =  (Element) calcEventResponse.getElementsByTagName("eventRequireVerifyDenomination").item(0);
                if (eventRequireVerifyDenomination != null){
                    event = new EventRequireVerifyDenomination(calcEventResponse);
                }

                Element eventRequireVerifyCollectionContainer =  (Element) calcEventResponse.getElementsByTagName("eventRequireVerifyCollectionContainer").item(0);
                if (eventRequireVerifyCollectionContainer != null){
                    event = new EventRequireVerifyCollectionContainer(calcEventResponse);
                }

                Element eventRequireVerifyMixStacker =  (Element) calcEventResponse.getElementsByTagName("eventRequireVerifyMixStacker").item(0);
                if (eventRequireVerifyMixStacker != null){
                    event = new EventRequireVerifyMixStacker(calcEventResponse);
                }

                Element eventExactDenomination =  (Element) calcEventResponse.getElementsByTagName("eventExactDenomination").item(0);
                if (eventExactDenomination != null){
                    event = new EventExactDenomination(calcEventResponse);
                }

                Element eventExactCollectionContainer =  (Element) calcEventResponse.getElementsByTagName("eventExactCollectionContainer").item(0);
                if (eventExactCollectionContainer != null){
                    event = new EventExactCollectionContainer(calcEventResponse);
                }

                Element eventExactMixStacker =  (Element) calcEventResponse.getElementsByTagName("eventExactMixStacker").item(0);
                if (eventExactMixStacker != null){
                    event = new EventExactMixStacker(calcEventResponse);
                }

                Element eventWaitForOpening =  (Element) calcEventResponse.getElementsByTagName("eventWaitForOpening").item(0);
                if (eventWaitForOpening != null){
                    event = new EventWaitForOpening(calcEventResponse);
                }

                Element eventOpened =  (Element) calcEventResponse.getElementsByTagName("eventOpened").item(0);
                if (eventOpened != null){
                    event = new EventOpened(calcEventResponse);
                }

                Element eventClosed =  (Element) calcEventResponse.getElementsByTagName("eventClosed").item(0);
                if (eventClosed != null){
                    event = new EventClosed(calcEventResponse);
                }

                Element eventLocked =  (Element) calcEventResponse.getElementsByTagName("eventLocked").item(0);
                if (eventLocked != null){
                    event = new EventLocked(calcEventResponse);
                }

                Element eventWaitForInsertion =  (Element) calcEventResponse.getElementsByTagName("eventWaitForInsertion").item(0);
                if (eventWaitForInsertion != null){
                    event = new EventWaitForInsertion(calcEventResponse);
                }

                Element eventDepositCategoryInfo =  (Element) calcEventResponse.getElementsByTagName("eventDepositCategoryInfo").item(0);
                if (eventDepositCategoryInfo != null){
                    event = new EventDepositCategoryInfo(calcEventResponse);
                }

                Element eventCountedCategory2 =  (Element) calcEventResponse.getElementsByTagName("eventCountedCategory2").item(0);
                if (eventCountedCategory2 != null){
                    event = new EventCountedCategory2(calcEventResponse);
                }

                Element eventCountedCategory3 =  (Element) calcEventResponse.getElementsByTagName("eventCountedCategory3").item(0);
                if (eventCountedCategory3 != null){
                    event = new EventCountedCategory3(calcEventResponse);
                }

                // Being last, eventCountedNoteData takes precedence over every other tag when
                // present.
                Element eventCountedNoteData =  (Element) calcEventResponse.getElementsByTagName("eventCountedNoteData").item(0);
                if (eventCountedNoteData != null){
                    event = new EventCountedNoteData(calcEventResponse);
                }
            }
        }
    }

    /**
     * 0 when no GlyCashierEvent element was found.
     */
    public int getDevid() {
        return devid;
    }

    public GlyEvent getEvent() {
        return event;
    }
}
