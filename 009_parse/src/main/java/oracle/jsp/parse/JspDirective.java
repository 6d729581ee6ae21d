/*
 * Holds one parsed directive: a main name/value pair built from the subclass's directive
 * description, plus attributes that are checked against the subclass's attribute descriptions as
 * they are added. Each problem is reported through state.throwParseException. When that call
 * returns true, the method stops at once. Otherwise it goes on, so a later step can still run
 * after an error has been reported. The attribute list is created only when the first attribute is
 * added, so every reader checks it for null.
 */
package oracle.jsp.parse;

import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.jsp.util.JspUtil;

import org.w3c.dom.Element;

/**
 * This abstract class defines a directive. It designed to be subclassed
 * by each directive. A directive is made up of <pre>name</pre>, <pre>value</pre>
 * and optional attribute/value pairs. Subclasses supply the description of
 * the directive through <pre>getDirectiveDescription()</pre> and the
 * descriptions of the various attributes through
 * <pre>getAttributeDescriptions()</pre>.
 */
public abstract class JspDirective implements Cloneable, java.io.Serializable
{
  private final static String MSG_FILE = "oracle.jsp.parse.LocalStrings";
  private static ResourceBundle msgs =
	     ResourceBundle.getBundle(MSG_FILE);

  protected JspDirectiveAttribute directive;
  protected Vector attributes;
  protected JspDirectiveAttrDesc [] descriptions;

  public abstract JspDirectiveAttrDesc getDirectiveDescription();
  public abstract JspDirectiveAttrDesc [] getAttributeDescriptions();

  /**
   * This is the directive of this directive. A directive really once consists
   * of a name/value pair. For instance
   * <ul>
   * <li> <pre>include</pre> directive would be <pre>include file="header.jsp"</pre>
   * <li> <pre>extends</pre> directive would be <pre>extends="foo.bar.baz"</pre>
   * </ul>
   * This data member is the <pre>extends="foo.bar.baz"</pre> portion while
   * for example <pre>language="java"</pre> would be an attribute value pair
   * on the directive.
   */

  public JspDirective()
  {
    // Both abstract methods run here, before the subclass constructor body, so their overrides
    // must not depend on the subclass's instance fields.
    directive = new JspDirectiveAttribute(getDirectiveDescription());
    descriptions = getAttributeDescriptions();
  }

  protected Object clone() throws CloneNotSupportedException
  {
    JspDirective dup = (JspDirective)super.clone();

    // The main pair and each attribute are cloned, so setting a value on the copy leaves the
    // original unchanged. The descriptions array is still shared by both objects.
    dup.directive = (JspDirectiveAttribute)directive.clone();

    // When no attribute was ever added, the copy keeps the null list that super.clone gave it.
    if (attributes != null)
    {
      dup.attributes = new Vector();

      for (int i = 0; i < attributes.size(); i++)
      {
	JspDirectiveAttribute attr =
	     (JspDirectiveAttribute)attributes.elementAt(i);

	dup.attributes.addElement(attr.clone());
      }
    }

    return dup;
  }

  public void setValue(String value)
  {
    directive.setValue(value);
  }

  public String getValue()
  {
    return directive.getValue();
  }

  public String getName()
  {
    return directive.description.name;
  }

  public String getAttrValue(String name)
  {
    if (attributes == null)
      return null;

    JspDirectiveAttribute attr = findAttribute(name);

    if (attr != null)
       return attr.getValue();
    else
       return null;
  }

  private JspDirectiveAttribute findAttribute(String name)
  {
    if (attributes == null)
      return null;

    for (int i = 0; i < attributes.size(); i++)
    {
      JspDirectiveAttribute attr =
	(JspDirectiveAttribute)attributes.elementAt(i);

      if (attr.description.name.equals(name))
	return attr;
    }

    return null;
  }

  public void addAttribute(JspParseState state, String name, String value)
    throws JspParseException
  {
    JspDirectiveAttribute attr = findAttribute(name);

    if (attr != null)
    {
      // A duplicate is reported only when forgiveness is off, the description forbids duplicates
      // and a value is already set. If the report returns false, the new value still overwrites
      // the old one.
      if (!state.parms.forgiveDupDirectiveAttr &&
	attr.description.noDupAttr && attr.getValue() != null)
      {
	if (state.throwParseException(
	  new JspParseException(state, JspUtil.format(msgs.getString("same_attr"),
						      new Object[] {name}))))
          return;
      }

      // setValue returning false means the description rejected the value.
      if (attr.setValue(value))
	return;

      state.throwParseException(
	new JspParseException(state, JspUtil.format(msgs.getString("bad_attr_value"),
						    new Object[] {value, name})));
      return;
    }

    if (attributes == null)
    {
      attributes = new Vector();
    }

    // Only names listed in descriptions are accepted. The new attribute is appended before its
    // value is checked, so it stays in the list even when the value is rejected.
    for (int i = 0; i < descriptions.length; i++)
    {
      if (descriptions[i].name.equals(name))
      {
	attr = new JspDirectiveAttribute(descriptions[i]);
	attributes.addElement(attr);

	if (attr.setValue(value))
	  return;

	state.throwParseException(
	  new JspParseException(state, JspUtil.format(msgs.getString("bad_attr_value"),
						      new Object[] {value, name})));
	return;
      }
    }

    // The name matched no description.
    if (state.throwParseException(
      new JspParseException(state, JspUtil.format(msgs.getString("bad_attr"),
						  new Object[] {name}))))
      return;
  }

  /**
   * This method verifies that all required attribute values have been set.
   */
  public void validateAttributes(JspParseState state)
    throws JspParseException
  {
    JspDirectiveAttribute attr;

    // A required main value that was never set is reported first, before any attribute checks.
    if (directive.getValue() == null)
    {
      if (directive.description.required)
	if (state.throwParseException(
	  new JspParseException(state, JspUtil.format(msgs.getString("bad_direct"),
						      new Object[] {directive.description.name}))))
	  return;
    }

    for (int i = 0; i < descriptions.length; i++)
    {
      // For each required description, a missing attribute and a present one with no value get
      // different messages.
      if (descriptions[i].required)
      {
	attr = findAttribute(descriptions[i].name);

	if (attr == null)
	  if (state.throwParseException(
	    new JspParseException(state, JspUtil.format(msgs.getString("no_attr"),
							new Object[] {descriptions[i].name}))))
	    return;

	// The null test is needed because the loop continues after a missing attribute when the report
	// returns false.
	if (attr != null && attr.getValue() == null)
	  if (state.throwParseException(
	    new JspParseException(state, JspUtil.format(msgs.getString("no_attr_value"),
							new Object[] {descriptions[i].name}))))
	    return;
      }
    }
  }

  public String toString()
  {
    String out = JspUtil.format(msgs.getString("print_direct"),
				 new Object[] {directive.description.name,
						 directive.getValue()});

    if (attributes != null)
      out += "\n\t" + msgs.getString("print_attrs") + attributes.toString();
    else
      out += "\n";

    return out;
  }

  /**
   * Returns null here. Subclasses that need XML output must override it to supply the element that
   * toXMLElement fills.
   */
  public Element toBasicXMLElement( JspParseState state )
  {
     return( null );
  }

  public Element toXMLElement( JspParseState state )
  {
    // add the namespace
    Element element = toBasicXMLElement( state );

    // Each attribute is copied by its description name with no namespace. When the list is null or
    // empty, the basic element is returned unchanged.
    for (int i = 0; attributes != null && i < attributes.size(); i++)
    {
      JspDirectiveAttribute attr =
	  (JspDirectiveAttribute)attributes.elementAt(i);

      element.setAttributeNS( null, attr.description.name, attr.getValue() );
    }

    return( element );
  }
}
