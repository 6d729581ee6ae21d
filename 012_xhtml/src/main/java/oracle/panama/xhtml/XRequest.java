package oracle.panama.xhtml;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Request parameter access, plus XForms parameters and type-mismatch state. The type-mismatch
 * vector holds String target IDs. getParameterNames gives an empty enumeration, not null, when
 * there are no parameters.
 */
public interface XRequest {
   /**
    * Returns an enumeration of the parameters of a request.
    * @return an enumeration of the set of parameters being passed in the request, or an empty
    * set if there were no parameters.
    */
   public Enumeration getParameterNames();
   /**
    * Returns an value of the named parameter.
    * @param name the parameter name.
    * @return the value
    */
   public String getParameter(String name);
   /**
    * Returns the values of the named parameter.
    * @param name the parameter name.
    * @return the value
    */   
   public String[] getParameterValues(String name);
   
   /** Get the array of XForms parameters.
    * @return The array of XForms parameters.
    */
   public XFormsParameter [] getXFormsParameters();

   /** Set the given vector of targets that have type mismatches (e.g., an empty input value
    * to an int typed node) as a vector of String objects (target IDs).
    */
   public void setTypeMismatchedTargets(Vector vector);

   /** Return a vector of targets that have type mismatches (e.g., an empty input value
    * to an int typed node) as a vector of String objects (target IDs).
    */
   public Vector getTypeMismatchedTargets();

   /** Return whether the XForms Facet validation error occurs or not
    */    
   public boolean hasXFormsFacetValidationError();
}
