/*
 * Helpers shared by the window tests. resource gives an absolute path for a classpath resource,
 * and all walks a container tree for components of one type. items, button and combo read a list
 * or find a component by label or name. Answerer starts itself as a daemon thread on construction
 * and polls every 50 ms for showing dialogs, answering each on the event thread. Tests set choice
 * before a handler opens a chooser, await a recorded message, and call finish and disposeAll in
 * teardown.
 */
package com.velromex.framesexporter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the sample databases, the components of a window, and a thread that answers the
 * modal dialogs a handler opens so no test waits on one.
 */
final class Gui {
    private Gui() {
    }

    static String resource(String name) throws Exception {
        // File(URI) accepts only file: URIs, so the resources must sit in a directory on the
        // classpath.
        return new File(Gui.class.getResource("/" + name).toURI()).getAbsolutePath();
    }

    /**
     * Depth first with each parent before its children, so get(0) is the first match in that
     * order. A match that is itself a container is still searched.
     */
    static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();

        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    static List<Object> items(JList list) {
        List<Object> items = new ArrayList<Object>();

        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }

    static JButton button(Container container, String text) {
        for (JButton button : all(container, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        // An AssertionError makes a missing button fail the test with its label in the message.
        throw new AssertionError("no button " + text);
    }

    /**
     * Matches the name given with setName, not any displayed text.
     */
    static JComboBox combo(Container container, String name) {
        for (JComboBox combo : all(container, JComboBox.class)) {
            if (name.equals(combo.getName())) {
                return combo;
            }
        }
        throw new AssertionError("no combo box " + name);
    }

    /**
     * Window.getWindows returns every window the application created, hidden or not, so none
     * survive into the next test.
     */
    static void disposeAll() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /**
     * A file chooser is given the file in choice and approved; any other dialog is recorded as
     * "title: message" and closed.
     */
    static final class Answerer extends Thread {
        /**
         * volatile because the test thread sets it and the event thread reads it in answer.
         */
        volatile File choice;
        /**
         * await iterates this list on the test thread while the answerer appends, and a
         * copy-on-write list allows that without locking.
         */
        final List<String> messages = new CopyOnWriteArrayList<String>();
        private volatile boolean running = true;

        Answerer() {
            setDaemon(true);
            start();
        }

        public void run() {
            // Errors from the poll or from inside answer are recorded as messages instead of
            // ending the loop, so await's failure text shows them.
            while (running) {
                try {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            // Swing components are touched only on the event thread. Waiting makes
                            // each answer finish before the next window is checked.
                            SwingUtilities.invokeAndWait(() -> answer((JDialog) window));
                        }
                    }
                    Thread.sleep(50);
                } catch (Exception e) {
                    messages.add(e.toString());
                }
            }
        }

        private void answer(JDialog dialog) {
            List<JFileChooser> choosers = all(dialog.getContentPane(), JFileChooser.class);
            List<JOptionPane> panes = all(dialog.getContentPane(), JOptionPane.class);

            // The dialog may have closed between the poll and this call on the event thread.
            if (!dialog.isShowing()) {
                return;
            }
            if (!choosers.isEmpty()) {
                choosers.get(0).setSelectedFile(choice);
                choosers.get(0).approveSelection();
            } else {
                // A dialog with no option pane is recorded as its title, a colon and an empty
                // message.
                messages.add(dialog.getTitle() + ": " + (panes.isEmpty() ? "" : panes.get(0).getMessage()));
                dialog.dispose();
            }
        }

        /** Waits up to the given seconds for a message that starts with the text. */
        String await(String start, int seconds) throws InterruptedException {
            // 20 polls 50 ms apart make one second, so await(text, 10) tries 200 times.
            for (int i = 0; i < seconds * 20; i++) {
                for (String message : messages) {
                    if (message.startsWith(start)) {
                        return message;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no dialog " + start + " among " + messages);
        }

        /**
         * The loop stops after its current pass; being a daemon, the thread never keeps the JVM
         * alive.
         */
        void finish() {
            running = false;
        }
    }
}
