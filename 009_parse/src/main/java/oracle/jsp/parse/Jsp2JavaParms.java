package oracle.jsp.parse;

/**
 * Settings of one translation, shared by the translator and its helpers.
 */
public class Jsp2JavaParms
{
  /** Validate configuration files such as the global include file against their DTD. */
  public boolean validate;
  /** Encoding of the files read; the JSP default is ISO-8859-1. */
  public String encoding = "ISO-8859-1";
  /** Parsed configuration files kept between translations; null for none. */
  public CachedConfigTable cachedConfigTable;
  /** Take a repeated directive attribute without error. */
  public boolean forgiveDupDirectiveAttr;
}
