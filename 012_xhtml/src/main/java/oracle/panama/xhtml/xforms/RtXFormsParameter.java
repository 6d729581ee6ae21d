package oracle.panama.xhtml.xforms;

import oracle.panama.xhtml.XFormsParameter;

/**
 * An XForms parameter of a request as the runtime gives it: the request parameter's name and
 * value, besides the target, value and event code the events broker reads.
 */
public class RtXFormsParameter extends XFormsParameter
{
  public String paramName;
  public String paramValue;
}
