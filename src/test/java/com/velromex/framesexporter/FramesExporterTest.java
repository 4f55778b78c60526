/*
 * Drives the main window through its action commands Add, Search, Stop, Show and Convert. Saved
 * locations live in FramesExporter.properties in the working directory. Each test starts and ends
 * with that file deleted and runs a Gui.Answerer: it approves file choosers with a preset choice
 * and records every other dialog, so handlers that open modal dialogs never block. Tests then
 * await the recorded "title: message" text. The location list and status label are found by
 * walking the content pane, and the private search walk is called by reflection so it runs on the
 * test thread.
 */
package com.velromex.framesexporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FramesExporterTest {
    /**
     * A relative path, so the test reads and writes the same file the exporter loads from the
     * working directory.
     */
    private static final File PROPERTIES = new File("FramesExporter.properties");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Gui.Answerer answerer;
    private FramesExporter exporter;

    @Before
    public void setUp() {
        // Deleting first means a new exporter starts with no saved locations.
        PROPERTIES.delete();
        answerer = new Gui.Answerer();
    }

    @After
    public void tearDown() {
        // Stopping the answerer and disposing every window keep one test's dialogs and forms out
        // of the next test.
        answerer.finish();
        Gui.disposeAll();
        PROPERTIES.delete();
    }

    /**
     * Writes keys dir0, dir1 and so on in argument order, which the exporter reads back as its
     * location list.
     */
    private static void saveLocations(String... locations) throws Exception {
        Properties props = new Properties();

        for (int i = 0; i < locations.length; i++) {
            props.setProperty("dir" + i, locations[i]);
        }
        FileOutputStream out = new FileOutputStream(PROPERTIES);
        props.store(out, null);
        out.close();
    }

    /**
     * The location list is the first JList found in the content pane.
     */
    private JList locationList() {
        return Gui.all(exporter.getContentPane(), JList.class).get(0);
    }

    private List<Object> locations() {
        return Gui.items(locationList());
    }

    private String status() {
        String text = null;

        // The last label outside the list's cell renderer is the status line.
        for (JLabel label : Gui.all(exporter.getContentPane(), JLabel.class)) {
            if (!(label.getParent() instanceof CellRendererPane)) {
                text = label.getText();
            }
        }
        return text;
    }

    /**
     * Only displayable windows count, so a disposed form drops out while a hidden one stays in.
     */
    private static List<ListForm> openForms() {
        List<ListForm> forms = new ArrayList<ListForm>();

        for (Window window : Window.getWindows()) {
            if (window instanceof ListForm && window.isDisplayable()) {
                forms.add((ListForm) window);
            }
        }
        return forms;
    }

    /**
     * Calls the handler directly on the test thread rather than clicking a button. This also
     * reaches commands whose button is disabled.
     */
    private void click(String command) {
        exporter.actionPerformed(new ActionEvent(exporter, ActionEvent.ACTION_PERFORMED, command));
    }

    @Test
    public void startListsSavedLocationsSortedAndCloseSavesThem() throws Exception {
        // A first start without a properties file shows an empty list and the Add or Search
        // prompt.
        exporter = new FramesExporter();
        assertEquals("Frames Exporter v4.00", exporter.getTitle());
        assertTrue(locations().isEmpty());
        assertEquals("Click Add or Search to find Frames database location(s).", status());
        exporter.dispose();

        // The list must come back sorted ignoring case. A case-sensitive sort would put /Data
        // before /archive, because 'D' sorts before 'a'.
        saveLocations("/data/palm", "/Data/Blackberry", "/data/FramesData.xml", "/archive");
        exporter = new FramesExporter();
        List<Object> sorted = Arrays.<Object>asList("/archive", "/Data/Blackberry", "/data/FramesData.xml", "/data/palm");
        assertEquals(sorted, locations());
        assertEquals("Select a directory or file, then click the Show button to display its games.", status());

        // Deleting before writeProperties means the third start can only see what the exporter
        // itself saved.
        PROPERTIES.delete();
        exporter.writeProperties();
        exporter.dispose();
        exporter = new FramesExporter();
        assertEquals(sorted, locations());
    }

    @Test
    public void addTakesDatabasesInOrderAndRejectsDuplicatesAndOtherFiles() throws Exception {
        String xml = Gui.resource("xml/FramesData.xml");
        String palm = Gui.resource("palm");
        String pocketPC = Gui.resource("pocketpc");
        String blackberry = Gui.resource("blackberry");
        exporter = new FramesExporter();

        // Each Add selects the entry it added, and the list stays sorted whatever the order of
        // adding.
        for (String location : new String[] {xml, pocketPC, palm, blackberry}) {
            answerer.choice = new File(location);
            click("Add");
            assertEquals(location, locationList().getSelectedValue());
        }
        assertEquals(Arrays.<Object>asList(blackberry, palm, pocketPC, xml), locations());

        // A path already listed, and a lone file that is not a database, each raise an Add Error
        // dialog and leave the four entries unchanged.
        answerer.choice = new File(palm);
        click("Add");
        answerer.await("Add Error: That location is already in the database location list.", 10);
        answerer.choice = new File(palm, "Bowlers-WLRD.pdb");
        click("Add");
        answerer.await("Add Error: That location does not appear to contain a valid Frames database.", 10);
        assertEquals(4, locations().size());
    }

    @Test(timeout = 60000)
    public void searchWalkSkipsSymbolicLinksAndListsEachDatabaseOnce() throws Exception {
        // Builds one Palm directory, one XML export and a symbolic link from the export directory
        // back to the root. Following that link would revisit the tree without end, so the timeout
        // fails the test if the walk does not skip it.
        File root = temp.getRoot();
        File palm = new File(root, "phone/palm");
        File xmlDir = new File(root, "exports");
        palm.mkdirs();
        xmlDir.mkdirs();
        // The files are empty, so only their names and places can mark them as databases.
        new File(palm, "Bowlers-WLRD.pdb").createNewFile();
        new File(xmlDir, "FramesData.xml").createNewFile();
        Files.createSymbolicLink(new File(xmlDir, "up").toPath(), root.toPath());
        exporter = new FramesExporter();
        // The worker's finds change the list on the event thread.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        locationList().addListSelectionListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));

        // As searchButtonClick does before the worker walks each root.
        Field searching = FramesExporter.class.getDeclaredField("searching");
        searching.setAccessible(true);
        searching.setBoolean(exporter, true);
        // walkDirectory is private, so reflection reaches it and runs one root on the test thread.
        Method walk = FramesExporter.class.getDeclaredMethod("walkDirectory", File.class);
        walk.setAccessible(true);
        walk.invoke(exporter, root);

        // Each database is listed once: the XML one by its file path and the Palm one by its
        // directory, in sorted order. Every recorded list change must have happened on the event
        // thread.
        assertEquals(Arrays.<Object>asList(new File(xmlDir, "FramesData.xml").getAbsolutePath(),
                palm.getAbsolutePath()), locations());
        assertFalse(onEventThread.isEmpty() || onEventThread.contains(false));
    }

    @Test(timeout = 60000)
    public void stopEndsTheSearch() throws Exception {
        exporter = new FramesExporter();
        // The button is looked up by its current label, so this must run before Search relabels it
        // to Stop.
        JButton search = Gui.button(exporter.getContentPane(), "Search");

        click("Search");
        // Polls the label because the search runs on a worker; the test timeout bounds both loops.
        while (!search.getText().equals("Stop")) {
            Thread.sleep(5);
        }
        click("Stop");
        // After Stop the label returns to Search and the button and Add are re-enabled once the
        // worker ends.
        while (!search.getText().equals("Search") || !search.isEnabled()) {
            Thread.sleep(20);
        }
        assertTrue(Gui.button(exporter.getContentPane(), "Add").isEnabled());
    }

    @Test
    public void showOpensOneFormPerLocationAndReportsOpenErrors() throws Exception {
        String palm = Gui.resource("palm");
        // An empty folder is a location whose opening fails for lack of a bowlers file.
        String empty = temp.newFolder("empty").getAbsolutePath();
        saveLocations(palm, empty);
        exporter = new FramesExporter();

        // With nothing selected, Show only updates the status line and opens nothing.
        locationList().clearSelection();
        click("Show");
        assertEquals("You must select a database location before showing its games.", status());

        locationList().setSelectedValue(palm, false);
        click("Show");
        // One form opens, titled with the location path and holding the eight sample games.
        List<ListForm> forms = openForms();
        assertEquals(1, forms.size());
        ListForm form = forms.get(0);
        assertTrue(form.isVisible());
        assertEquals(palm, form.getTitle());
        assertEquals(8, form.database.gameCount());

        // Showing the same location again makes its hidden form visible instead of opening a
        // second one.
        form.setVisible(false);
        click("Show");
        assertTrue(form.isVisible());
        assertEquals(forms, openForms());

        // A failed open appears as an Open Error dialog naming the missing file, not as a form.
        locationList().setSelectedValue(empty, false);
        click("Show");
        answerer.await("Open Error: The \"bowlers\" file is missing or invalid", 10);
    }

    @Test(timeout = 120000)
    public void convertWritesXmlThatShowOpens() throws Exception {
        String palm = Gui.resource("palm");
        String xml = Gui.resource("xml/FramesData.xml");
        File out = temp.newFolder("out");
        saveLocations(palm, xml);
        exporter = new FramesExporter();

        locationList().setSelectedValue(xml, false);
        // Convert is disabled for an XML location, but calling the handler directly still yields
        // the Conversion Error dialog.
        assertFalse(Gui.button(exporter.getContentPane(), "Convert").isEnabled());
        click("Convert");
        answerer.await("Conversion Error: That Frames databases is already in XML format.", 10);

        locationList().setSelectedValue(palm, false);
        assertTrue(Gui.button(exporter.getContentPane(), "Convert").isEnabled());
        // The chosen directory receives FramesData.xml, and the longer wait allows for the
        // conversion to finish.
        answerer.choice = out;
        click("Convert");
        File written = new File(out, "FramesData.xml");
        answerer.await("Conversion Complete: XML document \"" + written.getAbsolutePath() + "\" created.", 60);

        // Reopening the written file with Database checks that the merged events, ball notes and
        // frame fields all carried over.
        Database database = new Database();
        assertTrue(database.open(written.getAbsolutePath()));
        assertEquals(3, database.eventCount());
        assertEquals("Practice", database.getEventByIndex(2).name);
        assertTrue(database.selectBowler(0));
        assertEquals("Hammer Black", database.getBallByIndex(0).name);
        assertEquals("Resurfaced in June", database.getBallByIndex(0).note);
        // The binary data has no distance, and the frames keep it through the XML.
        assertEquals(0, database.getGameByIndex(0).frames[1].distance);
        // selectBowler switches which bowler's balls and games the index getters return.
        assertTrue(database.selectBowler(1));
        assertEquals("New drill layout", database.getBallByIndex(0).note);
        // Bob's own "Tuesday League" is combined with Ann's, and his "Practice" gets a new ID.
        assertEquals("Tuesday League", database.getEventByID(database.getGameByIndex(0).eventID).name);
        assertEquals("Practice", database.getEventByID(database.getGameByIndex(1).eventID).name);
    }
}
