package oracle.aurora.jem;

import java.util.Hashtable;

import oracle.aurora.parser.BooleanExpression;
import oracle.aurora.parser.CompilationException;
import oracle.aurora.parser.Expression;
import oracle.aurora.parser.ExpressionContext;
import oracle.aurora.parser.NotEqualsExpression;
import oracle.aurora.parser.NotExpression;
import oracle.aurora.parser.PowerExpression;
import oracle.aurora.util.StringUtils;

/**
This class is required for the selector expression.
*/
public class JEMParserFilter implements ExpressionContext
{
  /**
   * This is static, so every instance shares one parser, and each constructor call replaces it.
   */
  private static JEMExpressionParser     ExprParser;

  /**
   * Values are cast to String on lookup, so a non-String value throws ClassCastException from
   * getParameter and getDoubleParameter. A null name throws from Hashtable.get.
   */
  Hashtable Selector;

  /**
  Constructor for JEMParserFilter
  @param selector hashtable
  */
  JEMParserFilter (Hashtable selector) throws JEMException
  {
    ExprParser = new JEMExpressionParser();

    Selector = selector;
  } //JEMParserFilter()


/**
This method gets the selector expression and filters them based on parser 
expressions.
@param selectorfilter expression
@return boolean
*/
  public boolean isSelected(String selectorfilter)
  {
    BooleanExpression SelectorExpr;
    boolean issel = false;
    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"isSelected: begin");
    
    if (selectorfilter == null)
    {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"isSelected: ret false");
      return issel;
    }

    try
    {
      // Only CompilationException is caught. An expression that parses to something other than a
      // BooleanExpression throws ClassCastException to the caller.
      SelectorExpr = (BooleanExpression)ExprParser.parse(selectorfilter);

      // Only 1 means selected. 0 and any other value, which getBooleanName shows as UNKNOWN, give
      // false.
      issel = (SelectorExpr.evaluate(this)==1);
    }
    catch (CompilationException compexc)
    {
      JEMSys.TraceExc(compexc,
               this, JEMSys.TraceLvl5, "isSelected: compexc");
      
      // A filter that does not parse selects nothing rather than failing the caller.
      issel = false;
    }

    JEMSys.Trace(this,JEMSys.TraceLvl5,"isSelected:end; issel="+new Boolean(issel).toString());

    return issel;

  } //isSelected()

/**
This method returns the double value parameter in the selector expression.
@return double
*/
  public double getDoubleParameter (String name) 
  {
    // A missing or non-numeric value yields 0.0, which cannot be told apart from a stored "0".
    double ret = 0.0;

    try
    {
      String val = (String) Selector.get(name);
    
      JEMSys.Trace(this,JEMSys.TraceLvl5,"getDoubleParameter: name="+name+"|val="+val);
    
      if (val != null)
          ret = new Double(val).doubleValue();
    }
    catch (NumberFormatException nexc)
    {
    }
    
    return ret;
    
  } //getDoubleParameter()

/**
This method returns the string value in the selector expression.
@return String
*/
  public String getParameter (String name) 
  {
    String val = (String) Selector.get(name);
    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"getParameter: name="+name+"|val="+val);
    
    return val;
  } //getParameter()

/**
The selector is read-only; this method always throws.
@param name parameter
@param value parameter
*/
  public void setParameter (String name, double value) 
  {
    throw new IllegalStateException ("Message not writable");
    
  } //setParameter()

/**
The selector is read-only; this method always throws.
@param name parameter
@param value parameter
*/
  public void setParameter (String name, String value) 
  {
    throw new IllegalStateException ("Message not writable");
    
  } //setParameter()

/**
This method gets the "and" sign.
@return String
*/
  public String getAndSign ()
  {
    return "and";
  }

/**
This method gets the <= sign
*/
  public String getLessOrEqualsSign ()
  {
    return "<=";
  }

/**
This method gets the assignment equals sign.
@return String
*/
  public String getAssignmentEqualsSign ()
  {
    // Assignment and comparison both use "==".
    return "==";
  }


/**
This method gets the boolean equals sign.
@return String
*/
  public String getBooleanEqualsSign ()
  {
    return "==";
  }

/**
This method gets the boolean name for the selector
@return String
*/
  public String getBooleanName (int type)
  {
    if (type == 0)
      return "FALSE";

    if (type == 1)
      return "TRUE";

    return "UNKNOWN";
  }


/**
This method gets the "less then" sign in the selector expression.
@return String
*/
  public String getLessSign ()
  {
    return "<";
  }


/**
This method gets the ">=" sign in the selector.
@return String
*/
  public String getMoreOrEqualsSign ()
  {
    return ">=";
  }


/**
This method gets the greater then sign in the selector.
@return String
*/
  public String getMoreSign ()
  {
    return ">";
  }


/**
This method gets the "or" sign from the selector 
@return String
*/
  public String getOrSign ()
  {
    return "or";
  }



/**
This method writes a string literal for the selector string  
*/
  public void writeStringLiteral (StringBuffer buffer, String string, Expression enclosing)
  {
    buffer.append ('\'');
    // Quotes inside the literal are doubled, so it's is written as 'it''s'.
    buffer.append (StringUtils.replace(string, '\'', "''"));
    buffer.append ('\'');
  }


/**
This method writes a power expression statement in a buffer.
@param buffer parameter
@param left Expression parameter
@param right Expression parameter
@param powerExpression parameter
@param enclosing parameter
*/
  public void writePowerExpression (StringBuffer buffer, Expression left, Expression right, PowerExpression powerExpression, Expression enclosing)
  {
    // The parentheses keep the written grouping whatever the operator precedence.
    buffer.append ('(');
    left.write (buffer, this, enclosing);
    buffer.append (" ^ ");
    right.write (buffer, this, enclosing);
    buffer.append (')');
  }


/**
This method writes a "not equal to" expression.
@param buffer
@param left
@param right
@param notEqualsExpression
@param enclosing 
@return void
*/
  public void writeNotEquals (StringBuffer buffer, Expression left, Expression right, NotEqualsExpression notEqualsExpression, Expression enclosing)
  {
    buffer.append ('(');
    left.write (buffer, this, enclosing);
    buffer.append (" != ");
    right.write (buffer, this, enclosing);
    buffer.append (')');
  }


/**
This method writes a not expression in a buffer   
@return void
*/
  public void writeNotExpression (StringBuffer buffer, NotExpression notExpression, Expression expression, Expression enclosing)
  {
    buffer.append ("!(");
    expression.write (buffer, this, enclosing);
    buffer.append (')');
  }


/**
This method writes a parameter statement in a buffer
@return void
*/
  public void writeParameter (StringBuffer buffer, String parameter, Expression enclosing)
  {
    buffer.append (parameter);
  }


} //JEMParserFilter
