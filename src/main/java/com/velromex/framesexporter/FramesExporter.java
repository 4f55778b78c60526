/*
 * A Swing main window that keeps a list of database locations, sorted ignoring case, loads it from
 * FramesExporter.properties in the working directory at start and saves it back on exit. One
 * background job at a time runs through run(): either a walk of every file-system root that adds
 * the locations it finds, or an export of the selected location to XML in a chosen directory. The
 * volatile searching flag picks which job run() does and lets the Stop button end a walk. A
 * non-null workerThread blocks a second job from starting. Show, or a double-click, opens one
 * ListForm per location and reuses it later.
 */
package com.velromex.framesexporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The frame is also its own worker Runnable, the FileFilter for the directory walk, the
 * ActionListener for all five buttons and the selection listener of the location list.
 */
class FramesExporter extends JFrame implements Runnable,
        FileFilter, ActionListener, ListSelectionListener {
    /**
     * Holds the location strings in ascending case-insensitive order, kept that way by
     * addLocationListEntry; writeProperties saves exactly these entries.
     */
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList locationList = new JList(listModel);
    private final JPanel northPanel = new JPanel();
    private final JPanel messagePanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton convertButton = new JButton("Convert");
    private final JButton showButton = new JButton("Show");
    private final JButton addButton = new JButton("Add");
    private final JButton searchButton = new JButton("Search");
    private final JButton closeButton = new JButton("Close");
    private final JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
    private final JPanel statusPanel = new JPanel();
    private final JLabel statusLabel = new JLabel();
    /**
     * Only the first listFormCount slots are in use; forms are added in the order first shown and
     * stay until terminateApplication disposes them.
     */
    private final ListForm[] listForm = new ListForm[256];
    private int listFormCount;
    /**
     * Non-null from the moment a job is started until run()'s finally block clears it; the convert
     * and search handlers do nothing while it is set.
     */
    private Thread workerThread;
    /**
     * Volatile because the worker's walk loops read it while the event thread's Stop action clears
     * it; it is also read by run() to choose between search and conversion.
     */
    private volatile boolean searching;
    /**
     * Captured on the event thread before the conversion thread starts, so later selection changes
     * do not affect a running conversion.
     */
    private String convertLocation;
    /**
     * Holds the chosen output directory on entry to doConvert and is overwritten with the path
     * returned by exportToXml.
     */
    private String convertDestination;
    /**
     * Both result texts are reset to null at the start of run(); when a job ends, an error text is
     * shown in preference to workerText.
     */
    private String workerErrorText;
    private String workerText;

    private class MainWindowListener extends WindowAdapter {
        /**
         * Closing the window goes through the same shutdown as the Close button, so the location
         * list is saved either way.
         */
        public void windowClosing(WindowEvent e) {
            terminateApplication();
        }
    }

    private class LocationListMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
            String dbLocation;

            // Only a double-click opens a list form; single clicks just change the selection,
            // which valueChanged handles.
            if (event.getClickCount() == 2) {
                dbLocation = (String) locationList.getSelectedValue();
                if (dbLocation != null) {
                    showListForm(dbLocation);
                }
            }
        }
    }

    /**
     * Builds the layout, loads the saved locations and then shows the window, so main needs only
     * to construct it.
     */
    public FramesExporter() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        super.setTitle("Frames Exporter v4.00");
        super.setSize(650, 300);
        // Centres the window: on a 1920x1080 screen it is placed at ((1920-650)/2, (1080-300)/2) =
        // (635, 390).
        super.setLocation(
                (screenSize.width - super.getWidth()) / 2,
                (screenSize.height - super.getHeight()) / 2);
        super.addWindowListener(new MainWindowListener());

        convertButton.addActionListener(this);
        convertButton.setToolTipText("Convert a binary database to XML format");
        showButton.addActionListener(this);
        showButton.setToolTipText("Display the selected database's games");
        searchButton.addActionListener(this);
        searchButton.setToolTipText("Search for Frames databases");
        addButton.addActionListener(this);
        addButton.setToolTipText("Add a new Frames database location");
        closeButton.addActionListener(this);
        closeButton.setToolTipText("Exit the Frames Exporter program");
        locationList.addMouseListener(new LocationListMouseListener());
        locationList.addListSelectionListener(this);
        // With an interval selection, getSelectedValue returns the entry at the lowest selected
        // index, so every handler acts on that one entry.
        locationList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        northPanel.setLayout(new BorderLayout());
        northPanel.add(new JPanel(), BorderLayout.NORTH); // Spacer
        northPanel.add(new JPanel(), BorderLayout.WEST); // Spacer
        northPanel.add(new JLabel("Frames Database Locations:"), BorderLayout.CENTER);
        northPanel.add(new JLabel("Copyright © 2003-2023 Acme Labs        "), BorderLayout.EAST);

        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(progressBar);
        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(convertButton);
        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(showButton);
        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(addButton);
        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(searchButton);
        buttonPanel.add(new JPanel()); // Spacer
        buttonPanel.add(closeButton);
        buttonPanel.add(new JPanel());  // Spacer
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(new JPanel(), BorderLayout.WEST); // Spacer
        messagePanel.add(statusLabel, BorderLayout.CENTER);

        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(new JPanel(), BorderLayout.WEST); // Spacer
        statusPanel.add(messagePanel, BorderLayout.NORTH);
        statusPanel.add(buttonPanel, BorderLayout.EAST);

        super.getContentPane().add(northPanel, BorderLayout.NORTH);
        super.getContentPane().add(statusPanel, BorderLayout.SOUTH);
        super.getContentPane().add(new JPanel(), BorderLayout.EAST); // Spacer
        super.getContentPane().add(new JPanel(), BorderLayout.WEST); // Spacer
        super.getContentPane().add(new JScrollPane(locationList), BorderLayout.CENTER);

        // Ignores any errors:
        readProperties();

        // readProperties runs before the window is shown, so it first appears with the saved list
        // and the matching status text.
        super.setVisible(true);
    }

    /**
     * Reuses an open form when one already shows this location, compared ignoring case; otherwise
     * creates and records a new one.
     */
    private void showListForm(String dbLocation) {
        int i;
        boolean found = false;

        for (i = 0; i < listFormCount; i++) {
            if (dbLocation.equalsIgnoreCase(listForm[i].database.location)) {
                found = true;
                listForm[i].setVisible(true);
                break;
            }
        }
        if (!found) {
            // No match was found, so the loop ran to its end and i equals listFormCount, the slot
            // the new form takes.
            listForm[listFormCount] = new ListForm(i);
            listForm[listFormCount].setLocation(dbLocation);
            listFormCount++;
        }
    }

    private void setStatusLabel() {
        if (listModel.getSize() == 0) {
            statusLabel.setText("Click Add or Search to find Frames database location(s).");
        } else {
            statusLabel.setText("Select a directory or file, then click the Show button to display its games.");
        }
    }

    /**
     * Inserts into the sorted list by a linear scan. For example, with [a, c], adding "B" compares
     * greater than "a", so index becomes 1, then less than "c", so the loop stops and the result
     * is [a, B, c]. On an empty list the loop is skipped and index stays 0.
     */
    private void addLocationListEntry(String dbLocation) {
        int i = 0;
        int index = 0;
        int comparison;
        String element;

        while (i < listModel.getSize()) {
            element = (String) listModel.elementAt(i);
            comparison = dbLocation.compareToIgnoreCase(element);
            if (comparison > 0) {
                index = i + 1;
                i++;
                continue;
            } else if (comparison == 0) {
                locationList.setSelectedIndex(i);
                // An entry equal ignoring case is selected instead of inserted, and -1 marks that
                // nothing is to be added.
                index = -1;
            }
            break;
        }
        if (index >= 0) {
            listModel.insertElementAt(dbLocation, index);
            // Selecting the new entry fires valueChanged, which updates the Convert button for it.
            locationList.setSelectedIndex(index);
        }
    }

    /**
     * Uses the same case-insensitive equality as addLocationListEntry, so Add can report a
     * duplicate instead of just selecting the existing entry.
     */
    private boolean duplicateLocation(String dbLocation) {
        int i;

        for (i = 0; i < listModel.getSize(); i++) {
            if (dbLocation.equalsIgnoreCase((String) listModel.getElementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert is enabled only when no search is running, an entry is selected and
     * Database.isNonXmlDirectory accepts it. The event is never read, so run() calls this with
     * null.
     */
    public void valueChanged(ListSelectionEvent event) {
        String selectedValue;

        if (this.searching) {
            convertButton.setEnabled(false);
        } else {
            selectedValue = (String) locationList.getSelectedValue();
            if (selectedValue == null) {
                convertButton.setEnabled(false);
            } else {
                convertButton.setEnabled(Database.isNonXmlDirectory(selectedValue));
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        // JButton uses its text as the action command by default, so the Search button, relabelled
        // Stop during a search, sends "stop" through the same listener.
        String action = event.getActionCommand().toLowerCase();

        if (action.equals("show")) {
            showButtonClick();
        } else if (action.equals("convert")) {
            convertButtonClick();
        } else if (action.equals("search")) {
            searchButtonClick();
        } else if (action.equals("stop")) {
            // Clearing the flag makes the loops in walkDirectory and doSearch end at their next
            // check; the worker then finishes through run()'s finally block.
            this.searching = false;
        } else if (action.equals("add")) {
            addButtonClick();
        } else if (action.equals("close")) {
            terminateApplication();
        }
    }

    /**
     * With nothing selected, the status text says whether the list is empty or only lacks a
     * selection; otherwise the usual hint is restored and the form is opened.
     */
    private void showButtonClick() {
        String selectedValue;

        selectedValue = (String) locationList.getSelectedValue();
        if (selectedValue == null) {
            if (listModel.getSize() == 0) {
                statusLabel.setText("You must add or search for Frames database location(s) first.");
            } else {
                statusLabel.setText("You must select a database location before showing its games.");
            }
        } else {
            setStatusLabel();
            showListForm(selectedValue);
        }
    }

    /**
     * Ignored while a job is running. The selection is checked again here, with an error dialog
     * for each failing case, before an output directory is asked for.
     */
    private void convertButtonClick() {
        JFileChooser chooser;

        if (this.workerThread == null) {
            this.convertLocation = (String) locationList.getSelectedValue();
            if (this.convertLocation == null) {
                JOptionPane.showMessageDialog(this, "You must select a database location first.",
                        "Conversion Error", JOptionPane.ERROR_MESSAGE);
            } else if (!Database.isNonXmlDirectory(this.convertLocation)) {
                JOptionPane.showMessageDialog(this, "That Frames databases is already in XML format.",
                        "Conversion Error", JOptionPane.ERROR_MESSAGE);
            } else {
                chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showDialog(this, "Select Output Directory") == JFileChooser.APPROVE_OPTION) {
                    this.convertDestination = chooser.getSelectedFile().getAbsolutePath();
                    // Clearing searching before start makes run() choose the conversion.
                    this.searching = false;
                    this.workerThread = new Thread(this, "Frames Database Conversion");
                    this.workerThread.start();
                }
            }
        }
    }

    private void searchButtonClick() {
        if (this.workerThread == null) {
            // Must be set before start, since run() reads it to choose the search and
            // walkDirectory stops as soon as it is false.
            this.searching = true;
            this.workerThread = new Thread(this, "Frames Database Location Search");
            this.workerThread.start();
        }
    }

    /**
     * A file is accepted only when Database.isXmlFile approves it and a directory only when
     * Database.isNonXmlDirectory does; any other selection, or an exception while checking, ends
     * in an error dialog.
     */
    private void addButtonClick() {
        JFileChooser chooser;

        chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showDialog(this, "Add Location") == JFileChooser.APPROVE_OPTION) {
            try {
                File selected = chooser.getSelectedFile();
                String path = selected.getAbsolutePath();

                if (duplicateLocation(path)) {
                    JOptionPane.showMessageDialog(this, "That location is already in the database location list.",
                            "Add Error", JOptionPane.ERROR_MESSAGE);
                } else if (selected.isFile() && Database.isXmlFile(path)) {
                    addLocationListEntry(path);
                } else if (selected.isDirectory() && Database.isNonXmlDirectory(path)) {
                    addLocationListEntry(path);
                } else {
                    JOptionPane.showMessageDialog(this, "That location does not appear to contain a valid Frames database.",
                            "Add Error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.toString(), "Add Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Called by walkDirectory for each directory entered and by doConvert for each step; the
     * repaint request makes the new text appear while the job continues.
     */
    private void setStatusMessage(String text) {
        statusLabel.setText(text);
        statusLabel.repaint();
    }

    /**
     * FileFilter for walkDirectory, so listFiles returns only subdirectories. Symbolic links are
     * left out, since following them can lead back up the tree and the walk would never end.
     */
    public boolean accept(File file) {
        return file.isDirectory() && !Files.isSymbolicLink(file.toPath());
    }

    /**
     * Depth-first recursive walk. In each directory, a present XML document adds the path of that
     * file; otherwise the directory itself is added if either bowlers file is present.
     * Subdirectories are then walked in either case. The searching flag is checked on entry and
     * before each child, so Stop unwinds the recursion quickly.
     */
    private void walkDirectory(File dirObject) {
        File xmlFileObject;
        int i;
        File[] files;
        String directory;       // Name of directory being walked

        if (this.searching && dirObject.isDirectory()) {
            directory = dirObject.getAbsolutePath();
            setStatusMessage(directory);
            xmlFileObject = new File(directory, Database.XML_DOCUMENT_NAME);
            if (xmlFileObject.exists()) {
                onEventThread(() -> addLocationListEntry(directory + File.separatorChar + Database.XML_DOCUMENT_NAME));
            } else {
                // Check for <directory>/Bowlers[-WLRD].pdb presence:
                if (new File(directory, Database.BOWLERS_FILE_NAME).exists()) {
                    onEventThread(() -> addLocationListEntry(directory));
                } else if (new File(directory, Database.OLD_BOWLERS_FILE_NAME).exists()) {
                    onEventThread(() -> addLocationListEntry(directory));
                }
            }
            // listFiles returns null when the directory cannot be read; such a directory is
            // skipped instead of ending the walk.
            files = dirObject.listFiles(this);
            if (files != null) {
                for (i = 0; this.searching && i < files.length; i++) {
                    walkDirectory(files[i]);
                }
            }
        }
    }

    /**
     * The worker changes the location list only through the event thread, which paints and reads
     * it, and waits for each change.
     */
    private static void onEventThread(Runnable change) {
        // Wraps the checked exceptions of invokeAndWait as unchecked, so the walk need not declare
        // them; one that escapes run() still passes through its finally block.
        try {
            SwingUtilities.invokeAndWait(change);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the list, then walks each root reported by File.listRoots that exists, until all are
     * done or searching is cleared.
     */
    private void doSearch() {
        SecurityManager sm;
        File[] roots;
        int i;

        sm = System.getSecurityManager();
        try {
            System.setSecurityManager(null);
            roots = File.listRoots();
            // Clearing first means the search result replaces the whole list, including entries
            // added by hand or loaded from the properties file.
            onEventThread(listModel::clear);
            for (i = 0; this.searching && i < roots.length; i++) {
                if (roots[i].exists()) {
                    walkDirectory(roots[i]);
                }
            }
        } finally {
            System.setSecurityManager(sm);
        }
    }

    /**
     * Opens the selected database, then exports it; it only records the outcome in workerText or
     * workerErrorText, and run()'s finally block shows it. A false open uses database.errorText, a
     * null export result counts as failure, and any exception becomes the error text.
     */
    private void doConvert() {
        try {
            Database database = new Database();

            setStatusMessage("Opening database...");
            if (!database.open(this.convertLocation)) {
                this.workerErrorText = "Database open error: " + database.errorText;
            } else {
                setStatusMessage("Converting to XML...");
                this.convertDestination = database.exportToXml(this.convertDestination);
                if (this.convertDestination == null) {
                    this.workerErrorText = "Database conversion error; new XML document could not be created.";
                } else {
                    this.workerText = "XML document \"" + this.convertDestination + "\" created.";
                }
            }
        } catch (Exception e) {
            this.workerErrorText = e.toString();
        }
    }

    public void run() {
        try {
            this.workerText = null;
            this.workerErrorText = null;
            // Search stays enabled during a search because it serves as Stop; a conversion has no
            // way to stop it, so the button is disabled instead.
            addButton.setEnabled(false);
            showButton.setEnabled(false);
            convertButton.setEnabled(false);
            progressBar.setIndeterminate(true);
            if (this.searching) {
                searchButton.setText("Stop");
                doSearch();
            } else {
                searchButton.setEnabled(false);
                doConvert();
            }
        } finally {
            // The finally block runs even if a job throws, so workerThread is always cleared and
            // the buttons come back, letting the next job start.
            this.workerThread = null;
            searchButton.setText("Search");
            addButton.setEnabled(true);
            showButton.setEnabled(true);
            searchButton.setEnabled(true);
            valueChanged(null);
            progressBar.setIndeterminate(false);
            // The searching flag is still set after a search at this point, so it picks the dialog
            // title.
            if (this.workerErrorText != null) {
                if (this.searching) {
                    JOptionPane.showMessageDialog(this, this.workerErrorText, "Search Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, this.workerErrorText, "Conversion Error", JOptionPane.ERROR_MESSAGE);
                }
            } else if (this.workerText != null) {
                if (this.searching) {
                    JOptionPane.showMessageDialog(this, this.workerText, "Search Complete", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, this.workerText, "Conversion Complete", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            // Cleared only after the dialogs above, which read it.
            this.searching = false;
            setStatusLabel();
        }
    }

    /**
     * Each property value is inserted in sorted order and key names are ignored, so values equal
     * ignoring case collapse into one entry. A missing or unreadable file leaves the list empty,
     * and the status text is updated either way.
     */
    void readProperties() {
        Properties props = new Properties();

        try {
            listModel.clear();
            FileInputStream fileIn = new FileInputStream("FramesExporter.properties");

            try {
                props.load(fileIn);
            } finally {
                // Closing in finally releases the file even when load fails.
                fileIn.close();
            }
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                addLocationListEntry(props.getProperty(key));
            }
        } catch (Exception e) {
        }
        setStatusLabel();
    }

    /**
     * Keys follow the current list order, so two entries are saved as dir0 and dir1. The file is
     * overwritten each time, and any write error is ignored.
     */
    void writeProperties() {
        Properties props = new Properties();
        int i;

        try {
            for (i = 0; i < listModel.getSize(); i++) {
                props.setProperty("dir" + String.valueOf(i), (String) listModel.elementAt(i));
            }
            FileOutputStream fileOut = new FileOutputStream("FramesExporter.properties");

            try {
                props.store(fileOut, null);
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Disposes every opened list form, saves the location list while the model still holds it,
     * then releases the frame and ends the process with status 0.
     */
    void terminateApplication() {
        int i;

        for (i = 0; i < this.listFormCount; i++) {
            listForm[i].dispose();
        }
        writeProperties();
        dispose();
        System.exit(0);
    }

    public static void main(String[] args) {
        // Construction builds and shows the window; the program then runs until
        // terminateApplication calls System.exit.
        new FramesExporter();
    }
}
