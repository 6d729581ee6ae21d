package oracle.aurora.jem;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A name/value pair used to match tokens. Cmp returns 1 for a match and 2 otherwise, not a
 * boolean.
 */
public class JEMSelector implements Serializable, Cloneable {

  String Name;
  Object Value;

  /**
   * Constructs a selector using a selector name and a selector value.
   *
   * @param selname selector name.
   * @param selval selector value.
   * @exception JEMException Thrown when the selector name is null.
   */
	public JEMSelector(String selname, Object selval) throws JEMException {
	  if(selname == null) {
      JEMSys.Trace(this, JEMSys.TraceLvl2, 
      "JEMSelector: ERROR: Selector name is null");
		  // Thrown before any field is set, so no selector exists with a null name through this
		  // constructor.
		  throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARG0");	
    }
	  this.Name     = selname;
	  this.Value    = selval;
  }

  /**
   * Constructs an empty selector.
   */
	JEMSelector() throws JEMException {
	// Only this package-private constructor leaves Name null; IsValid reports that case.
	this.Name     = null;
	this.Value    = null;
  }

  /**
   * Deep copies a JEMSelector and returns a new selector.
   * @param srcsel Source selector to deep copy.
   * @return New JEMSelector.
   */
  static JEMSelector DeepCopy(JEMSelector srcsel) {
    JEMSelector newsel = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2:begin");
    try {
      if (srcsel != null) {
        // The class does not override clone, so this is Object.clone: a shallow copy whose Value
        // is the same object as the source's. A null source returns null.
        newsel = (JEMSelector) srcsel.clone();
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK");
      }
    } catch (CloneNotSupportedException clonexc) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: class !found exc");
    }
    return(newsel);
  }

  /**
   * Compares this selector against a JEMSelectorFilter.
   * A filter with a filter string is evaluated against this selector's
   * name/value pair; otherwise names are compared for equality and the
   * values are compared with the filter's operation.
   * 
   * @param matsel JEMSelectorFilter.
   * @return 1 if there is a match, 2 otherwise.
  */
  int Cmp(JEMSelectorFilter matsel) {
    JEMSelector toksel = this;
    String tokname;
    String matname;
    String matfilter;
    int ret = 2;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:begin");

    tokname   = toksel.getName();
    matname   = matsel.getName();
    matfilter = matsel.getFilter();
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:|Tok.CondName=" + tokname +
                                         "|Mat.CondName=" + matname);

    // When a filter string is present, the name/value comparison below is skipped.
    if (matfilter != null) {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: matfilter");
      try {
        // This selector is parsed as "name:=value" into a one-entry table, and the filter string
        // is evaluated against it. A JEMException from the parser counts as no match.
        JEMParserFilter pf = new JEMParserFilter(toksel.toHashtable());
        if(pf.isSelected(matsel.toString())) {
	ret = 1;
          return (ret);
        }
      } catch(JEMException JEMexc) {
	      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "Cmp: JEM exc");
      }
    } else {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: !matfilter");
      // This selector's name must be non-null here or this throws NullPointerException. The
      // filter's own value is passed first to CmpObject.
      if (tokname.equals(matname) && 
         JEMSession.CmpObject(matsel.getOperation(),matsel.getValue(),toksel.getValue())) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: CondNames match & CondValues match; EQ");
        ret = 1;
        return(ret);
       }
     }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: eq_flag == false; ret NEQ");
    ret = 2;
    return (ret);
  }

  /**
   * Rejects the match and function signature tuple types.
   * 
   * @param polytype polymorphic type of tuple.
   * @exception JEMException Thrown when polytype is TUPTYPE_MATCH or
   *            TUPTYPE_FUNSIGN.
   */
  void Validate(String polytype) throws JEMException {

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: begin");

    if (polytype.equals("TUPTYPE_MATCH") ||
	polytype.equals("TUPTYPE_FUNSIGN")) {
      JEMSys.Trace(this, JEMSys.TraceLvl2, 
	      "ERROR: polytype == {MATCH|FUNSIGN}");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: end");
  }

  /**
   * Checks that the selector has a name.
   *
   * @return TRUE or FALSE.
   */
  boolean IsValid() {
    if (this.Name == null)
      return(false);
    else
      return(true);
  }

  /** 
   * Checks whether this is the exception selector.
   *
   * @return TRUE or FALSE.
   */
  boolean IsExc() {
    // Needs a non-null Name; a selector built with the empty constructor throws here.
    if (this.Name.equals("JEMSELECTORNAME_EXCEPTION$"))
      return(true);
    else
      return(false);
  }

  /**
   * Gets the selector name string. 
   *
   * @return selector name.
   */
  public String getName() { return(this.Name); }

  /**
   * Sets selector name.
   *
   * @param newName new selector name.
   */
  void setName(String newName)  { this.Name = newName; }

  /**
   * Gets selector value.
   *
   * @return selector value.
   */
  public Object getValue() { return(this.Value); }

  /**
   * Sets selector value.
   *
   * @param newValue new selector value.
   */
  public void setValue(Object newValue)  { this.Value = newValue; }

  /**
   * Converts a selector with type and value into a string.
   * 
   * @return selector in string form.
   */
  public String toString() {
    String retstr, namestr, valuestr;

    namestr = Name;
    // A null value is written as the text "null". After fromStringToHT, "dept:=null" becomes the
    // entry dept -> "null", not a missing value.
    valuestr = ":=null";
    if (Value != null) {
      valuestr = ":=" + Value.toString();
    }
    retstr = namestr + valuestr;
    JEMSys.Trace(this, JEMSys.TraceLvl5, "toString: retstr=" + retstr);

    return(retstr);
  }

  /**
   * Converts a selector with type and value into a hashtable.
   * 
   * @return selector in hashtable form.
   */
  public Hashtable toHashtable() {
    Hashtable ht;
    String selstr;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "toHashtable: begin");
    selstr = this.toString();
    ht = fromStringToHT(selstr);
    JEMSys.Trace(null, JEMSys.TraceLvl5, "toHashtable: end");
    return(ht);
  }

  /**
   * Converts a string into a hashtable.
   * @param selstr string representation of a hashtable.
   */
  public static Hashtable fromStringToHT(String selstr) {
    StringTokenizer st_sel;
    String key, val, currselstr;
    Hashtable ht_sel;
    int indxsel;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: begin");

    if (selstr == null) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: !selstr; ret null");
      return(null);
    } else {
      // Input without ":=" anywhere gives null rather than an empty table.
      indxsel = selstr.indexOf(":=", 0);
      if (indxsel == -1) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, 
        "fromStringToHT: ERROR; !JEMSelector; ret null");
        return(null);
      }
    }
    ht_sel = new Hashtable();
    // Pairs are separated by '&'. For example, "a:=1&b:=2" gives {a=1, b=2}, and a repeated key
    // keeps its last value.
    st_sel = new StringTokenizer(selstr, "&");
    while(st_sel.hasMoreTokens()) {
      currselstr = st_sel.nextToken();
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
      "fromStringToHT:currselstr=" + currselstr);
      // StringTokenizer splits on each of ':' and '=' separately, and only the first two tokens
      // are used. So "t:=12:30" yields t -> "12", and a key or value containing ':' or '=' is cut
      // short.
      StringTokenizer currst_sel = new StringTokenizer(currselstr, ":=");
      key = null;
      val = null;
      if (currst_sel.hasMoreTokens())
        key = currst_sel.nextToken();
      if (currst_sel.hasMoreTokens())
        val = currst_sel.nextToken();
      // A piece without both a key and a value, such as "a:=", is dropped silently.
      if ((key != null) && (val != null)) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT:key=" + key +
                     "val=" + val);
        ht_sel.put(key, val);
      }
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: end");

    return(ht_sel);
  }

  /**
   * Used only for internal JEM debugging only.
   * 
   * @param trctxt Caller's name and other useful info.
   */
  public void Print(String trctxt) {

    JEMSys.Trace(this, JEMSys.TraceLvl5,"Print:"+trctxt+ 
                                        "\n Name="+Name +
                                        "\n Value="+Value);
  }
}
