package ao.tool;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Helpers shared by the tools: null-safe values, config lines, files and HTTP.
 */
public class Common {

    /**
     * null, or a toString that throws, gives "".
     */
    public String ChkNullStrObj(Object obj) {
        try {
            return obj == null ? "" : obj.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads a UTF-8 file and removes its byte order mark.
     */
    public String readFileRemoveBom(String filePath) throws Exception {

        File file = new File(filePath);
        if (!file.exists()) {
            throw new Exception("File not found. (" + filePath + ")");
        }

        return FileUtils.readFileToString(file, "UTF-8").replace("\ufeff", "");
    }

    /**
     * Gives the trimmed text after the key on a config line, e.g. "RestURL: http://x" with key
     * "RestURL:" gives "http://x". A line without the key gives "".
     */
    public String GetValueStrObj(String sLine, String sKey) {
        String sValue = ChkNullStrObj(sLine);
        int iKey = sValue.indexOf(sKey);

        return iKey == -1 ? "" : sValue.substring(iKey + sKey.length()).trim();
    }

    /**
     * Writes the text as UTF-8, creating the parent folders. When appending, the text is ended by
     * a line break so each entry stands on its own lines.
     */
    public void writeFile(String filePath, String input, Boolean bAppend) throws Exception {
        FileUtils.writeStringToFile(new File(filePath), bAppend ? input + "\r\n" : input, "UTF-8", bAppend);
    }

    /**
     * Posts the form parameters to the URL and gives the trimmed UTF-8 response.
     */
    public String HttpPost(String webUrl, String parameters) throws Exception {

        int iTimeout = 30 * 60; //30 mins
        URLConnection conn = new URL(webUrl).openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(iTimeout * 1000);
        conn.setReadTimeout(iTimeout * 1000);

        Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
        try {
            writer.write(parameters);
        } finally {
            writer.close();
        }

        InputStream in = conn.getInputStream();
        try {
            return IOUtils.toString(in, "UTF-8").trim();
        } finally {
            in.close();
        }
    }

    /**
     * Gives the exception's stack trace as text.
     */
    public String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Gives the separator that joins a directory and a file name.
     */
    public String GetPathDelimiter() {
        return File.separator;
    }
}
