/*
 * Replaces lines of a test text with entries from a tab-separated word table read from FR-EN.txt,
 * then prints the result. The text is split on its detected line-break style, and each line is
 * looked up whole in the table. A line found in the table is replaced by its value, any other line
 * is kept, and the lines are joined again with the same break. The table comes from the file's
 * content, which the reader normalises to CRLF line ends and which is then split back on CRLF.
 */
package ao.test.method;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class ThirdPartyCustomFile 
{
	public static void main(String[] args) throws Exception 
	{
		try
		{
			TestGetCustomFile();
			
			
		}
		catch (Exception ex)
		{
			System.out.println("Error=" + ex.getMessage());
		}
	}
	
	private static void TestGetCustomFile() throws Exception
	{
		StringBuilder sbResult = new StringBuilder();
		
		Hashtable<String, String> htCustomData = getCustomData("FR", "EN");
		
		// This text has no line break, so it is one line and is looked up as the single key
		// "souhaitées testex", not word by word; it is printed unchanged unless the table holds
		// that exact key.
		String translatetext = "souhaitées testex";
		
		String eol = getEndOfLine(translatetext);
		// split treats eol as a regular expression; the breaks getEndOfLine returns contain no
		// regex metacharacters, so they split literally.
		String[] qlist = translatetext.split(eol);
		
		String sOutput = "";
		for (int i = 0; i < qlist.length; i++) {
			String sUnknownWord = qlist[i];
			sOutput = ""; 
			if (htCustomData.containsKey(sUnknownWord))
			{
				sOutput = htCustomData.get(sUnknownWord);
			}
			else
			{
				sOutput = sUnknownWord; // return the orignail text
			}
		
			// The break goes only between lines, so two lines "a" and "b" with eol "\n" give
			// "a\nb" with no trailing break.
			if (sbResult.length() == 0)
			{
				sbResult.append(sOutput);
			}
			else
			{
				sbResult.append(eol + sOutput);
			}
		}
		
		
		System.out.println(sbResult.toString());
	}

	/**
	 * CRLF is checked first because any text containing "\r\n" also contains "\n". Both the real
	 * control characters and their backslash-escaped two-character forms count, but the value
	 * returned is the real break, and text with neither defaults to "\n".
	 */
	private static String getEndOfLine(String text) 
	{
		if (text.indexOf("\\r\\n") != -1 || text.indexOf("\r\n") != -1) 
		{
        	return "\r\n";
        }
		else if (text.indexOf("\\n") != -1 || text.indexOf("\n") != -1)
		{
			return "\n";
		}
		else if (text.indexOf("\\r") != -1 || text.indexOf("\r") != -1)
		{
			return "\r";
		}
		
		return "\n";
	}
	
	// Get custom data from a local tab-separated file.
    // Each line has the format: souhaitées	wanted
    private static Hashtable<String, String> getCustomData(String sourceLang, String targetLang) throws Exception
    {
        Hashtable<String, String> htCustomData = new Hashtable<String, String>();
        
        try
        {
            // Test, the folder is fixed unless the customfiledir system property names another
            String sCustomFileDir = System.getProperty("customfiledir", "/home/administrator/Work/var/www/thirdpartytxservice-8090/webapps/resources");
            // The folder comes from the customfiledir system property, falling back to the fixed
            // path when it is unset.
            String sCustomFilePath = sCustomFileDir + "/FR-EN.txt";
            
            File fCustomFile = new File(sCustomFilePath);
            
            if (!fCustomFile.isFile()) 
            {
                throw new Exception("The file path is not a file. (" + sCustomFilePath + ")");
            }
            if (!fCustomFile.exists())
            {
                throw new Exception("The file does not exist. (" + sCustomFilePath + ")");
            }
            // Read the content.
            String sCustomData = readFileContent(sCustomFilePath);
            
            // Every line read gets "\r\n" appended, so this throws only for a file that is empty
            // once the marker sequences are removed.
            if (sCustomData.length() == 0)
            {
                throw new Exception("The file content is empty. (" + sCustomFilePath + ")");
            }
            
            // Get custom table
            String[] saCustomData = sCustomData.split("\r\n");
            for (String sCustomLine : saCustomData)
            {
                // Blank lines and lines without a tab are skipped. In a line "souhaitées\twanted"
                // the first field is the key and the second the value, and any further fields are
                // ignored.
                if (sCustomLine.trim().length() != 0 && sCustomLine.trim().contains("\t"))
                {
                    String[] saCustomLine = sCustomLine.split("\t");
                    
                    // Keep the first entry of a word that appears twice.
                    if (!htCustomData.containsKey(saCustomLine[0]))
                    {
                        htCustomData.put(saCustomLine[0], saCustomLine[1]);
                    }
                }
            }
                    
        }
        catch (Exception ex)
        {
            // Throws it to caller/tester.
            throw ex;
        }
        
        return htCustomData;
    }
    
    /**
     * Reads the file as UTF-8 line by line; readLine drops whichever terminator each line had and
     * "\r\n" is appended in its place, so files with LF or CR endings still split correctly in
     * getCustomData.
     */
    private static String readFileContent(String filePath) throws Exception
    {
        StringBuilder data = new StringBuilder();
        
        String out = "";
        
        DataInputStream in = null;
        BufferedReader br = null;
        FileInputStream fstream = null;
        InputStreamReader is = null;
        try {
            // Open the file
            fstream = new FileInputStream(filePath);
            in = new DataInputStream(fstream);
            is = new InputStreamReader(in, "UTF-8");
            br = new BufferedReader(is);

            String strLine;
            while ((strLine = br.readLine()) != null) {
                data.append(strLine + "\r\n" );
            }  
            // Remove byte order marks
            out = data.toString().replace("\u00c3\u0192\u00c2\u00af\u00c3\u201a\u00c2\u00bb\u00c3\u201a\u00c2\u00bf", ""); 
            // These replacements remove the marker sequences anywhere in the content, not only at
            // its start.
            out = out.replace("\u00ef\u00bb\u00bf", "");     
            out = out.replace("\ufeff", "");     

            if (in != null) {
                  in.close();
            }
            if (is != null) {
                  is.close();
            }
            if (br != null) {
                  br.close();
            }
            if (fstream != null) {
                  fstream.close();
            }


        } catch (Exception ex) {
			throw ex;
        } finally {
	        // The finally block also closes whatever streams were opened when reading fails
	        // partway through.
	        if (in != null) {
	              in.close();
	        }
		    if (is != null) {
		          is.close();
		    }
		    if (br != null) {
	              br.close();
	        }
	        if (fstream != null) {
	            fstream.close();
	        }
        }
        
        return out;
    }
}
