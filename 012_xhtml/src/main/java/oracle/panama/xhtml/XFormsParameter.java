/*
 * A plain mutable holder that pairs an event code with a target and a value.
 */
package oracle.panama.xhtml;

public class XFormsParameter {
   public int eventCode;
   public String target;
   public String value;
}
