/*
 * Stand-in for the third-party translation service that ao.tool.TestCallThirdpartyTXService
 * posts to: takes the form field "job", {"job": {SourceLang, TargetLang, SourceText, ...}} with
 * an HTML-encoded SourceText whose line breaks are written as \n, and answers
 * {"code":"1","result":<translation>}, or code "-1" with the message when the job is not valid
 * JSON or no dictionary serves the pair. Translation is the word-by-word Dictionary stand-in.
 */
package stubs;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class TranslationService extends StandIn {

    public TranslationService(int iPort) {
        super(iPort);
    }

    @Override
    protected Response answer(String sUri, Map<String, String> hmParams, Map<String, String> hmFiles) throws Exception {
        JSONObject jJob = JSONObject.fromObject(hmParams.get("job")).getJSONObject("job");

        String sSourceText = jJob.getString("SourceText").replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t");
        String sLanguagePair = jJob.getString("SourceLang").trim() + "-" + jJob.getString("TargetLang").trim();

        return json("code", "1", "result", Dictionary.translate(StringEscapeUtils.unescapeHtml(sSourceText), sLanguagePair));
    }
}
