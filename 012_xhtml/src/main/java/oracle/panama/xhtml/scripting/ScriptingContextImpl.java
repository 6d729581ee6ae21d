/*
 * Keeps the events object passed to the constructor, which is not null-checked, and returns that
 * same object; nothing replaces it afterwards.
 */
package oracle.panama.xhtml.scripting;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;

/**
 * Holds the events recorded for a page.
 */
public class ScriptingContextImpl implements ScriptingContext
{
  private ASTEventsInfo eventsInfo;

  public ScriptingContextImpl(ASTEventsInfo eventsInfo)
  {
    this.eventsInfo = eventsInfo;
  }

  public ASTEventsInfo getEventsInfo()
  {
    return eventsInfo;
  }
}
