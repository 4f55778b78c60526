/*
 * Exercises Timestamp: parsing "year month day [hh:mm]" text, formatting it back with dateTime
 * (always with a time) or toString (date only), building it from a count of seconds, rejecting bad
 * dates through setDate, and comparing by calendar day.
 */
package com.velromex.framesexporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimestampTest {
    @Test
    public void parsesAndFormatsDatesAndTimes() {
        Timestamp game = new Timestamp("2026 Nov 3 19:05");

        assertEquals("2026 Nov 3 19:05", game.dateTime());
        assertEquals("2026 Nov 3", game.toString());
        // The month field counts from 1, so November is 11.
        assertEquals(11, game.month);
        assertEquals("2024 Feb 29 00:00", new Timestamp(" 2024  Feb 29 ").dateTime());
        // An hour of 24:00 rolls over into the next day, here into the next year.
        assertEquals("2025 Jan 1 00:00", new Timestamp("2024 Dec 31 24:00").dateTime());
        // The binary files store seconds since the start of 1904.
        assertEquals("1970 Jan 1 00:00", new Timestamp(2082844800L).dateTime());
        // A zero count of seconds formats as an empty string.
        assertEquals("", new Timestamp(0L).toString());
    }

    @Test
    public void rejectsMalformedAndOutOfRangeDates() {
        Timestamp timestamp = new Timestamp("2026 Nov 3");
        String[] bad = {"2025 Feb 29", "1969 Dec 31", "2026 Foo 1", "2026 Nov 31", "2026 Nov 3 19:60",
            "2026 Nov", "Nov 3 2026"};

        for (String text : bad) {
            assertFalse(text, timestamp.setDate(text));
        }
        // Each failed setDate leaves the earlier value in place.
        assertEquals("2026 Nov 3 00:00", timestamp.dateTime());
    }

    @Test
    public void comparesWholeDaysOnly() {
        Timestamp morning = new Timestamp("2026 Nov 3 08:00");
        Timestamp evening = new Timestamp("2026 Nov 3 21:00");
        Timestamp nextDay = new Timestamp("2026 Nov 4");

        // Two times on the same day compare as neither before nor after each other.
        assertFalse(evening.after(morning));
        assertFalse(morning.before(evening));
        assertTrue(nextDay.after(evening));
        assertTrue(morning.before(nextDay));
    }
}
