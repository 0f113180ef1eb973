/*
 * Parses a sample translation debug log, a JSON object whose keys name steps and whose values are
 * arrays of strings, then reads the "14:tx" step and prints each translation unit twice. The first
 * print shows the unit as read, with any NMT score label reduced to the bare number, and the
 * second shows it with its pipe-delimited alignment blocks stripped. The second assignment of the
 * sample replaces the first, so only the NMT sample reaches the parser.
 */
package ao.test.method;

import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CustomTest 
{
	public static void main(String[] args)
	{	

		 // Test Third-Party TX response
		 TestGetTX();
	}
	
	private static void TestGetTX()
	{
		try
		{
			// Sample debuglog, with several steps.
			String sDebugLog = "{\"20:det\":[\"The active participation with electronic tuning M\u00f6glichkeit\",\"numerous discussion rounds with good practical relevance\"],\"19:rim\":[\"The active participation with electronic tuning M\u00f6glichkeit\",\"numerous discussion rounds with good practical relevance\"],\"11:tok\":[\"M\u00f6glichkeit der aktiven Teilnahme mit elektronischer Abstimmung\",\"zahlreiche Diskussion runden mit guter Praxis Relevanz\"],\"14:tx\":[\"the active |1-2,0, 0-0 1-1 | participation |3-3,0, 0-0 | with electronic |4-5,0, 0-0 1-1 | tuning |6-6,0, 0-0 | <unknown>M\u00f6glichkeit<\\/unknown> |0-0,0, 0-0 | \",\"numerous |0-0,0, 0-0 | discussion |1-1,0, 0-0 | rounds with |2-3,0, 0-0 1-1 | good practical |4-5,0, 0-0 1-1 | relevance |6-6,0, 0-0 | \"],\"15:txu\":[\"the active |1-2,0, 0-0 1-1 | participation |3-3,0, 0-0 | with electronic |4-5,0, 0-0 1-1 | tuning |6-6,0, 0-0 | <unknown>M\u00f6glichkeit<\\/unknown> |0-0,0, 0-0 | \",\"numerous |0-0,0, 0-0 | discussion |1-1,0, 0-0 | rounds with |2-3,0, 0-0 1-1 | good practical |4-5,0, 0-0 1-1 | relevance |6-6,0, 0-0 | \"]}";

			// Sample debuglog, with NMT.
			sDebugLog = "{\"14:tx\":[\"(NMT) by way of example only , an operator may primarily rely on the use of ultrasonic energy from the blade ( 152 ) to cut tissue that is captured between ultrasonic blade ( 152 ) and the clamping pad ( 212 ) .  |0-41,0, 1-1 2-2 3-3 4-4 5-5 6-6 7-7 8-8 9-10 10-9 11-11 12-12 13-13 14-14 15-16 16-15 17-17 18-18 19-19 20-20 21-21 22-22 23-23 24-24 26-25 27-26 28-27 29-28 30-29 31-31 32-30 33-32 34-33 35-34 36-35 37-36 38-38 40-37 41-39 42-40 43-41 44-42|(SMT Score: 0.15745495) by way |0-1,0, 0-0 0-1 1-1| of example only |2-4,0, 0-0 1-1 2-2| , |5-5,0, 0-0| an operator may |6-8,0, 0-0 1-1 2-2| rely |9-9,0, 0-0| primarily on |10-11,0, 0-0 1-1| the use |12-13,0, 0-0 1-1| of ultrasonic energy |14-16,0, 0-0 1-2 2-1| ( |20-20,0, 0-0| 152 |21-21,0, 0-0| ) |22-22,0, 0-0| of the |17-18,0, 0-0 1-1| blade |19-19,0, 0-0| to cut |23-24,0, 0-0 1-1| the tissue |25-27,0, 0-0 1-1| is captured |28-29,0, 1-1| between knife |30-31,0, 0-0 1-1| ( |33-33,0, 0-0| 152 |34-34,0, 0-0| ) |35-35,0, 0-0| ultrasonic |32-32,0, 0-0| and the pad |36-38,0, 0-0 1-1 2-2| ( |41-41,0, 0-0| 212 |42-42,0, 0-0| ) |43-43,0, 0-0| clamping |39-40,0, 1-0| . |44-44,0, 0-0| (NMT Score: 0.789657288)  by way of example only , an operator may primarily rely on the use of ultrasonic energy from the blade ( 152 ) to cut tissue that is captured between ultrasonic blade ( 152 ) and the clamping pad ( 212 ) .  |0-41,0, 1-1 2-2 3-3 4-4 5-5 6-6 7-7 8-8 9-10 10-9 11-11 12-12 13-13 14-14 15-16 16-15 17-17 18-18 19-19 20-20 21-21 22-22 23-23 24-24 26-25 27-26 28-27 29-28 30-29 31-31 32-30 33-32 34-33 35-34 36-35 37-36 38-38 40-37 41-39 42-40 43-41 44-42|\"]}";

			// A parse failure lands in the catch at the end, which prints only the exception
			// message.
			JSONObject jDebugLog = JSONObject.fromObject(sDebugLog);
			
			// Removes alignment blocks such as |3-4,1, 1-1 2-1|
			Pattern pRemovePipe = Pattern.compile("\\|.*?\\|\\s*");
			String sOut = "";
			
			JSONArray ajTXStep = jDebugLog.getJSONArray("14:tx"); // tx
			System.out.println("14:tx");
			if (ajTXStep != null)
			{
				// Each array element is one translation unit; in the NMT sample the array holds a
				// single string.
				for (Object oTU : ajTXStep)
				{
					// Trimming matters because the NMT check below requires "(NMT)" at index 0,
					// not merely somewhere in the text.
					String sTU = oTU.toString().trim();
					// Detect (NMT)
					if (sTU.indexOf("(NMT)") == 0)
					{
						// Retrieve the NMT Score
						sTU = sTU.replaceAll("[(]NMT[ ]Score:[ ](?<score>[0-9.\\-]+)[)]","$1");
					}					
					
					// The score rule swaps the whole label "(NMT Score: 0.789657288)" for
					// "0.789657288" via group 1, while the leading "(NMT)" and the "(SMT Score:
					// ...)" label are left as they are.
					System.out.println("Origi: " + sTU);
					// The lazy match removes everything from one pipe to the next pipe plus the
					// whitespace after it, so "numerous |0-0,0, 0-0 | discussion" prints as
					// "numerous discussion"; a lone pipe with no partner stays in the text.
					System.out.println("RemovePipe: " + pRemovePipe.matcher(sTU).replaceAll(""));
				}
				
			}

				
		}
		catch (Exception ex)
		{
			// Any exception from parsing or reading the step ends the whole test with only its
			// message printed.
			System.out.println("Error=" + ex.getMessage());
		}
	}
	
	
}
