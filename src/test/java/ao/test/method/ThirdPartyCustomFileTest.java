/*
 * Runs ThirdPartyCustomFile.main with FR-EN.txt written to a temporary folder that the
 * customfiledir property names, and checks its output on a hit, a miss, an empty file and no file.
 */
package ao.test.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ao.Console;

public class ThirdPartyCustomFileTest {

    @Rule
    public TemporaryFolder tfFolder = new TemporaryFolder();

    @After
    public void clearFolderSetting() {
        // The property is process-wide, so it is cleared to keep later tests on the default
        // folder.
        System.clearProperty("customfiledir");
    }

    private String runWithCustomFile(String sContent) throws Exception {
        File fDir = tfFolder.getRoot();
        // With null content no FR-EN.txt is written, which gives the missing-file case.
        if (sContent != null) {
            FileUtils.writeStringToFile(new File(fDir, "FR-EN.txt"), sContent, "UTF-8");
        }
        System.setProperty("customfiledir", fDir.getPath());
        return Console.capture(() -> ThirdPartyCustomFile.main(new String[0]));
    }

    @Test
    public void hitPrintsTheFirstTranslationOfTheWholeLine() throws Exception {
        // The text is "souhaitées testex": the one-word entry doesn't match, the first of two
        // whole-line entries wins, only the column after the first tab is printed, and CRLF and LF
        // endings both split.
        String sOut = runWithCustomFile("souhaitées\twanted\r\nsouhaitées testex\tfirst\ttail\nsouhaitées testex\tsecond\n");
        assertEquals("first\n", sOut);
    }

    @Test
    public void missPrintsTheTextUnchanged() throws Exception {
        // Blank lines and lines without a tab are passed over without error.
        assertEquals("souhaitées testex\n", runWithCustomFile("souhaitées\twanted\n\nno tab here\n"));
    }

    @Test
    public void emptyFileIsAnError() throws Exception {
        String sOut = runWithCustomFile("");
        assertTrue(sOut, sOut.startsWith("Error=The file content is empty. ("));
    }

    @Test
    public void missingFileIsAnError() throws Exception {
        String sOut = runWithCustomFile(null);
        assertTrue(sOut, sOut.startsWith("Error=The file path is not a file. ("));
    }
}
