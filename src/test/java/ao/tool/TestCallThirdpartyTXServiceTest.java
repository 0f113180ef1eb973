/*
 * Runs TestCallThirdpartyTXService.main against a local TranslationService on port 8090, shared by
 * the class, and checks the output files; translation goes word by word through the language
 * pair's dictionary.
 */
package ao.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ao.Console;
import stubs.TranslationService;

public class TestCallThirdpartyTXServiceTest {

    private static TranslationService oService;

    @Rule
    public TemporaryFolder tfFolder = new TemporaryFolder();

    @BeforeClass
    public static void startService() throws Exception {
        oService = new TranslationService(8090);
        oService.start();
    }

    @AfterClass
    public static void stopService() {
        oService.stop();
    }

    private static String read(File fFile) throws Exception {
        // Any byte order mark is removed before the text is compared.
        return FileUtils.readFileToString(fFile, "UTF-8").replace("\ufeff", "");
    }

    /**
     * Writes an input file and a config naming the URL, the paths, the language pair into EN, and
     * Key1; newFile fails on an existing name, so each test calls this only once.
     */
    private String runJob(String sSourceLang, String sInputText) throws Exception {
        File fInput = tfFolder.newFile("input.txt");
        FileUtils.writeStringToFile(fInput, sInputText, "UTF-8");
        File fConfig = tfFolder.newFile("config.txt");
        FileUtils.writeStringToFile(fConfig, "URL:http://localhost:8090/thirdpartytxservice\n"
                + "InputPath:" + fInput + "\nOutputPath:" + tfFolder.getRoot() + "/out.txt\n"
                + "SourceLanguage:" + sSourceLang + "\nTargetLanguage:EN\nKey1:k\n", "UTF-8");
        return Console.capture(() -> TestCallThirdpartyTXService.main(new String[] { fConfig.getPath() }));
    }

    @Test
    public void sampleConfigWritesTheTranslation() throws Exception {
        // The sample config writes here, so the old file is deleted to keep an earlier run from
        // passing.
        File fOutput = new File("target/output-en.txt");
        fOutput.delete();

        String sOut = Console.capture(() -> TestCallThirdpartyTXService.main(new String[] { "samples/thirdpartytx.conf" }));

        assertEquals("Start Process\nEnd Process\n", sOut);
        assertEquals("The colours wanted are available.\nThe report is ready.", read(fOutput));
    }

    @Test
    public void quotesAndMarkupReachTheServiceIntact() throws Exception {
        // Quotes, angle brackets, the apostrophe and & must arrive intact; only the words Le and
        // prêt, which stand free of punctuation, are translated.
        assertEquals("Start Process\nEnd Process\n", runJob("FR", "Le \"rapport\" <est> l'état & prêt"));
        assertEquals("The \"rapport\" <est> l'état & ready", read(new File(tfFolder.getRoot(), "out.txt")));
    }

    @Test
    public void pairWithoutDictionaryWritesTheErrorFile() throws Exception {
        // The service answers code -1, yet main ends normally and writes the message to
        // <output>.error.txt instead of the output file.
        assertEquals("Start Process\nEnd Process\n", runJob("DE", "Hallo"));
        assertEquals("No dictionary for DE-EN.", read(new File(tfFolder.getRoot(), "out.txt.error.txt")));
        assertFalse(new File(tfFolder.getRoot(), "out.txt").exists());
    }

    @Test
    public void configWithCRLFLineEndsWritesTheTranslation() throws Exception {
        File fConfig = tfFolder.newFile("config.txt");
        FileUtils.writeStringToFile(fConfig, FileUtils.readFileToString(new File("samples/thirdpartytx.conf"), "UTF-8")
                .replace("target/output-en.txt", tfFolder.getRoot() + "/out.txt").replace("\n", "\r\n"), "UTF-8");

        assertEquals("Start Process\nEnd Process\n", Console.capture(() -> TestCallThirdpartyTXService.main(new String[] { fConfig.getPath() })));
        assertEquals("The colours wanted are available.\nThe report is ready.", read(new File(tfFolder.getRoot(), "out.txt")));
    }

    @Test
    public void configWithoutURLIsAnError() throws Exception {
        File fConfig = tfFolder.newFile("config.txt");
        FileUtils.writeStringToFile(fConfig, "InputPath:in.txt\nOutputPath:out.txt\n", "UTF-8");

        String sOut = Console.capture(() -> TestCallThirdpartyTXService.main(new String[] { fConfig.getPath() }));

        // The missing URL shows on the console as the caught exception, and main still returns
        // normally.
        assertEquals("Start Process\ncallThirdParty Error=java.lang.Exception: URL is require.\n", sOut);
    }
}
