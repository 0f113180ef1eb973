/*
 * Reads a "Name:value" config file, sends one text file to a remote translation-style service and
 * saves the reply to disk. main checks the config path and hands it to callThirdParty, which
 * parses the settings, builds a JSON job from the input text, posts it with httpPost and writes
 * the reply with writeFile. Errors are printed, not rethrown, so the process ends normally either
 * way. The file helpers share one pattern: check that the file exists, read it whole, then strip
 * marker characters.
 */
package ao.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import net.sf.json.JSONObject;

public class TestCallThirdpartyTXService {

	/**
	 * args[0] is the config path; any further arguments are ignored.
	 */
	public static void main(String[] args) {	
		
		try {
			if((args != null) && (args.length > 0)) {							
				String sConfigFile = args[0];
				// An empty argument fails here, before the existence check, so the two messages
				// stay distinct.
				if(sConfigFile.length() == 0) {
					throw new Exception("Config File is require.");
				}
				if((sConfigFile.length() > 0) && 
						(!new File(sConfigFile).exists())) {
					throw new Exception("Config File does not exists.");
				}				
				
				System.out.println("Start Process");
				
				callThirdParty(sConfigFile);											
			}
			else {
				System.out.println("Parameter is require.");
			}
		}
		catch(Exception e) {
			System.out.println("main error=" + e.getMessage());
		}
	}
	
	/**
	 * Required keys are URL, InputPath, OutputPath, SourceLanguage and TargetLanguage; Key1, Key2
	 * and DomainCode may stay empty.
	 */
	private static void callThirdParty( String sConfigPath ) { 
		try 
		{
			String sConfigContent = readFileRemoveBom(sConfigPath);
			// The pattern accepts both CRLF and LF endings, so config files from either platform
			// split into the same lines.
			String[] saConfigLines = sConfigContent.split("\r?\n");
			String sURL = "";
			String sInputPath = "";
			String sOutputPath = "";
			String sSourceLang = "";
			String sTargetLang = "";
			String sKey1 = "";
			String sKey2 = "";
			String sDomainCode = "";
			for(String sLine : saConfigLines)
			{
				if(sLine.startsWith("URL:"))
				{
					sURL = (sLine.split("URL:").length == 0 ? "" : sLine.split("URL:")[1]);
				}			
				else if(sLine.startsWith("InputPath:"))
				{
					sInputPath = (sLine.split("InputPath:").length == 0 ? "" : sLine.split("InputPath:")[1]);
				}				
				else if(sLine.startsWith("OutputPath:"))
				{
					sOutputPath = (sLine.split("OutputPath:").length == 0 ? "" : sLine.split("OutputPath:")[1]);
				}				
				else if(sLine.startsWith("SourceLanguage:"))
				{
					sSourceLang = (sLine.split("SourceLanguage:").length == 0 ? "" : sLine.split("SourceLanguage:")[1]);
				}				
				else if(sLine.startsWith("TargetLanguage:"))
				{
					sTargetLang = (sLine.split("TargetLanguage:").length == 0 ? "" : sLine.split("TargetLanguage:")[1]);
				}			
				else if(sLine.startsWith("Key1:"))
				{
					sKey1 = (sLine.split("Key1:").length == 0 ? "" : sLine.split("Key1:")[1]);
				}			
				else if(sLine.startsWith("Key2:"))
				{
					sKey2 = (sLine.split("Key2:").length == 0 ? "" : sLine.split("Key2:")[1]);
				}			
				else if(sLine.startsWith("DomainCode:"))
				{
					sDomainCode = (sLine.split("DomainCode:").length == 0 ? "" : sLine.split("DomainCode:")[1]);
				}				
			}
			// trim() is used only for the emptiness test; the stored value keeps any surrounding
			// spaces.
			if(sURL.trim().length() == 0)
			{
				throw new Exception("URL is require.");
			}
			if(sInputPath.trim().length() == 0)
			{
				throw new Exception("InputPath is require.");
			}
			if(sOutputPath.trim().length() == 0)
			{
				throw new Exception("OutputPath is require.");
			}
			if(sSourceLang.trim().length() == 0)
			{
				throw new Exception("SourceLanguage is require.");
			}
			if(sTargetLang.trim().length() == 0)
			{
				throw new Exception("TargetLanguage is require.");
			}
			// Trimming drops leading and trailing blank lines and spaces before the text is
			// encoded.
			String sInputText = readFileNew(sInputPath).trim();
			
			String jsonString = "{\"job\": { \"SourceLang\": \"" + sSourceLang + "\",";
			jsonString += " \"TargetLang\": \"" + sTargetLang + "\",";
			// HTML-encoding first turns every double quote into &quot;, so the text cannot end the
			// JSON string early.
			jsonString += " \"SourceText\": \"" + jsonEscape(HtmlEncodeForXML(sInputText)) + "\",";
			jsonString += " \"Key1\": \"" + sKey1 + "\",";
			jsonString += " \"Key2\": \"" + sKey2 + "\",";
			jsonString += " \"DomainCode\": \"" + sDomainCode + "\"}}";
			// The whole JSON goes in one form field named "job", URL-encoded as UTF-8, so the body
			// handed to httpPost is plain ASCII.
			String parameter = "job=" + URLEncoder.encode(jsonString, "UTF-8");
			String response = httpPost(sURL, parameter);
			
			JSONObject json = JSONObject.fromObject(response.trim());

			// A "code" equal to the string "-1" means failure: its "result" goes to a sibling
			// file, for example out.txt becomes out.txt.error.txt. Any other reply writes "result"
			// to OutputPath itself.
			if(json != null && json.get("code") != null && json.get("code").equals("-1"))
			{
				String sErrorText = json.get("result").toString();				
				writeFile(sOutputPath + ".error.txt", sErrorText, false);
			}
			else
			{
				String sOutputText = json.get("result").toString();
				writeFile(sOutputPath, sOutputText, false);
			}
			
			System.out.println("End Process");
		} 
		catch (Exception e) 
		{                
			// Every failure ends here, including missing keys, I/O and JSON parse errors; main
			// still prints nothing further.
			System.out.println("callThirdParty Error=" + e.toString());
		}         
    } 
	
	/**
	 * Backslashes are doubled first, so the backslashes added by the later replacements are not
	 * doubled a second time.
	 */
	private static String jsonEscape(String sText)
	{
		return sText
				.replace("\\", "\\\\")
				.replace("\n", "\\\\n")
				.replace("\r", "\\\\r")
				.replace("\t", "\\\\t");
	}
	
	/**
	 * Replaces the five characters < > " ' & with entities and copies all others unchanged. For
	 * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Empty text makes current() return DONE at
	 * once, giving "".
	 */
	private static String HtmlEncodeForXML(String aText){
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE ){
            if (character == '<') {
                result.append("&lt;");
            }
            else if (character == '>') {
                result.append("&gt;");
            }
            else if (character == '\"') {
                result.append("&quot;");
            }
            else if (character == '\'') {
                result.append("&#039;");
            }
            else if (character == '&') {
                result.append("&amp;");
            }
            else {
                //the char is not a special one
                //add it to the result as is
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }
	
	/**
	 * Sizes one byte array from file.length() and decodes it with the platform default charset,
	 * then removes marker sequences. Any exception is printed, rethrown to the caller, and the
	 * stream is closed in finally.
	 */
	private static String readFileNew(String filePath) throws Exception { 
		String data = "";
		FileInputStream fin = null;
		try {		
			File file = new File(filePath);
			
			if (!file.exists()) {
				throw new Exception("File not found. (" + filePath + ")");
			}
			
			fin = new FileInputStream(file);
			byte fileContent[] = new byte[(int)file.length()];
			fin.read(fileContent);
			data = new String( fileContent );

		} catch (Exception e) {
			e.printStackTrace();
			throw e; 
		} finally {
			if(fin != null) {
				fin.close();
			}
		}
		
		// Removes U+FEFF anywhere in the text, not just at the start.
		data = data.replace("\ufeff", "");
		data = data.replace("\u00c3\u0192\u00c2\u00af\u00c3\u201a\u00c2\u00bb\u00c3\u201a\u00c2\u00bf", "");
		data = data.replace("\u00ef\u00bb\u00bf", "");
		data = data.replace("\u00c3\u00af\u00c2\u00bb\u00c2\u00bf", "");

		return data;
	}
	
	/**
	 * Reads UTF-8 line by line and rejoins with CRLF, so every line, including the last, ends in
	 * "\r\n", whatever the source used.
	 */
	private static String readFile(String filePath) throws Exception {
		StringBuilder data = new StringBuilder();
		String out = "";		
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;
		InputStreamReader instr = null;
		
		try {
			File file = new File(filePath);

			if (!file.exists()) {
				throw new Exception("File not found. (" + filePath + ")");
			}

			fstream = new FileInputStream(filePath);
			in = new DataInputStream(fstream);
			instr = new InputStreamReader(in, "UTF-8");
			br = new BufferedReader(instr);

			String strLine;
			while ((strLine = br.readLine()) != null) {
				data.append(strLine + "\r\n");
			}

			if(in != null) {
				in.close();
			}
			if(br != null) {
				br.close();
			}
			if(fstream != null) {
				fstream.close();
			}
			if(instr != null) {
				instr.close();
			}
			
			out = data.toString().replace("\u00c3\u0192\u00c2\u00af\u00c3\u201a\u00c2\u00bb\u00c3\u201a\u00c2\u00bf", "");
			out = out.replace("\u00ef\u00bb\u00bf", "");
			out = out.replace("\ufeff", "");
			
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			throw e; 
		} finally {
			if(in != null) 	{ in.close(); }
			if(br != null) 	{ br.close(); }
			if(fstream != null) { fstream.close(); }
			if(instr != null) { instr.close(); }
			
		}
	}
	
	/**
	 * Decodes with the platform default charset and removes a single marker sequence;
	 * callThirdParty uses it for the config file.
	 */
	private static String readFileRemoveBom( String filePath ) throws Exception 
	{
		String data = "";	
		try {
			File file = new File(filePath);

			if (!file.exists()) {
				throw new Exception("File not found. (" + filePath + ")");
			}

			FileInputStream fin = new FileInputStream(file);
			byte fileContent[] = new byte[(int)file.length()];
			fin.read(fileContent);
			fin.close();
			data = new String( fileContent );
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw e; 
		} 
		
		return data.replace("\u00ef\u00bb\u00bf", "");
	}
	
	/**
	 * Creates missing parent directories, then writes U+FEFF followed by the text as UTF-8. With
	 * bAppend true, every append writes another U+FEFF mid-file. bAppend must not be null, because
	 * it is unboxed in the if.
	 */
	static private void writeFile(String filePath, String input, Boolean bAppend) throws Exception {
		Writer out = null;
		
		try {			
			File fFilePath = new File(filePath);
			String sPath = fFilePath.getParent();
			// a bare file name has no parent directory to create
			if (sPath != null) {
				File dir = new File(sPath);
				if (!(dir.exists())) {
					dir.mkdirs();
				}
			}

			if (bAppend) {
				out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath, true), "UTF-8"));
			} else {
				out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath), "UTF-8"));
			}
			out.write("\ufeff");
			out.write(input);
			out.flush();

			if (out != null) {
				out.close();
			}
		} catch (Exception ex) {
			if (out != null) {
				out.close();
			}
			throw ex;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * setDoOutput(true) makes the HTTP connection send a POST with the parameters as its body.
	 * Response lines are joined with no separator, so line breaks in the reply are lost.
	 */
	private static String httpPost(String webUrl, String parameters) throws Exception {
		StringBuilder output = new StringBuilder();
		OutputStreamWriter writer = null;
		BufferedReader reader = null;
		InputStreamReader instr = null;
		
		try {
			// 1800 seconds, multiplied by 1000 below because both timeouts take milliseconds
			// (1,800,000).
			int iTimeout = 30 * 60; //30 mins
			URL url = new URL(webUrl);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(iTimeout * 1000);
			conn.setReadTimeout(iTimeout * 1000);
			writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(parameters);
			writer.flush();
			// The writer must be closed before getInputStream, which sends the request and reads
			// the reply.
			writer.close();

			// The reply is decoded as UTF-8, whatever the server declares.
			instr = new InputStreamReader(conn.getInputStream(), "UTF-8");
			reader = new BufferedReader(instr);
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line);
			}
			
			if(writer != null) { writer.close(); }
			if(reader != null) { reader.close(); }
			if(instr != null) { instr.close(); }
		} catch (Exception e) { 
			throw e;
		} finally {
			if(writer != null) { writer.close(); }
			if(reader != null) { reader.close(); }
			if(instr != null) { instr.close(); }
		}
		
		return output.toString();
	}
}
