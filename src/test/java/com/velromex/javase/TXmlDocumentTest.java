/*
 * Checks TXmlDocument by writing XML text to temporary files and loading it back. Loading must
 * decode entities, keep CDATA text as it stands, and skip comments, processing instructions and
 * the DOCTYPE. Malformed input must fail both load and validate, and a built tree stored to disk
 * must load back with the same text form.
 */
package com.velromex.javase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TXmlDocumentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes the text as ISO-8859-1 bytes to a new temporary file and returns its path, so each
     * call yields a separate file.
     */
    private String write(String text) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }

    @Test
    public void loadReadsEntitiesCdataAndSkipsCommentsAndInstructions() throws Exception {
        TXmlDocument document = new TXmlDocument();

        assertTrue(document.load(write("<?xml version=\"1.0\" ?>\r\n<!-- saved list -->\r\n"
                + "<!DOCTYPE frames [ <!-- any content --> <!ELEMENT frames ANY> ]>\r\n"
                + "<frames note='a &lt;b&gt; &amp; &quot;c&quot; &apos;d&apos; &#65;&#x42;'>\r\n"
                + "<!-- none yet --><alleys>one<![CDATA[<two> & ]]>\r\nthree</alleys><patterns/></frames>")));
        TXmlElement root = document.root();
        assertEquals("frames", root.name());
        assertEquals("a <b> & \"c\" 'd' AB", root.findAttribute("note").value());
        // The CR LF inside the element text comes back as a single LF, while the CDATA section
        // keeps its angle brackets and ampersand undecoded.
        assertEquals("one<two> & \nthree", root.findChild("alleys").data());
        assertEquals("patterns", root.findChild("alleys").sibling().name());
        // Only frames, alleys and patterns count, so comments and the DOCTYPE add no elements.
        assertEquals(3, document.elementCount());
    }

    @Test
    public void loadAndValidateRejectBadMarkup() throws Exception {
        // Each text breaks one rule: a mismatched end tag, an entity XML does not define, a double
        // hyphen inside a comment, an end tag with no open element, and no element at all.
        String[] texts = {"<frames><alleys></patterns></frames>", "<frames note=\"&nbsp;\"/>",
            "<frames><!-- a -- b --></frames>", "</frames>", "no markup at all"};

        for (String text : texts) {
            String file = write(text);
            assertFalse(text, new TXmlDocument().load(file));
            assertFalse(text, new TXmlDocument().validate(file));
        }
        assertFalse(new TXmlDocument().load(new File(temp.getRoot(), "missing.xml").getPath()));
    }

    @Test
    public void storedDocumentLoadsBackTheSame() throws Exception {
        TXmlDocument document = new TXmlDocument();
        TXmlElement root = document.addRoot("frames");
        TXmlElement alleys = root.addChild("alleys");
        String file = new File(temp.getRoot(), "FramesData.xml").getPath();

        root.addAttribute("timestamp", "2026 Nov 3 19:05");
        // Enough elements that loading takes several reads.
        for (int i = 0; i < 200; i++) {
            TXmlElement alley = alleys.addChild("alley");
            alley.addAttribute("name", "Bowl & \"Go\" <Lanes> " + i);
            alley.addAttribute("laneCount", i);
        }
        root.addChild("notes").addData("Lane 8 < Lane 9 & 'dry'");
        assertTrue(document.store(file));

        TXmlDocument loaded = new TXmlDocument();
        assertTrue(loaded.load(file));
        assertTrue(new File(file).length() > 3 * 4096);
        assertEquals(document.toString(), loaded.toString());
        // The count of 203 is the root, alleys, the 200 alley elements and notes.
        assertEquals(203, loaded.elementCount());
        // Looking up NAME finds the attribute stored as name, so attribute lookup here ignores
        // letter case.
        assertEquals("Bowl & \"Go\" <Lanes> 0", loaded.root().child().child().findAttribute("NAME").value());
        assertEquals("Lane 8 < Lane 9 & 'dry'", loaded.root().findChild("notes").data());
    }
}
