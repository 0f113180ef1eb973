/*
 * Stand-in for a translation engine, which is not rebuilt here: translates each line word by
 * word with the tab-separated dictionary <SRC>-<TGT>.txt from the folder that the customfiledir
 * system property names (src/main/resources by default, the folder ThirdPartyCustomFile reads).
 * Unknown words pass through.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public final class Dictionary {

    private Dictionary() {
    }

    static String translate(String sText, String sLanguagePair) throws Exception {
        File fDictionary = new File(System.getProperty("customfiledir", "src/main/resources"), sLanguagePair + ".txt");
        if (!fDictionary.isFile()) {
            throw new Exception("No dictionary for " + sLanguagePair + ".");
        }

        // The first entry of a word is kept.
        Map<String, String> hmWords = new HashMap<String, String>();
        for (String sEntry : FileUtils.readLines(fDictionary, "UTF-8")) {
            String[] saEntry = sEntry.replace("\ufeff", "").split("\t");
            if (saEntry.length > 1) {
                hmWords.putIfAbsent(saEntry[0], saEntry[1]);
            }
        }

        List<String> alLines = new ArrayList<String>();
        for (String sLine : sText.split("\r?\n", -1)) {
            List<String> alWords = new ArrayList<String>();
            for (String sWord : TextServices.tokenize(sLine).split(" ")) {
                alWords.add(hmWords.getOrDefault(sWord, sWord));
            }
            alLines.add(TextServices.detokenize(String.join(" ", alWords)));
        }
        return String.join("\n", alLines);
    }
}
