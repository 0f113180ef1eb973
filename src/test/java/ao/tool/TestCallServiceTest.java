/*
 * Starts the three text services once for the class and checks that TestCallService.main prints
 * each service's one-line JSON answer, first by POST and then by GET.
 */
package ao.tool;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ao.Console;
import stubs.TextServices;

public class TestCallServiceTest {

    private static List<TextServices> alServices;

    @BeforeClass
    public static void startServices() throws Exception {
        // never the fixed address
        System.setProperty("servicehost", "localhost");
        // These are the ports of the sentence segmentation, detokenize and tokenize services that
        // the program calls.
        alServices = Arrays.asList(new TextServices(7050), new TextServices(7030), new TextServices(7020));
        for (TextServices oService : alServices) {
            oService.start();
        }
    }

    @AfterClass
    public static void stopServices() {
        for (TextServices oService : alServices) {
            oService.stop();
        }
    }

    @Test
    public void mainPrintsEachServiceAnswerForPostAndGet() throws Exception {
        // The sentences come back joined by CRLF, escaped inside the JSON, and split after the
        // semicolon as well as after each full stop.
        String sSegmented = "{\"code\":\"1\",\"result\":\"This is a cat.\\r\\nThis is a book.\\r\\n"
                + "Here are the rules for using semicolons correctly;\\r\\nwe hope you're taking notes.\"}";
        String sDetokenized = "{\"code\":\"1\",\"result\":\"This is a cat. It's a book.\"}";
        String sTokenized = "{\"code\":\"1\",\"result\":\"Client can have an unlimited inquiry to 750 analysts without extra charge .\"}";

        assertEquals(":: Example-POST: Start ::\n"
                + "SS-Example-POST: " + sSegmented + "\n"
                + "DET-Example-POST: " + sDetokenized + "\n"
                + "TOK-Example-POST: " + sTokenized + "\n"
                + ":: Example-POST: END ::\n\n"
                + ":: Example-GET: Start ::\n"
                + "SS-Example-GET: " + sSegmented + "\n"
                + "DET-Example-GET: " + sDetokenized + "\n"
                + "TOK-Example-GET: " + sTokenized + "\n"
                + ":: Example-POST: END ::\n", Console.capture(() -> TestCallService.main(new String[0])));
    }
}
