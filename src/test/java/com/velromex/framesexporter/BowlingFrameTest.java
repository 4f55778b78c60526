/*
 * Checks the pin-mask helpers of a frame, where bit n stands for pin n. It covers split detection
 * over the standing pins, rebuilding of the flag bits from those pins, and loadComplete.
 * loadComplete turns each shot's mask and the frame state into pin counts, shot characters and a
 * score string. StatisticsTest imports pins to build its frames the same way.
 */
package com.velromex.framesexporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BowlingFrameTest {
    /**
     * Pins 1 to 10 map to bits 1 to 10, so pins(7, 10) is 0x80 | 0x400 = 0x480 and bit 0 stays
     * clear.
     */
    static int pins(int... standing) {
        int mask = 0;

        for (int pin : standing) {
            mask |= 1 << pin;
        }
        return mask;
    }

    @Test
    public void splitNeedsTwoGroupsOfStandingPins() {
        // A split needs standing pins in two separate groups, and the head pin with a far pin
        // counts as one. A lone pin, a touching cluster or an empty mask does not.
        assertTrue(BowlingFrame.containsSplit(pins(7, 10)));
        assertTrue(BowlingFrame.containsSplit(pins(4, 6, 7, 10)));
        assertTrue(BowlingFrame.containsSplit(pins(1, 7)));
        assertFalse(BowlingFrame.containsSplit(pins(3, 6, 10)));
        assertFalse(BowlingFrame.containsSplit(pins(1, 2, 4, 7)));
        assertFalse(BowlingFrame.containsSplit(pins(5)));
        assertFalse(BowlingFrame.containsSplit(0));
        // Flag bits are ignored, so a lone 5 pin is still no split even with SPLIT_BIT and
        // FOUL_BIT set.
        assertFalse(BowlingFrame.containsSplit(pins(5) | BowlingFrame.SPLIT_BIT | BowlingFrame.FOUL_BIT));
    }

    @Test
    public void maskBitsAreRebuiltFromThePinsKeepingOnlyTheFoul() {
        // updateMaskBits sets SPLIT_BIT or WASHOUT_BIT from the pin bits alone.
        assertEquals(pins(7, 10) | BowlingFrame.SPLIT_BIT, BowlingFrame.updateMaskBits(pins(7, 10)));
        // A split with the head pin standing is a washout.
        assertEquals(pins(1, 10) | BowlingFrame.WASHOUT_BIT, BowlingFrame.updateMaskBits(pins(1, 10)));
        // Stale split and washout flags are cleared when the pins no longer form a split, but
        // FOUL_BIT is carried over.
        assertEquals(pins(3, 6, 10) | BowlingFrame.FOUL_BIT, BowlingFrame.updateMaskBits(
                pins(3, 6, 10) | BowlingFrame.FOUL_BIT | BowlingFrame.SPLIT_BIT | BowlingFrame.WASHOUT_BIT));
    }

    @Test
    public void loadCompleteCountsThePinsOfEachShot() {
        BowlingFrame frame = new BowlingFrame(3);

        // Traced: the first shot leaves 7 and 10, so 8 pins fell. The second shot leaves only 7,
        // so it counts 1 and the shots read "81".
        frame.pinMask[0] = BowlingFrame.updateMaskBits(pins(7, 10));
        frame.pinMask[1] = pins(7);
        frame.state = BowlingFrame.OPEN;
        frame.score = 48;
        frame.loadComplete();
        assertEquals(8, frame.pinCount[0]);
        assertEquals(1, frame.pinCount[1]);
        assertEquals("81", new String(frame.shotChars));
        assertEquals("48", frame.scoreString);
        assertTrue(frame.split());

        // In SPARE state the second shot is drawn as a slash. A score of 301 is past 300, so it is
        // reset to 0 and shown as an empty string.
        frame.pinMask[1] = 0;
        frame.state = BowlingFrame.SPARE;
        frame.score = 301;
        frame.loadComplete();
        assertEquals("8/", new String(frame.shotChars));
        assertEquals(0, frame.score);
        assertEquals("", frame.scoreString);
    }
}
