/*
 * Stand-in base: a small HTTP server on localhost, the common part of the stand-ins in this
 * folder for the servers that the programs call and that can't be had here.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import net.sf.json.util.JSONUtils;

import org.apache.commons.io.FileUtils;

public abstract class StandIn extends NanoHTTPD {

    protected StandIn(int iPort) {
        super("localhost", iPort);
    }

    /**
     * Answers a request from its URI, its parameters (query, form or multipart fields, first
     * value each) and its uploaded files (field name to temporary file).
     */
    protected abstract Response answer(String sUri, Map<String, String> hmParams, Map<String, String> hmFiles) throws Exception;

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> hmFiles = new HashMap<String, String>();
            session.parseBody(hmFiles);

            Map<String, String> hmParams = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> eParam : session.getParameters().entrySet()) {
                hmParams.put(eParam.getKey(), eParam.getValue().get(0));
            }
            // A multipart field sent with a content type, a text field too, is kept in a
            // temporary file, but an empty one gets none; only an uploaded file has a file name as
            // its parameter.
            for (String sField : new ArrayList<String>(hmFiles.keySet())) {
                if (hmParams.get(sField) == null) {
                    String sTempFile = hmFiles.remove(sField);
                    hmParams.put(sField, sTempFile.isEmpty() ? "" : FileUtils.readFileToString(new File(sTempFile), "UTF-8"));
                }
            }
            return answer(session.getUri(), hmParams, hmFiles);
        } catch (Exception ex) {
            return json("code", "-1", "result", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * A one-line JSON object of the given names and values, e.g. {"code":"1","result":"..."}.
     */
    protected static Response json(String... saNamesValues) {
        StringBuilder sbJSON = new StringBuilder();
        for (int i = 0; i < saNamesValues.length; i += 2) {
            sbJSON.append(sbJSON.length() == 0 ? "{" : ",").append(JSONUtils.quote(saNamesValues[i]))
                    .append(":").append(JSONUtils.quote(saNamesValues[i + 1]));
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", sbJSON.append("}").toString());
    }
}
