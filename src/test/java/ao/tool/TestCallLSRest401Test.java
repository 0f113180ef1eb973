/*
 * Runs TestCallLSRest401.main against a local RestApiService on port 8401 with key sample-key,
 * started afresh for each test. It checks the console lines, the log of each request and answer,
 * and the downloaded job files.
 */
package ao.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ao.Console;
import stubs.RestApiService;

public class TestCallLSRest401Test {

    private RestApiService oService;

    @Rule
    public TemporaryFolder tfFolder = new TemporaryFolder();

    @Before
    public void startService() throws Exception {
        // a new stand-in for each test, so its jobs are numbered from 1
        oService = new RestApiService(8401, "sample-key");
        oService.start();
    }

    @After
    public void stopService() {
        oService.stop();
    }

    private static String read(File fFile) throws Exception {
        return FileUtils.readFileToString(fFile, "UTF-8");
    }

    private String run(String sConfigPath) throws Exception {
        return Console.capture(() -> TestCallLSRest401.main(new String[] { sConfigPath }));
    }

    @Test
    public void sampleSubmitsQueriesAndDownloadsTheTranslation() throws Exception {
        // The sample config logs and downloads under target, so both files are deleted first to
        // keep an earlier run from passing the test.
        File fLog = new File("target/rest401.log");
        File fDownload = new File("target/job1.txt");
        fLog.delete();
        fDownload.delete();

        assertEquals("Start Process\nEnd Process\n", run("samples/rest401.conf"));

        // Each request is a method, LSSPLS, then the parameters, plus LSSPLS and a save path for
        // file requests; the log keeps each request with its answer, CRLF-ended. The submit
        // creates job 1, which the status and download requests then use.
        assertEquals("::Start Process::\r\n"
                + "Request:multipartLSSPLSrequesttype=job.submit.translate&domaincode=FR-EN&advancedsettingsxml=<datatype>1</datatype>&projectno=1&datatoprocess=samples/input-fr.txt\r\n"
                + "Response:{\"code\":\"1\",\"jobid\":\"1\"}\r\n"
                + "Request:postLSSPLSrequesttype=job.status&jobid=1\r\n"
                + "Response:{\"code\":\"1\",\"jobid\":\"1\",\"status\":\"Completed\"}\r\n"
                + "Request:fileLSSPLSrequesttype=job.download&jobid=1LSSPLStarget\r\n"
                + "Response:Request job download successfully\r\n"
                + "::End Process::\r\n", read(fLog));
        // The download is saved under the job1.txt name from the server's Content-Disposition
        // header.
        assertEquals("The colours wanted are available.\nThe report is ready.\n", read(fDownload));
    }

    @Test
    public void invalidLineIsLoggedAndTextJobDownloadsToAFilePath() throws Exception {
        File fLog = new File(tfFolder.getRoot(), "log.txt");
        File fDownload = new File(tfFolder.getRoot(), "result.txt");
        File fConfig = tfFolder.newFile("config.txt");
        // In order: a line without the separator, a text submit that becomes job 1, a download to
        // a file path, a download of a job that doesn't exist, a multipart status with an empty
        // projectno, and a download into a folder not yet created.
        FileUtils.writeStringToFile(fConfig, "LogPath:" + fLog + "\r\nRestURL:http://localhost:8401/api\r\nAPIKey:sample-key\r\n"
                + "Request:noseparator\r\n"
                + "Request:multipartLSSPLSrequesttype=job.submit.translate&domaincode=FR-EN"
                + "&advancedsettingsxml=<datatype>2</datatype>&projectno=&datatoprocess=Le rapport est prêt.\r\n"
                + "Request:fileLSSPLSrequesttype=job.download&jobid=1LSSPLS" + fDownload + "\r\n"
                + "Request:fileLSSPLSrequesttype=job.download&jobid=2LSSPLS" + tfFolder.getRoot() + "\r\n"
                + "Request:multipartLSSPLSrequesttype=job.status&jobid=1&projectno=\r\n"
                + "Request:fileLSSPLSrequesttype=job.download&jobid=1LSSPLS" + tfFolder.getRoot() + "/new/\r\n", "UTF-8");

        assertEquals("Start Process\nEnd Process\n", run(fConfig.getPath()));

        String[] saLog = read(fLog).split("\r\n");
        // After the start line, requests and answers alternate, so index 2 holds the answer to the
        // invalid line, and the run goes on.
        assertEquals("Response:Invalid parameter.", saLog[2]);
        assertEquals("Response:{\"code\":\"1\",\"jobid\":\"1\"}", saLog[4]);
        assertEquals("Response:Request job download successfully", saLog[6]);
        // The server's error for the unknown job is logged as received, and the remaining requests
        // still run.
        assertEquals("Response:{\"code\":\"-1\",\"result\":\"Unknown job id 2.\"}", saLog[8]);
        // A save path that names a file receives the text under that name.
        assertEquals("The report is ready.", read(fDownload));
        // an empty multipart value, and a save folder that does not exist yet
        assertEquals("Response:{\"code\":\"1\",\"jobid\":\"1\",\"status\":\"Completed\"}", saLog[10]);
        assertEquals("Response:Request job download successfully", saLog[12]);
        // The missing new folder is created, and the file takes the job1.txt name.
        assertEquals("The report is ready.", read(new File(tfFolder.getRoot(), "new/job1.txt")));
    }

    @Test
    public void configWithoutAPIKeyIsAnError() throws Exception {
        File fLog = new File(tfFolder.getRoot(), "log.txt");
        File fConfig = tfFolder.newFile("config.txt");
        FileUtils.writeStringToFile(fConfig, "LogPath:" + fLog + "\nRestURL:http://localhost:8401/api\n"
                + "Request:postLSSPLSrequesttype=job.status&jobid=1\n", "UTF-8");

        // In a process of its own, as the settings of other tests' runs stay in the class.
        Process pRun = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                TestCallLSRest401.class.getName(), fConfig.getPath()).redirectErrorStream(true).start();

        // Without an APIKey line, main prints the error and exits with status 0 before any log
        // file is written.
        assertEquals("Start Process\nError=APIKey is require.\n", IOUtils.toString(pRun.getInputStream(), "UTF-8"));
        assertEquals(0, pRun.waitFor());
        assertFalse(fLog.exists());
    }
}
