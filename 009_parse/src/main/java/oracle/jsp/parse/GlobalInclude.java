package oracle.jsp.parse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Vector;

import oracle.jsp.provider.JspReqResourceException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GlobalInclude.java - class to hold the <include> elements of the global
 *                      include .xml file
 */

public class GlobalInclude
{
  /**
   * This path is also the config-file part of the cache key in CachedConfigTable.
   */
  public static final String GLOBAL_INCLUDE_FILE =
                                   "/WEB-INF/ojsp-global-include.xml";

  protected Vector includes;
  /**
   * This counts includes loaded so far. Each <into> is attached to the include at includeNum-1.
   */
  private int includeNum = 0;

  public GlobalInclude()
  {
    includes = new Vector();
  }

  public Vector getIncludes()
  {
    return includes;
  }

  public void loadIncludeData(JspParseState state, InputStream is)
  throws IOException, XMLParseException, SAXException, IllegalArgumentException
  {
    NodeList nl;
    Node n;
    Element e;
    int len;

    // Create a DOM Parser
    DOMParser dp = new DOMParser();

    String dtd = null;

    // The DTD is fetched only when validating. Mode 2 validates against it and mode 0 does not
    // validate.
    if (state.parms.validate)
    {
      // Set DTD
      dtd = XMLUtil.getDTD("ojsp-global-include.dtd", "ojsp-global-include");
      dp.setDoctype(dtd);
      dp.setValidationMode(2);
    }
    else
      dp.setValidationMode(0);

    dp.showWarnings(true);

    // Parse the document
    dp.parse(is);

    Document doc = (Document)dp.getDocument();

    nl = doc.getDocumentElement().getChildNodes();
    len = nl.getLength();

    // Iterate through the children of documentElement,
    // loading each <include> and its nested <into> elements
    for (int i=0; i < len; i++)
    {
      n = nl.item(i);
      if (n instanceof Element)
      {
        e = (Element)n;
        // Every Element child's <into> children are scanned, so each <into> goes to the most
        // recently loaded include.
        if (e.getNodeName().equals("include"))
          loadInclude(e);
        // Handle the <into> tags
        for (Node n2=n.getFirstChild(); n2!=null; n2=n2.getNextSibling())
          if (n2 instanceof Element)
          {
            e = (Element)n2;
            if (e.getNodeName().equals("into"))
              ((Include)includes.get(includeNum-1)).loadIntos(e);
          }
       }
     }
  }

  // Create new Include object when an <include> tag is found
  private void loadInclude(Element e) throws IllegalArgumentException
  {
    Include include = new Include();
    include.addFileName(e.getAttribute("file"));
    include.addPosition(e.getAttribute("position"));
    includes.add(includeNum, include);
    includeNum++;
  }

  // This fixes-up the ojsp-global-include.xml and returns
  // that as an InputStream
  private static InputStream fixUpProcessingInstruction(JspParseState state)
  throws IOException
  {
    int index = -1;
    String fixedUpString = null;
    LineNumberReader in = null;

    try
    {
      // A null stream or a non-validating run returns the stream untouched.
      InputStream is = XMLUtil.getFromStream(state, GlobalInclude.GLOBAL_INCLUDE_FILE);

   	  if (is != null && state.parms.validate)
      {
      	in = new LineNumberReader(XMLUtil.getFromReader(state, GlobalInclude.GLOBAL_INCLUDE_FILE, state.parms.encoding));

        String temp = in.readLine();

        // The first "yes", or failing that "YES", on the first line becomes "no". For example,
        // standalone="yes" becomes standalone="no".
        index = temp.indexOf("yes");

        if (index == -1)
          index = temp.indexOf("YES");

        if (index == -1)
          return is;

        fixedUpString = temp.substring(0, index) + "no"
                               + temp.substring(index+3, temp.length());

        // readLine drops line terminators, so each line is joined back with one.
        while ((temp = in.readLine()) != null)
          fixedUpString += "\n" + temp;
        byte[] buf = new byte[fixedUpString.length()];
	    // The text is re-encoded with the same encoding it was read with, so the parser sees
	    // consistent bytes.
	    byte[] bf = fixedUpString.getBytes(state.parms.encoding);
        ByteArrayInputStream bais = new ByteArrayInputStream(bf);
        is.close();
        return bais;
      }
      else
        return is;
    }
    // For any of the following exceptions, don't do anything
    // - just return null. therefore no global includes will
    // be added.
    catch (FileNotFoundException fnf)
    {
      // A missing or unavailable file means no global includes, not an error.
      return null;
    }
    catch (JspReqResourceException jre)
    {
      return null;
    }
    // Finally, close the file
    finally
    {
      if (in != null)
        in.close();
    }
  }

  // Load the global includes object
  public static GlobalInclude getGlobalInclude(JspParseState state)
    throws JspParseException, IOException
  {
    try
    {
   	  	// restore the cached configuration
	    GlobalInclude gi = null;

	    // A cached object is returned only while its file's timestamp is unchanged. Otherwise null
	    // comes back and the file is parsed again.
	    if (state.parms.cachedConfigTable != null)
	   		gi = (GlobalInclude)state.parms.cachedConfigTable.
	   	     getConfigObject(GLOBAL_INCLUDE_FILE, GlobalInclude.class, state);

	    // configuration doesn't exist
	    if (gi == null)
	    {
	      // InputStream for global include file
	      InputStream is = fixUpProcessingInstruction(state);

	      // if global-include is missing or unaccessible or null return null
	      if (is == null)
	        return null;

	      gi = new GlobalInclude();
	      // Load data into object
	      gi.loadIncludeData(state, is);

	      // store the cached configuration to the cached configuration table
	   	  if (state.parms.cachedConfigTable != null)
	   	    state.parms.cachedConfigTable.setConfigObject(GLOBAL_INCLUDE_FILE, gi, state);
	    }

    return gi;
    }
    catch (JspReqResourceException jre)
    {
      // If throwParseException returns instead of throwing, the method returns null either way.
      if (state.throwParseException(new JspParseException(state, jre.toString())))
        return null;
    }
    catch (XMLParseException xpe)
    {
    	if (state.throwParseException(new JspParseException(state, GLOBAL_INCLUDE_FILE+":"+xpe.toString())))
    		return null;
    }
    catch (org.xml.sax.SAXException se)
    {
    	if (state.throwParseException(new JspParseException(state, GLOBAL_INCLUDE_FILE+":"+se.toString())))
    		return null;
    }
    catch (java.lang.IllegalArgumentException ie)
    {
      if (state.throwParseException(new JspParseException(state, GLOBAL_INCLUDE_FILE+":"+ie.toString())))
        return null;
    }

    return null;
  }

  // check to see if a file path is the same as another
  // Unix platforms are case sensitive
  // NTFS is case insensitive, but case preserving
  protected static boolean equalFilePath(String path1, String path2)
  {
    // A backslash separator is taken as a sign of a case-insensitive file system.
    if (File.separatorChar == '\\')
      return path1.equalsIgnoreCase(path2);
    else
     return path1.equals(path2);
  }

  // loop through 'includes' and 'intos' searching for any matches
  // of the given JSP page's directory - if a match is found
  // it mean we should include the given include file.
  protected void matchGlobalInclude(int pos,
                                    JspParseState state,
                                    JspParseTagFile tf)
                           throws JspParseException, IOException
  {
    int tempIndex;
    Enumeration enumInclude = getIncludes().elements();
    Enumeration enumInto;

    while (enumInclude.hasMoreElements())
    {
      Include incl = (Include)enumInclude.nextElement();

      if (incl.getPosition() == pos)
      {
        enumInto = incl.getIntos().elements();

        while (enumInto.hasMoreElements())
        {
          Into into = (Into)enumInto.nextElement();

          String userFileName = state.position.currentSourceFile;

          String intoDir = into.getDirectory();

        	// intoDir always ends in "/", so "/a/" does not match "/ab/x.jsp".
        	if (!userFileName.startsWith(intoDir))
          		continue;

          // An include file is never included into itself.
          if (!equalFilePath(userFileName, incl.getFileName()))
          {
            if (into.getSubdir())
              tf.addGlobalIncludeDirective(state, incl.getFileName(), pos);
            else
            {
              // Search for the last "/" separator in the name of the user file.
              tempIndex = userFileName.lastIndexOf("/");

              // Without subdir, only files directly in intoDir match. With intoDir "/a/" (length
              // 3), "/a/x.jsp" has its last "/" at 2 and matches, while "/a/b/x.jsp" has it at 4
              // and does not.
              if (tempIndex <= intoDir.length())
                tf.addGlobalIncludeDirective(state, incl.getFileName(), pos);
            }
          }
        }
      }
    }
  }
}
