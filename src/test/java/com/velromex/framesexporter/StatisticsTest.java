/*
 * Checks the statistics on games built by hand. It covers rounding of averages and percentages,
 * series that split where game numbers restart, double and after-strike pocket counts, and the
 * spare leave table. game fills frames from 1 on from leave masks and runs loadComplete on each,
 * so the counts come from real frame state.
 */
package com.velromex.framesexporter;

import static com.velromex.framesexporter.BowlingFrameTest.pins;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StatisticsTest {
    /**
     * frameNumber is set to the number of leaves so only those frames are counted; the score is
     * set directly, not summed from frames.
     */
    private static BowlingGame game(int number, int score, int... leaves) {
        BowlingGame game = new BowlingGame(null);

        game.number = number;
        game.score = score;
        game.frameNumber = leaves.length;
        // A leave below zero is an open frame leaving those pins, zero a strike, above zero a spare.
        for (int i = 0; i < leaves.length; i++) {
            BowlingFrame frame = game.frames[i + 1];
            frame.state = leaves[i] == 0 ? BowlingFrame.STRIKE : leaves[i] < 0 ? BowlingFrame.OPEN : BowlingFrame.SPARE;
            frame.pinMask[0] = BowlingFrame.updateMaskBits(Math.abs(leaves[i]));
            frame.loadComplete();
        }
        return game;
    }

    @Test
    public void averagesAndPercentagesRoundHalfUp() {
        // Traced: 1234 / 7 is 176.29, shown as 176.3, and 1426 / 8 is 178.25, rounded half up to
        // 178.3. 5 / 2 is 2.5, which becomes 3 without decimals, and a zero count gives an empty
        // string.
        assertEquals("176.3", Statistics.averageString(1234, 7, true));
        assertEquals("178.3", Statistics.averageString(1426, 8, true));
        assertEquals("3", Statistics.averageString(5, 2, false));
        assertEquals("", Statistics.averageString(5, 0, true));
        // 7 / 9 is 77.8 percent, shown as 78 with the counts after a tab; 0 of 0 shows only 0.
        assertEquals("78\t(7/9)", Statistics.displayPercent(7, 9));
        assertEquals("33\t(1/3)", Statistics.displayPercent(1, 3));
        assertEquals("0", Statistics.displayPercent(0, 0));
    }

    @Test
    public void aSeriesEndsWhenTheGameNumberStartsOver() {
        Statistics statistics = new Statistics();

        // Numbers 1, 2, 3 then 1, 2 form series of 600 and 310, and the average is 910 / 5 =
        // 182.0.
        for (BowlingGame game : new BowlingGame[] {game(1, 200), game(2, 210), game(3, 190), game(1, 150), game(2, 160)}) {
            statistics.processGame(game);
        }
        statistics.finish();
        List<String> rows = Arrays.asList(statistics.strings());
        assertTrue(rows.containsAll(Arrays.asList("Game Count\t5", "Average\t182.0", "High Game\t210",
                "High Series\t600", "Low Game\t150", "Low Series\t310")));

        // Games that all have one number make no series rows; no games leave the count alone.
        statistics.initialize();
        statistics.processGame(game(1, 200));
        statistics.processGame(game(1, 100));
        statistics.finish();
        // Without series rows, Low Game falls to index 3, after count, average and high game.
        assertEquals("Low Game\t100", statistics.strings()[3]);
        statistics.initialize();
        statistics.finish();
        // With no games, only the count row is produced.
        assertArrayEquals(new String[] {"Game Count\t0"}, statistics.strings());
    }

    @Test
    public void doublesAndAfterStrikePocketsCountTheFrameAfterEachStrike() {
        Statistics statistics = new Statistics();
        // Frames are strike, strike, open leaving 10, strike, open leaving 10. Three strikes are
        // followed by a frame (frames 2, 3 and 5); only frame 2 is a strike and only frame 3 is
        // marked as a pocket hit, so each rate is 1 of 3.
        BowlingGame game = game(1, 100, 0, 0, -pins(10), 0, -pins(10));

        game.frames[3].pocket = true;
        statistics.processGame(game);
        statistics.finish();
        List<String> rows = Arrays.asList(statistics.strings());
        assertTrue(rows.contains("Double %\t33\t(1/3)"));
        assertTrue(rows.contains("After X Pocket %\t33\t(1/3)"));
    }

    @Test
    public void leaveTableCountsSparesByLeaveMostFrequentFirst() {
        Statistics statistics = new Statistics();

        // Leave 10 occurs three times, two of them spares, so its percent is 66, truncated. Leave
        // 5 is 1 of 2 and 7-10 is 1 of 1. All Spare rounds 4 of 6 to 67, unlike the leave table.
        statistics.processGame(game(1, 100, pins(7, 10), pins(10), 0, -pins(10), pins(5)));
        statistics.processGame(game(2, 100, -pins(5), pins(10)));
        statistics.finish();

        assertEquals("Pins\tPct\tCounts", Statistics.leaveHeader());
        // highestLeave is the last index of the three distinct leaves, 2.
        assertEquals(2, statistics.highestLeave());
        assertEquals(pins(10), statistics.leaveMask(0));
        assertEquals(3, statistics.leaveCount(0));
        assertEquals(66, statistics.leavePercent(0));
        // Equal counts stay in pin order, and a split is marked.
        assertArrayEquals(new String[] {"10\t66\t(2/3)", "5\t50\t(1/2)", "7,10*\t100\t(1/1)"},
                statistics.leaveStrings());
        assertTrue(Arrays.asList(statistics.strings()).contains("All Spare %\t67\t(4/6)"));
    }
}
