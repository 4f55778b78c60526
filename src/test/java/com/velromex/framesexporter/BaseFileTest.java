/*
 * Checks two parts of the record layer. The first is merging one event file into another: events
 * join by normalized name, and the merged file's old IDs are translated to the IDs they now carry.
 * The second is an event's bowler roster, which keeps each bowler once, holds a fixed number of
 * slots and survives XML export and import.
 */
package com.velromex.framesexporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velromex.javase.TXmlDocument;
import com.velromex.javase.TXmlElement;

import org.junit.Test;

public class BaseFileTest {
    @Test
    public void mergedEventsJoinByNameAndOldIdsTranslate() throws Exception {
        String palm = Gui.resource("palm");
        PalmFile events = new PalmFile(BaseFile.EVENT_TYPE);
        PalmFile bobsEvents = new PalmFile(BaseFile.EVENT_TYPE);

        // The second argument to open is the owner ID. translateRecordID later uses it to tell
        // which file an old record ID came from.
        assertEquals(BaseFile.OPENED, events.open(palm, 0x1001));
        assertEquals(BaseFile.OPENED, bobsEvents.open(palm, 0x1002));
        // Names match ignoring case, blanks, hyphens and underscores.
        bobsEvents.getRecord(0).name = "TUESDAY_league";
        events.mergeRecords(bobsEvents);

        // After the rename, one merged event joins the existing event 0x4001, and Practice is
        // appended as record 2 with the new ID 0x4003. The merged owner's old IDs 0x4005 and
        // 0x4006 translate to those, while IDs under the base owner 0x1001 pass through unchanged.
        assertEquals(3, events.recordCount);
        assertEquals("Practice", events.getRecord(2).name);
        assertEquals(0x4003, events.getRecord(2).recordID);
        assertEquals(0x4001, events.translateRecordID(0x1002, 0x4005));
        assertEquals(0x4003, events.translateRecordID(0x1002, 0x4006));
        assertEquals(0x4005, events.translateRecordID(0x1001, 0x4005));
        assertEquals(0x1001, ((BowlingEvent) events.getRecord(0)).bowlerIDs[0]);
    }

    @Test
    public void eventRosterHoldsEachBowlerOnceAndSurvivesXml() {
        BowlingEvent event = new BowlingEvent(null);
        TXmlElement events = new TXmlDocument().addRoot("events");

        event.recordID = 0x4001;
        event.name = "Tuesday League";
        // Twenty distinct IDs are offered and 0x1001 is re-added on every pass. The last slot must
        // still hold 0x1010, the sixteenth distinct ID, so repeats and the later IDs are dropped.
        for (int id = 0x1001; id < 0x1001 + 20; id++) {
            event.addBowlerToRoster(id);
            event.addBowlerToRoster(0x1001);
        }
        assertEquals(0x1010, event.bowlerIDs[BowlingEvent.BOWLER_LIST_SIZE - 1]);

        // The event becomes a child of the events root and is read back from that child;
        // importFromXml returns the record ID it read.
        event.exportToXml(events);
        BowlingEvent copy = new BowlingEvent(null);
        assertEquals(0x4001, copy.importFromXml(events.child()));
        assertArrayEquals(event.bowlerIDs, copy.bowlerIDs);
    }
}
