package oracle.panama.xhtml.scripting.events;

import java.util.Vector;

/**
 * The events of a page: every action, the targets with handlers, the events of a target and the
 * actions an event at a target runs (capturing ones first, then bubbling ones).
 */
public interface ASTEventsInfo
{
  Vector getActionDescriptions();

  Vector getTargetIds();

  Vector getEvents(String targetId);

  ActionDescription[] getActionChain(String target, String event);
}
