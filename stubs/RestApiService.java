/*
 * Stand-in for the REST API that ao.tool.TestCallLSRest401 calls, with only what that client
 * sends. Every request needs the apikey the stand-in was started with, and names its
 * requesttype:
 * - job.submit.translate (multipart): translates the datatoprocess text or the uploaded files
 *   with the word-by-word Dictionary stand-in, the domaincode naming the pair (e.g. FR-EN), stores
 *   the result as a new job numbered from 1 and answers its jobid;
 * - job.status (form POST): answers the status of the job of jobid;
 * - job.download (GET): sends the result of the job of jobid as the file job<jobid>.txt.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

public class RestApiService extends StandIn {

    private final String sAPIKey;
    private final AtomicInteger aiLastJobID = new AtomicInteger();
    // job id -> translated text
    private final Map<String, String> hmJobs = new ConcurrentHashMap<String, String>();

    public RestApiService(int iPort, String sAPIKey) {
        super(iPort);
        this.sAPIKey = sAPIKey;
    }

    @Override
    protected Response answer(String sUri, Map<String, String> hmParams, Map<String, String> hmFiles) throws Exception {
        if (!sAPIKey.equals(hmParams.get("apikey"))) {
            return json("code", "-1", "result", "Invalid API key.");
        }

        String sRequestType = String.valueOf(hmParams.get("requesttype"));
        if (sRequestType.equals("job.submit.translate")) {
            List<String> alTexts = new ArrayList<String>();
            // uploaded files, in the order of their fields (file, file1, ...)
            for (String sFilePath : new TreeMap<String, String>(hmFiles).values()) {
                alTexts.add(FileUtils.readFileToString(new File(sFilePath), "UTF-8").replace("\ufeff", ""));
            }
            if (alTexts.isEmpty()) {
                alTexts.add(String.valueOf(hmParams.get("datatoprocess")));
            }

            String sResult = Dictionary.translate(String.join("\n", alTexts), String.valueOf(hmParams.get("domaincode")));
            String sJobID = String.valueOf(aiLastJobID.incrementAndGet());
            hmJobs.put(sJobID, sResult);
            return json("code", "1", "jobid", sJobID);
        }

        String sJobID = String.valueOf(hmParams.get("jobid"));
        if (!sRequestType.equals("job.status") && !sRequestType.equals("job.download")) {
            return json("code", "-1", "result", "Unknown request type " + sRequestType + ".");
        } else if (!hmJobs.containsKey(sJobID)) {
            return json("code", "-1", "result", "Unknown job id " + sJobID + ".");
        } else if (sRequestType.equals("job.status")) {
            return json("code", "1", "jobid", sJobID, "status", "Completed");
        }

        Response oFile = newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", hmJobs.get(sJobID));
        oFile.addHeader("Content-Disposition", "attachment; filename=\"job" + sJobID + ".txt\"");
        return oFile;
    }
}
