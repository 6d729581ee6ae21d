package oracle.panama.xhtml.css;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractImmutableValue;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ImmutableValueList;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * Immutable CSS function value made of an identifier name and a parameter list, written as
 * name(params).
 */
public class ImmutableFunction
            extends AbstractImmutableValue{

  /**
     * The function parameters.
     */
    protected ImmutableValueList paramValue;

    /**
     * The function identifier.
     */
    protected ImmutableString functionValue;

    /**
     * Default constructor.
     *
     * @param funcName  name of CSS function
     * @param params list of CSS values
     */
    public ImmutableFunction(ImmutableString funcName, ImmutableValueList params) {
      // A name that is not an identifier throws a DOMException with INVALID_ACCESS_ERR. params is
      // not checked, yet getCssText, equals and getParameters dereference it.
      if (funcName.getPrimitiveType()
          != CSSPrimitiveValue.CSS_IDENT)
          throw
               CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR,
                                                  "invalid.lexical.unit",
                                                  null);

      functionValue = funcName;
      paramValue = params;
    }

    /**
     * Create a read only copy of this value.
     */
    public ImmutableValue createReadOnlyCopy() {
        ImmutableFunction result;
        // The copied name is still an identifier, so the copy passes the constructor check.
        result = new ImmutableFunction((ImmutableString) functionValue.createReadOnlyCopy(), (ImmutableValueList) paramValue.createReadOnlyCopy());
        return result;
    }

    /**
     * Returns the CSS text of the Value.
     */
    public String getCssText() {
        // e.g. name attr with parameter text x gives attr(x).
        return new StringBuffer(80).append(functionValue.getCssText()).
               append("(").append(paramValue.getCssText()).append(")").
               toString();
    }

    /**
     * Returns true if the specified object is equal to this value.
     */
    public boolean equals(Object obj) {

        // Equal only to another ImmutableFunction whose name and parameters are each equal by
        // their own equals.
        if (obj == null || !(obj instanceof ImmutableFunction)) return false;

        ImmutableFunction v = (ImmutableFunction)obj;
        if (functionValue.equals(v.getFunctionValue()) &&
            paramValue.equals(v.getParamValue())
        )
            return true;
        return false;
    }

    /**
     * Returns the ident value, if any.
     */
    public ImmutableString getFunctionValue()
    {
        return functionValue;
    }

    /**
     * Returns the parameter values, if any.
     */
    public ImmutableValueList getParamValue()
    {
        return paramValue;
    }

    /**
     * Returns the function name.
     */
    public String getFunctionName() {
        return functionValue.getStringValue();
    }

    /**
     * Get an Enumeration of Value objects of the function
     */
    public Enumeration getParameters()
    {
        // Every call returns a fresh enumeration starting at the first parameter; the length is
        // checked at each step.
        return new Enumeration() {
            int count = 0;
            public boolean hasMoreElements() {
                return count < paramValue.getLength();
            }

            public Object nextElement() {
                if (count < paramValue.getLength())
                    return paramValue.item(count++);
                // Reading past the last parameter throws NoSuchElementException, as Enumeration
                // requires.
                throw new NoSuchElementException
                    ("CSS Function Parameter Enumeration");
            }
        };
    }
  }
