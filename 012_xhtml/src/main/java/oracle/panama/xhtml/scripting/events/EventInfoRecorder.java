package oracle.panama.xhtml.scripting.events;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionActionElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.doc.ui.MxmlCatchElement;
import oracle.xml.xforms.doc.ui.MxmlHandlerElement;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionActionHandler;
import oracle.xml.xforms.processor.listener.ActionHandler;
import oracle.xml.xforms.processor.listener.MxmlHandlerActionHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class traverses the ast of a document to pull out the types of
 * events to set up. 
 */
public class EventInfoRecorder
{
  /**
   * Suffixes of the element property keys: "oracle.xml." + event name + suffix, e.g.
   * "oracle.xml.<event>.capturing".
   */
  public static final String CAPTURING = ".capturing";
  public static final String NON_CAPTURING = ".noncapturing";

  public static final String EVENT_PROPERTY_KEY_PREFIX = "oracle.xml.";

  /**
   * A fresh ASTEventsInfoImpl per call, so action names restart at Ac0 for every document.
   */
  public static ASTEventsInfo recordEventStructures( XFormsDocument doc ) 
    throws XFormsException
  {
    // Get all the unique events on the elements
    // that we care about
    ASTEventsInfoImpl eventsInfo = new ASTEventsInfoImpl();

    XFormsAbstractElement rootelem = 
      (XFormsAbstractElement)doc.getDocumentElement();

    recordActions( eventsInfo, rootelem, null );

    return eventsInfo;
  }

  /**
   * This method should be run recursively over the XForms
   * document, pulling out each instance of a XEL handler on
   * every element, and storing the associated actions
   * and parameters.
   */
  private static void recordActions( ASTEventsInfoImpl ei,
                                     XFormsAbstractElement element, 
                                     Hashtable currentChains ) 
    throws XFormsException
  {
    String id = null;
    String uid = null;
    boolean hasNoId = false;

    id = element.getAttribute( "id" );

    // A unique id is used only for UI elements. It gets an "XF" prefix so it cannot collide with
    // plain id attributes.
    String uidtest = element.getUniqueId();

    if ( element instanceof XFormsUIAbstractElement ) {
      if ( (uidtest != null) && !(uidtest.equals("")) ) {
        uid = new String( "XF"+uidtest );
      }
    }

    // An element with neither key still contributes its handlers to the chains passed to its
    // children. It is just not registered, so lookups for it find nothing.
    if ( (id == null || id.equals("") ) && (uid == null || uid.equals("") ) )
    {
      // Id attribute is empty or doesn't exist 
      // either, so we will need to 
      // reference it with the most recent
      // parent element with an id
      hasNoId = true;
    }

    // Only the root call passes null; every child call receives a copied table.
    if ( currentChains == null )
    {
      currentChains = new Hashtable(); 
    }

    // Add this element's own handlers to the capturing
    // and bubbling lists of the chains inherited from
    // its ancestors
    processHandlers( currentChains, ei, element );

    // The same Hashtable object is stored under both the uid and the id keys when both exist.
    if ( ! hasNoId )
    {
      if (  (uid != null) &&
            !uid.equals("XF")  )
      {
        ei.addEventHandlersTable( uid, currentChains );
      }
      if ( (id != null) &&
           (!id.equals("")) )
      {
        ei.addEventHandlersTable( id, currentChains );
      }
    }

    // Traverse all of the child nodes of this current element
    NodeList nl = element.getChildNodes();

    int nlsize = nl.getLength();

    for ( int e=0; e<nlsize; e++ )
    {
      Node test = nl.item(e);

      if ( test instanceof XFormsAbstractElement )
      {
       XFormsAbstractElement nextElement = (XFormsAbstractElement)test;

       Hashtable nextChains = null;

       // Each child gets a deep copy, so sibling handlers never leak into each other and
       // descendants never alter the table stored for this element.
       if ( currentChains != null )
       {
        nextChains  = cloneCurrentChains( currentChains );
       }

       recordActions( ei, nextElement, nextChains );
      }
    }
  }

  /**
   * Copies each EventActionChain through its copy constructor. Keys must be Strings; entries with
   * null chains are dropped.
   */
  private static Hashtable cloneCurrentChains( Hashtable chains )
  {
    // Will require a deep clone
    Hashtable result = new Hashtable();

    Enumeration keys = chains.keys();

    while ( keys.hasMoreElements() )
    {
      try
      {
        String key = (String)keys.nextElement();
        EventActionChain chain = (EventActionChain)chains.get(key);

        if ( chain != null )
        {
          EventActionChain newChain = new EventActionChain( chain );
          result.put( key, newChain );
        }
      }
      catch ( NoSuchElementException e )
      {
        // Can't really do much at this point ;-)
      }
    }

    return result;
  }

  private static void processHandlers( Hashtable currentChains, 
                                       ASTEventsInfoImpl ei, 
                                       XFormsAbstractElement element ) 
    throws XFormsException
  {
    // The first pass reads non-capturing handlers and the second reads capturing ones; j only
    // counts the two passes.
    String captureState = NON_CAPTURING;

    Vector eventTypesUsed = 
      element.getXFormsDocument().getUsedEventTypes();

    // The event types are taken from the document, so only events the document uses are looked up
    // on each element.
    if ( (eventTypesUsed == null) ||
         (eventTypesUsed.size() == 0) )
    {
      // There are no used event types that we care about, no handlers to
      // process
      return;
    }

    for ( int j=0; j<2; j++ )
    {
      for ( int k=0; k<eventTypesUsed.size(); k++ )
      {
        String eventName = (String)eventTypesUsed.elementAt( k );

        String propertyName = EVENT_PROPERTY_KEY_PREFIX +
          eventName + captureState;

        Vector handlerVec = 
          (Vector)element.getProperty(propertyName);

        if ( handlerVec != null )
        {
            Vector eventActions = new Vector();

          for ( int i=0; i<handlerVec.size(); i++ )
          {
            // Get each handler registered for this event type
            //
            ActionHandler handler = 
              (ActionHandler)handlerVec.elementAt(i);

            // Action elements and mxml handlers expand into their embedded actions. Any other
            // handler becomes a single action described by its own source element.
            if ( handler instanceof ActionActionHandler )
            {
              // Special processing required here!!
              processXFormsActionHandler( handler, eventActions, ei );
            }
            else if ( handler instanceof MxmlHandlerActionHandler )
            {
              // Must set up catches, and then keep what
              // they were if there are no more catches.
              // When there is another one, must then put the
              // current one on for the specified start
              // positions as well as ending positions.
              processMxmlHandlerActionHandler( handler, eventActions, ei );
            }
            else
            {
              // First, make a action in the System describing what
              // is contained in the handler, then
              // make a new element in the chain, which will reference
              // this action with a particular range
              ActionDescriptionImpl action = 
                new ActionDescriptionImpl( handler, ei.getUniqueActionName(), 
                                           1, -1 );

              // Add the element to the rolling vector of elements 
              // processed for this event type
              eventActions.addElement( action );
              ei.addAction( action );
            }
          }

          EventActionChain eac =
            (EventActionChain)currentChains.get(eventName);

          // New actions are appended to the chain inherited from ancestors; a chain is created the
          // first time an event is seen on this path.
          if ( eac != null )
          {
            if ( captureState.equals( CAPTURING ) )
            {
              eac.addCaptureActionsVector( eventActions );
            }
            else
            {
              eac.addBubblesActionsVector( eventActions );
            }
          }
          else
          {
            eac = new EventActionChain();

            if ( captureState.equals( CAPTURING ) )
            {
              eac.addCaptureActionsVector( eventActions );
            }
            else
            {
              eac.addBubblesActionsVector( eventActions );
            }

            currentChains.put( eventName, eac );
          }
        }
      }

      // Finished with bubbling, go through again with capturing
      captureState = CAPTURING;
    }
  }

  /**
   * If there are any embedded actions inside the action element, process them as children of this element.
   */
  private static void processXFormsActionHandler( ActionHandler handler,
                                                  Vector eventActions, 
                                                  ASTEventsInfoImpl ei ) 
    throws XFormsException
  {
    // Only direct children that are action controls, other than nested action and handler
    // elements, are recorded. The parent's event attributes are passed to each of them.
    XFormsAbstractElement tempelem = handler.getSourceElement();

    // deal with the preventDefault and stopPropagation
    // stuff in the event namespace here
    String pd = tempelem.getAttributeNS( 
                  XFormsConstants.EVENT_NAMESPACE_URI, 
                  XFormsConstants.EVENT_DEFAULT_ACTION );
    String sp = tempelem.getAttributeNS( 
                  XFormsConstants.EVENT_NAMESPACE_URI,
                  XFormsConstants.EVENT_PROPAGATE );

    NodeList nl = tempelem.getChildNodes();

    int nlsize = nl.getLength();

    // Take out all embedded action children, except nested
    // action and handler elements
    for ( int i=0; i<nlsize; i++ )
    {
      Node testNode = nl.item(i);

      if ( testNode instanceof XFormsActionControlElement )
      {
        if ( !(testNode instanceof XFormsActionActionElement ) &&
             !(testNode instanceof MxmlHandlerElement ) )
        {
          XFormsAbstractElement embeddedAction = 
            (XFormsAbstractElement)testNode;

          ActionDescriptionImpl action = 
            new ActionDescriptionImpl( embeddedAction, ei.getUniqueActionName(),
                                       1, -1, pd, sp );

          eventActions.addElement( action );
          ei.addAction( action );
        }
      }
    }
  }

  /**
   * Each mxml "catch" child covers counts from its own "count" up to the next catch's count minus
   * one; the last catch ends at -1. Example: counts 1, 3, 6 give 1..2, 3..5 and 6..-1. A count
   * that is not an integer makes Integer.parseInt throw NumberFormatException.
   */
  private static void processMxmlHandlerActionHandler( ActionHandler handler, 
                                                       Vector eventActions,
                                                       ASTEventsInfoImpl ei ) 
    throws XFormsException
  {
    // always check so see if there are any action
    // elements that should be processed right here.

    // easiest way to process each catch
    // is to set up following action elements
    // for the starting and ending bound
    // as counts from one catch to the next
    XFormsAbstractElement tempelem = handler.getSourceElement();

    // deal with the preventDefault and stopPropagation
    // stuff in the event namespace here
    String pd = tempelem.getAttributeNS( 
                  XFormsConstants.EVENT_NAMESPACE_URI, 
                  XFormsConstants.EVENT_DEFAULT_ACTION );
    String sp = tempelem.getAttributeNS( 
                  XFormsConstants.EVENT_NAMESPACE_URI,
                  XFormsConstants.EVENT_PROPAGATE );
    NodeList catches = tempelem.getChildNodes();
    int numCatches = catches.getLength();
    int c;
    XFormsAbstractElement firstcatchelem = null;
    // get the count of the first catch
    for ( c = 0; c<numCatches; c++ )
    {
      Node firsttestnode = catches.item(c);

      // Text and other non-element nodes are skipped.
      if ( firsttestnode.getNodeType() == Node.ELEMENT_NODE )
      {
        XFormsAbstractElement firsttestelem = 
          (XFormsAbstractElement)firsttestnode;

        if ( firsttestelem.getNamespaceURI().equals(ViewConstants.MXML_NS_URI) &&
             firsttestelem.getLocalName().equals("catch") )
        {
          firstcatchelem = firsttestelem;
          break;
        }
      }
    }

    if ( firstcatchelem == null )
    {
      // There are no catches in this handler,
      // just fall out by returning here
      return;
    }

    int prevCount = Integer.parseInt(firstcatchelem.getAttribute("count"));

    // Moves past the first catch so the loop starts at the next node.
    c++;

    // start going through catches, building up action
    // elements from each one to the next one.
    for ( ; c<numCatches; c++ )
    {
      Node test = catches.item(c);

      if ( test.getNodeType() == Node.ELEMENT_NODE )
      {
        XFormsAbstractElement testcatch = (XFormsAbstractElement)test;
        if ( testcatch.getNamespaceURI().equals(ViewConstants.MXML_NS_URI) &&
             testcatch.getLocalName().equals("catch") )
        {

          int count = Integer.parseInt(testcatch.getAttribute("count"));

          // The actions recorded here belong to the previous catch, whose range ends just before
          // this catch's count.
          NodeList catchActions = firstcatchelem.getChildNodes();

          int catchActionCount = catchActions.getLength();

          for ( int i=0; i<catchActionCount; i++ )
          {
            Node childNode = catchActions.item(i);

            if ( childNode instanceof XFormsActionControlElement )
            {
              if (! (childNode instanceof XFormsActionActionElement ) &&
                  !(childNode instanceof MxmlHandlerElement ) && 
                  !(childNode instanceof MxmlCatchElement) )
              {
                XFormsAbstractElement actionElement = (XFormsAbstractElement)childNode;

                // Then, since it is an action child, process the new action element.
                ActionDescriptionImpl actionDesc = 
                  new ActionDescriptionImpl( actionElement, 
                                             ei.getUniqueActionName(), prevCount,
                                             count - 1, pd, sp );

                eventActions.addElement( actionDesc );
                ei.addAction( actionDesc ); 
              }
            }
          }

          prevCount = count;
          // From here on, firstcatchelem means the previous catch.
          firstcatchelem = testcatch;
        }
      }
    }

    // firstcatchelem is now the last catch, or the only one. Its actions get an open range ending
    // at -1.
    NodeList lastCatchActions = firstcatchelem.getChildNodes();

    int lastCatchActionCount = lastCatchActions.getLength();

    for ( int i=0; i<lastCatchActionCount; i++ )
    {
      Node childNode = lastCatchActions.item(i);

      if ( childNode instanceof XFormsActionControlElement )
      {
        if (! (childNode instanceof XFormsActionActionElement ) &&
            !(childNode instanceof MxmlHandlerElement ) && 
            !(childNode instanceof MxmlCatchElement) )
        {
          XFormsAbstractElement actionElement = (XFormsAbstractElement)childNode;

          // Then, since it is an action child, process the new action element.
          ActionDescriptionImpl actionDesc = 
            new ActionDescriptionImpl( actionElement, ei.getUniqueActionName(), 
                                       prevCount, -1, pd, sp );

          eventActions.addElement( actionDesc );
          ei.addAction( actionDesc ); 
        }
      }
    }
  }
  
  
}
