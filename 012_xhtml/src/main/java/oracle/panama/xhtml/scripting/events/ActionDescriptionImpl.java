/*
 * Describes one event action found in an XForms document: a generated name, a type taken from the
 * element's local name, a parameter array shaped by that type, preventDefault and stopPropagation
 * flags, and a range of catch counts. EventInfoRecorder builds these while walking the document
 * and registers them with ASTEventsInfoImpl, which later returns them in action chains. The
 * element-based four-argument constructor does all the derivation; the other two constructors
 * delegate to it, and clone rebuilds through it.
 */
package oracle.panama.xhtml.scripting.events;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.action.XFormsActionSetValueElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.listener.ActionHandler;

import org.w3c.dom.Node;

public class ActionDescriptionImpl implements ActionDescription
{
  private String actionName;
  private String actionType;
  /**
   * Null when the action type matches none of the branches in the element constructor; otherwise
   * one to three entries laid out per type.
   */
  private Object[] paramList;

  private boolean preventDefault = false;

  private boolean stopPropagation = false;

  /**
   * EventInfoRecorder passes 1 for plain handlers and a catch's count for catch-bound actions;
   * with catches counting 1 and 3, the first catch's actions get 1 to 2.
   */
  private int rangeStart;
  /**
   * Inclusive upper bound, or -1 when open-ended, as for plain handlers and the last catch (3 to
   * -1 in the example above).
   */
  private int rangeEnd;

  /**
   * Kept so clone can rebuild the description from the same element.
   */
  private XFormsAbstractElement element;

  /**
   * This constructor should be used only when there is no 
   * action element embedded directly into an XEL handler element.
   * @throws XFormsException 
   */
  public ActionDescriptionImpl( ActionHandler handler, 
                                String uniqueActionName,
                                int start, int end ) 
    throws XFormsException
  {
    // Type, flags and parameters all come from the handler's source element.
    this( handler.getSourceElement(), uniqueActionName, start, end );
  }

  public ActionDescriptionImpl( XFormsAbstractElement actionelem,
                                String uniqueActionName,
                                int start, int end,
                                String preventDefaultAttr,
                                String stopPropagationAttr ) throws XFormsException
  {
    // The arguments can only turn flags on; a flag already set from the element's own attributes
    // stays true even if the argument does not match.
    this( actionelem, uniqueActionName, start, end );

    // EventInfoRecorder passes the enclosing handler element's event-namespace values here, so an
    // embedded action inherits its handler's cancel and stop settings.
    if ( XFormsConstants.EVENT_CANCEL.equals(preventDefaultAttr) )
    {
      preventDefault = true;
    }
    if ( XFormsConstants.EVENT_STOP.equals( stopPropagationAttr ) )
    {
      stopPropagation = true;
    }
  }

  public ActionDescriptionImpl( XFormsAbstractElement actionelem, 
                                String uniqueActionName,
                                int start, int end ) throws XFormsException
  {
    actionName = uniqueActionName;

    this.element = actionelem;

    // This local name selects the parameter layout below.
    actionType = actionelem.getLocalName();

    rangeStart = start;
    rangeEnd = end;

    String preventDefaultVal = actionelem.getAttributeNS( XFormsConstants.EVENT_NAMESPACE_URI,
                                                          XFormsConstants.EVENT_DEFAULT_ACTION );

    // A missing attribute leaves the flag false; only the exact cancel value sets it.
    if ( preventDefaultVal != null )
    {
      if ( preventDefaultVal.equals( XFormsConstants.EVENT_CANCEL ) )
      {
        preventDefault = true;
      }
    }

    String stopPropVal = actionelem.getAttributeNS( XFormsConstants.EVENT_NAMESPACE_URI,
                                                    XFormsConstants.EVENT_PROPAGATE );

    if ( stopPropVal != null )
    {
      if ( stopPropVal.equals( XFormsConstants.EVENT_STOP) )
      {
        stopPropagation = true;
      }
    }

    // Parameter lists hold at most 3 entries,
    // depending on the action type
    //
    if ( (actionType == XFormsConstants.REBUILD) ||
         (actionType == XFormsConstants.RECALCULATE) ||
         (actionType == XFormsConstants.REVALIDATE) ||
         (actionType == XFormsConstants.REFRESH) ||
         (actionType == XFormsConstants.RESET) )
    {
      // Rebuild, recalculate, revalidate, refresh and reset each take only the model attribute.
      String model = actionelem.getAttribute( XFormsConstants.MODEL );

      paramList = new String[1];

      // Add first parameter, the model
      paramList[0] = model;
      
    }
    else if ( actionType == XFormsConstants.SEND )
    {
      // Add the one parameter, the submission
      String submission = actionelem.getAttribute( XFormsConstants.SUBMISSION );

      paramList = new String[1];
      paramList[0] = submission;
    }
    else if ( actionType == XFormsConstants.SETFOCUS )
    {
      String control = actionelem.getAttribute( XFormsConstants.CONTROL );
      XFormsDocument doc = actionelem.getXFormsDocument();
      XFormsAbstractElement controlElement = 
        (XFormsAbstractElement)doc.getElementById(control);
      // Uses the same "XF" prefix that the recorder puts on UI unique ids, so the parameter
      // matches a registered target key.
      // A control id with no matching element leaves the parameter null.
      String uniqueId = ( controlElement == null ) ? null
        : new String( "XF"+controlElement.getUniqueId() );

      paramList = new String[1];
      paramList[0] = uniqueId;
    }
    else if ( actionType == XFormsConstants.DISPATCH )
    {
      // Dispatch parameters are target first, event name second.
      String target = actionelem.getAttribute( XFormsConstants.TARGET );
      String eventName = actionelem.getAttribute( XFormsConstants.NAME );

      paramList = new String[2];
      paramList[0] = target;
      paramList[1] = eventName;
    }
    else if ( actionType == XFormsConstants.SETVALUE )
    {
      XFormsActionSetValueElement setValueElement = (XFormsActionSetValueElement)actionelem;

      Object ref = setValueElement.getReferencedNode();
      Object value = null;

      // A failing value expression is ignored and treated as absent, so the text branch runs
      // instead.
      try
      {
        value = setValueElement.getValueExpression();
      }
      catch( XFormsException ex )
      {
      }

      if ( value != null )
      {
        Node contextNode = setValueElement.getContextNode();


        // With an expression the layout is referenced node, context node, expression; without one
        // it is referenced node and the element's text, or an empty string when there is no text.
        paramList = new Object[3];
        paramList[0] = ref;
        paramList[1] = contextNode;
        paramList[2] = value;
      }
      else
      {
        value = setValueElement.getText();

        if ( value == null )
        {
          value = "";
        }

        paramList = new Object[2];

        paramList[0] = ref;
        paramList[1] = value;
      }
    }
    else if ( actionType == XFormsConstants.LOAD )
    {
      // Set up information needed to process the current load element.
      XFormsActionLoadElement loadElement = (XFormsActionLoadElement)actionelem;

      Object ref = loadElement.getReferencedNode();
      Object resource = loadElement.getAttribute(XFormsConstants.SRC);

      // Use whichever of ref and src is given; with neither
      // or both, the uri stays empty
      Object uri = "";

      if ( ref != null && resource == null )
      {
        uri = ref;  
      }
      else if ( ref == null && resource != null )
      {
        uri = resource;
      }

      // Show is always the second parameter, whichever uri was chosen.
      String show = loadElement.getAttribute( XFormsConstants.SHOW );

      paramList = new Object[2];
      paramList[0] = uri;
      paramList[1] = show;
    }
    else if ( actionType == XFormsConstants.MESSAGE )
    {
      // The action element's own unique id with the "XF" prefix; for example, unique id 12 gives
      // "XF12".
      String uniqueId = new String( "XF"+actionelem.getUniqueId() );

      paramList = new String[1];
      paramList[0] = uniqueId;

    }
  }

  public String getAction()
  {
    return actionType;
  }
  
  public Object[] getParameters()
  {
    return paramList;
  }

  public boolean getPreventDefault()
  {
    return preventDefault;
  }

  public boolean getStopPropagation()
  {
    return stopPropagation;
  }

  public int getRangeStart()
  {
    return rangeStart;
  }

  public int getRangeEnd()
  {
    return rangeEnd;
  }

  public String getName()
  {
    return actionName;
  }

  public Object clone() 
  {
    ActionDescriptionImpl clone = null;

    try
    {
      // The copy re-derives everything from the element through the four-argument constructor, so
      // flags given only as arguments to the five-argument constructor are not carried over; the
      // result is null if that constructor throws.
      clone = new ActionDescriptionImpl(element, actionName, rangeStart, rangeEnd);
    }
    catch (XFormsException ex)
    {
    }

    return clone;
  }
  
}
