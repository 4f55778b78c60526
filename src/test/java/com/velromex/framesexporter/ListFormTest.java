/*
 * Exercises the game list window on the same sample databases in each supported format. It covers
 * filling the bowler, alley, pattern, ball, event and date lists, and narrowing the games with
 * those filters. It also covers switching to statistics rows that are copied to the clipboard,
 * exporting the shown games as DIF, and printing through the renderer's Printables. Each test
 * opens a form with show, finds combo boxes by component name and buttons by label, and compares
 * games by score against ANN_SCORES. A Gui.Answerer runs throughout so file choosers and message
 * dialogs never block.
 */
package com.velromex.framesexporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.velromex.javase.TClipboard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListFormTest {
    /**
     * The first bowler's eight scores in list order; each filter's result is checked as a
     * subsequence of this order.
     */
    private static final List<Integer> ANN_SCORES = Arrays.asList(177, 201, 161, 159, 300, 146, 90, 192);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Gui.Answerer answerer;
    private ListForm form;

    @Before
    public void setUp() {
        answerer = new Gui.Answerer();
    }

    @After
    public void tearDown() {
        answerer.finish();
        Gui.disposeAll();
    }

    /**
     * setLocation must report success before any list is read.
     */
    private void show(String name) throws Exception {
        form = new ListForm(0);
        assertTrue(form.setLocation(Gui.resource(name)));
    }

    private JComboBox combo(String name) {
        return Gui.combo(form.getContentPane(), name);
    }

    private void click(String text) {
        Gui.button(form.getContentPane(), text).doClick();
    }

    /**
     * The game list is the first JList; in stats mode it holds text rows instead of games.
     */
    private JList gameList() {
        return Gui.all(form.getContentPane(), JList.class).get(0);
    }

    private List<Object> rows() {
        return Gui.items(gameList());
    }

    /**
     * Valid only while the list holds BowlingGame rows, not statistics strings.
     */
    private List<Integer> scores() {
        List<Integer> scores = new ArrayList<Integer>();

        for (Object game : rows()) {
            scores.add(((BowlingGame) game).score);
        }
        return scores;
    }

    @Test
    public void showFillsTheListsWithTheFirstBowlersGamesInEachFormat() throws Exception {
        // The same data in four formats must give the same bowlers, lists and games.
        for (String name : new String[] {"palm", "pocketpc", "blackberry", "xml/FramesData.xml"}) {
            show(name);
            assertEquals(2, combo("bowlerList").getItemCount());
            assertEquals("Ann Lee", combo("bowlerList").getSelectedItem().toString());
            assertEquals(3, combo("alleyList").getItemCount());
            assertEquals(3, combo("patternList").getItemCount());
            assertEquals(3, combo("ballList").getItemCount());
            // Palm and Pocket PC list Ann's own two events; the others all three.
            assertEquals(name.startsWith("p") ? 3 : 4, combo("eventList").getItemCount());
            assertEquals("2026 Nov 17", combo("endDateList").getItemAt(3).toString());
            assertEquals(name, ANN_SCORES, scores());

            BowlingGame first = (BowlingGame) rows().get(0);
            assertEquals("Sunset Lanes", first.alleyName);
            assertEquals("Tuesday League", first.eventName);
            assertEquals("House Shot", first.patternName);
            assertEquals("Hammer Black", first.frames[1].ballName);
            form.dispose();
        }

        // A Pocket PC header holds the record size at 4 and the file's total size at 8.
        File pocketPC = temp.newFolder("pocketpc");
        // Each copy has the little-endian int at offset 8 set to the copy's byte length, and the
        // same eight scores must still load.
        for (File file : new File(Gui.resource("pocketpc")).listFiles()) {
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            bytes.putInt(8, bytes.capacity());
            Files.write(new File(pocketPC, file.getName()).toPath(), bytes.array());
        }
        form = new ListForm(0);
        assertTrue(form.setLocation(pocketPC.getPath()));
        assertEquals(ANN_SCORES, scores());
        form.dispose();

        // A game without a timestamp is invalid, which leaves that bowler's games unread.
        File xml = temp.newFile("FramesData.xml");
        String text = new String(Files.readAllBytes(new File(Gui.resource("xml/FramesData.xml")).toPath()), StandardCharsets.UTF_8);
        // Removing one timestamp attribute empties the first bowler's game list.
        Files.write(xml.toPath(), text.replace("timestamp=\"2026 Nov 3 19:05\"", "").getBytes(StandardCharsets.UTF_8));
        form = new ListForm(0);
        assertTrue(form.setLocation(xml.getPath()));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void filtersNarrowTheGamesAndClearShowsAllAgain() throws Exception {
        show("palm");
        // Index 2 is the event Fall Open, which holds only the last two games.
        combo("eventList").setSelectedIndex(2);
        assertEquals("Fall Open", combo("eventList").getSelectedItem().toString());
        assertEquals(Arrays.asList(90, 192), scores());
        click("Clear");
        assertEquals(ANN_SCORES, scores());

        // A game matches a ball used in any of its frames.
        combo("ballList").setSelectedIndex(2);
        assertEquals(Arrays.asList(201, 159, 146, 192), scores());
        click("Clear");

        JComboBox start = combo("startDateList");
        JComboBox end = combo("endDateList");
        // Dates are inclusive, the empty entry sets no limit, and a start after the end moves the end.
        start.setSelectedIndex(2);
        assertEquals(0, end.getSelectedIndex());
        assertEquals(Arrays.asList(159, 300, 146, 90, 192), scores());
        end.setSelectedIndex(2);
        assertEquals(Arrays.asList(159, 300, 146), scores());
        start.setSelectedIndex(3);
        assertEquals(3, end.getSelectedIndex());
        assertEquals(Arrays.asList(90, 192), scores());
        // An end before the start moves the start.
        end.setSelectedIndex(1);
        assertEquals(1, start.getSelectedIndex());
        assertEquals(Arrays.asList(177, 201, 161), scores());
        click("Clear");
        assertEquals(ANN_SCORES, scores());

        // Choosing the second bowler reloads both the games and the event list for that bowler.
        combo("bowlerList").setSelectedIndex(1);
        assertEquals(Arrays.asList(161, 159), scores());
        assertEquals("Practice", combo("eventList").getItemAt(2).toString());
        // Export needs more than six games.
        assertFalse(Gui.button(form.getContentPane(), "Export").isEnabled());
    }

    @Test
    public void statsShowsTheRowsOfTheMatchingGamesAndCopiesThem() throws Exception {
        show("palm");
        // Stats replaces the games with tab-separated rows headed by Statistics.header(). The
        // average here is 1426 / 8 = 178.25, rounded half up to 178.3.
        click("Stats");
        List<Object> rows = rows();
        assertEquals(Statistics.header(), rows.get(0));
        assertTrue(rows.contains("Game Count\t8"));
        assertTrue(rows.contains("Average\t178.3"));
        assertTrue(rows.contains("High Series\t605"));
        assertTrue(rows.contains("Strike %\t32\t(28/87)"));

        // The clipboard must hold every row, each followed by a newline.
        StringBuilder copied = new StringBuilder();
        for (Object row : rows) {
            copied.append(row).append('\n');
        }
        assertEquals(copied.toString(), TClipboard.getContents());

        // A filter change in stats mode recomputes the rows for the matching games, and Games
        // returns to the filtered game list.
        combo("eventList").setSelectedIndex(2);
        assertTrue(rows().contains("Game Count\t2"));
        click("Games");
        assertEquals(Arrays.asList(90, 192), scores());
        Gui.button(form.getContentPane(), "Stats"); // the button reads Stats again
    }

    @Test
    public void exportWritesADifFileOfTheShownGames() throws Exception {
        // The DIF file is read as ISO-8859-1 lines: a header section giving table name, vector
        // count and tuple count, then the data after DATA.
        show("pocketpc");
        File dif = new File(temp.getRoot(), "games.dif");
        answerer.choice = dif;
        click("Export");
        answerer.await("Export Complete: Game data exported to " + dif.getAbsolutePath(), 20);

        List<String> lines = Files.readAllLines(dif.toPath(), StandardCharsets.ISO_8859_1);
        assertEquals(Arrays.asList("TABLE", "0,1", "\"Bowling Games\"", "VECTORS"), lines.subList(0, 4));
        // The fifth line holds the vector count after its "0," prefix, and every row must have
        // that many items.
        int columns = Integer.parseInt(lines.get(4).substring(2));
        // TUPLES 0,9 means nine rows: the header row and the eight games.
        assertEquals(Arrays.asList("TUPLES", "0,9", "\"\"", "DATA", "0,0", "\"\""), lines.subList(6, 12));
        assertEquals(Arrays.asList("-1,0", "EOD"), lines.subList(lines.size() - 2, lines.size()));

        // Each row is "-1,0" "BOT" and then two lines an item: "0,<number>" "V" or "1,0" "<quoted>".
        List<List<String>> table = new ArrayList<List<String>>();
        // Steps two lines at a time from the first row marker to just before the closing -1,0 and
        // EOD.
        for (int i = 12; i < lines.size() - 2; i += 2) {
            if (lines.get(i).equals("-1,0")) {
                assertEquals("BOT", lines.get(i + 1));
                table.add(new ArrayList<String>());
            } else if (lines.get(i).startsWith("0,")) {
                assertEquals("V", lines.get(i + 1));
                table.get(table.size() - 1).add(lines.get(i).substring(2));
            } else {
                assertEquals("1,0", lines.get(i));
                assertTrue(lines.get(i + 1).startsWith("\""));
                table.get(table.size() - 1).add(lines.get(i + 1));
            }
        }
        // Numbers are kept without their "0," prefix and strings with their quotes, so header
        // names are looked up as quoted text.
        assertEquals(9, table.size());
        for (List<String> row : table) {
            assertEquals(columns, row.size());
        }
        List<String> header = table.get(0);
        // Row 1 is the first game: score 177, a running score of 20 after frame 1, and an empty
        // note for each of the twelve frames.
        assertEquals("177", table.get(1).get(header.indexOf("\"Score\"")));
        assertEquals("20", table.get(1).get(header.indexOf("\"Score(1)\"")));
        for (int frame = 1; frame <= 12; frame++) {
            assertEquals("\"\"", table.get(1).get(header.indexOf("\"Note(" + frame + ")\"")));
        }
    }

    private static BufferedImage page() {
        // A US Letter page at 72 points per inch, the paper a default PageFormat uses.
        BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();

        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 612, 792);
        return image;
    }

    /**
     * A band counts as inked when any pixel's blue channel is below 128, so any dark paint
     * qualifies.
     */
    private static boolean inked(BufferedImage image, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void printPaintsTheShownGamesNineAPageAndTheStatisticsRows() throws Exception {
        show("palm");
        // With no printer chosen nothing is printed; the dialog is answered and closed.
        click("Print");
        assertFalse(answerer.messages.isEmpty());

        // The renderer's painters are the Printables that Print hands to the PrinterJob.
        JList list = gameList();
        // The renderer component for a game row also prints the games. Eight games fit on page 0,
        // so page 1 does not exist.
        Printable games = (Printable) list.getCellRenderer().getListCellRendererComponent(list, rows().get(0), 0, false, false);
        PageFormat format = new PageFormat();
        BufferedImage image = page();
        assertEquals(Printable.PAGE_EXISTS, games.print(image.createGraphics(), format, 0));
        assertEquals(Printable.NO_SUCH_PAGE, games.print(image.createGraphics(), format, 1));
        // The imageable height is cut into nine slots, one per game; slot eight holds the last
        // game and slot nine stays blank.
        int top = (int) format.getImageableY();
        int slot = (int) (format.getImageableHeight() / 9);
        assertTrue(inked(image, top + 7 * slot, top + 8 * slot));
        assertFalse(inked(image, top + 8 * slot, top + 9 * slot));

        click("Stats");
        // In stats mode the renderer returns a different Printable, which prints the statistics
        // rows.
        Printable statistics = (Printable) list.getCellRenderer().getListCellRendererComponent(list, rows().get(0), 0, false, false);
        assertNotSame(games, statistics);
        image = page();
        // A printer's Graphics starts out black; an image's starts out white.
        Graphics2D pen = image.createGraphics();
        pen.setColor(Color.BLACK);
        assertEquals(Printable.PAGE_EXISTS, statistics.print(pen, format, 0));
        assertEquals(Printable.NO_SUCH_PAGE, statistics.print(image.createGraphics(), format, 1));
        assertTrue(inked(image, top, image.getHeight()));
    }
}
