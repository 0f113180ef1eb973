/*
 * Stand-in for the text services that ao.tool.TestCallService calls: sentence segmentation
 * (/sentencesegment/sentencesegment.jsp, port 7050), detokenize (/detokenize/detokenize.jsp,
 * port 7030) and tokenize (/tokenize/tokenize.jsp, port 7020). Each answers
 * {"code":"1","result":...} in one line.
 */
package stubs;

import java.util.Map;
import java.util.regex.Pattern;

public class TextServices extends StandIn {

    // punctuation that is split off the end of a word, and joined back to it
    private static final String PUNCTUATION = "[.,;:!?)]";

    public TextServices(int iPort) {
        super(iPort);
    }

    @Override
    protected Response answer(String sUri, Map<String, String> hmParams, Map<String, String> hmFiles) {
        String sInput = String.valueOf(hmParams.get("input"));

        if (sUri.endsWith("/sentencesegment.jsp")) {
            return json("code", "1", "result", segment(sInput, hmParams.get("delimiter"), hmParams.get("encryptnewline")));
        } else if (sUri.endsWith("/detokenize.jsp")) {
            return json("code", "1", "result", detokenize(sInput));
        } else if (sUri.endsWith("/tokenize.jsp")) {
            return json("code", "1", "result", tokenize(sInput));
        }
        return json("code", "-1", "result", "Unknown service " + sUri);
    }

    /**
     * Splits after sentence-ending punctuation followed by a space, and after each delimiter
     * character, and joins the sentences with sNewLine.
     */
    static String segment(String sInput, String sDelimiter, String sNewLine) {
        StringBuilder sbSplit = new StringBuilder("(?<=[.!?])\\s+");
        for (char cDelimiter : String.valueOf(sDelimiter == null ? "" : sDelimiter).toCharArray()) {
            sbSplit.append("|(?<=").append(Pattern.quote(String.valueOf(cDelimiter))).append(")\\s*");
        }
        return String.join(sNewLine == null ? "\n" : sNewLine, sInput.trim().split(sbSplit.toString()));
    }

    /**
     * "charge." gives "charge .", "(a)" gives "( a )"; "3.5" stays whole.
     */
    static String tokenize(String sInput) {
        return sInput.replaceAll("(?<=\\S)(" + PUNCTUATION + ")(?=" + PUNCTUATION + "*(\\s|$))", " $1")
                .replaceAll("(^|\\s)\\((?=\\S)", "$1( ");
    }

    /**
     * "cat ." gives "cat.", "It 's" gives "It's" and "( a )" gives "(a)".
     */
    static String detokenize(String sInput) {
        return sInput.replaceAll("\\s+(" + PUNCTUATION + "|'\\p{L}|n't\\b)", "$1").replaceAll("\\(\\s+", "(");
    }
}
