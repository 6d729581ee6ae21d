package oracle.panama.xhtml.scripting.events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class is constructed from the AST by the EventInfoRecorder.  
 * As an Abstract Syntax Tree is traversed during processing, this class remembers
 * all of the items in the xforms document that are listening for events
 * and the actions that each item listens for. Using that information, this class provides
 * whether it knows of any items listening for an event, and what the current
 * action chain is for that item.
 */
public class ASTEventsInfoImpl implements ASTEventsInfo
{
  /**
   * The first level key for this hash table is the ID of the Element
   * currently in the AST. The mapped value for this key is a Hashtable, which
   * represents all of the events that the current Element listens for. The
   * keys of that Hashtable are the event names, and each one is mapped to the
   * EventActionChain holding the actions that will take place when this
   * event is triggered.
   */
  private Hashtable targetsToEventHandlers;

  /**
   * Every ActionDescription passed to addAction, kept in the order it was added. This is filled
   * independently of the per-target chains.
   */
  private Vector actions;

  // Used when creating name for actions
  // Start as 0 for every document
  private int actionSeq = 0;


  ASTEventsInfoImpl()
  {
    targetsToEventHandlers = new Hashtable();
    actions = new Vector();
  }
  
  public Vector getActionDescriptions()
  {
    return this.actions;
  }

  public void addAction( ActionDescription action )
  {
    this.actions.addElement(action);
  }

  /**
   * Returns null rather than an empty Vector when no target is registered. The order follows
   * Hashtable enumeration, not registration order.
   */
  public Vector getTargetIds()
  {
    Enumeration e = targetsToEventHandlers.keys();
    Vector retVec = new Vector();

    while ( e.hasMoreElements() )
    {
      try
      {
        retVec.addElement( e.nextElement() );
      }
      catch ( NoSuchElementException ex )
      {
      }
    }

    if ( retVec.size() == 0 )
      return null;
    else
      return retVec;
  }

  /**
   * Returns null for an unknown target. Returns an empty Vector if the target's table holds no
   * events.
   */
  public Vector getEvents( String targetId )
  {
    Hashtable eventToAction = (Hashtable) targetsToEventHandlers.get(targetId);

    if ( eventToAction != null )
    {
      Vector retVec = new Vector();
      try
      {
        Enumeration e = eventToAction.keys();

        while ( e.hasMoreElements() )
          retVec.addElement( e.nextElement() );
      }
      catch ( NoSuchElementException ex )
      {
      }

      return retVec;
    }

    return null;
  }

  /** 
   * This method returns the actions, capturing ones first, for the given
   * event type on the given target. Returns null if nothing is registered
   * for the target.
   */
  public ActionDescription[] getActionChain( String target, String event )
  {
    int numHandlers = 0;
    EventActionChain chain = null;
    Hashtable eventToHandlerChain = null;

    // First look the target up under its 'XF'-prefixed unique id.
    // If we then don't find anything, just check the original 'target',
    // which is the case when there is an id attached to the Element
    eventToHandlerChain = (Hashtable) targetsToEventHandlers.get("XF"+target);

    if ( eventToHandlerChain == null )
    {
      eventToHandlerChain = (Hashtable) targetsToEventHandlers.get(target);
    }

    if ( eventToHandlerChain != null )
    {
      chain = (EventActionChain) eventToHandlerChain.get(event);

      if ( chain != null )
        numHandlers = chain.getNumHandlers();

      Vector actionDescriptionsCapture = null;
      Vector actionDescriptionsBubbles = null;

      // Sized by getNumHandlers, which must equal the capture count plus the bubbles count. If the
      // target is known but the event is not, this yields an empty array, not null.
      ActionDescription[] result = new ActionDescriptionImpl[ numHandlers ];

      if ( chain != null && numHandlers != 0 )
      {
        // The handlers will already be in the right order 
        // for this retrieval
        actionDescriptionsCapture = chain.getCaptureVector();
        actionDescriptionsBubbles = chain.getBubblesVector();
      }

      // After the capture loop, j equals the capture size, so bubbling actions follow it. Example:
      // 2 capture and 3 bubble give slots 0-1, then 2-4.
      int j=0;
      if ( actionDescriptionsCapture != null )
      {
        for ( j=0; j<actionDescriptionsCapture.size(); j++ )
        {
          result[ j ] = (ActionDescription) actionDescriptionsCapture.elementAt(j);
        }
      }

      if ( actionDescriptionsBubbles != null )
      {
        for ( int z =0; z<actionDescriptionsBubbles.size(); z++ )
        {
          result[ j + z ] = (ActionDescription) actionDescriptionsBubbles.elementAt(z);
        }
      }

      return result;
    }
    else
    {
      // Might have no id
      return null;
    }
  }


  /**
   * A null table is ignored. A later put for the same key replaces the earlier table.
   */
  void addEventHandlersTable( String targetid, Hashtable table )
  {
    if ( table != null )
    {
      targetsToEventHandlers.put( targetid, table );
    }
  }

  Hashtable getEventsToHandlersTable( String targetUID )
  {
    Hashtable eventsToActions = (Hashtable)targetsToEventHandlers.get(targetUID);

    return eventsToActions;
  }

  /**
   * Produces Ac0, Ac1, ... from a counter held per instance.
   */
  String getUniqueActionName()
  {
    String name = new String("Ac"+actionSeq);
    actionSeq++;

    return name;
  }
}
