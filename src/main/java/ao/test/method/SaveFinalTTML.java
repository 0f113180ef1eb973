package ao.test.method;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SaveFinalTTML 
{
	public static void main(String[] args) 
	{
		try
		{
			// Test: load a ttml file (the first argument, else a fixed path), print the namespaces of
			// its attributes and save its final TTML as <file>.out.xml.
			String sFilePath = args.length > 0 ? args[0] : "/home/administrator/Work/LSE-Customers/AO/20180516-SaveFinal-TTML/test/test1.ttml";
			// The file is read as UTF-8; a missing file or read error goes to the catch below and
			// skips both steps.
			String sTTMLContent = FileUtils.readFileToString(new File(sFilePath), "UTF-8");
			
			// GetNamespace writes its findings to standard output itself; the returned string is
			// empty unless parsing failed.
			String sOut = GetNamespace(sTTMLContent);
			
			System.out.println(sOut);
			
			// SaveTTMLFinal likewise returns an empty string on success and the error otherwise.
			System.out.println(SaveTTMLFinal(sTTMLContent, sFilePath));
		}
		catch  (Exception ex)
		{
			System.out.println("ErrorMain: " + ex.getMessage());
		}
	}
	
	/**
	 * Parses the content namespace-aware, unlike SaveTTMLFinal, so the URI printed for each
	 * attribute is the one bound to its prefix; an attribute with no prefix prints null.
	 */
	private static String GetNamespace(String MediaData)
	{
		String sOut="";
		
		try
		{	
			// Parse the ttml content
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(MediaData));
		    Document doc=db.parse(is);
		    Element root=doc.getDocumentElement();
		    
		    printAttributesInfo(root);
		    
			// Only one level below the root is visited; grandchildren and deeper elements are not
			// printed.
			NodeList childNodes = root.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
			        printAttributesInfo(childNodes.item(i)); 
		    }
		}
		catch  (Exception ex)
		{
			sOut = "Error: " + ex.getMessage();
		}
		
		return sOut;
	}

   /**
    * getAttributes returns null for any node that is not an element, such as the whitespace text
    * between elements, hence the null check before the loop.
    */
   public static void printAttributesInfo(Node root)
   {
       NamedNodeMap attributes = root.getAttributes();
       if (attributes != null) {
               for (int i = 0; i < attributes.getLength(); i++) {
                       Node node = attributes.item(i);
                       if (node.getNodeType() == Node.ATTRIBUTE_NODE) { 
                               String name = node.getNodeName();
                               System.out.println(name +" " + node.getNamespaceURI() );
                       }
               }
       }
   }
	
	/**
	 * Parsing here is not namespace-aware, and the XPath expressions compare the attribute by its
	 * full name with name()='ot:id' while addressing elements as plain /tt/body.
	 */
	private static String SaveTTMLFinal(String MediaData, String sFilePath)
	{
		String sOut="";
		
		try
		{
			// The holder carries the single parsed document through each removal step; each step
			// reads it and stores the same document back.
			AtomicReference<Document> afDoc = new AtomicReference<Document>(null);
			
			///////////////// Parse the TTML format media data
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(MediaData));
		    Document doc = db.parse(is);
		    afDoc.set(doc);
		    
		    ///////////////// X Path
		    XPathFactory factory = XPathFactory.newInstance();
		    XPath xpath = factory.newXPath();
		    
		    /////////// Test get target element
		    NodeList nlTarget = getNodeList(doc, xpath, "/tt/body/div[@*[name()='ot:id']='target']/*");
		    nlTarget.getLength();
		    
		    ////////// Get deleted node 
		    NodeList nlTargetDeleted = getNodeList(doc, xpath, "/tt/body/div[@*[name()='ot:id']='target']/p[@Deleted=\"1\"]");
		    nlTargetDeleted.getLength();
		    
		    ////////// Get Approve node 
		    NodeList nlTargetApproved = getNodeList(doc, xpath, "/tt/body/div[@*[name()='ot:id']='target']/p[(@EditStatus1='3' or @EditStatus1='2') and (not(@Deleted) or @Deleted='0')]");
		    nlTargetApproved.getLength();
		    
		    //////////////////////////////////////////////////////////
		    // Remove the errors element in the metadata
		    RemoveNode(afDoc, xpath, "/tt/head/metadata/errors");
		    
		    ///////////////////////////////////////////////////////////////////
		    // Remove source "<div ot:id="source">"
		    RemoveNode(afDoc, xpath, "/tt/body/div[@*[name()='ot:id']='source']");
		   
		    ///////////////////////////////////////////////////////////////////
		    // Remove the entire deleted elements AND : Remove all attributes except ot:id and Timecode (begin, end)
		    RemoveNodeDeleteAndAttributes(afDoc, xpath, "/tt/body/div[@*[name()='ot:id']='target']/*", "ot:id|begin|end");
		    
		    // Save file
		    SaveToFile(afDoc.get(), sFilePath + ".out.xml");
		}
		catch  (Exception ex)
		{
			// A parse, XPath or write failure ends here; when it comes before the save step, no
			// output file is written.
			sOut = "Error: " + ex.getMessage();
		}
		
		return sOut;
	}

	
	
	/**
	 * Compiles the expression on every call; the NODESET result lists the matching nodes in
	 * document order.
	 */
	private static NodeList getNodeList(Document doc, XPath xpath, String sXMLPath) throws Exception
	{
		XPathExpression epeNode = xpath.compile(sXMLPath);
		return (NodeList) epeNode.evaluate(doc, XPathConstants.NODESET);
	}
	
	// Save to file
	private static void SaveToFile(Document newDoc, String sFilePath) throws Exception
	{
		// The factory's default transformer copies the tree as it is, without adding indentation.
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();
		StringWriter sw = new StringWriter();
        StreamResult sr = new StreamResult(sw);
        aTransformer.transform(new DOMSource(newDoc), sr);
        String sXML = sw.toString().trim();
        
        // Each run of two or more line breaks, together with the spaces around it, is deleted
        // outright, so "</p>\n\n  <p>" becomes "</p><p>"; single line breaks are kept.
        sXML = sXML.replaceAll("[ ]*(\r?\n|\r){2,}[ ]*","");
        
		FileUtils.writeStringToFile(new File(sFilePath), sXML, "UTF-8");
	} 
	
	/**
	 * Runs the same transform as SaveToFile but streams straight to the file, so neither trimming
	 * nor blank-line removal happens and the transformer picks the encoding.
	 */
	private static void SaveToFile2(Document newDoc, String sFilePath) throws Exception
	{
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();
		Source src = new DOMSource(newDoc);
		Result dest = new StreamResult(new File(sFilePath));
		aTransformer.transform(src, dest);
	}
	

	/**
	 * Removes every node the path selects, wherever it sits in the tree; a path that matches
	 * nothing leaves the document unchanged.
	 */
	private static void RemoveNode(AtomicReference<Document> afDoc, XPath xpath, String sXMLPath) throws Exception
	{
		Document doc = afDoc.get();
		NodeList nlDelete = getNodeList(doc, xpath, sXMLPath);
		
		if (nlDelete != null && nlDelete.getLength() > 0)
		{
			// Removes the elements, from the last one backwards
			for (int i = nlDelete.getLength() - 1; i >= 0; i--)
			{
				// Going from the last match backwards keeps the indexes of the matches still to be
				// visited unchanged, even if a removal affects the list.
				Node parent = nlDelete.item(i).getParentNode();
				parent.removeChild(nlDelete.item(i));
			}
		}
		
		afDoc.set(doc);
	}
	
	/**
	 * For each selected element, removes every attribute whose name does not match the except
	 * list, and removes the element itself when it has a deleted attribute whose value is exactly
	 * "1".
	 */
	private static void RemoveNodeDeleteAndAttributes(AtomicReference<Document> afDoc, XPath xpath, String sXMLPath, String sExceptList) throws Exception
	{
		Pattern pExcept = null;
		// A blank list leaves pExcept null, and then every attribute is removed.
		if (sExceptList.trim().length() > 0)
		{
			// The list is joined as alternatives inside one anchored group, so "ot:id|begin|end"
			// gives ^(ot:id|begin|end)$: only whole names match, in any case, so "BEGIN" is kept
			// and "beginTime" is removed. The list is regex syntax, so characters such as "." act
			// as metacharacters.
			pExcept = Pattern.compile("^(" + sExceptList + ")$", Pattern.CASE_INSENSITIVE);
		}
		
		Document doc = afDoc.get();
		NodeList nlSelected = getNodeList(doc, xpath, sXMLPath);
		if (nlSelected != null && nlSelected.getLength() > 0)
		{
			// Handles the elements, from the last one backwards
			Boolean bDelete = false;
			for (int i = nlSelected.getLength() - 1; i >= 0; i--)
			{
				bDelete = false;
				
				Element eSelect = (Element)nlSelected.item(i);
				NamedNodeMap nnmAttributes = eSelect.getAttributes();
				
				// Walking attributes from the end matters because removeAttribute shrinks the map,
				// so the lower indexes still to be visited stay valid.
				for (int attrIndex = nnmAttributes.getLength() - 1; attrIndex >= 0; attrIndex--)
				{
					Node nAttribute = nnmAttributes.item(attrIndex); // first is 0
					String sName = nAttribute.getNodeName();
					
					// The name is compared ignoring case, but the value must be exactly "1". For
					// example, <p ot:id="7" begin="1s" end="2s" Deleted="0" EditStatus1="3"> ends
					// as <p ot:id="7" begin="1s" end="2s">, because Deleted="0" is not in the
					// except list.
					if (sName.equalsIgnoreCase("deleted") && nAttribute.getNodeValue().equals("1"))
					{
						bDelete = true;
						// Stopping early leaves some attributes removed and others not, which no
						// longer matters because the whole element is removed next.
						break;
					}
					else if (pExcept == null || !isMatch(sName, pExcept))
					{
						eSelect.removeAttribute(sName);
					}
				}
				
				if (bDelete)
				{
					// Removes the element
					Node parent = nlSelected.item(i).getParentNode();
					parent.removeChild(nlSelected.item(i));
				}
			}
		}
		
		afDoc.set(doc);
	}

	/**
	 * With the anchored pattern from RemoveNodeDeleteAndAttributes, find() succeeds only when the
	 * whole name matches; a null pattern matches nothing.
	 */
	private static boolean isMatch(String sData, Pattern pPattern)
	{
		if (pPattern == null)
		{
			return false;
		}
		
		Matcher mMatch = pPattern.matcher(sData);
		if (mMatch.find())
		{
			return true;
		}
		
		return false;
	}
}
