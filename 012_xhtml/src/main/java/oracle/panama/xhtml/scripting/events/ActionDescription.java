package oracle.panama.xhtml.scripting.events;

/**
 * One action an event runs: its unique name, the action (an interned XForms action name), whether
 * it stops the default action or the propagation, the range of handlers it covers and its
 * parameters.
 */
public interface ActionDescription
{
  String getName();

  String getAction();

  boolean getPreventDefault();

  boolean getStopPropagation();

  int getRangeStart();

  int getRangeEnd();

  Object[] getParameters();
}
