/*
 * Reads a configuration file named by the first argument, sends each request line in it to one
 * REST endpoint and appends every request with its response to a log file. main checks the
 * argument and the file, then callRestService parses the lines into the three static settings and
 * a request list. The settings must be filled before Call, CallDownloadFile or CallMultipart run,
 * because each reads the URL and key from them. Each request line is split on the marker LSSPLS
 * into a type, parameters and an optional save path: "file" downloads, "multipart" posts form
 * parts and any other type posts the parameters. The three call methods catch their own exceptions
 * and return the error text, so a failing request is logged and the loop goes on.
 */
package ao.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TestCallLSRest401 {

    /**
     * Shared helper instance used here for reading the configuration, writing the log, posting,
     * formatting stack traces and getting the path delimiter.
     */
    private static Common oCommon = new Common();

    /**
     * Filled by callRestService from the configuration lines, so it stays empty until then; it is
     * checked to be non-blank before any request is sent.
     */
    private static String sRestAPIURL = "";
    private static String sAPIKey = "";
    private static String sLogPath = "";

    public static void main(String[] args) {

        try {
            // Only args[0] is read and any further arguments are ignored; with no arguments only a
            // message is printed and nothing is called.
            if (args != null && args.length > 0) {
                String sConfigPath = oCommon.ChkNullStrObj(args[0]);

                // Rejects an empty path before the existence check, so an empty argument gets its
                // own message.
                if (sConfigPath.length() == 0) {
                    throw new Exception("Config File is require.");
                }

                if (sConfigPath.length() > 0) {
                    File file = new File(sConfigPath);
                    if (!file.exists()) {
                        throw new Exception("Config File does not exists.");
                    }
                }

                System.out.println("Start Process");

                /*Call Rest Service*/
                callRestService(sConfigPath);

                System.out.println("End Process");
            } else {
                System.out.println("Parameter is require.");
            }


        } catch (Exception e) {
            // Every exception ends the run here, including the configuration checks thrown from
            // callRestService, and only its message is printed.
            System.out.println("Error=" + e.getMessage());
        }


    }

    private static void callRestService(String sConfigPath) throws Exception {

        String returnValue = "";

        try {

            String sConfigContent = oCommon.readFileRemoveBom(sConfigPath);

            // Remove Carriage Return (CR = \r = 0x0D) From Mac Files
            sConfigContent = sConfigContent.replace("\r\n", "\n").replace("\r", "\n");
            // After the line endings are unified, each entry is one line; blank lines match no key
            // and are skipped.
            String[] saConfigLines = sConfigContent.split("\n");

            ArrayList<String> alRequestList = new ArrayList<String>();

            for (String sLine : saConfigLines) {
                // Lines starting with # are comments. Keys must start the line with exact case, so
                // indented keys are ignored. A repeated LogPath, RestURL or APIKey line replaces
                // the earlier value, while every non-blank Request line is kept in order, so a
                // duplicate request is sent twice.
                if (!sLine.startsWith("#")) {
                    if (sLine.startsWith("LogPath:")) {
                        sLogPath = oCommon.GetValueStrObj(sLine, "LogPath:");
                    } else if (sLine.startsWith("RestURL:")) {
                        sRestAPIURL = oCommon.GetValueStrObj(sLine, "RestURL:");
                    } else if (sLine.startsWith("APIKey")) {
                        sAPIKey = oCommon.GetValueStrObj(sLine, "APIKey:");
                    } else if (sLine.startsWith("Request:")) {

                        String sRequest = oCommon.GetValueStrObj(sLine, "Request:");
                        if (sRequest.trim().length() > 0) {
                            alRequestList.add(sRequest);
                        }

                    }
                }
            }

            // Check Configuration File
            if (sLogPath.trim().length() == 0) {
                // The checks run after the whole file is read, so the order of keys in the file
                // does not matter; the first missing setting is reported and nothing is logged.
                throw new Exception("LogPath is require.");
            }
            if (sRestAPIURL.trim().length() == 0) {
                throw new Exception("RestURL is require.");
            }
            if (sAPIKey.trim().length() == 0) {
                throw new Exception("APIKey is require.");
            }
            if (alRequestList == null || alRequestList.size() == 0) {
                throw new Exception("Request is require.");
            }

            // Marks the start of the run in the log before any request is sent.
            oCommon.writeFile(sLogPath, "::Start Process::", true);


            for (String sRequestData : alRequestList) {

                //Reset Parameters
                returnValue = "";

                // A line without the marker is logged as invalid and skipped without calling the
                // service.
                if (!sRequestData.contains("LSSPLS")) {
                    oCommon.writeFile(sLogPath, "Request:" + sRequestData + "\r\n" + "Response:Invalid parameter.", true);
                    continue;
                }

                // Example: "fileLSSPLSjob=5LSSPLS/tmp/out/" splits into "file", "job=5" and
                // "/tmp/out/". The type is lowercased, so "FILE" also selects the download branch.
                String[] saRequest = sRequestData.trim().split("LSSPLS"); // Split Data

                String sRequestType = oCommon.ChkNullStrObj(saRequest[0]).trim().toLowerCase();
                String sRequestParameters = saRequest[1];
                String sDownloadSaveFilePath = "";

                // Only exactly three segments give a save path; with two it stays empty, and
                // CallDownloadFile then returns an error text instead of downloading.
                if (saRequest.length == 3) {
                    sDownloadSaveFilePath = saRequest[2];
                }

                if (sRequestType.equals("file")) {
                    returnValue = CallDownloadFile(sRequestParameters, sDownloadSaveFilePath);
                } else {
                    if (sRequestType.equals("multipart")) {
                        returnValue = CallMultipart(sRequestParameters);
                    } else {
                        returnValue = Call(sRequestParameters);
                    }
                }


                // The response is logged even when it is an error string returned by the call
                // method.
                oCommon.writeFile(sLogPath, "Request:" + sRequestData + "\r\n" + "Response:" + returnValue, true);

            }

            oCommon.writeFile(sLogPath, "::End Process::", true);

        } catch (Exception e) {
            // Rethrown so main prints the message and the run stops.
            throw e;

        }

    }

    /**
     * Method Call()
     * Function to call API
     * @param sParameters:String. Request Parameter to send to API.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String Call(String sParameters) throws Exception {

        String returnValue = "";

        try {

            //Add API Key into the parameter
            String sKeyedParameters = "apikey=" + URLEncoder.encode(sAPIKey, "UTF-8") + "&" + sParameters;

            // The key is URL-encoded and placed first, while sParameters is appended as given, so
            // its values must already be encoded; key "abc" with "a=1" gives "apikey=abc&a=1".
            returnValue = oCommon.HttpPost(sRestAPIURL, sKeyedParameters);

        } catch (Exception e) {

            // The error is returned rather than thrown, so the caller logs it as the response and
            // goes on to the next request.
            returnValue = "Request:" + sParameters + " Error:" + oCommon.getStackTrace(e);

        }

        return returnValue;

    }

    /**
     * Method CallDownloadFile
     * <p/>
     * Function to download a file from the API
     *
     * @param sParameters;String. Parameter to download the file.
     * @param sDownloadSaveFilePath;String. Directory or file path to save the download to; a path
     * ending in the separator is a directory, made when it does not exist yet.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String CallDownloadFile(String sParameters, String sDownloadSaveFilePath) throws Exception {

        String returnValue = "";
        String sSaveFilePath = "";

        try {
            // An empty path becomes an error text through the catch below, without any connection
            // being made.
            if (sDownloadSaveFilePath.isEmpty()) {
                throw new Exception("DownloadSaveFilePath is required.");
            }


            //Add API Key into the parameter
            String sKeyedParameters = "apikey=" + URLEncoder.encode(sAPIKey, "UTF-8") + "&" + sParameters;

            // The download is a GET with the keyed parameters in the query string.
            String DownloadURL = sRestAPIURL + "?" + sKeyedParameters;

            File fSaveDir = new File(sDownloadSaveFilePath);

            // Only a path ending in the delimiter is created as a directory; a missing path
            // without it is treated below as the target file itself.
            if (sDownloadSaveFilePath.endsWith(oCommon.GetPathDelimiter()) && !fSaveDir.exists()) {

                fSaveDir.mkdirs();

            }

            URL oURL = new URL(DownloadURL);

            // For a directory, this first connection only reads the file name; copyURLToFile below
            // opens the same URL again, so the service receives the request twice.
            if (fSaveDir.isDirectory()) {
                URLConnection ucDownload = oURL.openConnection();
                String fieldValue = ucDownload.getHeaderField("Content-Disposition");
                String fileName = "";
                // Without a quoted file name the body is read as text and returned as the
                // response, for example a message from the service; an empty body becomes an
                // error.
                if (fieldValue == null || !fieldValue.contains("filename=\"")) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(ucDownload.getInputStream()));
                    String inputLine;
                    StringBuilder sbOutput = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        sbOutput.append(inputLine);
                    }
                    in.close();

                    if (sbOutput.toString().trim().length() > 0) {
                        return sbOutput.toString();
                    } else {
                        throw new Exception("Cannot get file name.");
                    }


                }

                // The 10 characters of filename=" are skipped and the final character is dropped.
                // For attachment; filename="out/a.zip" this yields out/a.zip, and getName then
                // keeps only a.zip.
                String filePath = fieldValue.substring(fieldValue.indexOf("filename=\"") + 10, fieldValue.length() - 1);

                fileName = FilenameUtils.getName(filePath);

                sSaveFilePath = sDownloadSaveFilePath + oCommon.GetPathDelimiter() + fileName;

            } else {
                sSaveFilePath = sDownloadSaveFilePath;
            }

            File fSavePath = new File(sSaveFilePath);
            // An existing file is deleted first so the download replaces it.
            if (fSavePath.exists()) {
                fSavePath.delete();
            }

            FileUtils.copyURLToFile(oURL, fSavePath);

            // The success text is fixed and does not include the server's response.
            returnValue = "Request job download successfully";


        } catch (Exception e) {

            returnValue = "Request:" + sParameters + " Error:" + oCommon.getStackTrace(e);

        }

        return returnValue;

    }

    /**
     * Method CallMultipart()
     * Function to call API with upload file
     * @param sParameters:String. Request Parameter to send to API.
     * @return String. Response after call API
     * @throws Exception
     */
    private static String CallMultipart(String sParameters) throws Exception {

        String returnValue = "";

        try {

            // Parameters are split on "&" only; their values are not URL-decoded before being sent
            // as parts.
            String[] saParemeters = sParameters.split("&");

            // Declare Parameters for convert translation job
            String sRequestType = "";
            String sDomainCode = "";
            String sAdvancedSettingsXML = "";
            String sProjectNo = "";
            String sDataToProcess = "";


            // Find Parameters in query string
            for (String sPara : saParemeters) {

                sPara = sPara.trim();

                // Get Console Parameter
                if (sPara.split("=")[0].equals("requesttype")) {
                    sRequestType = oCommon.ChkNullStrObj(sPara.split("=", 2)[1]);
                } else if (sPara.split("=")[0].equals("domaincode")) {
                    sDomainCode = oCommon.ChkNullStrObj(sPara.split("=", 2)[1]);
                } else if (sPara.split("=")[0].equals("datatoprocess")) {
                    sDataToProcess = oCommon.ChkNullStrObj(sPara.split("=", 2)[1]);
                } else if (sPara.split("=")[0].equals("projectno")) {
                    sProjectNo = oCommon.ChkNullStrObj(sPara.split("=", 2)[1]);
                } else if (sPara.split("=")[0].equals("advancedsettingsxml")) {
                    sAdvancedSettingsXML = oCommon.ChkNullStrObj(sPara.split("=", 2)[1]);
                }

            }


            // Create http client and post.
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(sRestAPIURL);

            // Create multipart entity
            MultipartEntity entity = new MultipartEntity();
            Charset chars = Charset.forName("UTF-8");


            // The key is always the first part and the request type the second, whatever the
            // branch below.
            entity.addPart("apikey", new StringBody(sAPIKey, chars));

            entity.addPart("requesttype", new StringBody(sRequestType, chars));


            /*
                Start Create Parameter to Send
             */
            if (!sRequestType.trim().toLowerCase().equals("job.submit.translate")) {

                for (String sPara : saParemeters) {
                    sPara = sPara.trim();

                    String sParaName = sPara.split("=")[0].toLowerCase();
                    String sParaValue = sPara.split("=", 2)[1];

                    if (!sParaName.equals("requesttype")) {

                        // A name ending in "file" holds paths separated by "|"; each existing path
                        // is attached as a part named "file". If none exist, the raw value is sent
                        // as text under its own name, unless it is blank.
                        if (sParaName.endsWith("file")) {

                            String[] saFile = sParaValue.split("[|]");
                            Boolean bUploaded = false;

                            for (String sFilePath : saFile) {
                                File oFile = new File(sFilePath);

                                if (oFile.exists()) {
                                    entity.addPart("file", new FileBody(oFile));
                                    bUploaded = true;
                                }
                            }

                            if (!bUploaded && sParaValue.trim().length() > 0) {
                                entity.addPart(sParaName, new StringBody(sParaValue, chars));
                            }


                        } else {

                            entity.addPart(sParaName, new StringBody(sParaValue, chars));

                        }
                    }

                }

            } else {


                // The three translate fields are always sent, as empty text when the parameter was
                // absent.
                entity.addPart("domaincode", new StringBody(sDomainCode, chars));
                entity.addPart("advancedsettingsxml", new StringBody(sAdvancedSettingsXML, chars));
                entity.addPart("projectno", new StringBody(sProjectNo, chars));

                // Settings containing datatype 2, matched case-insensitively so
                // <DataType>2</DataType> counts, mean the data is text; otherwise it is read as
                // file paths.
                if (sAdvancedSettingsXML != null && sAdvancedSettingsXML.trim().length() > 0 && sAdvancedSettingsXML.trim().toLowerCase().contains("<datatype>2</datatype>")) {
                    // Input Text

                    entity.addPart("datatoprocess", new StringBody(sDataToProcess, chars));

                } else {

                    // Input File
                    String[] saFile = sDataToProcess.split("[|]");
                    // Same fallback as above: if no listed path exists, the non-blank value is
                    // sent as text under datatoprocess.
                    Boolean bUploaded = false;

                    for (String sFilePath : saFile) {
                        File oFile = new File(sFilePath);

                        if (oFile.exists()) {

                            entity.addPart("file", new FileBody(oFile));
                            bUploaded = true;

                        }
                    }

                    if (!bUploaded && sDataToProcess.trim().length() > 0) {

                        entity.addPart("datatoprocess", new StringBody(sDataToProcess, chars));

                    }

                }

            }
            /*
            End Create Parameter to Send
             */


            post.setEntity(entity);

            // Response
            HttpResponse response = client.execute(post);
            HttpEntity entityRes = response.getEntity();
            // The response body is decoded as UTF-8, trimmed and returned as the result.
            returnValue = EntityUtils.toString(entityRes, "UTF-8").trim();
            client.getConnectionManager().shutdown();


        } catch (Exception e) {

            returnValue = "Request:" + sParameters + " Error:" + oCommon.getStackTrace(e);

        }

        return returnValue;

    }


}
