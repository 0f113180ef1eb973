/*
 * Sends fixed sample inputs to three text services (sentence segmentation, detokenizing and
 * tokenizing), first by POST and then by GET, and prints each response. Each Call method builds
 * its URL from the servicehost system property, with a default host, plus its own port and path.
 * It then encodes its parameters and passes them to callHttpPOST or callHttpGET. The two helpers
 * join response lines differently: POST concatenates them with no separator, GET puts CRLF between
 * them, and both trim the result.
 */
package ao.tool;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class TestCallService {

    public static void main(String[] args) {

        try {

            //POST Method
            System.out.println(":: Example-POST: Start ::");
            // The calls run in sequence, and any exception skips all later calls and prints only
            // its message.
            System.out.println("SS-Example-POST: " + CallSentenceSegmentService("POST"));
            System.out.println("DET-Example-POST: " + CallDetokenizeService("POST"));
            System.out.println("TOK-Example-POST: " + CallTokenizeService("POST"));
            System.out.println(":: Example-POST: END ::\r\n");

            //GET Method
            System.out.println(":: Example-GET: Start ::");
            System.out.println("SS-Example-GET: " + CallSentenceSegmentService("GET"));
            System.out.println("DET-Example-GET: " + CallDetokenizeService("GET"));
            System.out.println("TOK-Example-GET: " + CallTokenizeService("GET"));
            System.out.println(":: Example-POST: END ::");

        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }

    }

    /**
     * Method CallSentenceSegmentService()
     * Function to call API Sentence Segment
     *
     * @param sType: String. Type of call service "POST" that using POST and other using GET.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String CallSentenceSegmentService(String sType) throws Exception {

        // Declare Parameter
        String sID = "1";
        // The host can be set with -Dservicehost, and each service has its own port, here 7050.
        String sUrlService = "http://" + System.getProperty("servicehost", "203.0.113.10") + ":7050/sentencesegment/sentencesegment.jsp";
        String sInput = URLEncoder.encode("This is a cat. This is a book. Here are the rules for using semicolons correctly; we hope you're taking notes.", "UTF-8");
        String sLanguage = URLEncoder.encode("EN", "UTF-8");
        // The newline and delimiter are URL-encoded so they survive in the form body and query
        // string; ";" becomes %3B and CRLF becomes %0D%0A.
        String sEncryptNewLine = URLEncoder.encode("\r\n", "UTF-8");
        String sDelimiter = URLEncoder.encode(";", "UTF-8");

        if (sType.equals("POST")) {
            String sParameters = "id=" + sID
                    + "&input=" + sInput
                    + "&language=" + sLanguage
                    + "&encryptnewline=" + sEncryptNewLine
                    + "&delimiter=" + sDelimiter;

            // callHttpPOST already trims, so this trim changes nothing.
            return callHttpPOST(sUrlService, sParameters, null).trim();
        } else {
            String sQueryString = sUrlService + "?" +
                    "id=" + sID
                    + "&input=" + sInput
                    + "&language=" + sLanguage
                    + "&encryptnewline=" + sEncryptNewLine
                    + "&delimiter=" + sDelimiter;
            // GET sends the same parameters as the POST branch, in the query string instead of the
            // body.
            return callHttpGET(sQueryString);
        }

    }


    /**
     * Method CallDetokenizeService()
     * Function to call API Detokenize
     *
     * @param sType: String. Type of call service "POST" that using POST and other using GET.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String CallDetokenizeService(String sType) throws Exception {

        // Declare Parameter
        String sID = "1";
        String sUrlService = "http://" + System.getProperty("servicehost", "203.0.113.10") + ":7030/detokenize/detokenize.jsp";
        String sInput = URLEncoder.encode("This is a cat . It 's a book .", "UTF-8");
        // Sent without encoding, which plain letters do not need.
        String sLanguage = "EN";

        if (sType.equals("POST")) {
            String sParameters = "id=" + sID
                    + "&input=" + sInput
                    + "&language=" + sLanguage;

            return callHttpPOST(sUrlService, sParameters, null);
        } else {
            String sQueryString = sUrlService + "?" +
                    "id=" + sID
                    + "&input=" + sInput
                    + "&language=" + sLanguage;
            return callHttpGET(sQueryString);
        }

    }


    /**
     * Method CallTokenizeService()
     * Function to call API Tokenize
     *
     * @param sType: String. Type of call service "POST" that using POST and other using GET.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String CallTokenizeService(String sType) throws Exception {

        // Declare Parameter
        String sUrlService = "http://" + System.getProperty("servicehost", "203.0.113.10") + ":7020/tokenize/tokenize.jsp";

        String sJobID = "1";
        String sInput = URLEncoder.encode("Client can have an unlimited inquiry to 750 analysts without extra charge.", "UTF-8");
        String sSourceLanguage = URLEncoder.encode("EN", "UTF-8");
        String sTargetLanguage = URLEncoder.encode("JA", "UTF-8");
        String sChunkno = "1";
        Boolean bWordsegtokenizelower = false;
        Boolean bWordsegtokenizeenglish = true;
        Boolean bTruecase = false;
        Boolean bDecryptdata = false;
        Boolean bKeepcase = false;
        String sDomainCode = "";
        Integer iClassandpropertybag = 0;
        Boolean bNMT = false;
        Boolean bReorder = false;
        Boolean bDecompound = false;

        if (sType.equals("POST")) {
            // The Boolean and Integer values are concatenated as "true", "false" and "0"; the
            // empty domain code is sent as "dc=".
            String sParameters = "qid=" + sJobID
                    + "&nmt=" + bNMT
                    + "&sourcelang=" + sSourceLanguage
                    + "&targetlang=" + sTargetLanguage
                    + "&chunkno=" + sChunkno
                    + "&wordsegtokenizelower=" + bWordsegtokenizelower
                    + "&wordsegtokenizeenglish=" + bWordsegtokenizeenglish
                    + "&decrypt=" + bDecryptdata
                    + "&truecase=" + bTruecase
                    + "&dc=" + sDomainCode
                    + "&keepcase=" + bKeepcase
                    + "&input=" + sInput
                    + "&reorder=" + bReorder
                    + "&decompound=" + bDecompound
                    + "&classandpropertybag=" + iClassandpropertybag;

            return callHttpPOST(sUrlService, sParameters, null);

        } else {
            String sQueryString = sUrlService + "?"
                    + "qid=" + sJobID
                    + "&nmt=" + bNMT
                    + "&sourcelang=" + sSourceLanguage
                    + "&targetlang=" + sTargetLanguage
                    + "&chunkno=" + sChunkno
                    + "&wordsegtokenizelower=" + bWordsegtokenizelower
                    + "&wordsegtokenizeenglish=" + bWordsegtokenizeenglish
                    + "&decrypt=" + bDecryptdata
                    + "&truecase=" + bTruecase
                    + "&dc=" + sDomainCode
                    + "&keepcase=" + bKeepcase
                    + "&input=" + sInput
                    + "&reorder=" + bReorder
                    + "&decompound=" + bDecompound
                    + "&classandpropertybag=" + iClassandpropertybag;
            return callHttpGET(sQueryString);
        }

    }


    /**
     * Method callHttpPOST()
     * Function to call POST method
     *
     * @param sUrlService: String. Service URL to call.
     * @param sParameters: String. Query parameter
     * @param iTimeout: Integer. Timeout of connection (second). If null or 0, set to 60 second.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String callHttpPOST(String sUrlService, String sParameters, Integer iTimeout) throws Exception {

        StringBuilder sbOutput = new StringBuilder();
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        InputStreamReader instr = null;

        try {

            // Initialize parameter and check null value
            if (iTimeout == null || iTimeout == 0) {
                // A null or zero timeout becomes 60 seconds.
                iTimeout = 60;
            }

            // Declare parameter
            URL url = new URL(sUrlService);
            URLConnection conn = url.openConnection();
            // Enabling output makes an HTTP connection send a POST with the body written below.
            conn.setDoOutput(true);
            // Seconds are turned into milliseconds, so 60 becomes 60000; a negative value makes
            // URLConnection throw IllegalArgumentException.
            conn.setConnectTimeout(iTimeout * 1000);
            conn.setReadTimeout(iTimeout * 1000);
            // Call http check point
            writer = new OutputStreamWriter(conn.getOutputStream());
            // The body is written in the platform default charset, since none is given to the
            // writer; the callers pass only URL-encoded ASCII.
            writer.write(sParameters);
            writer.flush();
            writer.close();

            // POST responses are decoded as UTF-8, as in callHttpGET.
            instr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            reader = new BufferedReader(instr);
            String line;
            // Lines are appended with no separator, so a multi-line response is merged into one
            // line.
            while ((line = reader.readLine()) != null) {
                sbOutput.append(line);
            }


            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (instr != null) {
                instr.close();
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (instr != null) {
                instr.close();
            }
        }

        return sbOutput.toString().trim();
    }

    /**
     * Method callHttpGET()
     * Function to call GET method
     *
     * @param urlParameter: String. Service URL with query parameter
     * @return String. Response after call API
     * @throws Exception
     */
    public static String callHttpGET(String urlParameter) throws Exception {

        HttpURLConnection urlConnection = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        InputStreamReader instr = null;

        try {

            // Declare parameter
            URL uri = new URL(urlParameter);
            // No method is set, so the connection makes a GET request.
            urlConnection = (HttpURLConnection) uri.openConnection();

            // Call http check point
            in = new BufferedInputStream(urlConnection.getInputStream());
            instr = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(instr);

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is followed by CRLF; the final trim removes the last one.
                sb.append(line + "\r\n");
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (instr != null) {
                instr.close();
            }

        } catch (Exception e) {
            // The stack trace is printed here and the exception is still rethrown, so main prints
            // its message as well.
            e.printStackTrace();
            throw e;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (instr != null) {
                instr.close();
            }
        }

        return sb.toString().trim();

    }

}
