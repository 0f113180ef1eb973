/*
 * Runs SaveFinalTTML.main on a small TTML file in a temporary folder. It prints each attribute's
 * qualified name with its namespace URI, then saves the cleaned document beside the input as
 * <name>.out.xml.
 */
package ao.test.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ao.Console;

public class SaveFinalTTMLTest {

    /**
     * One document that exercises each cleanup: an errors block in the head, a source div, a
     * target paragraph marked deleted in upper case, and attributes of mixed case that are either
     * dropped or kept.
     */
    private static final String TTML = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:ot=\"urn:ot\" xml:lang=\"fr\">"
            + "<head><metadata><errors><error>e1</error></errors><title>t</title></metadata></head>"
            + "<body ot:mode=\"x\"><div ot:id=\"source\"><p ot:id=\"s1\">Bonjour</p></div>"
            + "<div ot:id=\"target\">"
            + "<p ot:id=\"t1\" begin=\"1s\" end=\"2s\" EditStatus1=\"3\" Deleted=\"0\">Hello</p>"
            + "<p ot:id=\"t2\" begin=\"3s\" end=\"4s\" DELETED=\"1\">Gone</p>"
            + "<p ot:id=\"t3\" END=\"6s\" style=\"s\" beginTime=\"5s\">Kept</p>"
            + "</div></body></tt>";

    @Rule
    public TemporaryFolder tfFolder = new TemporaryFolder();

    @Test
    public void mainPrintsNamespacesAndSavesTheFinalTTML() throws Exception {
        File fTTML = tfFolder.newFile("test1.ttml");
        FileUtils.writeStringToFile(fTTML, TTML, "UTF-8");

        String sOut = Console.capture(() -> SaveFinalTTML.main(new String[] { fTTML.getPath() }));

        // Only the root's attributes and the body's ot:mode are printed, none of the p elements'
        // attributes; the xmlns declarations report the xmlns namespace, and two blank lines
        // follow the list.
        assertEquals("xml:lang http://www.w3.org/XML/1998/namespace\n"
                + "xmlns http://www.w3.org/2000/xmlns/\n"
                + "xmlns:ot http://www.w3.org/2000/xmlns/\n"
                + "ot:mode urn:ot\n\n\n", sOut);

        String sSaved = FileUtils.readFileToString(new File(fTTML.getPath() + ".out.xml"), "UTF-8");
        assertFalse(sSaved.contains("<errors>"));
        assertTrue(sSaved.contains("<title>t</title>"));
        assertFalse(sSaved.contains("Bonjour"));
        assertFalse(sSaved.contains("Gone"));
        // EditStatus1 and Deleted="0" are gone from t1, and the kept attributes come out sorted by
        // name.
        assertTrue(sSaved.contains("<p begin=\"1s\" end=\"2s\" ot:id=\"t1\">Hello</p>"));
        // Upper-case END survives, while style and beginTime are dropped.
        assertTrue(sSaved.contains("<p END=\"6s\" ot:id=\"t3\">Kept</p>"));
    }

    @Test
    public void malformedFilePrintsItsError() throws Exception {
        File fTTML = tfFolder.newFile("bad.ttml");
        FileUtils.writeStringToFile(fTTML, "<tt><body>", "UTF-8");

        String sOut = Console.capture(() -> SaveFinalTTML.main(new String[] { fTTML.getPath() }));

        assertTrue(sOut, sOut.startsWith("Error: "));
        // The unclosed tags fail to parse, so main prints the error instead of throwing, and no
        // output file is left behind.
        assertFalse(new File(fTTML.getPath() + ".out.xml").exists());
    }
}
