package oracle.aurora.jem;

import java.io.Serializable;

/**
 * A filter is either a raw filter string or a name, operator and value. Cmp on a JEMSelector uses
 * whichever form is set.
 */
public class JEMSelectorFilter extends JEMSelector 
         implements Serializable, Cloneable {

  public static final String OPER_EQ = "=";
  public static final String OPER_NEQ = "<>";
  public static final String OPER_LT = "<";
  public static final String OPER_LEQ = "<=";
  public static final String OPER_GT = ">";
  public static final String OPER_GEQ = ">=";

  String Filter;
  String Oper;

  /**
   * Constructs a selector using a selector filter string.
   * 
   * @param filterstr selector filter string.
   * @exception JEMException Thrown when there is an argument error.
   */
  public JEMSelectorFilter(String filterstr) throws JEMException {
    // Only Filter is set; Name, Value and Oper stay null, so getOperation returns null for this
    // form.
    this.Filter   = filterstr;
  }
    
  /**
   * Constructs a selector using a selector name, a selector value and an
   * equal operator (default).
   * 
   * @param selname selector name.
   * @param selval selector value.
   * @exception JEMException Thrown when there is an argument error.
   */
  public JEMSelectorFilter(String selname, Object selval) throws JEMException {
    super(selname, selval);

    // Equality is the default, the same string as OPER_EQ.
    this.Oper   = "=";
  }
    
  /**
   * Constructs a selector using a selector name, a selector value and an
   * operator.
   * 
   * @param oper operator. 
   * @param selname selector name.
   * @param selval selector value.
   * @exception JEMException Thrown when there is an argument error.
   */
  public JEMSelectorFilter(String oper,
                     String selname, Object selval) throws JEMException {
    super(selname, selval);

    // The superclass has already rejected a null name, so that error is reported before a null
    // operator.
    if(oper == null) {
      JEMSys.Trace(this, JEMSys.TraceLvl2, 
      "JEMSelectorFilter: ERROR: SelectorFilter oper is null");
		    throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
    }
    this.Oper   = oper;
  }
    
  /**
   * Deep copies a JEMSelectorFilter and returns a new selector filter.
   * 
   * @param srccnd JEMSelectorFilter to deep copy. 
   * @return New JEMSelectorFilter.
   */
  static JEMSelectorFilter DeepCopy(JEMSelectorFilter srccnd) {
    JEMSelectorFilter newcnd = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2:begin");
    try {
      if (srccnd != null) {
        // This is a shallow clone as in JEMSelector. The strings are shared and the value object
        // is the same instance.
        newcnd = (JEMSelectorFilter) srccnd.clone();
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK");
      }
    } catch (CloneNotSupportedException clonexc) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: class !found exc");
    }
    return(newcnd);
  }

  /**
   * Accepts only the match and function signature tuple types.
   * 
   * @param polytype polymorphic type of tuple.
   * @exception JEMException Thrown when polytype is neither TUPTYPE_MATCH
   *            nor TUPTYPE_FUNSIGN.
   */
  void Validate(String polytype) throws JEMException {

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: begin");

    // This is the exact inverse of JEMSelector.Validate: filters are accepted only for these two
    // tuple types.
    if (!polytype.equals("TUPTYPE_MATCH") &&
        !polytype.equals("TUPTYPE_FUNSIGN")) {
      JEMSys.Trace(this, JEMSys.TraceLvl2, 
      "ERROR: polytype != {MATCH|FUNSIGN}");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: end");
  }

  /**
   * Operations can be >=, or  <=, or =, or <, or >, or <>.
   * 
   * @param text selector filter string. 
   * @return select filter's operation.
   */
  static String getOperationFromString(String text) {
    int indxselfilter;

    // Order matters: "?<>" and "?<=" must be tested before "?<", and "?>=" before "?>". Otherwise
    // "x?<=3" would read as OPER_LT.
    indxselfilter = text.indexOf("?=", 0);
    if (indxselfilter != -1) {
      return(OPER_EQ);
    }

    indxselfilter = text.indexOf("?<>", 0);
    if (indxselfilter != -1) {
      return(OPER_NEQ);
    }

    indxselfilter = text.indexOf("?<=", 0);
    if (indxselfilter != -1) {
      return(OPER_LEQ);
    }

    indxselfilter = text.indexOf("?<", 0);
    if (indxselfilter != -1) {
      return(OPER_LT);
    }

    indxselfilter = text.indexOf("?>=", 0);
    if (indxselfilter != -1) {
      return(OPER_GEQ);
    }

    indxselfilter = text.indexOf("?>", 0);
    if (indxselfilter != -1) {
      return(OPER_GT);
    }

    // Null when the text holds no "?" followed by an operator.
    return(null);
  }
 
  /**
   * Gets the select filter's operation.
   * 
   * @return select filter's operation.
   */
  public String getOperation() { return(this.Oper); }
  
  /**
   * Gets the selector filter string. 
   *
   * @return selector filter.
   */
  public String getFilter() { return(this.Filter); }
  
  /**
   * Converts this class into a string. 
   *
   * @return selector filter in string form.
   */
  public String toString() {
    String retstr = null;

    // The filter string takes priority. Otherwise the form is name, '?', operator, value; for
    // example, "dept?=10".
    if (Filter != null) 
      retstr = Filter;
    else 
      retstr = this.getName() + "?" + this.Oper + this.getValue();
    JEMSys.Trace(this, JEMSys.TraceLvl5, "toString: retstr=" + retstr);
    return(retstr);  
  }

  /**
   * Used only for internal JEM debugging only.
   * 
   * @param trctxt Caller's name and other useful info.
   */
  public void Print(String trctxt) {
    JEMSys.Trace(this, JEMSys.TraceLvl5,"Print:"+trctxt+ 
                                        "\n Operation="+Oper +
                                        "\n Name="+super.getName() +
                                        "\n Value="+super.getValue().toString());
  }

}
