/*
 * Finds the words that a translation output marks as unknown, resolves them through a database
 * service and then an external provider, and builds statistics, TU-impact lists, context maps and
 * insert or update maps from the results. UnknownProcess drives the pipeline: getUnknownWords
 * parses the unknown tags and their word positions into UnknownData records and fills the static
 * hUnknownWordsGoogleByDC cache, callUnknownWordsDBService and callExternalTranslate fill in
 * targets, getUnknownWordsGoogleID reads that cache, and replaceUnknownWords swaps resolved words
 * in source lines for placeholders while the tag helpers hide and restore markup. GetTXUOutput and
 * GetTXUOutputDB summarize an already-built JSON report of unknown words into a keyed map.
 * AddTUNewList and getTUMerge map TU numbers produced by splits back to original numbers through
 * static fields that must be set first, which main runs on hard-coded values.
 */
package ao.test.method;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class TXU{

	/**
	 * Runs the helpers on hard-coded values and prints the TU-merge results; the static TU fields
	 * are reset between cases because AddTUNewList reads alTUSplitList and iTUsCount, and
	 * getTUMerge reads the map that AddTUNewList builds.
	 */
	public static void main(String[] args)
	{
		// The hard-coded report has four entries, each with an ignoretype, so every one is counted
		// as ignored and the TU impact comes out as "1".
		GetTXUOutput();
		
		// GetTUImpact puts the list [1] into the empty reference, and sortInteger then sorts that
		// list in place.
		AtomicReference<ArrayList<Integer>> afTUImpact = new AtomicReference<ArrayList<Integer>>();
		String TUs = "1";
		GetTUImpact(afTUImpact,TUs);
		sortInteger(afTUImpact.get());
		
		JSONObject jTXUOut = JSONObject.fromObject("{\"unknownwords\":[]}");
		if(jTXUOut == null){
			return;
		}
		jTXUOut.getJSONArray("unknownwords");
		
		// Case one: TU index 0 split into 2 parts, with one TU overall, gives the map {1 to 1, 2
		// to 1}, so merging "1,2" prints "1".
		alTUSplitList.add("0LSSPLS2");
		iTUsCount = 1;
		AddTUNewList();
		String sTUList = "1,2";
		String sOut = getTUMerge(sTUList);
		System.out.println(sOut);
		System.out.println("\r\n");
		
		// Case two: TU index 1 split into 2 parts among 3 TUs gives {1 to 1, 2 to 2, 3 to 2, 4 to
		// 3}, so "1,2,3" prints "1,2" and "1,2,3,4" prints "1,2,3".
		alTUSplitList  = new ArrayList<String>();
		alTUSplitList.add("1LSSPLS2");
		iTUsCount = 3;
		AddTUNewList();
		sTUList = "1,2,3";
		sOut = getTUMerge(sTUList);
		System.out.println(sOut);
		
		sTUList = "1,2,3,4";
		sOut = getTUMerge(sTUList);
		System.out.println(sOut);
		System.out.println("\r\n");
		
		// Case three: splits at indexes 0 and 3 among 5 TUs give {1 to 1, 2 to 1, 3 to 2, 4 to 3,
		// 5 to 4, 6 to 4, 7 to 5}, so "1,2,3,4,5,6,7" prints "1,2,3,4,5" and "2,3,7" prints
		// "1,2,5".
		alTUSplitList  = new ArrayList<String>();
		alTUSplitList.add("0LSSPLS2");
		alTUSplitList.add("3LSSPLS2");
		iTUsCount = 5;
		AddTUNewList();
		sTUList = "1,2,3,4,5,6,7";
		sOut = getTUMerge(sTUList);
		System.out.println(sOut);
		
		sTUList = "2,3,7";
		sOut = getTUMerge(sTUList);
		System.out.println(sOut);
	}
	
	/**
	 * Turns a list of TU numbers into a comma-separated string in numeric order and sorts the
	 * caller's list in place, so [10, 2, 1] becomes "1,2,10". A one-element list comes back as
	 * that number's text, and a null or empty list gives "".
	 */
	private static String sortInteger(ArrayList<Integer> asNewTuList){
		String sTUList = "";
		if(asNewTuList != null && asNewTuList.size()>1){
			Collections.sort(asNewTuList);
			sTUList = StringUtils.join(asNewTuList,",");
		}else if(asNewTuList != null && asNewTuList.size() == 1){
			sTUList = ChkNullStrObj(asNewTuList.get(0));
		}
		
		return sTUList;
	}
	/**
	 * Adds each comma-separated number of sTUList to the list held by afTUImpact, skipping numbers
	 * already there, so repeated calls gather distinct TU numbers in first-seen order. A blank
	 * sTUList leaves the reference untouched, so it can stay null, and a token that is not an
	 * integer after trimming makes Integer.valueOf throw out of this method.
	 */
	private static void GetTUImpact(AtomicReference<ArrayList<Integer>> afTUImpact,String sTUList){
		if(sTUList == null || sTUList.trim().length() == 0){return;}
		String[] saTUs = sTUList.split(",");
		ArrayList<Integer> alTUImpact = new ArrayList<Integer>();
		if(afTUImpact != null && afTUImpact.get() != null){
			alTUImpact = afTUImpact.get();
		}
		for(String sTU:saTUs){
			Integer iTU = Integer.valueOf(sTU.trim());
			if(!alTUImpact.contains(iTU)){
				alTUImpact.add(iTU);
			}
		}
		// Only the first call needs this set; later calls add to the list object the reference
		// already holds.
		afTUImpact.set(alTUImpact);
	}
	
	/**
	 * Count of original TUs that AddTUNewList walks; it must be set before that call.
	 */
	private static int iTUsCount = 0;
	// entries have the form "<tuId>LSSPLS<splitCount>"
	private static ArrayList<String> alTUSplitList = new ArrayList<String>(); 
	// new TU number -> original TU number
	private static HashMap<Integer,Integer> hmTUNewList = new HashMap<Integer,Integer>(); 
	/**
	 * Rebuilds hmTUNewList by walking the original TUs in order with a running new number iNo that
	 * starts at 1. A TU whose zero-based index matches a split entry takes splitCount consecutive
	 * new numbers, all mapped to its own one-based number, and every other TU takes one new
	 * number. An empty or null split list returns before the map is replaced, so the previous map
	 * stays in force.
	 */
	private static void AddTUNewList(){
		if(alTUSplitList == null || alTUSplitList.size() == 0){return;}
		hmTUNewList = new HashMap<Integer,Integer>();
		int iStart;
		int iEnd;
		int iTuID;
		int iSplitCount;
		
		int iNo=1;
		// i is a zero-based original index and the map stores i+1, so for "0LSSPLS2" original TU 1
		// owns the new numbers 1 and 2.
		for(int i=0;i<iTUsCount;i++){
			Boolean bAdd = false;
			for(String sTUSplit:alTUSplitList){
				// Each entry is parsed again for every TU; an entry without the LSSPLS separator
				// makes the [1] lookup throw, and a non-numeric part reads as 0 through
				// ChkNullIntObj.
				iTuID = ChkNullIntObj(sTUSplit.split("LSSPLS")[0]);
				iSplitCount = ChkNullIntObj(sTUSplit.split("LSSPLS")[1]);
				// The inner loop runs iEnd-iStart+1 times, which equals iSplitCount; a count of 0
				// or less adds nothing, bAdd stays false and the TU gets one number like an
				// unsplit TU.
				iStart = iTuID+1;
				iEnd = iTuID+iSplitCount;
				// Two entries with the same index both add their spans, giving that TU the sum of
				// their counts.
				if(iTuID == i){
					for(int n=iStart;n<=iEnd;n++){
						bAdd = true;
						hmTUNewList.put(iNo, (i+1));
						iNo++;
					}
				}
			}
			// An unsplit TU still takes one new number so that numbering for the later split TUs
			// stays in step.
			if(!bAdd){
				hmTUNewList.put(iNo, (i+1));
				iNo++;
			}
			
		}
		
		
	}
	
	
	/**
	 * Maps each new TU number in a comma-separated list back to its original number through
	 * hmTUNewList and returns the distinct results sorted numerically and joined by commas.
	 * Numbers not in the map pass through unchanged. A blank list or an empty map returns the
	 * input as given, and any exception also returns the input.
	 */
	private static String getTUMerge(String sTUList){
		String sTUOrigList = "";
		try {
			int iTU;
			Integer iNewTU;
			ArrayList<Integer> asNewTuList = new ArrayList<Integer>();
			
			if(sTUList.trim().length() == 0){return sTUList;}
			if(hmTUNewList == null || hmTUNewList.size() == 0){return sTUList;}
			String[] saTUs = sTUList.split(",");
			
			for(String sTU:saTUs){
				// ChkNullIntObj does not trim, so a token such as " 2" reads as 0 and passes
				// through as 0.
				iTU = ChkNullIntObj(sTU);
				if(hmTUNewList.containsKey(iTU)){
					iNewTU = hmTUNewList.get(iTU);
				}else{
					iNewTU = iTU;
				}
				
				// Several new numbers of one split TU map to the same original, so repeats are
				// dropped before sorting.
				if(!asNewTuList.contains(iNewTU)){
					asNewTuList.add(iNewTU);
				}
			}
			
			Collections.sort(asNewTuList);
			sTUOrigList = StringUtils.join(asNewTuList,",");

		} catch (Exception e) {
			sTUOrigList = sTUList;
		}
		
		return sTUOrigList;
	}
	/**
	 * Maps TU numbers using the split entries directly instead of the prebuilt map, keeping
	 * first-seen order. A number inside a split span becomes the span's first number, and the
	 * number right after the span becomes iStart+1; with "0LSSPLS2", TUs 1 and 2 become "1", TU 3
	 * becomes "2" and TU 4 stays "4", so "1,2,3" yields "1,2".
	 */
	private static String MergeTUList(String sTUList){
		String sTUOrigList = "";
		try {
			
			if(sTUList.trim().length() == 0){return sTUList;}
			if(alTUSplitList == null || alTUSplitList.size() == 0){return sTUList;}
			
			String[] saTUs = sTUList.split(",");
			int iTU;
			String sNewTU;
			int iTuID;
			int iSplitCount;
			int iStart;
			int iEnd;
			String sPattern;
			for(String sTU:saTUs){
				iTU = ChkNullIntObj(sTU);
				sNewTU = "";
				for(String sTUSplit:alTUSplitList){
					iTuID = ChkNullIntObj(sTUSplit.split("LSSPLS")[0]);
					iSplitCount = ChkNullIntObj(sTUSplit.split("LSSPLS")[1]);
					iStart = iTuID+1;
					iEnd = iTuID+iSplitCount;
					// This match uses continue, which skips the break test below, so a later entry
					// can still overwrite sNewTU.
					if(iTU == (iEnd+1)){
						sNewTU = String.valueOf(iStart+1);
						continue;
					}else{
						for(int i=iStart;i<=iEnd;i++){
							
							if(iTU == i){
								sNewTU = String.valueOf(iStart);
								break;
							}
						}
					}
					
		
					// The first entry that puts the number inside its span ends the search.
					if(sNewTU.trim().length()>0){
						break;
					}
				}
				
				if(sNewTU.trim().length() == 0){
					sNewTU = sTU;
				}
					
					
				// The four alternatives test whether sNewTU is already a whole item of the result,
				// as the only, first, middle or last item, so "1" is not taken as present in "11".
				sPattern = new StringBuilder("(^")
				.append(sNewTU)
				.append("$)|(^")
				.append(sNewTU)
				.append(",)|(,")
				.append(sNewTU)
				.append(",)|(,")
				.append(sNewTU)
				.append("$)").toString();
				if(!isMatch(sTUOrigList,sPattern)){
					if(sTUOrigList.length() > 0)
					{
						sTUOrigList += new StringBuilder(",").append(sNewTU).toString();
					}else{
						sTUOrigList = sNewTU;
					}
				}
			}
			

		} catch (Exception e) {
			// Any exception, such as a null sTUList reaching trim, returns sTUList unchanged.
			sTUOrigList = sTUList;
		}
		
		return sTUOrigList;
	}
	
	/**
	 * Parses the comma-separated numbers of sTUList, drops repeats, sorts them numerically and
	 * stores the joined text in afTUImpact, so "3,1,3" stores "1,3". The value already held by the
	 * reference is read but then replaced, so the stored string reflects sTUList alone.
	 */
	private static void GetTUImpact1(AtomicReference<String> afTUImpact,String sTUList){
		if(sTUList == null || sTUList.trim().length() == 0){return;}
		String sTUImpact = "";
		ArrayList<Integer> alTUImpact = new ArrayList<Integer>();
		String[] saTUs = sTUList.split(",");
		if(afTUImpact != null && afTUImpact.get() != null){
			sTUImpact = afTUImpact.get();
		}
		for(String sTU:saTUs){
			Integer iTU = Integer.valueOf(sTU.trim());
			if(!alTUImpact.contains(iTU)){
				alTUImpact.add(iTU);
			}
		}
		
		Collections.sort(alTUImpact);
		sTUImpact = StringUtils.join(alTUImpact,",");
		afTUImpact.set(sTUImpact);
		
	}
	
	
	/**
	 * Summarizes a JSON report whose unknownwords array holds entries with source, target, count,
	 * provider, ignoretype and tus. Entries with an ignoretype go only into the ignore totals; the
	 * rest go into the totals and are sorted into resolved from the database, resolved externally
	 * or unresolved. The TU numbers of every entry are gathered through GetTUImpact, and the
	 * results end in hmListOfUnknownWords under fixed keys. Any exception is printed with an
	 * "Error:" prefix.
	 */
	private static void GetTXUOutput(){
		try { 
		
			String sourceLanguage = "";
			String writeProviderLog = "1";
			// Hard-coded report: four entries, all with an ignoretype and all in TU 1.
			String sTXUOut = "{\"unknownwords\":[{\"source\":\"_aotestpao_\",\"target\":\"\","
					+ "\"count\":1,\"provider\":\"\",\"ignoretype\":\"uwpattern\",\"tus\":\"1\"},"
					+ "{\"source\":\"dimensionnelles\",\"target\":\"\",\"count\":1,\"provider\":\"\",\"ignoretype\":\"uwpattern\",\"tus\":\"1\"},"
					+ "{\"source\":\"ptest1p\",\"target\":\"\",\"count\":1,\"provider\":\"\",\"ignoretype\":\"uwpattern\",\"tus\":\"1\"},"
					+ "{\"source\":\"ptestxp\",\"target\":\"\",\"count\":1,\"provider\":\"\",\"ignoretype\":\"maxretryprovider\",\"tus\":\"1\"}],\"tuerror\":\"\"}";
			JSONObject jTXUOut = JSONObject.fromObject(sTXUOut);
			
			HashMap<String,String> hmListOfUnknownWords = new HashMap<String,String>();	
			Integer iTotalUnknownWords = 0;
			Integer iTotalUniqueUnknownWords = 0;
			Integer iTXUUnknownResolvedDB = 0;
			Integer iTXUUnknownResolved = 0;
			Integer iTXUUnknownResolvedExternal = 0;
			
			ArrayList<String> alUnknownWordList = new ArrayList<String>(); //for tuimapct
			ArrayList<String> alUnknownWordUnresolvedList = new ArrayList<String>(); //for tuimapct
			String sUnknownWordList = "";  //for tuimapct
			String sTUImpact = "";  //for tuimapct
			String sUnknownWordUnresovledList = "";
			ArrayList<String> alIgnorUnknownWordList = new ArrayList<String>();
			Integer iIgnoreUnknownWords = 0;
			
			StringBuilder sbTranslateProviderLog = new StringBuilder();
			StringBuilder sbIgnoreUnknownWordsLog = new StringBuilder();
			
			AtomicReference<ArrayList<Integer>> afTUImpact = new AtomicReference<ArrayList<Integer>>();
			
			JSONArray jaUnknownWords = jTXUOut.getJSONArray("unknownwords");
			
			//unknown word in array
			String source = "";
			String target = "";
			String tus = "";
			String provider = "";
			String ignoretype = "";
			int count = 0;
			
			// Entries are read by index; null entries and entries with a blank source are skipped
			// before anything is counted.
			for(int j=0;j<jaUnknownWords.size();j++){
				JSONObject jUnknownWord = jaUnknownWords.getJSONObject(j);
				if(jUnknownWord == null)
				{
					continue;
				}
				
				// The per-entry strings are reset because each list below receives at most one
				// string per entry.
				sUnknownWordList = "";
				sUnknownWordUnresovledList = "";
				source = "";
				target = "";
				provider = "";
				ignoretype = "";
				count = 0;
				tus = "";
				
				source = ChkNullStrObj(jUnknownWord.get("source"));
				if (source.trim().length()==0){continue;}
				target = ChkNullStrObj(jUnknownWord.get("target"));
				provider = ChkNullStrObj(jUnknownWord.get("provider"));
				// A missing or non-numeric count reads as 0, so such an entry adds nothing to the
				// sums but still counts as one unique word.
				count = ChkNullIntObj(jUnknownWord.get("count"));
				ignoretype = ChkNullStrObj(jUnknownWord.get("ignoretype"));
				tus = ChkNullStrObj(jUnknownWord.get("tus"));
				// This runs before the ignore test, so TU numbers of ignored entries also reach
				// the TU impact, and a non-numeric tus value ends the method in the catch below.
				GetTUImpact(afTUImpact,tus);
				// Any non-blank ignoretype marks the entry as ignored; its count goes to
				// iIgnoreUnknownWords and the pair of source and ignoretype, joined by a tab, is
				// listed once even when it repeats.
				if(ignoretype.trim().length()>0){
					iIgnoreUnknownWords += count;
					String ignoreUnknown = new StringBuilder(source).append("\t").append(ignoretype).toString();
					if(!alIgnorUnknownWordList.contains(ignoreUnknown))
					{
						alIgnorUnknownWordList.add(ignoreUnknown);
					}
					
					//write debug log for ignore paragraph level
					if(writeProviderLog.equals("1"))
					{
						// The header is written only before the first ignored word, so it heads
						// the whole block once.
						if(sbIgnoreUnknownWordsLog.length() == 0)
						{
							sbIgnoreUnknownWordsLog.append(new StringBuilder("\r\n***ignore unknown words***").append("\r\n").append("source=").append(source).append("\t").append("target=")
								.append(target).append("\t").append("type=").append(ignoretype).toString() );
						}
						else
						{
							sbIgnoreUnknownWordsLog.append(new StringBuilder("\r\n").append("source=").append(source).append("\t").append("target=")
									.append(target).append("\t").append("type=").append(ignoretype).toString() );
						}
					}
				
				}else{
					
					//write debug log for resolved Translation Paragraph
					if(writeProviderLog.equals("1") && target != null && target.trim().length()>0)
					{
						// Only entries with a target are logged, each line ending with the current
						// time in the oDateTimeFormat pattern.
						Calendar cCurrent = Calendar.getInstance();
						if(sbTranslateProviderLog.length() == 0)
						{
							sbTranslateProviderLog.append(new StringBuilder("\r\n***resolved unknown words***").append("\r\n").append("source=").append(source).append("\t").append("target=")
									.append(target).append("\t").append(provider).append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).toString() );
						}
						else
						{
							sbTranslateProviderLog.append(new StringBuilder("\r\n").append("source=").append(source).append("\t").append("target=")
									.append(target).append("\t").append(provider).append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).toString() );
						}
						
					}
					
					// Every entry that is not ignored counts toward the totals, resolved or not;
					// count adds occurrences while the unique total grows by one per entry.
					iTotalUnknownWords += count;
					iTotalUniqueUnknownWords += 1;
					
					// A target with provider "db", in any case and with surrounding spaces, counts
					// as resolved from the database; an entry with count 3 adds 3 to both
					// iTXUUnknownResolvedDB and iTXUUnknownResolved.
					if(target != null && target.trim().length() > 0 && provider.trim().toLowerCase().equals("db")){
						iTXUUnknownResolvedDB += count;
						iTXUUnknownResolved += count;
						sUnknownWordList = source + "\t" + target + "\t" + provider + "\t" + sortString(tus);
						
					}else if(target != null && target.trim().length() > 0 && provider.trim().length() > 0 && !provider.trim().toLowerCase().equals("db")){
						// A target with any other non-blank provider counts as resolved
						// externally; a target with a blank provider falls through every branch,
						// so it counts in the totals but is listed nowhere.
						iTXUUnknownResolvedExternal += count;
						iTXUUnknownResolved += count;
						sUnknownWordList = source + "\t" + target + "\t" + provider + "\t" + sortString(tus);
					}
					else if(target == null || target.trim().length() == 0){
					// Unresolved entries are listed as the source, a tab and the tus text sorted
					// by sortString.
					if(sUnknownWordUnresovledList.length() > 0 ){
							sUnknownWordUnresovledList = sUnknownWordUnresovledList + "," + source + "\t" + sortString(tus);
						}else {
							sUnknownWordUnresovledList = source + "\t" + sortString(tus);
						}
					}
					
					// Strings left empty by the branches above are not added to either list.
					if(sUnknownWordList.trim().length() > 0){
						alUnknownWordList.add(sUnknownWordList);
					}
					if(sUnknownWordUnresovledList.trim().length() > 0){
						alUnknownWordUnresolvedList.add(sUnknownWordUnresovledList);	
					}
					
				}
				
			}
			
			
			sTUImpact = sortInteger(afTUImpact.get());
		
			
			
			//final stats
			hmListOfUnknownWords.put("TotalUnknownWords", iTotalUnknownWords.toString());
			hmListOfUnknownWords.put("TotalUniqueUnknownWords", iTotalUniqueUnknownWords.toString());
			// Each list key always receives a value, "" when nothing was gathered, and several
			// items are joined with newlines.
			if(alUnknownWordList != null && alUnknownWordList.size() > 0){
				hmListOfUnknownWords.put("UniqueUnknownWordResolvedList", StringUtils.join(alUnknownWordList,"\n"));
			}else{
				hmListOfUnknownWords.put("UniqueUnknownWordResolvedList", "");
			}
	
	
			if(alUnknownWordUnresolvedList != null && alUnknownWordUnresolvedList.size() > 0){
				hmListOfUnknownWords.put("UniqueUnknownUnresovledList", StringUtils.join(alUnknownWordUnresolvedList,"\n"));
			}else{
				hmListOfUnknownWords.put("UniqueUnknownUnresovledList", "");
			}
			
			// sortString re-sorts the numerically ordered TU text as text, so "2,10" is stored as
			// "10,2".
			hmListOfUnknownWords.put("TUImpact", sortString(sTUImpact));
			hmListOfUnknownWords.put("UnknownWordsResolved", iTXUUnknownResolved.toString());
			hmListOfUnknownWords.put("UnknownWordsResolvedFromDB", iTXUUnknownResolvedDB.toString());
			hmListOfUnknownWords.put("UnknownWordsResolvedFromExternal", iTXUUnknownResolvedExternal.toString());
	
	
			// ChkNullStrObj gives the Integer total as text like the other counters.
			hmListOfUnknownWords.put("TotalIgnoreUnknownWords", ChkNullStrObj(iIgnoreUnknownWords));
			if(alIgnorUnknownWordList != null && alIgnorUnknownWordList.size() > 0){
				hmListOfUnknownWords.put("IgnoreUnknownWordsList", StringUtils.join(alIgnorUnknownWordList,"\n"));
			}else{
				hmListOfUnknownWords.put("IgnoreUnknownWordsList", "");
			}
		
			
			return;
			 
			
		
		}catch (Exception e) 
		{ 
			// Only the message of a failure is printed; the method then returns with nothing
			// built.
			System.out.println(new StringBuilder("Error:").append(e.getMessage()).toString() );
		}
	}
	
	/**
	 * Summarizes a report nested under the "txu" key of a response, where each word may also carry
	 * unknownwordsid, unknownwordsgoogleid, countdb and a tus array of objects with tuid, txtext
	 * and txutext. Besides the statistics of GetTXUOutput it fills insert and update maps keyed by
	 * numeric ids, maps each TU text to the comma list of word ids found in it, and keeps the
	 * longest txutext per TU. Any exception is printed with an "Error:" prefix.
	 */
	private static void GetTXUOutputDB(){
		try { 
		
			// Hard-coded response whose two entries have targets but no unknownwordsid.
			String sRMOut = "{\"code\": \"1\",\"txu\":{\"unknownwords\":[{\"source\":\"sentence.\",\"target\":\"\u6587\u3002\",\"count\":1,\"provider\":\"\",\"ignoretype\":\"\",\"tus\":1},{\"source\":\"This\",\"target\":\"\u3053\u306e\",\"count\":1,\"provider\":\"\",\"ignoretype\":\"\",\"tus\":1}]}";
					
				
			JSONObject jRMOut ;
			String sTXUOut = "";
			jRMOut = JSONObject.fromObject(sRMOut);
			String sourceLanguage = "";
			String writeProviderLog = "1";
				// The nested object is turned back into text and parsed again so it can be read as
				// its own JSONObject.
				sTXUOut = ChkNullStrObj(jRMOut.get("txu"));
				JSONObject jTXUOut = JSONObject.fromObject(sTXUOut);
				
				HashMap<String,String> hmListOfUnknownWords = new HashMap<String,String>();	
				Integer iTotalUnknownWords = 0;
				Integer iTotalUniqueUnknownWords = 0;
				Integer iTXUUnknownResolvedDB = 0;
				Integer iTXUUnknownResolved = 0;
				Integer iTXUUnknownResolvedExternal = 0;
				ArrayList<String> alUnknownWordList = new ArrayList<String>();
				ArrayList<String> alUnknownWordUnresolvedList = new ArrayList<String>(); //for tuimapct
				String sUnknownWordList = "";  //for tuimapct
				String sTUImpact = "";  //for tuimapct
				String sUnknownWordUnresovledList = "";
				ArrayList<String> alIgnorUnknownWordList = new ArrayList<String>();
				Integer iIgnoreUnknownWords = 0;
				
				HashMap<Integer,String> hmSentenceSentTXAO = new HashMap<Integer,String>();
				StringBuilder sbTranslateProviderLog = new StringBuilder();
				StringBuilder sbIgnoreUnknownWordsLog = new StringBuilder();
				
				HashMap<Long,String> hmInsertUnknownWords = new HashMap<Long,String>();
				HashMap<Long,String> hmUpdateUnknownWords = new HashMap<Long,String>();
				HashMap<Long,String> hmInsertUnknownGoogle = new HashMap<Long,String>();
				HashMap<Long,String> hmUpdateUnknownGoogle = new HashMap<Long,String>();
				
				HashMap<String,String> hmContext = new HashMap<String,String>();
				HashMap<String,String> hmContextGoogle = new HashMap<String,String>();
				
				// Highest value of count plus countdb for which an unresolved word is still queued
				// for insert or update below.
				Integer retryUnknownTXTimes =1;
				JSONArray jaUnknownWords = jTXUOut.getJSONArray("unknownwords");
				
				//unknown word in array
				String source = "";
				String target = "";
				String uid = "";
				String gid = "";
				String provider = "";
				String ignoretype = "";
				String sPattern = "";
				int count = 0;
				int countdb = 0;
				
				for(int j=0;j<jaUnknownWords.size();j++){
					JSONObject jUnknownWord = jaUnknownWords.getJSONObject(j);
					if(jUnknownWord == null)
					{
						continue;
					}
					
					sUnknownWordList = "";
					sUnknownWordUnresovledList = "";
					source = "";
					target = "";
					uid = "";
					gid = "";
					provider = "";
					sPattern = "";
					ignoretype = "";
					count = 0;
					countdb = 0;
					
					source = ChkNullStrObj(jUnknownWord.get("source"));
					if (source.trim().length()==0){continue;}
					target = ChkNullStrObj(jUnknownWord.get("target"));
					provider = ChkNullStrObj(jUnknownWord.get("provider"));
					count = ChkNullIntObj(jUnknownWord.get("count"));
					// countdb holds an earlier count for the word and only feeds the retry limit
					// test.
					countdb = ChkNullIntObj(jUnknownWord.get("countdb"));
					
					ignoretype = ChkNullStrObj(jUnknownWord.get("ignoretype"));
					uid = ChkNullStrObj(jUnknownWord.get("unknownwordsid"));
					gid = ChkNullStrObj(jUnknownWord.get("unknownwordsgoogleid"));
					if(ignoretype.trim().length()>0){
						iIgnoreUnknownWords += count;
						String ignoreUnknown = new StringBuilder(source).append("\t").append(ignoretype).toString();
						if(!alIgnorUnknownWordList.contains(ignoreUnknown))
						{
							alIgnorUnknownWordList.add(ignoreUnknown);
						}
						
						//write debug log for ignore paragraph level
						if(writeProviderLog.equals("1"))
						{
							if(sbIgnoreUnknownWordsLog.length() == 0)
							{
								sbIgnoreUnknownWordsLog.append(new StringBuilder("\r\n***ignore unknown words***").append("\r\n").append("source=").append(source).append("\t").append("target=")
									.append(target).append("\t").append("type=").append(ignoretype).toString() );
							}
							else
							{
								sbIgnoreUnknownWordsLog.append(new StringBuilder("\r\n").append("source=").append(source).append("\t").append("target=")
										.append(target).append("\t").append("type=").append(ignoretype).toString() );
							}
						}
					
					}else{
						
						//write debug log for resolved Translation Paragraph
						if(writeProviderLog.equals("1") && target != null && target.trim().length()>0)
						{
							Calendar cCurrent = Calendar.getInstance();
							if(sbTranslateProviderLog.length() == 0)
							{
								sbTranslateProviderLog.append(new StringBuilder("\r\n***resolved unknown words***").append("\r\n").append("source=").append(source).append("\t").append("target=")
										.append(target).append("\t").append(provider).append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).toString() );
							}
							else
							{
								sbTranslateProviderLog.append(new StringBuilder("\r\n").append("source=").append(source).append("\t").append("target=")
										.append(target).append("\t").append(provider).append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).toString() );
							}
							
						}
						
						
						iTotalUnknownWords += count;
						iTotalUniqueUnknownWords += 1;
						
						// For source languages other than HI, BN and NE the repeat test uses \b
						// word boundaries; for those three it uses an explicit set of delimiters
						// before and after the word. In both forms the word may stand alone, be
						// followed by a comma or be preceded by one.
						if(!sourceLanguage.toUpperCase().equals("HI") && !sourceLanguage.toUpperCase().equals("BN") && !sourceLanguage.toUpperCase().equals("NE"))
						{
							 sPattern = new StringBuilder("\\b((")
							  .append(convertToRegex(source))
							  .append(",)|(,")
							  .append(convertToRegex(source))
							  .append(")|(")
							  .append(convertToRegex(source))
							  .append("))\\b").toString();
						}else
						{
							 sPattern = new StringBuilder("(?<=^|[ \"'\\/\\t\\>\\<\\)\\(\\]\\[\\}\\{(\\+\\-]\\s{0,10})((")
							.append(convertToRegex(source))
							.append(",)|(,")
							.append(convertToRegex(source))
							.append(")|(")
							.append(convertToRegex(source))
							.append("))")
							.append("(?=($|\\r|\\n| |\"|\\)|\\(|\\{|\\}|\\[|\\]|\\'|,|\\-))").toString();
						}
						// An unknownwordsid with a target queues an update of that id carrying
						// this entry's count.
						if(target != null && target.trim().length() > 0 && uid != null && uid.trim().length()>0){
							//resolved from db
							iTXUUnknownResolvedDB += count;
							iTXUUnknownResolved += count;
							sUnknownWordList = source + "\t" + target + "\t" + provider;
							hmUpdateUnknownWords.put(Long.valueOf(uid), String.valueOf(count));
						}else if(target != null && target.trim().length() > 0 && (uid == null || uid.trim().length()==0)){
							//resolved from external translate
							iTXUUnknownResolvedExternal += count;
							iTXUUnknownResolved += count;
							sUnknownWordList = source + "\t" + target + "\t" + provider;
							// A target without an id is queued for insert under a fresh positive
							// random id, with the value source, target and count joined by "|".
							uid = getUUID().toString();
							hmInsertUnknownWords.put(Long.valueOf(uid), new StringBuilder(source).append("|").append(target).append("|").append(String.valueOf(count)).toString());
						}
						else if(target == null || target.trim().length() == 0){
						//unresolved
							if(gid != null && gid.trim().length()>0){
								//for google unknown words  
								//update count
								if(sUnknownWordUnresovledList.length() == 0){
									// Unresolved words gather in sUnknownWordUnresovledList, where
									// the pattern keeps a word from being added twice.
									sUnknownWordUnresovledList = source;
								}else if(sUnknownWordUnresovledList.length() > 0 && !isMatch(sUnknownWordUnresovledList, sPattern)){
									sUnknownWordUnresovledList = sUnknownWordUnresovledList + "," + source;
								}
								
								// Only words whose provider is not "db" are queued, and only while
								// count plus countdb stays within retryUnknownTXTimes; with the
								// limit 1, count 1 and countdb 0 give 1 and queue an update, while
								// countdb 1 gives 2 and queues nothing.
								if(provider != null && !provider.trim().toLowerCase().equals("db")){
									Integer iTotalCount = count + countdb;
									if(iTotalCount <=retryUnknownTXTimes ){
										//update count
										hmUpdateUnknownGoogle.put(Long.valueOf(gid), String.valueOf(count));
									}
										
								}
								
							}else if(gid == null || gid.trim().length()==0) {
								
								//for google unknown words  insert
								if(sUnknownWordUnresovledList.length() == 0){
									sUnknownWordUnresovledList = source;
								}else if(sUnknownWordUnresovledList.length() > 0 && !isMatch(sUnknownWordUnresovledList, sPattern)){
									sUnknownWordUnresovledList = sUnknownWordUnresovledList + "," + source;
								}
								
								// The same limit decides whether a word with no
								// unknownwordsgoogleid is queued for insert under a new random id,
								// with the value source and count joined by "|".
								if(provider != null && !provider.trim().toLowerCase().equals("db")){
									Integer iTotalCount = count + countdb;
									if(iTotalCount <=retryUnknownTXTimes ){
										//insert unknown
										gid = getUUID().toString();
										hmInsertUnknownGoogle.put(Long.valueOf(gid), new StringBuilder(source).append("|").append(String.valueOf(count)).toString());
									}
										
								}
							}
						}
						
						// Each element of tus is an object describing one TU that holds the word.
						JSONArray jaTUs = jUnknownWord.getJSONArray("tus");
						String sTUs = "";
						String sUnTUs = "";
						if(jaTUs != null){
							String txtext = "";
							String tuid ="";
							String txutext = "";
							String sUWIdList = "";
							for(int t=0;t<jaTUs.size();t++){
								txtext = "";
								tuid = "";
								sPattern = "";
								txutext = "";
								JSONObject jTU = jaTUs.getJSONObject(t);
								if(jTU == null)
								{
									continue;
								}
								
								tuid = ChkNullStrObj(jTU.get("tuid"));
								txtext =ChkNullStrObj(jTU.get("txtext"));
								txutext =ChkNullStrObj(jTU.get("txutext"));
								// For a resolved word, hmContext maps the TU's txtext to a comma
								// list of word ids found in it, and the boundary pattern keeps an
								// id from being appended twice.
								if(target != null && target.trim().length()>0)
								{
									sUWIdList = uid;
									if(hmContext.containsKey(txtext))
									{
										sUWIdList = hmContext.get(txtext);
										sPattern = new StringBuilder("\\b((").append(uid).append(",)|(,").append(uid).append(")|(").append(uid).append("))\\b").toString();
										if(!isMatch(sUWIdList,sPattern)){
											sUWIdList = new StringBuilder(sUWIdList).append(",").append(uid).toString();
										}
									}
									hmContext.put(txtext, sUWIdList);
								}else if(provider != null && !provider.trim().toLowerCase().equals("db") && (target == null || target.trim().length()==0) )
								{
									// For an unresolved word whose provider is not "db",
									// hmContextGoogle keeps the same kind of list built from
									// unknownwordsgoogleid values.
									sUWIdList = gid;
									if(hmContextGoogle.containsKey(txtext))
									{
										sPattern = new StringBuilder("\\b((").append(gid).append(",)|(,").append(gid).append(")|(").append(gid).append("))\\b").toString();
										sUWIdList = hmContextGoogle.get(txtext);
										if(!isMatch(sUWIdList,sPattern))
										{
											sUWIdList  = new StringBuilder(sUWIdList).append(",").append(gid).toString();
										}
									}
									hmContextGoogle.put(txtext, sUWIdList);
								}
								
								
								// TUs of an unresolved word go only to sUnTUs; continue skips the
								// impact lists and the longest-text map below.
								if(target == null || target.trim().length()==0){
									sPattern = new StringBuilder("\\b((")
									  .append(tuid)
									  .append(",)|(,")
									  .append(tuid)
									  .append(")|(")
									  .append(tuid)
									  .append("))\\b").toString();
									if(sUnTUs.length() == 0 ){
										sUnTUs = tuid;
									}else if(!isMatch(sUnTUs, sPattern)){
										sUnTUs = new StringBuilder(sUnTUs).append(",").append(tuid).toString();
									}continue;
								}
								
								
								// The \b pattern tests whether tuid is already a whole item: for
								// "3,12" and tuid "2" it finds nothing, because no boundary lies
								// between "1" and "2".
								sPattern = new StringBuilder("\\b((")
								  .append(tuid)
								  .append(",)|(,")
								  .append(tuid)
								  .append(")|(")
								  .append(tuid)
								  .append("))\\b").toString();
								
								// sTUImpact is not reset per word, so it gathers the TUs of every
								// resolved word, while sTUs holds only the current word's TUs.
								if(sTUImpact.length() == 0 ){
									sTUImpact = tuid;
								}else if(!isMatch(sTUImpact, sPattern)){
									sTUImpact = new StringBuilder(sTUImpact).append(",").append(tuid).toString();
								}
								
								if(sTUs.length() == 0 ){
									sTUs = tuid;
								}else if(!isMatch(sTUs, sPattern)){
									sTUs = new StringBuilder(sTUs).append(",").append(tuid).toString();
								}
								
								//get the max length target of tu
								if(!hmSentenceSentTXAO.containsKey(ChkNullIntObj(tuid))){
									// The first txutext seen for a TU is stored, and a later one
									// replaces it only when longer than the stored text after
									// trimming; tuid values that are not integers all share key 0.
									hmSentenceSentTXAO.put(ChkNullIntObj(tuid), txutext);
								}
								else if(txutext.length() > hmSentenceSentTXAO.get(ChkNullIntObj(tuid)).trim().length())
								{
									//keep the longer text
									hmSentenceSentTXAO.put(ChkNullIntObj(tuid), txutext);
								}
									
								
							
							}
						}
						// Both strings always get a tab and the sorted TU list appended; for an
						// unresolved word sUnknownWordList stays "" and becomes a lone tab, which
						// trims to nothing and is not added below.
						sUnknownWordList = sUnknownWordList + "\t" + sortString(sTUs);
						sUnknownWordUnresovledList = sUnknownWordUnresovledList + "\t" + sortString(sUnTUs);
						
						if(sUnknownWordList.trim().length() > 0){
							alUnknownWordList.add(sUnknownWordList);
						}
						if(sUnknownWordUnresovledList.trim().length() > 0){
							alUnknownWordUnresolvedList.add(sUnknownWordUnresovledList);	
						}
						
					}
					
					
					
				}
				
				//final stats

				
				if(alUnknownWordList != null && alUnknownWordList.size() > 0){
					hmListOfUnknownWords.put("UniqueUnknownWordResolvedList", StringUtils.join(alUnknownWordList,"\n"));
				}else{
					hmListOfUnknownWords.put("UniqueUnknownWordResolvedList", "");
				}
	
					
				// As in GetTXUOutput, the TU list is sorted as text, so "2,10" is stored as
				// "10,2".
				hmListOfUnknownWords.put("TUImpact", sortString(sTUImpact));
				hmListOfUnknownWords.put("UnknownWordsResolved", iTXUUnknownResolved.toString());
				hmListOfUnknownWords.put("UnknownWordsResolvedFromDB", iTXUUnknownResolvedDB.toString());
				hmListOfUnknownWords.put("UnknownWordsResolvedFromExternal", iTXUUnknownResolvedExternal.toString());
		
		
				hmListOfUnknownWords.put("TotalIgnoreUnknownWords", ChkNullStrObj(iIgnoreUnknownWords));
				if(alIgnorUnknownWordList != null && alIgnorUnknownWordList.size() > 0){
					hmListOfUnknownWords.put("IgnoreUnknownWordsList", StringUtils.join(alIgnorUnknownWordList,"\n"));
				}else{
					hmListOfUnknownWords.put("IgnoreUnknownWordsList", "");
				}
			
				return;
			
		
		}catch (Exception e) 
		{ 
			System.out.println(new StringBuilder("Error:").append(e.getMessage()).toString() );
		}
	}
	
	/**
	 * Drives the unknown-word pipeline for one chunk: getUnknownWords collects the tagged words,
	 * the database service and then the external provider fill in targets, getUnknownWordsGoogleID
	 * attaches stored ids to words still unresolved, and a last pass builds insert and update
	 * maps, context maps, TU lists and, for resolved words, source lines rewritten by
	 * replaceUnknownWords. The order matters: the provider only receives words the database left
	 * unresolved, and getUnknownWordsGoogleID reads the static cache that getUnknownWords fills.
	 * Any exception is printed with an "Error:" prefix.
	 */
	private static void UnknownProcess(){
		try {
		
		String inputToTranslate = "";
		String inputString = "";
		String rawTranslate = "";
		
		// Word records store zero-based line indexes of the raw output, and the same index is used
		// below to read saTranslatedLines and saSourceLines.
		String[] saSourceLines = inputToTranslate.replace("\r\n", "\n").split("\n");
		String[] saTranslatedLines = inputString.replace("\r\n", "\n").split("\n");
		String[] saRawTranslate = rawTranslate.split("\r\n");
		
		String sListOfUnknownwords = "";
		HashMap<String,String> hmListOfUnknownWords = new HashMap<String,String>();
		Integer iTXUUnknownResolved = 0;
		Integer iTXUUnknownResolvedDB = 0;
		Integer iTXUUnknownResolvedEXP = 0;
		
		ArrayList<String> alsUnknownWords = new ArrayList<String>();
		HashMap<String,UnknownData> hmUnknownData = new HashMap<String,UnknownData>();
		
		AtomicReference<ArrayList<String>> refUnknownWords = new AtomicReference<ArrayList<String>>();
		AtomicReference<Long> refTotalUnknowWords = new AtomicReference<Long>();
		AtomicReference<Long> refTotalUniqueUnknownWords = new AtomicReference<Long>();
		AtomicReference<HashMap<String,UnknownData>> refUnknownWordsIgnore = new AtomicReference<HashMap<String,UnknownData>>();
		
		StringBuilder sbTranslateProviderLog = new StringBuilder();
		
		String sourceLanguage = "";
		String targetLanguage = "";
		Boolean mergeUnknownWords = false;
		String unknownWordPattern = "";
		String ignoreUnknownWords = "";
		String unknownWordByLang = "";
		String ignoreEnglishWords = "";
		String unknownMergePattern = "";
		String languagePairCode = "";
		String domainCode = "";
		String readAllUnknownDictionaries = "";
		Integer retryUnknownTXTimes = 1;
		String writeProviderLog = "1";
		String databaseServiceURL = "";
		String providerserviceurl = "";
		String externaltranslationkey1 = "";
		String externaltranslationkey2 = "";
		
		Integer providerTranslateTimeout = 0;
		Integer retryProviderTranslate = 0;
		Integer retryProviderInterval = 0;
		Boolean validExternalTranslateKey = true; 
		Boolean trueCaseTarget = true;
		String googleLanguages = "";
		String normalizeWords = "";
		String providerName = "";
		Integer iMaxLengthSaveContext = 3000;
		String jobID = "";
		String chunkNo = "";
		// getUnknownWords returns the words keyed by their text and sets, through the references,
		// the list of words to query, the two totals and the map of ignored words.
		hmUnknownData = getUnknownWords(saRawTranslate,sourceLanguage,targetLanguage,refUnknownWords,refTotalUnknowWords,refTotalUniqueUnknownWords,mergeUnknownWords,refUnknownWordsIgnore,unknownWordPattern,ignoreUnknownWords,unknownWordByLang,ignoreEnglishWords,unknownMergePattern,languagePairCode,domainCode,readAllUnknownDictionaries,retryUnknownTXTimes);
		alsUnknownWords = refUnknownWords.get();
		hmListOfUnknownWords.put("TotalUnknownWords", refTotalUnknowWords.get().toString());
		hmListOfUnknownWords.put("TotalUniqueUnknownWords", refTotalUniqueUnknownWords.get().toString());
		
		// With nothing to resolve the run ends here, after only the two totals are stored.
		if(hmUnknownData == null || hmUnknownData.size() == 0){return;}
		
		// The result maps each source word to an UnknownWord holding the stored target and id.
		HashMap<String,Object> hmUnknownWordsDB = callUnknownWordsDBService(languagePairCode,domainCode,alsUnknownWords,readAllUnknownDictionaries, jobID
				,databaseServiceURL, providerTranslateTimeout, retryProviderTranslate, retryProviderInterval,chunkNo);
		if(hmUnknownWordsDB != null && hmUnknownWordsDB.size() > 0){
			for (String key : hmUnknownWordsDB.keySet()) 
			{
				
				UnknownWord oUnknownDB = (UnknownWord) hmUnknownWordsDB.get(key);
				String sourceword = oUnknownDB.source;
				String targetword = oUnknownDB.target;
				// Empty targets are skipped, and for a zh source a target that still holds CJK
				// ideographs is not taken as a translation.
				if (targetword.length() == 0){continue;}
				if(CheckCJK(targetword) && sourceLanguage.toLowerCase().equals("zh")){continue;}
				
				if(hmUnknownData.containsKey(sourceword))
				{
					UnknownData unknownData = hmUnknownData.get(sourceword);
					// Square brackets are padded with spaces and the result trimmed, so "a[b]"
					// becomes "a [ b ]".
					targetword = targetword.replace("[", " [ ");
					targetword = targetword.replace("]", " ] ").trim();
					unknownData.target = targetword;
					unknownData.uid = oUnknownDB.id;
					hmUnknownData.put(sourceword, unknownData);
					
					// Removing the word from alsUnknownWords keeps it out of the external request
					// that follows.
					alsUnknownWords.remove(sourceword);
					
					//write debug log for Translation Provider
					if(writeProviderLog.equals("1"))
					{
						Calendar cCurrent = Calendar.getInstance();
						sbTranslateProviderLog.append(new StringBuilder().append("source=").append(sourceword).append("\t").append("target=")
								.append(targetword).append("\t").append("db:unknownwords").append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).append("\r\n").toString() );
						
					}
					
					
				}
			}
		}
		//=============================call external translate begin===================================
		ArrayList<String> alsUnknownProvider = new ArrayList<String>();
		// Only words the database left unresolved are sent, and only while
		// validExternalTranslateKey is true.
		if(validExternalTranslateKey && alsUnknownWords != null && alsUnknownWords.size() > 0){
			alsUnknownProvider = callExternalTranslate(providerserviceurl, externaltranslationkey1,externaltranslationkey2,sourceLanguage, targetLanguage,alsUnknownWords,domainCode,jobID
					,chunkNo,normalizeWords,writeProviderLog,googleLanguages);
			
			// Translations pair with words by position, so the result is used only with exactly
			// one line per queried word; callExternalTranslate pads a result that is one line
			// short so this can hold.
			if(alsUnknownProvider != null && alsUnknownProvider.size() > 0 && alsUnknownWords.size() == alsUnknownProvider.size()){
				String sUnknown = "";
				String sRemoveUnknowns = "";
				String sNewTranslated = "";
				
				for(int g=0;g<alsUnknownProvider.size();g++){
					sUnknown = "";
					sNewTranslated = "";
					sUnknown = alsUnknownWords.get(g);
					sNewTranslated = alsUnknownProvider.get(g);
					//write debug log for Translation Provider
					if(writeProviderLog.equals("1"))
					{
						Calendar cCurrent = Calendar.getInstance();
						sbTranslateProviderLog.append(new StringBuilder().append("source=").append(sUnknown).append("\t").append("target=")
								.append(sNewTranslated).append("\t").append(providerName).append("\t").append(oDateTimeFormat.format(cCurrent.getTime())).append("\r\n").toString() );
					}
					
					// A blank translation, or one equal to the word ignoring case, leaves the word
					// unresolved.
					if(sNewTranslated.trim().length() == 0 || sUnknown.toLowerCase().equals(sNewTranslated.toLowerCase())){continue;}
					if(CheckCJK(sNewTranslated) && sourceLanguage.toLowerCase().equals("zh")){continue;}
				
					
					sNewTranslated = sNewTranslated.replace("[", " [ ");
					sNewTranslated = sNewTranslated.replace("]", " ] ").trim();
					if(!trueCaseTarget)
					{
						sNewTranslated = sNewTranslated.toLowerCase();
					}
					
					if(hmUnknownData.containsKey(sUnknown))
					{
						UnknownData unknownData = hmUnknownData.get(sUnknown);
						unknownData.target = ChkNullStrObj(sNewTranslated);
						hmUnknownData.put(sUnknown, unknownData);
						
						// Resolved words are removed only after the loop, because the loop reads
						// alsUnknownWords by index g and removing inside it would shift the
						// pairing; they are joined with "|" here and split again below.
						sRemoveUnknowns = sRemoveUnknowns + sUnknown + "|";
					}
				}
				
				//remove unknown Words
				if(sRemoveUnknowns.length()>0){
					String[] saRemove = sRemoveUnknowns.split("[|]");
					for(int r=0;r<saRemove.length;r++){
						String sRUnknown = saRemove[r];
						if(sRUnknown.length() > 0){
							if(alsUnknownWords.contains(sRUnknown)){
								alsUnknownWords.remove(sRUnknown);
							}
						}
						
					}
				}
			}
		}
		//=============================call external translate end===================================
		
		if(alsUnknownWords != null && alsUnknownWords.size() > 0){
			// For words still unresolved, ids found in the hUnknownWordsGoogleByDC cache are
			// attached as gid.
			HashMap<String,Object> alHmUnknownWordsGoogle = getUnknownWordsGoogleID(domainCode,alsUnknownWords);
			if(alHmUnknownWordsGoogle != null && alHmUnknownWordsGoogle.size() > 0){
				for(String key : alHmUnknownWordsGoogle.keySet()){
					UnknownWord oUnknownGG = (UnknownWord) alHmUnknownWordsGoogle.get(key);
					String words = oUnknownGG.source;
					if(hmUnknownData.containsKey(words))
					{
						UnknownData unknownData = hmUnknownData.get(words);
						unknownData.gid = oUnknownGG.id;
						hmUnknownData.put(words, unknownData);
					}
				}
			}
		}
		
		// hmSentenceTXAO holds the rewritten source line per line index, so several resolved words
		// on one line build on each other's replacements.
		HashMap<Integer,String> hmSentenceTXAO = new HashMap<Integer,String>();
		AtomicReference<ArrayList<String[]>> refKeepReplaceWords = new AtomicReference<ArrayList<String[]>>();
		AtomicReference<HashMap<Integer,String>> refKeepMergeUnknown = new AtomicReference<HashMap<Integer,String>>();
		
		HashMap<String,String> hmContext = new HashMap<String,String>();
		HashMap<String,String> hmContextGoogle = new HashMap<String,String>();
		
		// These hold the most recently generated ids, so the context entries below can name the id
		// just created for the current word.
		long lUnknownwordsid = 0;
		long lUnknownwordsGoogleid = 0;
		
		HashMap<Long,String> hmInsertUnknownWords = new HashMap<Long,String>();
		HashMap<Long,String> hmUpdateUnknownWords = new HashMap<Long,String>();
		HashMap<Long,String> hmInsertUnknownGoogle = new HashMap<Long,String>();
		HashMap<Long,String> hmUpdateUnknownGoogle = new HashMap<Long,String>();
		HashMap<String,UnknownData> hmUpdateUnknownGoogleKeepWord = new HashMap<String,UnknownData>();
		
		ArrayList<String> alUnknownWordList = new ArrayList<String>(); //for tuimapct
		ArrayList<String> alUnknownWordUnresolvedList = new ArrayList<String>(); //for tuimapct
		String sUnknownWordList = "";  //for tuimapct
		String sTUImpact = "";  //for tuimapct
		String sUnknownWordUnresovledList = "";
		
		 ArrayList<Integer> aiUnknowns = new ArrayList<Integer>();
		
		// HashMap iteration order is not the order in which words were found, so entries in the
		// lists and in sListOfUnknownwords follow the map, not the text.
		for ( Map.Entry<String, UnknownData> uData: hmUnknownData.entrySet() ) {
			UnknownData unknownData = uData.getValue();
			if(unknownData == null)
			{
				continue;
			}
			sUnknownWordList ="";
			sUnknownWordUnresovledList = "";
			
			String sPattern = "";
			
			// The same pattern forms as in GetTXUOutputDB test whether the source word is already
			// an item of a comma list.
			if(!sourceLanguage.toUpperCase().equals("HI") && !sourceLanguage.toUpperCase().equals("BN") && !sourceLanguage.toUpperCase().equals("NE"))
			{
				 sPattern = new StringBuilder("\\b((")
				  .append(convertToRegex(unknownData.source))
				  .append(",)|(,")
				  .append(convertToRegex(unknownData.source))
				  .append(")|(")
				  .append(convertToRegex(unknownData.source))
				  .append("))\\b").toString();
			}else
			{
				 sPattern = new StringBuilder("(?<=^|[ \"'\\/\\t\\>\\<\\)\\(\\]\\[\\}\\{(\\+\\-]\\s{0,10})((")
				.append(convertToRegex(unknownData.source))
				.append(",)|(,")
				.append(convertToRegex(unknownData.source))
				.append(")|(")
				.append(convertToRegex(unknownData.source))
				.append("))")
				.append("(?=($|\\r|\\n| |\"|\\)|\\(|\\{|\\}|\\[|\\]|\\'|,|\\-))").toString();
			}
			
			// A target with a database id counts as resolved from the database; its count is added
			// only when the word first enters sListOfUnknownwords, and the id is queued for a
			// count update.
			if(unknownData.target != null && !unknownData.target.equals("") && unknownData.uid != null && !unknownData.uid.equals(""))
			{
				if(sListOfUnknownwords.equals("")){
					sListOfUnknownwords = unknownData.source;
					iTXUUnknownResolvedDB += unknownData.count;
					iTXUUnknownResolved += unknownData.count;
					}else if(sListOfUnknownwords.length() > 0 && !isMatch(sListOfUnknownwords, sPattern))
					{
						sListOfUnknownwords = sListOfUnknownwords + "," + unknownData.source;
						iTXUUnknownResolvedDB += unknownData.count;
						iTXUUnknownResolved += unknownData.count;
					}
				sUnknownWordList = unknownData.source + "\t" + unknownData.target + "\t" + "db" ;
				hmUpdateUnknownWords.put(Long.valueOf(unknownData.uid), String.valueOf(unknownData.count));
			}
			else if (unknownData.target != null && !unknownData.target.equals("") && (unknownData.uid == null || unknownData.uid.equals("")))
			{
				//resolved from external provider
				if(sListOfUnknownwords.equals("")){
					sListOfUnknownwords = unknownData.source;
					iTXUUnknownResolvedEXP += unknownData.count;
					iTXUUnknownResolved += unknownData.count;
				}else if(sListOfUnknownwords.length() > 0 && !isMatch(sListOfUnknownwords, sPattern))
				{
					sListOfUnknownwords = sListOfUnknownwords + "," + unknownData.source;
					iTXUUnknownResolvedEXP += unknownData.count;
					iTXUUnknownResolved += unknownData.count;
				}
				// A target without an id is listed with providerName and queued for insert under a
				// fresh random id, with the value source, target and count joined by "|".
				sUnknownWordList = unknownData.source + "\t" + unknownData.target + "\t" + providerName ;
				lUnknownwordsid = getUUID();
				hmInsertUnknownWords.put(lUnknownwordsid, new StringBuilder(unknownData.source).append("|").append(unknownData.target).append("|").append(String.valueOf(unknownData.count)).toString());
				
			}
			else if((unknownData.target != null && !unknownData.target.equals("")) || unknownData.gid == null || unknownData.gid.equals(""))
			{
				// Earlier branches take every word with a target, so this branch is reached only
				// for words with neither a target nor a gid, which this test repeats.
				if((unknownData.target == null || unknownData.target.equals("")) && (unknownData.gid == null || unknownData.gid.equals("")))
				{
					//unresolved, not known by google id yet: insert
					if(sUnknownWordUnresovledList.length() == 0){
						sUnknownWordUnresovledList = unknownData.source;
					}else if(sUnknownWordUnresovledList.length() > 0 && !isMatch(sUnknownWordUnresovledList, sPattern))
					{
						sUnknownWordUnresovledList = sUnknownWordUnresovledList + "," + unknownData.source;
					}
					
					// A new gid is generated and the word queued for insert only when the external
					// provider returned some output.
					if(alsUnknownProvider != null && alsUnknownProvider.size() > 0 )
					{
						lUnknownwordsGoogleid = getUUID();
						hmInsertUnknownGoogle.put(lUnknownwordsGoogleid, new StringBuilder(unknownData.source).append("|").append(String.valueOf(unknownData.count)).toString());
					}
				}
			}
			else
			{
				//unresolved, already known by google id: update count
				if(sUnknownWordUnresovledList.length() == 0){
					sUnknownWordUnresovledList = unknownData.source;
				}else if(sUnknownWordUnresovledList.length() > 0 && !isMatch(sUnknownWordUnresovledList, sPattern))
				{
					sUnknownWordUnresovledList = sUnknownWordUnresovledList + "," + unknownData.source;
				}
				// A word that already has a gid gets a count update, and its record is kept by
				// source word, again only when the provider returned output.
				if(alsUnknownProvider != null && alsUnknownProvider.size() > 0)
				{
					hmUpdateUnknownGoogle.put(Long.valueOf(unknownData.gid), String.valueOf(unknownData.count));
					hmUpdateUnknownGoogleKeepWord.put(unknownData.source, unknownData);
				}
			}
			
			String sInputLine = "";
			String sContext = "";
			String sUWId = "";
			String sTUs ="";
			String sUnTUs = "";
			String sSourceLine = "";
			
			// lines is comma-terminated, such as "0,3,", and split drops the trailing empty part,
			// so it yields "0" and "3".
			String[] unknownLines = unknownData.lines.split(",");
			for(int l=0; l< unknownLines.length; l++){
				sInputLine ="";
				sSourceLine = "";
				sContext ="";
				sUWId="";
				
				if(unknownLines[l].length() == 0){continue;}
				int iLine = Integer.parseInt(unknownLines[l]);
				// The translated line at this index serves as the context key.
				sInputLine = saTranslatedLines[iLine];
				//for context
				sContext = sInputLine;
				if(unknownData.target != null && !unknownData.target.equals(""))
				{
					// The context id is the database id when present, otherwise the id just
					// generated for this word's insert.
					if(unknownData.uid != null && !unknownData.uid.equals("")){
						sUWId = unknownData.uid;
					}else{
						sUWId= String.valueOf(lUnknownwordsid);
					}
					// Lines longer than iMaxLengthSaveContext characters, 3000 here, are not used
					// as context keys.
					if(sContext.length()<=iMaxLengthSaveContext){
						//save value
						if(hmContext.containsKey(sContext))
						{
							// An id already in the list for this line is not added again;
							// otherwise it is appended after a comma, so "11" plus id "12" gives
							// "11,12".
							String sUWIdValue = hmContext.get(sContext);
							sPattern = new StringBuilder("\\b((")
									  .append(sUWId)
									  .append(",)|(,")
									  .append(sUWId)
									  .append(")|(")
									  .append(sUWId)
									  .append("))\\b").toString();
							if(!isMatch(sUWIdValue,sPattern)){
								sUWId = sUWIdValue + "," + sUWId;
							}
							else
							{
								sUWId = sUWIdValue;
							}
							
						}
						hmContext.put(sContext, sUWId);
					}
					
				}
				else if(alsUnknownProvider != null && (unknownData.target == null || unknownData.target.equals("")))
				{
					// For an unresolved word the gid is used when present, otherwise the id
					// generated for its insert, and nothing is recorded when neither exists.
					if(unknownData.gid != null && !unknownData.gid.equals("")){
						sUWId = unknownData.gid;
					}
					else if(alsUnknownProvider.size() > 0){
						sUWId = String.valueOf(lUnknownwordsGoogleid);
					}
					//checklimitlength
					if(sUWId.length() > 0 && sContext.length()<=iMaxLengthSaveContext){
						if(hmContextGoogle.containsKey(sContext))
						{
							sPattern = new StringBuilder("\\b((")
									  .append(sUWId)
									  .append(",)|(,")
									  .append(sUWId)
									  .append(")|(")
									  .append(sUWId)
									  .append("))\\b").toString();
							String sUWIdValue = hmContextGoogle.get(sContext);
							if(!isMatch(sUWIdValue,sPattern)){
								sUWId = sUWIdValue + "," + sUWId;
							}
							else{
								sUWId = sUWIdValue;
							}
							
						}
						hmContextGoogle.put(sContext, sUWId);
					}
					
				}
				
				if(unknownData.target != null && !unknownData.target.equals("")){
					//keep ao tx
					sPattern = new StringBuilder("\\b((").append(String.valueOf(iLine+1)).append(",)|(,").append(String.valueOf(iLine+1)).append(")|(").append(String.valueOf(iLine+1)).append("))\\b").toString();
					if(sTUImpact.length() == 0 ){
						sTUImpact = String.valueOf(iLine+1);
					}else if(!isMatch(sTUImpact, sPattern)){
						sTUImpact = new StringBuilder(sTUImpact).append(",").append(String.valueOf(iLine+1)).toString();
					}
					
					if(sTUs.length() == 0 ){
						sTUs = String.valueOf(iLine+1);
					}else if(!isMatch(sTUs, sPattern)){
						sTUs = new StringBuilder(sTUs).append(",").append(String.valueOf(iLine+1)).toString();
					}
					
					
					//keep max ao tx
					if(inputToTranslate != null && inputToTranslate.length() > 0)
					{
						// The source line comes from hmSentenceTXAO when an earlier word already
						// rewrote it, otherwise from saSourceLines.
						if(hmSentenceTXAO.size() > 0 && hmSentenceTXAO.containsKey(iLine)){
							sSourceLine = hmSentenceTXAO.get(iLine);
						}else{
							sSourceLine = saSourceLines[iLine];
						}
						
						String sReTarget = "";
						// The markup handed to replaceUnknownWords is an anchor whose translation
						// attribute carries the target, lowercased when trueCaseTarget is false.
						if(!trueCaseTarget)
						{
							sReTarget = new StringBuilder("<a translation=\"").append(unknownData.target.toLowerCase()).append("\">x</a>").toString();
						}
						else
						{
							sReTarget = new StringBuilder("<a translation=\"").append(unknownData.target).append("\">x</a>").toString();
						}
						// replaceUnknownWords replaces this word's positions on the line and adds
						// to the replacement and merge records shared through the two references.
						sSourceLine = replaceUnknownWords(sSourceLine,sReTarget,iLine,unknownData.pos,refKeepReplaceWords,refKeepMergeUnknown,unknownData.target,sourceLanguage);
						if(hmSentenceTXAO.containsKey(iLine)){
							hmSentenceTXAO.put(iLine, sSourceLine);
						}else{
							// aiUnknowns records each line index once, the first time a word
							// rewrites it.
							aiUnknowns.add(iLine);
							hmSentenceTXAO.put(iLine, sSourceLine);
						}
					}
					
				}
				else
				{
					// Lines of an unresolved word are gathered as one-based TU numbers in sUnTUs
					// only.
					sPattern = new StringBuilder("\\b((").append(String.valueOf(iLine+1)).append(",)|(,").append(String.valueOf(iLine+1)).append(")|(").append(String.valueOf(iLine+1)).append("))\\b").toString();
					if(sUnTUs.length() == 0){
						sUnTUs = String.valueOf(iLine+1);
					}else if(!isMatch(sUnTUs, sPattern)){
						sUnTUs = new StringBuilder(sUnTUs).append(",").append(String.valueOf(iLine+1)).toString();
					}
				}
			}
			
			// As in GetTXUOutputDB, a half that stayed empty gains only a tab, trims to nothing
			// and is not added.
			sUnknownWordList = sUnknownWordList + "\t" + sortString(sTUs);
			sUnknownWordUnresovledList = sUnknownWordUnresovledList + "\t" + sortString(sUnTUs);
			
			if(sUnknownWordList.trim().length() > 0){
				alUnknownWordList.add(sUnknownWordList);
			}
			if(sUnknownWordUnresovledList.trim().length() > 0){
				alUnknownWordUnresolvedList.add(sUnknownWordUnresovledList);	
			}
			
		
			
		}
		}catch (Exception e) 
		{ 
			System.out.println(new StringBuilder("Error:").append(e.getMessage()).toString() );
		}
	}
	
	
	
	/**
	 * Scans every raw line for unknown-word tags, files words rejected by the ignore and pattern
	 * settings in the ignore map with a reason, and gathers the rest into UnknownData records
	 * keyed by word with lines, positions and an occurrence count. With merging on, a word
	 * directly after the previous word on the same line may be joined with it. Words the stored-id
	 * cache has seen retryUnknownTXTimes times or more are then moved to the ignore map too. The
	 * query list and the totals are returned through the references.
	 */
	private static HashMap<String,UnknownData> getUnknownWords(String[] saRawTranslate,String sourceLanguage,String targetLanguage,AtomicReference<ArrayList<String>>refUnknownWords,AtomicReference<Long>refTotalUnknowWords,AtomicReference<Long>refTotalUniqueUnknownWords,boolean bMergeUnknown, AtomicReference<HashMap<String,UnknownData>> refUnknownIgnore,String unknownWordPattern,String ignoreUnknownWords,String unknownWordByLang,String ignoreEnglishWords,String unknownMergePattern,String languagePairCode,String domainCode,String readAllUnknownDictionaries,Integer retryUnknownTXTimes) throws Exception
	{
		ArrayList<String> alsUnknownWords = new ArrayList<String>();
		HashMap<String,UnknownData> hmUnknownData = new HashMap<String,UnknownData>();
		String sInputLine = "";
		String sUnknown = "";
		
		String sPos = "";
		String sLinePos = "";
		int iStartPos = 0;
		int iEndPos = 0;
		
		long lTotalUnknowWords = 0;
		long lTotalUniqueUnknownWords = 0;
		String sUnknownBefore = "";
		// Matches "<unknown>w</unknown>" or its &lt;/&gt; form, an optional space, then
		// "|start-end" and text up to the next "|". For example "<unknown>foo</unknown>|3-4/x|"
		// gives word "foo" and pos "3-4".
		String sUnknownTagPattern = "(?<unknown>(<|&lt;)unknown(>|&gt;)(?<word>.{0,}?)(<|&lt;)/unknown(>|&gt;))[ ]?\\|(?<pos>[ 0-9\\-]+)[^\\|]+\\|";
		Pattern p = Pattern.compile(sUnknownTagPattern,Pattern.CASE_INSENSITIVE);
		for(int l=0; l< saRawTranslate.length; l++){
			sInputLine = saRawTranslate[l];
			// The contains test is case-sensitive, so only lines holding lower-case "unknown"
			// reach the matcher.
			if(!sInputLine.contains("unknown")){continue;}
			Matcher m = p.matcher(sInputLine);
			while (m.find())
			{
				sUnknown = "";
				sPos = "";
				sLinePos = "";
				sUnknown = m.group("word");
				sPos = m.group("pos");
				iStartPos = Integer.parseInt(sPos.split("[-]")[0]);
				iEndPos = Integer.parseInt(sPos.split("[-]")[1]);
				sLinePos = new StringBuilder(String.valueOf(l)).append("|").append(sPos).toString();
				
				//Ignore unknown word file
				if(isMatchSingleLine(sUnknown,ignoreUnknownWords))
				{
					// Filters run in this order and the first that applies files the word with its
					// reason; the ignore map is keyed by the whole matched tag, with the bare word
					// as its target, and an empty ignoreUnknownWords pattern ignores nothing.
					addIgnoreUnknownWord(refUnknownIgnore,m.group("unknown"),sUnknown,l,iStartPos,iEndPos,sLinePos,"iuw");
					continue;
				}
				
				
				// A non-empty unknownWordPattern or unknownWordByLang acts as an allow list: a
				// word it does not match is ignored.
				if(unknownWordPattern.length() > 0)
				{
					 if(!isMatchSingleLine(sUnknown,unknownWordPattern))
					 {
						 addIgnoreUnknownWord(refUnknownIgnore,m.group("unknown"), sUnknown,l,iStartPos,iEndPos,sLinePos,"uwpattern");
						 
						 continue;
					 }
					
				}
				
				if(unknownWordByLang.length() > 0)
				{
					if(!isMatchSingleLine(sUnknown,unknownWordByLang))
					{
						addIgnoreUnknownWord(refUnknownIgnore,m.group("unknown"), sUnknown,l,iStartPos,iEndPos,sLinePos,"uwbylanguage");
						continue;
					}
				}
				
				// Words matching ignoreEnglishWords are ignored only when translating zh or ja
				// into en.
				if(isMatchSingleLine(sUnknown,ignoreEnglishWords) && targetLanguage.toLowerCase().equals("en") && (sourceLanguage.toLowerCase().equals("zh") || sourceLanguage.toLowerCase().equals("ja")))
				{
					addIgnoreUnknownWord(refUnknownIgnore,m.group("unknown"), sUnknown,l,iStartPos,iEndPos,sLinePos,"ignoreenglishword");
					continue;
				}
				
				// For a zh source, a word without any CJK ideograph is ignored.
				if(!CheckCJK(sUnknown) && sourceLanguage.toLowerCase().equals("zh"))
				{
					addIgnoreUnknownWord(refUnknownIgnore,m.group("unknown"), sUnknown,l,iStartPos,iEndPos,sLinePos,"ignorenonzh");
					continue;
				}
				
				if(!hmUnknownData.containsKey(sUnknown))
				{
					Boolean bMerge = false;
					String sNewUnknown = "";
					// Merging needs a previous word on record and a current word that matches
					// unknownMergePattern with its spaces removed.
					if(bMergeUnknown && hmUnknownData.size()>0 && sUnknownBefore.length()>0)
					{
						if(unknownMergePattern.trim().length()>0 && isMatchSingleLine(sUnknown,unknownMergePattern.replace(" ", "")))
						{
							UnknownData udUnknown = hmUnknownData.get(sUnknownBefore);
							// The previous word must itself match the pattern and have been first
							// seen on this same line.
							if(isMatchSingleLine(udUnknown.source,unknownMergePattern) && udUnknown.lines.split(",")[0].equals(String.valueOf(l)))
							{
								String[] saPos = udUnknown.pos.split(",");
								for(int ps=0; ps<saPos.length; ps++){
									String sPosChk = saPos[ps].split("[|]")[1];
									int iStartChk = Integer.parseInt(sPosChk.split("[-]")[0]);
									int iEndChk = Integer.parseInt(sPosChk.split("[-]")[1]);
									// A stored position ending one word before the current end
									// counts as adjacent; with "New" at 3-3 and "York" at 4-4, 3+1
									// equals 4, so the new record is "New York" at 3-4.
									if(iEndChk+1 == iEndPos){
										bMerge = true;
										iStartPos = iStartChk;
										sNewUnknown = new StringBuilder(udUnknown.source).append(" ").append(sUnknown).toString();
										// That position is taken away from the previous word, and
										// a word left with no positions is dropped from the map
										// and the query list.
										udUnknown.pos = udUnknown.pos.replace((new StringBuilder(saPos[ps]).append(",").toString()),"");
										if(udUnknown.pos.length() == 0)
										{
											hmUnknownData.remove(udUnknown.source);
											if(alsUnknownWords.contains(udUnknown.source))
											{
												alsUnknownWords.remove(udUnknown.source);
											}
										}
										else
										{
											hmUnknownData.put(udUnknown.source, udUnknown);
										}
										break;
									}
								}
								
							}
						}
					}
					UnknownData unknownData = new UnknownData(); 
					// A merged record counts as one more occurrence but not as another unique
					// word.
					if(bMerge && sNewUnknown.length() > 0){
						unknownData.lines = new StringBuilder(String.valueOf(l)).append(",").toString();
						unknownData.pos = new StringBuilder(String.valueOf(l)).append("|").append(String.valueOf(iStartPos)).append("-").append(String.valueOf(iEndPos)).append(",").toString();
						unknownData.source = sNewUnknown;
						unknownData.target = "";
						unknownData.uid = "";	
						unknownData.gid = "";
						unknownData.count = 1;
						sUnknownBefore = sNewUnknown;
						hmUnknownData.put(sNewUnknown, unknownData);
						if(!alsUnknownWords.contains(sNewUnknown))
						{
							alsUnknownWords.add(sNewUnknown);
						}
						lTotalUnknowWords +=1;
					}
					else
					{
						// A new word starts with lines "l,", positions "l|start-end," and count 1,
						// and becomes the previous word for the next match.
						unknownData.lines = new StringBuilder(String.valueOf(l)).append(",").toString();
						unknownData.pos = new StringBuilder(sLinePos).append(",").toString();
						unknownData.source = sUnknown;
						unknownData.target = "";
						unknownData.uid = "";	
						unknownData.gid = "";
						unknownData.count = 1;
						sUnknownBefore = sUnknown;
						hmUnknownData.put(sUnknown, unknownData);
						if(!alsUnknownWords.contains(sUnknown))
						{
							alsUnknownWords.add(sUnknown);
						}
						lTotalUnknowWords +=1;
						lTotalUniqueUnknownWords +=1;
					}
				}
				else
				{
					// A repeated word adds its line and position when missing and counts one more
					// occurrence.
					UnknownData unknownData = hmUnknownData.get(sUnknown);
					if(!unknownData.lines.contains(String.valueOf(l)))
					{
						unknownData.lines += l + ",";
					}
					if(!unknownData.pos.contains(sLinePos))
					{
						unknownData.pos += sLinePos + ",";
					}
					
					unknownData.count +=1;
					lTotalUnknowWords +=1;
					sUnknownBefore = sUnknown;
					hmUnknownData.put(sUnknown, unknownData);
				}
				
			}
		}
		if(alsUnknownWords != null && alsUnknownWords.size() > 0)
		{
			// This also refreshes the static cache that getUnknownWordsGoogleID reads later in
			// UnknownProcess.
			hUnknownWordsGoogleByDC = getUnknownWordsGoogle(languagePairCode, domainCode, alsUnknownWords, readAllUnknownDictionaries);
			if(hUnknownWordsGoogleByDC != null && hUnknownWordsGoogleByDC.size() > 0)
			{
				String sRemoveData = "";
				for(String sUWords : alsUnknownWords)
				{
					if(hUnknownWordsGoogleByDC != null && hUnknownWordsGoogleByDC.containsKey(sUWords))
					{
						// Cache values have the form "id|count".
						String count = hUnknownWordsGoogleByDC.get(sUWords).split("[|]")[1];
						Integer iCount = ChkNullIntObj(count);
						
						// With retryUnknownTXTimes 1, a cached count of 1 or more moves the word
						// to the ignore map as "maxretryprovider" and takes its occurrences and
						// one unique word off the totals.
						if(iCount >= retryUnknownTXTimes)
						{
							UnknownData udUWords = hmUnknownData.get(sUWords);
							addIgnoreUnknownWord(refUnknownIgnore,udUWords,"maxretryprovider");
							lTotalUnknowWords -=udUWords.count;
							lTotalUniqueUnknownWords -=1;
							
							// Removal waits until after the loop, because removing from
							// alsUnknownWords while the for-each loop walks it would throw
							// ConcurrentModificationException.
							if(sRemoveData.length() == 0)
							{
								sRemoveData = sUWords;
							}
							else
							{
								sRemoveData += "|" + sUWords;
							}
						}
						
					}
				}
				
				if(sRemoveData.length() > 0)
				{
					for(String sURemove : sRemoveData.split("[|]"))
					{
						alsUnknownWords.remove(sURemove);
						hmUnknownData.remove(sURemove);
					}
				}
				
				
			}
		}
		
		refUnknownWords.set(alsUnknownWords);
		refTotalUnknowWords.set(lTotalUnknowWords);
		refTotalUniqueUnknownWords.set(lTotalUniqueUnknownWords);

		return hmUnknownData;
	}
	
	/**
	 * Files one ignored occurrence in the map held by refUnknownIgnore, creating the map when the
	 * reference is empty. A first occurrence makes a record with its line, its "line|start-end"
	 * position, sTarget as target, ignore set and sType as reason; later ones with the same
	 * sSource add a missing line or position and count one more, keeping the first reason.
	 */
	private static void addIgnoreUnknownWord(AtomicReference<HashMap<String,UnknownData>> refUnknownIgnore,String sSource,String sTarget,int iLine,int iStartPos,int iEndPos,String sLinePos,String sType){
		
		HashMap<String,UnknownData> hmUnknownIgnore = refUnknownIgnore.get();
		
		if(hmUnknownIgnore == null)
		{
			hmUnknownIgnore = new HashMap<String,UnknownData>();
		}
		
		if(hmUnknownIgnore.containsKey(sSource))
		{
			UnknownData unknownIgnore = hmUnknownIgnore.get(sSource);
			if(!unknownIgnore.lines.contains(String.valueOf(iLine)))
			{
				unknownIgnore.lines = new StringBuilder(unknownIgnore.lines).append(iLine).append(",").toString();
			}
			if(!unknownIgnore.pos.contains(sLinePos))
			{
				unknownIgnore.pos = new StringBuilder(unknownIgnore.pos).append(sLinePos).append(",").toString();
			}
			unknownIgnore.count +=1;
			hmUnknownIgnore.put(sSource, unknownIgnore);
		}
		else
		{
			UnknownData unknownIgnore = new UnknownData(); 
			unknownIgnore.lines = new StringBuilder(String.valueOf(iLine)).append(",").toString();
			unknownIgnore.pos = new StringBuilder(String.valueOf(iLine)).append("|").append(String.valueOf(iStartPos)).append("-").append(String.valueOf(iEndPos)).append(",").toString();
			unknownIgnore.source = sSource;
			unknownIgnore.target = sTarget;
			unknownIgnore.uid = "";	
			unknownIgnore.gid = "";
			unknownIgnore.count = 1;
			unknownIgnore.ignore = true;
			unknownIgnore.type = sType;
			hmUnknownIgnore.put(sSource, unknownIgnore);
		}
		
		refUnknownIgnore.set(hmUnknownIgnore);
		return;
	}
	
	/**
	 * Moves a whole word record into the ignore map under its source, built from its lines,
	 * positions and count, with the source as target and sType as reason. A null record is
	 * skipped, and a source already in the map is left as it is.
	 */
	private static void addIgnoreUnknownWord(AtomicReference<HashMap<String,UnknownData>> refUnknownIgnore,UnknownData udWordIngore,String sType){
		if (udWordIngore == null)
		{
			return;
		}
		
		HashMap<String,UnknownData> hmUnknownIgnore = refUnknownIgnore.get();
		if(hmUnknownIgnore == null)
		{
			hmUnknownIgnore = new HashMap<String,UnknownData>();
		}
		
		if(!hmUnknownIgnore.containsKey(udWordIngore.source))
		{
			UnknownData unknownIgnore = new UnknownData(); 
			unknownIgnore.lines = new StringBuilder(udWordIngore.lines).append(",").toString();
			unknownIgnore.pos = new StringBuilder(udWordIngore.pos).append(",").toString();
			unknownIgnore.source = udWordIngore.source;
			unknownIgnore.target = udWordIngore.source;
			unknownIgnore.uid = "";	
			unknownIgnore.gid = "";
			unknownIgnore.count = udWordIngore.count;
			unknownIgnore.ignore = true;
			unknownIgnore.type = sType;
			hmUnknownIgnore.put(udWordIngore.source, unknownIgnore);
		}
		refUnknownIgnore.set(hmUnknownIgnore);
		return;
	}
	/**
	 * Timestamp pattern for provider log lines: four-digit year, month and day, then hours,
	 * minutes, seconds and milliseconds separated by colons.
	 */
	private static SimpleDateFormat oDateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
	/**
	 * Word to "id|count" cache, filled by getUnknownWordsGoogle from within getUnknownWords and
	 * read by getUnknownWordsGoogleID.
	 */
	private static HashMap<String,String> hUnknownWordsGoogleByDC = new HashMap<String,String>();
	/**
	 * Builds a map from each word to "id|count" out of rows with id, words and count fields, where
	 * the first row for a word wins and missing fields become empty. The words are also turned
	 * into a quoted comma list with single quotes doubled, so [a, b's] becomes 'a', 'b''s'. An
	 * empty or null list returns an empty map, and any exception returns what was gathered so far.
	 */
	private static HashMap<String,String> getUnknownWordsGoogle(String sLanguagePairCode,String sDomainCode,ArrayList<String> alsUnknownWords,String readAllUnknownDictionaries) throws Exception{
		HashMap<String,String> hmUnknownWordsGoogle = new HashMap<String,String>(); 
		try {
			
			if(alsUnknownWords == null || alsUnknownWords.size()==0){return hmUnknownWordsGoogle;}
			String sWordsList = StringUtils.join(alsUnknownWords,"|");
			sWordsList = sWordsList.replace("'", "''").replace("\\", "\\\\");
			sWordsList = new StringBuilder("'").append(sWordsList.replace("|", "', '")).append("'").toString();
		
			if(sWordsList.length()>0)
			{
				String sDCWhere = sDomainCode;
				if(readAllUnknownDictionaries.equals("true"))
				{
					sDCWhere = "";
				}
				
				ArrayList<HashMap<String,Object>> alUnknownWordsGG = new ArrayList<HashMap<String,Object>>();
				for (HashMap<String, Object> hashMap : alUnknownWordsGG) {
					 
					String id = hashMap.get("id") == null ? "" : hashMap.get("id").toString();
					String words = hashMap.get("words") == null ? "" : hashMap.get("words").toString();
					String count = hashMap.get("count") == null ? "" : hashMap.get("count").toString();
					if(!hmUnknownWordsGoogle.containsKey(words)){
						hmUnknownWordsGoogle.put(words, new StringBuilder(id).append("|").append(count).toString());
					}
					
				}
			}
		} catch (Exception e) {
		}
		return hmUnknownWordsGoogle;
		
	}
	
	/**
	 * Reports whether pattern is found anywhere in input, ignoring case, with the dot also
	 * matching line breaks; an empty pattern gives false without compiling, and an invalid one
	 * throws PatternSyntaxException to the caller.
	 */
	public static boolean isMatchSingleLine(String input,String pattern)
	{
		boolean output = false;
		if(pattern.equals("")){return output;}
		Pattern p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(input);
		if(m.find())
		{
			output = true;
		}
		return output;
	}
	
	/**
	 * Reports whether any char of str lies in the CJK Unified Ideographs block, its Extension A or
	 * the CJK Compatibility Ideographs block; an empty string gives false. Because single chars
	 * are read, ideographs outside the Basic Multilingual Plane arrive as surrogate halves and
	 * never count.
	 */
	public static Boolean CheckCJK(String str) {
		for (int i = 0; i < str.length(); i++) {
		    char ch = str.charAt(i); 
		    if (Check(ch))
		        return true;
		}
		return false;
	}
	private static Boolean Check(Character ch) {
	    Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
	    if ( Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block)||
		  Character. UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block)||
		  Character. UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)
		 )
	    {
	    	 return true;
	    }else{
	    	 return false; 
	    } 
	}
	
	/**
	 * Returns obj's text, or "" for null or when toString throws.
	 */
	public static String ChkNullStrObj(Object obj){
		try {
			
			if (obj==null)
			{
				return "";
			}else{
				return obj.toString();
			}
		} catch (Exception ex) 
		{
			return "";
		}
	}
	
	/**
	 * Parses obj's text as an int, giving 0 for null, for the literal "" tested by reference, and
	 * for anything parseInt rejects, such as " 7", "1.5" or "2147483648"; "007" gives 7.
	 */
	public static int ChkNullIntObj(Object obj){
		try {
			
			if (obj==null)
			{
				return 0;
			}
			if(obj == "")
			{
				return 0;
			}
			
			return Integer.parseInt(obj.toString());
			
		} catch (Exception ex) 
		{
			return 0;
		}
	}
	
	/**
	 * Asks the database service for stored translations of the words and returns them keyed by
	 * source word as UnknownWord records with id, target and count. The request is a JSON job,
	 * URL-encoded into a "job=" parameter, whose SourceText separates the words with the escape
	 * text \r\n so they read as line breaks once the JSON is parsed. Code "-1" or "4" raises an
	 * exception carrying the output, code "1" parses the TranslatedOutput array, and any other
	 * code or exception gives an empty map.
	 */
	private static HashMap<String,Object> callUnknownWordsDBService(String sLanguagePairCode,String sDomainCode,ArrayList<String> alsUnknownWords,String readAllUnknownDictionaries,String jobID
			,String databaseServiceURL,Integer providerTranslateTimeout,Integer retryProviderTranslate,Integer retryProviderInterval,String chunkNo)
	{
		HashMap<String,Object> hmUnknownWordsDB = new HashMap<String,Object>();
		try {
			String sCheckUnknownWords = StringUtils.join(alsUnknownWords,"\\r\\n");
			if(sCheckUnknownWords.length()>0)
			{
				String sDCWhere = sDomainCode;
				// With readAllUnknownDictionaries "true" the DomainCode field is sent empty
				// instead of sDomainCode.
				if(readAllUnknownDictionaries.equals("true"))
				{
					sDCWhere = "";
				}
				String jsonString = new StringBuilder("{\"job\": { \"SourceLang\": \"\", \"TargetLang\": \"\", \"SourceText\": \"")
						.append(sCheckUnknownWords).append("\",")
						.append(" \"DomainCode\": \"").append(sDCWhere).append("\",")
						.append(" \"LanguagePairCode\": \"").append(sLanguagePairCode).append("\",")
						.append(" \"outputtype\": \"all\",")
						.append(" \"id\": \"").append(jobID).append("\",")
						.append(" \"CrossDomainLookup\": \"OOOOO\"}}").toString();
				String urlParameters = new StringBuilder("job=").append(URLEncoder.encode(jsonString, "UTF-8")).toString();
				
				
				AtomicReference<String> oCode = new AtomicReference<String>();
				String sProviderOutput = "";
				if(oCode.get().equals("-1") || oCode.get().equals("4")){
					throw new Exception(sProviderOutput);
				}else{
					
					if(oCode.get().equals("1")){
						JSONObject joResult = JSONObject.fromObject(sProviderOutput.trim());
						JSONArray jaResult = joResult.getJSONArray("TranslatedOutput");
						for(int i=0; i<jaResult.size(); i++)
						{
							JSONObject jOutput = JSONObject.fromObject(jaResult.get(i));
							// A missing field makes getString throw, and the entries read before
							// it are returned.
							String sSource = jOutput.getString("source");
							String sTarget = jOutput.getString("target");
							String sId = jOutput.getString("id");
							String sCount = jOutput.getString("count");
							UnknownWord oUnWord = new UnknownWord();
							oUnWord.id =  sId;
							oUnWord.source = sSource;
							oUnWord.target = sTarget;
							oUnWord.count =  ChkNullIntObj(sCount);
							// When the output lists a source twice, the first entry is kept.
							if(!hmUnknownWordsDB.containsKey(sSource)){
							
								hmUnknownWordsDB.put(sSource, oUnWord);
							}
						}
						return hmUnknownWordsDB;
					}
				}
			}
		} catch (Exception e) {
		}
		return hmUnknownWordsDB;
		
	}
	
	/**
	 * Sends the words to a translation provider as one JSON job and returns one output line per
	 * word, in the same order. For provider URLs containing "lstxgoogle" the language codes are
	 * first mapped through getGoogleLanguages, and when normalizeWords is set each word is
	 * rewritten by NormalizeWord before sending, with changes logged. An empty word list returns
	 * an empty list, and a "-1" or "4" code raises an exception that is caught here, so an empty
	 * list is returned.
	 */
	private static ArrayList<String> callExternalTranslate(String sProviderUrl,String sKey1, String sKey2, String sSourceLang, String sTargetLang,ArrayList<String> alsUnknownWords,String sDomainCode,String _jobID
			,String _chunkNo,String normalizeWords,String writeProviderLog,String googleLanguages) throws Exception{
		
		ArrayList<String> alOutput = new ArrayList<String>();
		AtomicReference<String> oCode = new AtomicReference<String>();
		StringBuilder sbUnknownLog = new StringBuilder();
		try {
			if(alsUnknownWords == null || alsUnknownWords.size() == 0)
			{
				return alOutput;
			}
			
			Hashtable<String, String[]> hstGlossary = new Hashtable<String, String[]>();
			
			
			if(sProviderUrl.toLowerCase().contains("lstxgoogle")){
				
				//map the languages to google codes, falling back to the first two chars
				
				AtomicReference<String> googleLangFrom = new AtomicReference<String>();
				AtomicReference<String> googleLangTo = new AtomicReference<String>();
				getGoogleLanguages(sSourceLang,sTargetLang,googleLangFrom,googleLangTo,googleLanguages);
				sSourceLang = googleLangFrom.get();
				sTargetLang = googleLangTo.get();
			}
			
			
			String sInputText = "";
			if(normalizeWords != null && normalizeWords.length() > 0){
				for(int u=0;u<alsUnknownWords.size();u++){
					// NormalizeWord receives the language code after the mapping above, so rules
					// for "lstxgoogle" providers must name the mapped codes.
					String sUnknown = NormalizeWord(alsUnknownWords.get(u),sSourceLang,normalizeWords);
					if(sInputText.length() == 0)
					{
						sInputText = sUnknown;
					}
					else {
						// The escape text \r\n puts one word per line in the parsed SourceText.
						sInputText += "\\r\\n" + sUnknown;
					}
					//write log normalize rules
					if(writeProviderLog.equals("1") && !alsUnknownWords.get(u).trim().equals(sUnknown.trim()))
					{
						if(sbUnknownLog.length() == 0)
						{
							sbUnknownLog.append(new StringBuilder("\r\n***Normalize Unknown Words***").append("\r\n").append("source=").append(alsUnknownWords.get(u)).append("\t").append("normalize=")
								.append(sUnknown).toString());
						}
						else 
						{
							sbUnknownLog.append(new StringBuilder("\r\n").append("source=").append(alsUnknownWords.get(u)).append("\t").append("normalize=")
									.append(sUnknown).toString());
						}
					}
				}
			
			}else{
				sInputText = StringUtils.join(alsUnknownWords,"\\r\\n");
			}
			String jsonString = new StringBuilder("{\"job\": { \"SourceLang\": \"").append(sSourceLang).append("\",")
					.append(" \"TargetLang\": \"").append(sTargetLang).append("\",")
					.append(" \"SourceText\": \"").append(sInputText).append("\",")
					.append(" \"Key1\": \"").append(sKey1).append("\",")
					.append(" \"Key2\": \"").append(sKey2).append("\",")
					.append(" \"DomainCode\": \"").append(sDomainCode).append("\",")
					.append(" \"id\": \"").append(_jobID).append("\"")
					.append(", \"CrossDomainLookup\": \"OOOOO\"}}").toString();
			String urlParameters = new StringBuilder("job=").append(URLEncoder.encode(jsonString, "UTF-8")).toString();
			
			String sOutput = "";
			
			if(oCode.get().equals("-1") || oCode.get().equals("4")){
				throw new Exception(sOutput);
			}else{
				
				// Both branches add every output line in order.
				String[] saOutput = sOutput.replace("\r\n", "\n").split("\n");
				if(sProviderUrl.toLowerCase().contains("lstxgoogle"))
				{
					for(String sLine:saOutput)
					{
						alOutput.add(sLine);
					}
				}
				else
				{
					Collections.addAll(alOutput, saOutput);
				}
				// split drops trailing empty strings, so a blank last translation leaves the list
				// one short; padding it with "" restores one line per word, which UnknownProcess
				// needs before pairing lines with words.
				if(alOutput.size() == (alsUnknownWords.size() - 1)){
					alOutput.add("");
				}
	
			}
		} catch (Exception e) {
		}
	
		return alOutput;
		
	}
	
	/**
	 * Sets the provider codes for the source and target languages from googleLanguages, a comma
	 * list of "code|providercode" pairs compared without case, where the first match for each side
	 * wins. A side with no match falls back to the first two letters of its code in lower case, so
	 * "ZH-TW" becomes "zh". Any exception, such as an entry without "|" or a code shorter than two
	 * characters, ends the method and leaves the references as they were at that point.
	 */
	private static void getGoogleLanguages(String sourceLang,String targetLang,AtomicReference<String> googleLangFrom,AtomicReference<String> googleLangTo,String googleLanguages){
		
		try {
			if(googleLanguages.length() > 0){
				String[] saLanguages = googleLanguages.split(",");
				for(int i=0; i<saLanguages.length; i++)
				{
					String[] saLP = saLanguages[i].split("[|]");
					if(sourceLang.toLowerCase().equals(saLP[0].toLowerCase()) && googleLangFrom.get() == null)
					{
						googleLangFrom.set(saLP[1]);
					}
					
					if(targetLang.toLowerCase().equals(saLP[0].toLowerCase()) && googleLangTo.get() == null)
					{
						googleLangTo.set(saLP[1]);
					}
					if(googleLangFrom.get() != null && googleLangTo.get() != null)
					{
						break;
					}
				}
					
			}
			
			if(googleLangFrom == null || googleLangFrom.get() == null)
			{
				googleLangFrom.set(sourceLang.substring(0, 2).toLowerCase());
			}
			if(googleLangTo == null || googleLangTo.get() == null)
			{
				googleLangTo.set(targetLang.substring(0, 2).toLowerCase());
			}
		} catch (Exception e) {
		}
		
		
	}
	/**
	 * Applies the replacement rules of the source language to one word. normalizeWords is a
	 * "|"-separated list of "LANG#from-to,from-to" groups; for each group whose LANG equals
	 * sSourceLang ignoring case, every rule containing "-" replaces all regex matches of from with
	 * to, so "DE#ß-ss" turns "Straße" into "Strasse". Rules without "-" are skipped, and any
	 * exception, such as a matching group without "#", returns the word unchanged.
	 */
	private static String NormalizeWord(String sWord,String sSourceLang,String normalizeWords)
	{
		String sOutput = sWord;
		try {
			if(normalizeWords != null && normalizeWords.length() > 0){
				String[] saNormalize = normalizeWords.split("[|]");
				for(String sNormalizeLang: saNormalize){
					if(sNormalizeLang.length() == 0){continue;}
					String sLang = sNormalizeLang.split("#")[0];
					if(sSourceLang.toUpperCase().equals(sLang.toUpperCase()))
					{
						String[] saNWord = sNormalizeLang.split("#")[1].split(",");
						for(int i=0; i< saNWord.length; i++)
						{
							String sWordReplace = saNWord[i];
							if(sWordReplace.contains("-"))
							{
								sOutput = sOutput.replaceAll(sWordReplace.split("[-]")[0], sWordReplace.split("[-]")[1]);
							}
						}
					
					}
				}
				return sOutput;
			}else{
				return sOutput;
			}
		} catch (Exception e) {
			sOutput = sWord;
		}
		
		return sOutput;
		
	}
	
	/**
	 * Looks each word up in the hUnknownWordsGoogleByDC cache and returns, keyed by word,
	 * UnknownWord records with the stored id and count and an empty target. Words not in the cache
	 * are left out, an empty cache gives an empty map, and any exception returns what was gathered
	 * so far.
	 */
	private static HashMap<String,Object> getUnknownWordsGoogleID(String sDomainCode, ArrayList<String> alsUnknownWords) throws Exception
	{
		HashMap<String,Object> hmUnknownWordsGGDB = new HashMap<String,Object>();
		
		try {
			if(hUnknownWordsGoogleByDC != null && hUnknownWordsGoogleByDC.size() > 0)
			{
				for(int i=0; i<alsUnknownWords.size(); i++)
				{
					String sUnknownWord = alsUnknownWords.get(i);
					if(hUnknownWordsGoogleByDC.containsKey(sUnknownWord))
					{
						String idcount = ChkNullStrObj(hUnknownWordsGoogleByDC.get(sUnknownWord));
						String id = idcount.split("[|]")[0];
						String count = idcount.split("[|]")[1];
						
						UnknownWord oUnWord = new UnknownWord();
						oUnWord.id = id;
						oUnWord.source = sUnknownWord;
						oUnWord.target = "";
						oUnWord.count = ChkNullIntObj(count);
						
						if(!hmUnknownWordsGGDB.containsKey(sUnknownWord)){
							hmUnknownWordsGGDB.put(sUnknownWord, oUnWord);
						}
					}
				}
				
				return hmUnknownWordsGGDB;
			}
		} catch (Exception e) {
		}
		
		return hmUnknownWordsGGDB;
		
	}
	
	/**
	 * Escapes a word for the regex patterns built elsewhere: backslashes are doubled first so the
	 * backslashes added for [ and ] are not doubled again, then ., -, (, ), {, } and space are
	 * wrapped in character classes, so "a.b (c)" becomes "a[.]b[ ][(]c[)]". Characters such as *,
	 * +, ?, |, ^ and $ pass through unchanged.
	 */
	private static String convertToRegex(String sInput)
	{
		String sRegexPattern = sInput;
		try {
			
			sRegexPattern = sRegexPattern.replace("\\", "\\\\");
			sRegexPattern = sRegexPattern.replace("[", "\\[");
			sRegexPattern = sRegexPattern.replace("]", "\\]");
			sRegexPattern = sRegexPattern.replace(".", "[.]");
			sRegexPattern = sRegexPattern.replace("-", "[-]");
			sRegexPattern = sRegexPattern.replace("(", "[(]");
			sRegexPattern = sRegexPattern.replace(")", "[)]");
			sRegexPattern = sRegexPattern.replace("{", "[{]");
			sRegexPattern = sRegexPattern.replace("}", "[}]");
			sRegexPattern = sRegexPattern.replace(" ", "[ ]");
			
		} catch (Exception e) {
			sRegexPattern = sInput;
		}
		
		return sRegexPattern;
		
	}
	
	/**
	 * Sorts the items of a comma-separated string as text, so "10,2,1" becomes "1,10,2"; a string
	 * without a comma comes back as it is, and any exception, such as a null input, returns the
	 * input.
	 */
	private static String sortString(String sInput)
	{
		String sOutput = sInput;
		try {
			if(sInput.contains(","))
			{
				String[] saOutput = sOutput.split(",");
				Arrays.sort(saOutput);
				sOutput = StringUtils.join(saOutput,",");
				
			}
			
		} catch (Exception e) {
			sOutput = sInput;
		}
		
		return sOutput;
		
	}
	
	/**
	 * Returns the upper 64 bits of a random UUID as a positive long, negating a negative value. A
	 * version-4 UUID always has a non-zero version field in these bits, so the value is never 0 or
	 * Long.MIN_VALUE and the negation always gives a positive id.
	 */
	private static Long getUUID(){
		long lUUID = 0;
		try {
			
			UUID myuuid=UUID.randomUUID();
			lUUID = myuuid.getMostSignificantBits();
			if(lUUID<0)
			{
				lUUID = lUUID * -1;
			}
		} catch (Exception e) {
		}
		
		
		return lUUID;
		
		
	}
	
	/**
	 * Reports whether pattern is found anywhere in input, ignoring case, with ^ and $ also
	 * matching at line breaks; an empty pattern gives false without compiling.
	 */
	public static boolean isMatch(String input,String pattern)
	{
		boolean output = false;
		if(pattern.equals("")){return output;}
		Pattern p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher m = p.matcher(input);
		if(m.find())
		{
			output = true;
		}
		return output;
	}
	
	/**
	 * Replaces the words at the given positions of one source line with placeholders and returns
	 * the line. Zone and wall tags, existing anchors and other tags are first swapped for plain
	 * tokens so the line splits into words on spaces; each position on this line whose words are
	 * found is replaced by "aow<line>ps<start>to<end>wao", padded with one "aotxudmao" per extra
	 * word, and the tokens are swapped back. The pair of replaceData and placeholder goes into
	 * oKeepReplaceWords and multi-word spans into oKeepMergeUnknown, both kept across calls. Any
	 * exception returns inputLine.
	 */
	private static String replaceUnknownWords(String inputLine, String replaceData, int iLine, String positionWords
			,AtomicReference<ArrayList<String[]>> oKeepReplaceWords
			,AtomicReference<HashMap<Integer,String>> oKeepMergeUnknown,String targetWord,String sourceLanguage)
	{
		String output = "";
		try {
			ArrayList<String[]> alReplaceWords = new ArrayList<String[]>();
			if(oKeepReplaceWords.get() != null && oKeepReplaceWords.get().size() > 0 )
			{
				alReplaceWords = oKeepReplaceWords.get();
			}
			
			HashMap<Integer,String> hmMergeUnknown = new HashMap<Integer,String>();
			if(oKeepMergeUnknown.get() != null && oKeepMergeUnknown.get().size() > 0 )
			{
				hmMergeUnknown = oKeepMergeUnknown.get();
			}
			
			// The spaced mode is used when an anchor touches a wall tag or two to five anchors
			// stand together, so the tokens split off as separate words.
			Boolean bAddSpaceBeforeAfter = isMatch(inputLine,"((<a[ ]translation\\=\"[^<>]+\">x</a><wall/>)|(<wall/><a[ ]translation\\=\"[^<>]+\">x</a>)|((<a[ ]translation\\=\"[^<>]+\">x</a>){2,5}))");
			
			String sSourceLine = keepZoneWallTag(inputLine,bAddSpaceBeforeAfter);
	 
			AtomicReference<Hashtable<String, String>> hKeepTagA = new AtomicReference<Hashtable<String, String>>();
			AtomicReference<Hashtable<String, String>> hKeepTag = new AtomicReference<Hashtable<String, String>>();
			
			
			String sSegTagOpen = ""; 
			String sSegTagClose = "";
			// Only the last seg opening tag found is kept, and that many characters are cut from
			// the start of the line, which presumes the tag opens the line; </seg> is removed, and
			// both are put back around the result.
			Pattern p = Pattern.compile("(<seg[^<>]+>[ ]{0,10})",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE); 
			if(p.matcher(sSourceLine).find())
			{
				Matcher  m = p.matcher(sSourceLine);
				while (m.find())
				{
					sSegTagOpen = m.group();
				}
				if(sSegTagOpen.length()>0)
				{
					sSourceLine = sSourceLine.substring(sSegTagOpen.length());
					
					if(sSourceLine.startsWith(" "))
					{
						sSourceLine = sSourceLine.substring(1);
						sSegTagOpen = sSegTagOpen + " ";
					}
					
					sSegTagClose = "</seg>";
					//for replace Merge Unknown Words
					sSourceLine = sSourceLine.replace("</seg>", "");
				}
				
			}
			
			if(bAddSpaceBeforeAfter)
			{
				// Existing anchors become "aot<n>gao", padded with spaces in the spaced mode, and
				// every other tag then becomes "aoa<n>lao"; the prefixes differ because
				// keepTagsHash restarts its counter at 0 on each call.
				sSourceLine = keepTagsHash(sSourceLine,hKeepTagA ,"(<a[ ]translation\\=\"[^<>]+\">x</a>)", " aot","gao ", "");
			}
			else {
				sSourceLine = keepTagsHash(sSourceLine,hKeepTagA ,"(<a[ ]translation\\=\"[^<>]+\">x</a>)", "aot","gao", "");
			}
			
			sSourceLine = keepTagsHash(sSourceLine,hKeepTag ,"", "aoa","lao", "");
			// Runs of 2 to 10 spaces collapse to one and a space followed by tabs is removed
			// before the line is split on single spaces.
			sSourceLine = sSourceLine.replaceAll("[ ]{2,10}", " ");
			sSourceLine = sSourceLine.replaceAll("[ ]\t{1,20}", "");
			
			
			String sCutWords = "";
			// positions have the form "<line>|<start>-<end>"
			String[] saLinePos = positionWords.split(",");
			String[] asWords = sSourceLine.split("[ ]");
			
			int iStartPos = 0;
			int iEndPos = 0;
			int iDiff = 0;
			
			int iCountWords = 0;
			int iWordLine = 0;
			
			// Only entries for iLine are used, and entries without "|" are skipped.
			for(int i=0;i<saLinePos.length;i++){
				sCutWords = "";
				String sLP = saLinePos[i];
				if(!sLP.contains("|") || sLP.length() == 0){continue;}
				String[] saLPos = sLP.split("[|]");
				iWordLine = Integer.parseInt(saLPos[0]);
				if(iLine != iWordLine){continue;}
				
				String sPos = saLPos[1];
				iStartPos = Integer.parseInt(sPos.split("[-]")[0]);
				iEndPos = Integer.parseInt(sPos.split("[-]")[1]);
				iDiff = iEndPos - iStartPos +1;
				
				sCutWords = "";
				iCountWords = 0;
				// Word indexes start at 0; zone and wall tokens, "aos<n>gao" tokens and empty
				// strings are not counted, while anchor tokens are counted but never cut, so for
				// "a aot0gao b c" and position 1-2 the cut text is "b".
				for(int w=0; w< asWords.length; w++)
				{
					String sWord = asWords[w];
					//skip zone/wall markers and empty words
					if(isMatch(sWord, "(aozoneopao|aozoneclao|aowallao|(aos[0-9]+gao))") || sWord.trim().length() == 0)
					{
						continue;
					}	
					if(iCountWords >= iStartPos && iCountWords <= iEndPos && !isMatch(sWord, "(aot[0-9]+gao)"))
					{
						if(sCutWords.length() == 0)
						{
							sCutWords = sWord; 
						}
						else
						{
							sCutWords = new StringBuilder(sCutWords).append(" ").append(sWord).toString(); 
						}
					}
					
					iCountWords +=1;
					// The scan stops once the count passes the end position.
					if(iCountWords > iEndPos)
					{
						break;
					}
				}
				
				if(sCutWords.length() > 0)
				{
					String sCutPattern = "";
					
					// A single non-word character gets a pattern delimited by spaces or line ends
					// instead of \b, because no word boundary lies between a space and such a
					// character; "%" gives ([ ]%[ ])|(^%[ ])|([ ]%$).
					if(sCutWords.length() == 1 && isMatch(sCutWords, "\\W") && isMatch(sCutWords,new StringBuilder("^").append(convertToRegex(sCutWords)).append("$").toString())){
						sCutPattern = new StringBuilder("([ ]").append(convertToRegex(sCutWords)).append("[ ])|(^")
								.append(convertToRegex(sCutWords)).append("[ ])|([ ]")
								.append(convertToRegex(sCutWords)).append("$)").toString();
					}else if(!sourceLanguage.toUpperCase().equals("HI") && !sourceLanguage.toUpperCase().equals("BN") && !sourceLanguage.toUpperCase().equals("NE"))
					{
						sCutPattern = new StringBuilder("\\b(").append(convertToRegex(sCutWords))
								.append(")\\b").toString();
					}else
					{
						sCutPattern = new StringBuilder("(?<=^|[ \"'\\/\\t\\>\\<\\)\\(\\]\\[\\}\\{(\\+\\-]\\s{0,10})(")
								.append(convertToRegex(sCutWords)).append(")(?=($|\\r|\\n| |\"|\\)|\\(|\\{|\\}|\\[|\\]|\\'|,|\\-))").toString();
					}
					
					
					String sVariable = new StringBuilder().append("aow").append(String.valueOf(iLine))
							.append("ps").append(saLPos[1].replace("-", "to")).append("wao").toString();
					
					
					// A span of iDiff words gets iDiff-1 extra "aotxudmao" tokens, so 3-4 yields
					// "aow2ps3to4wao aotxudmao" and the line keeps its word count for later
					// positions on it.
					if(iDiff>1){
						for(int a=0; a<iDiff - 1; a++){
							sVariable = sVariable + " " + "aotxudmao";
						}
						
						if(sCutWords.length() == 1 && isMatch(sCutWords, "\\W") && isMatch(sCutWords,new StringBuilder("^").append(convertToRegex(sCutWords)).append("$").toString()))
						{
							Pattern pCutWord = Pattern.compile(sCutPattern);
							// The space-delimited pattern consumes the spaces around the
							// character, so each replacement puts back the spaces its match had.
							Matcher m = pCutWord.matcher(sSourceLine);
							if(pCutWord.matcher(sSourceLine).find())
							{
								StringBuffer sb = new StringBuffer();
								while(m.find())
								{
									if(m.group() == null)
									{
										continue;
									}
									String sMatch = m.group();
									if(sMatch.startsWith(" ") && sMatch.endsWith(" "))
									{
										sMatch = new StringBuilder(" ").append(sVariable).append(" ").toString();
									}else if(sMatch.startsWith(" "))
									{
										sMatch = new StringBuilder(" ").append(sVariable).toString();
									}else if(sMatch.endsWith(" "))
									{
										sMatch = new StringBuilder(sVariable).append(" ").toString();
									}else
									{
										sMatch = sVariable;
									}
									
									sMatch = Matcher.quoteReplacement(sMatch);
									m.appendReplacement(sb, sMatch);
								}
								m.appendTail(sb);
								sSourceLine = sb.toString();
								sb = new StringBuffer();
							}
						}else
						{
							// replaceAll swaps every occurrence of the cut text in the line, not
							// only the one at this position.
							sSourceLine = sSourceLine.replaceAll(sCutPattern, sVariable);
						}
						
						
						//Record Row Line-Start-End
						//for replace target to marker.
						
						if(!hmMergeUnknown.containsKey(iLine))
						{
							// Multi-word spans are recorded per line as "target|start-end", and
							// further spans on the same line are appended after the separator
							// "aostxupao".
							hmMergeUnknown.put(iLine, new StringBuilder(targetWord).append("|").append(sPos).toString());
						}
						else
						{
							String sPositions = hmMergeUnknown.get(iLine);
							sPositions = new StringBuilder(sPositions).append("aostxupao").append(targetWord).append("|").append(sPos).toString();
							hmMergeUnknown.put(iLine, sPositions);
						}
						
					}
					else
					{
						if(sCutWords.length() == 1 && isMatch(sCutWords, "\\W") && isMatch(sCutWords,new StringBuilder("^").append(convertToRegex(sCutWords)).append("$").toString()))
						{
							Pattern pCutWord = Pattern.compile(sCutPattern);
							Matcher m = pCutWord.matcher(sSourceLine);
							if(pCutWord.matcher(sSourceLine).find())
							{
								StringBuffer sb = new StringBuffer();
								while(m.find())
								{
									if(m.group() == null)
									{
										continue;
									}
									String sMatch = m.group();
									if(sMatch.startsWith(" ") && sMatch.endsWith(" "))
									{
										sMatch = new StringBuilder(" ").append(sVariable).append(" ").toString();
									}else if(sMatch.startsWith(" "))
									{
										sMatch = new StringBuilder(" ").append(sVariable).toString();
									}else if(sMatch.endsWith(" "))
									{
										sMatch = new StringBuilder(sVariable).append(" ").toString();
									}else
									{
										sMatch = sVariable;
									}
									
									sMatch = Matcher.quoteReplacement(sMatch);
									m.appendReplacement(sb, sMatch);
								}
								m.appendTail(sb);
								sSourceLine = sb.toString();
								sb = new StringBuffer();
							}
						}else
						{
							sSourceLine = sSourceLine.replaceAll(sCutPattern, sVariable);
						}
					
					}
					
					
					// The line holds only the placeholder; this pair is what links the anchor
					// markup to it.
					String[] saReplace = new String[]{replaceData, sVariable};
					
					if(!alReplaceWords.contains(saReplace))
					{
						alReplaceWords.add(saReplace);
					}
				}
		
				
			}
			
			if(alReplaceWords != null && alReplaceWords.size() > 0)
			{
				oKeepReplaceWords.set(alReplaceWords);
			}
			if(hmMergeUnknown != null && hmMergeUnknown.size() > 0)
			{
				oKeepMergeUnknown.set(hmMergeUnknown);
			}
			
			// Tokens are restored in reverse order: zone and wall tokens first, then other tags,
			// then anchors.
			output = returnZoneWallTag(sSourceLine,bAddSpaceBeforeAfter);
			
		
			if(hKeepTag.get() != null && hKeepTag.get().size() > 0)
			{
				output = returnTagHash(output,hKeepTag.get(),false);
			}
			if(hKeepTagA.get() != null && hKeepTagA.get().size() > 0)
			{
				output = returnTagHash(output,hKeepTagA.get(),bAddSpaceBeforeAfter);
			}
			
			// The spaced mode leaves doubled spaces around restored tags, which are collapsed
			// here.
			if(bAddSpaceBeforeAfter)
			{
				output = output.replaceAll("[ ]{2,10}", " ");
			}
			// An empty result falls back to the original line; otherwise the removed seg tags are
			// put back around it.
			if(output.length() == 0)
			{
				output = inputLine;
			}else {
				if(sSegTagOpen.length() > 0 && sSegTagClose.length() > 0)
				{
					output = new StringBuilder(sSegTagOpen).append(output).append(sSegTagClose).toString();
				}
			}
		} catch (Exception ex) 
		{
			output = inputLine;
		}
		
		return output;
	}
	
	/**
	 * Replaces each match of sRegexPattern, or of any "<...>" tag when it is empty, with sValF, a
	 * counter and sValB, recording placeholder to original text in the table held by hKeepTag and
	 * creating the table when the reference is empty; "<b>" with "aoa" and "lao" becomes
	 * "aoa0lao". With punctuation set, a match containing it gets "split" before the counter. The
	 * counter starts at 0 on every call, so callers sharing a table need different prefixes. Any
	 * exception returns the input.
	 */
	public static String keepTagsHash(String input, AtomicReference<Hashtable<String, String>> hKeepTag, String sRegexPattern, String sValF, String sValB, String punctuation)
	{
		String sOutput = "";
		try {
			sOutput = input;
			String sNumber = "0123456789";
			String reghtmlTag = "<[^<>]+>";
			if(sRegexPattern.length()>0)
			{
				reghtmlTag = sRegexPattern;
			}
			
			Hashtable<String, String> htKeepTag = new Hashtable<String, String>();
			if(hKeepTag.get()!= null && hKeepTag.get().size()>0)
			{
				htKeepTag = hKeepTag.get();
			}
			
			int i=0;
			Matcher m;
			Pattern p = Pattern.compile(reghtmlTag, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			if(p.matcher(sOutput).find())
			{
				m = p.matcher(sOutput);
				StringBuffer sb = new StringBuffer();
				while (m.find())
				{
					String sMatch = m.group();
					// Tags whose second character is a space or a digit stay in the text, so something
					// like "<3 and 5>" or "< 3 and 5>" is kept as written.
					if(!((sMatch.substring(1, 2).equals(" ")) || sNumber.contains(sMatch.substring(1, 2)))){
						String sMatchReplace = "";
						
						if(punctuation.length()>0){
							if(countMatches(sMatch,new StringBuilder("(").append(punctuation).append(")").toString())>0)
							{
								sMatchReplace = new StringBuilder(sValF).append("split").append(i).append(sValB).toString();
							}
							else
							{
								sMatchReplace = new StringBuilder(sValF).append(i).append(sValB).toString();
							}
						}
						else
						{
							sMatchReplace = new StringBuilder(sValF).append(i).append(sValB).toString();
						}
						
						if(!htKeepTag.contains(sMatchReplace)){
								htKeepTag.put(sMatchReplace, sMatch);
								i++;	
						}
						
						sMatchReplace = Matcher.quoteReplacement(sMatchReplace);
						m.appendReplacement(sb, sMatchReplace);
							
					}else{
						sMatch = Matcher.quoteReplacement(sMatch);
						m.appendReplacement(sb, sMatch);
						
					}
				}
				m.appendTail(sb);
				sOutput = sb.toString();
				sb = new StringBuffer();
			}
			
			if(htKeepTag.size()>0)
			{
				hKeepTag.set(htKeepTag);
			}
		} catch (Exception e) {
			sOutput = input;
		}
		return sOutput;
	}

	
	/**
	 * Replaces each match of sRegexPattern with sValF, a counter and sValB and records original
	 * and placeholder pairs in the list held by oKeepZoneTag. A list that already holds entries
	 * makes the counter continue at its size plus one, so after two entries the next number is 3.
	 * Exceptions are rethrown.
	 */
	public static String keepZoneTag(String input,AtomicReference<ArrayList<String[]>> oKeepZoneTag, String sRegexPattern,String sValF,String sValB) throws Exception
	{
		String sOutput = "";
		try {
			sOutput = input;
			Pattern p;
			Matcher m;
			int i=0;
			ArrayList<String[]> alZone = new ArrayList<String[]>();
			if(oKeepZoneTag.get() != null && oKeepZoneTag.get().size()>0)
			{
				alZone = oKeepZoneTag.get();
				i = oKeepZoneTag.get().size()+1;
			}
			String sMatch = "";
			p = Pattern.compile(sRegexPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			
			if(p.matcher(sOutput).find())
			{
				m = p.matcher(sOutput);
				StringBuffer sb = new StringBuffer();
				while (m.find())
				{
					sMatch = m.group();
					String sMatchReplace = sValF + i + sValB;
					String[] saMatch = {sMatch,sMatchReplace};
					if(!alZone.contains(saMatch)){
						alZone.add(saMatch);
						i++;
					}
					sMatchReplace = Matcher.quoteReplacement(sMatchReplace);
					m.appendReplacement(sb, sMatchReplace);
				}
				m.appendTail(sb);
				sOutput = sb.toString();
				sb = new StringBuffer();
			}
			
			if(alZone.size()>0)
			{
				oKeepZoneTag.set(alZone);
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		
		return sOutput;
	}
	
	/**
	 * Counts non-overlapping matches of pattern in input, ignoring case, so "aa" occurs once in
	 * "aaa"; an invalid pattern or null input gives 0.
	 */
	public static int countMatches(String input, String pattern) throws Exception 
	{
		int count = 0;
		try {
			Pattern p;
			Matcher m;
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			m = p.matcher(input);
			while (m.find()) {
				count++;
			}
		} catch (Exception ex) {
			count = 0;
		}
		return count;
	}
	
	/**
	 * Turns the tokens made by keepZoneWallTag back into <zone>, </zone> and <wall/>, with a space
	 * added on each side in the spaced mode.
	 */
	public static String returnZoneWallTag(String input,Boolean addSpaceBeforeAfter) throws Exception
	{
		String sOutput = "";
		try {
			
			if(addSpaceBeforeAfter)
			{
				sOutput = input.replaceAll("aozoneopao", " <zone> ");
				sOutput = sOutput.replaceAll("aozoneclao", " </zone> ");
				sOutput = sOutput.replaceAll("aowallao", " <wall/> ");
			}
			else {
				
				sOutput = input.replaceAll("aozoneopao", "<zone>");
				sOutput = sOutput.replaceAll("aozoneclao", "</zone>");
				sOutput = sOutput.replaceAll("aowallao", "<wall/>");
			}
			
			
		} catch (Exception ex) 
		{
			throw ex;
		}
		
		return sOutput;
	}
	
	/**
	 * Puts the original text back for every placeholder in hKeepTag. In the spaced mode a key such
	 * as " aot0gao " is trimmed before searching, because its padding may have been collapsed or
	 * sit at a line edge. The closing part of each placeholder keeps "aot1gao" from matching
	 * inside "aot10gao", so the table's iteration order does not matter.
	 */
	public static String returnTagHash(String input,Hashtable<String, String> hKeepTag,Boolean bAddSpaceBeforeAfter) throws Exception
	{
		String sOutput = "";
		try {
			sOutput = input;
			
			for (String keyid : hKeepTag.keySet()) 
			{
				String sValue = hKeepTag.get(keyid);
				if(bAddSpaceBeforeAfter)
				{
					sOutput = sOutput.replace(keyid.trim(), sValue);
				}
				else
				{
					sOutput = sOutput.replace(keyid, sValue);
				}
			}
			
		} catch (Exception ex) 
		{
			throw ex;
		}
		
		return sOutput;
	}
	
	/**
	 * Replaces <zone>, </zone> and <wall/> with the tokens aozoneopao, aozoneclao and aowallao,
	 * padded with spaces in the spaced mode. The pattern ignores case and also matches forms such
	 * as </wall> or <ZONE>, but only the three exact lower-case forms are swapped and the rest are
	 * written back unchanged. Exceptions are rethrown.
	 */
	public static String keepZoneWallTag(String input, Boolean addSpaceBeforeAfter) throws Exception
	{
		String sOutput = "";
		
		try {
			
			
			Matcher m;
			sOutput = input;
			String regZoneWallTag = "(<|</)(zone|wall)(>|/>)";
			
			Pattern p = Pattern.compile(regZoneWallTag, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			
			if(p.matcher(sOutput).find())
			{
				m = p.matcher(sOutput);
				StringBuffer sb = new StringBuffer();
				while (m.find())
				{
					String sMatch = m.group();
					if(sMatch.equals("<zone>"))
					{
						sMatch = "aozoneopao";
						if(addSpaceBeforeAfter)
						{
							sMatch = new StringBuilder(" ").append(sMatch).append(" ").toString();
						}
					}else if (sMatch.equals("</zone>"))
					{
						sMatch = "aozoneclao";
						if(addSpaceBeforeAfter)
						{
							sMatch = new StringBuilder(" ").append(sMatch).append(" ").toString();
						}
						
					}else if (sMatch.equals("<wall/>"))
					{
						sMatch = "aowallao";
						if(addSpaceBeforeAfter)
						{
							sMatch = new StringBuilder(" ").append(sMatch).append(" ").toString();
						}
						
					}
					
					
					sMatch = Matcher.quoteReplacement(sMatch);
					m.appendReplacement(sb, sMatch);
				}
				m.appendTail(sb);
				sOutput = sb.toString();
				sb = new StringBuffer();
			}
			
		} catch (Exception ex) 
		{
			throw ex;
		}
		
		
		return sOutput;
	}

	/**
	 * Mutable record for one unknown word, built by getUnknownWords and addIgnoreUnknownWord and
	 * completed by UnknownProcess; TXU declares only static fields, so nothing instance-level is
	 * inherited.
	 */
	public static class UnknownData extends TXU{
		public UnknownData(){
			
		}
		/**
		 * Comma-terminated zero-based line indexes, such as "0,3,".
		 */
		public String lines = "";
		/**
		 * Comma-terminated "line|start-end" word positions, such as "0|3-4,2|1-1,".
		 */
		public String pos = "";
		public String source = "";
		/**
		 * Translation, empty while unresolved; for ignored words it holds the bare word or the
		 * source.
		 */
		public String target = "";
		/**
		 * Database id; a non-empty value with a target marks the word as resolved from the
		 * database.
		 */
		public String uid = "";
		/**
		 * Id from the stored-id cache, set only for words still unresolved.
		 */
		public String gid = "";
		/**
		 * Number of occurrences.
		 */
		public int count = 0;
		public Boolean ignore = false;
		/**
		 * Reason a word was ignored, such as "uwpattern" or "maxretryprovider".
		 */
		public String type = "";
	}
	
	/**
	 * Lookup result for one word from the database service or the stored-id cache, holding its id,
	 * target and stored count.
	 */
	public static class UnknownWord extends TXU{
		public UnknownWord(){
			
		}
		public String id = "";
		public String source = "";
		public String target = "";
		public int count = 0;
		public String type = "";
	}
}
