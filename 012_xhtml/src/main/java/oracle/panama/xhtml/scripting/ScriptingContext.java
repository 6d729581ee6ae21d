package oracle.panama.xhtml.scripting;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;

/**
 * What the script builder needs to know of a page besides its document: the recorded events.
 */
public interface ScriptingContext
{
  ASTEventsInfo getEventsInfo();
}
