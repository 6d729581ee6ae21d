/*
 * Turns parameters posted by a client into XForms processor calls and updates to the document.
 * dispatchEvents can first call resortEvents so that plain input values come before trigger
 * activations and submissions. It then clears the stored invalid values of the addressed controls
 * and routes each parameter by event code and element type, collecting the targets that fail facet
 * validation. dispatchSCEvents reads a five-string array and applies it in order: played message
 * ids, quoted instance values, event counts, then paired target and event lists. A single shared
 * instance is reached through getInstance.
 */
package oracle.panama.xhtml.view;

import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.css.formatter.ViewFormatImpl;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferencedNode;
import oracle.xml.xforms.doc.XFormsText;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIInputElement;
import oracle.xml.xforms.doc.ui.XFormsUIRangeElement;
import oracle.xml.xforms.doc.ui.XFormsUISecretElement;
import oracle.xml.xforms.doc.ui.XFormsUISelect1Element;
import oracle.xml.xforms.doc.ui.XFormsUISelectElement;
import oracle.xml.xforms.doc.ui.XFormsUISubmitElement;
import oracle.xml.xforms.doc.ui.XFormsUITextAreaElement;
import oracle.xml.xforms.doc.ui.XFormsUITriggerElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;

public class XFormsEventsBroker
{
   /**
    * Separates a control's unique id from its repeat indices in target strings, so uid, delimiter,
    * 2, delimiter, 0 yields the indices [2, 0].
    */
   String DELIMITER = XFormsConstants.REPEAT_INDEX_DELIMITER;

   /**
    * Created eagerly, and the constructor is private, so getInstance is the only way to obtain a
    * broker.
    */
   private static XFormsEventsBroker instance
      = new XFormsEventsBroker();

   public static XFormsEventsBroker getInstance()
   {
      return instance;
   }

   private XFormsEventsBroker()
   {
   }

   /**
    * Converts the submitted text with ViewFormatImpl.parse, using the control and the instance
    * node it binds to at the given repeat indices, then hands the converted value to the
    * processor. A false return from processor.processInput becomes an XFormsFacetValidationError,
    * which dispatchEvents catches to mark the control invalid.
    */
   void processInput(XFormsProcessor processor, String uidOfTargetElement, 
      Vector indices, String value) throws XFormsException,
      XFormsFacetValidationError
   {
      XFormsUIFormControlElement targetElement
          = (XFormsUIFormControlElement)processor.getTargetElement(
                 uidOfTargetElement);
      // getReferencedNode receives a clone, so the vector later passed to processor.processInput
      // is a separate object from the one used for this lookup.
      XFormsReferencedNode ref = (XFormsReferencedNode) targetElement.getReferencedNode((Vector)indices.clone());
      value = ViewFormatImpl.getInstance().parse(targetElement,ref,value);
      if (!processor.processInput(uidOfTargetElement, indices, value))
      {
         throw new XFormsFacetValidationError(
            "Facet validation error occurred");
      }
   }

   /**
    * Splits value on DELIMITER. The first token is returned as the uid, and each later token is
    * parsed as an Integer and appended to the caller's indices vector. A non-numeric token throws
    * NumberFormatException.
    */
   String getValueUidAndIndices(String value, Vector indices)
   {
      StringTokenizer tokenizer = new StringTokenizer(value, DELIMITER);
      String uidOfValueElement = tokenizer.nextToken();
      while (tokenizer.hasMoreTokens())
      {
         String token = tokenizer.nextToken();
         Integer index = Integer.valueOf(token);
         indices.add( index );
      }
      return uidOfValueElement;
   }

   /**
    * Returns a new array in which inputs keep their original order and are followed by trigger
    * activations, then submissions. Triggers and submits are keyed by full target in
    * LinkedHashMaps, so a repeated target keeps its first position while the last parameter for it
    * wins. For example, [submit s, input a, trigger t, input b, trigger t2 with t's target]
    * becomes [a, b, t2, s].
    */
   XFormsParameter[] resortEvents(XFormsProcessor processor, 
      XFormsParameter[] xformsParams) throws XFormsException
   {
      LinkedHashMap activateEvents = new LinkedHashMap(xformsParams.length);
      LinkedHashMap submitEvents = new LinkedHashMap(xformsParams.length);
      Vector inputEvents = new Vector(xformsParams.length);
      for (int i = 0; i < xformsParams.length; i++)
      {
         String target = xformsParams[i].target;
         // Everything from the last '.' onward is cut off and written back into the parameter, so
         // dispatchEvents later sees the shortened target; for example, "uid.x" becomes "uid".
         int index = target.lastIndexOf(".");
         if( index > -1 ){
          xformsParams[i].target = target =
            target.substring(0, index);
         }
         // Only the uid before the first delimiter decides the element type. The full target,
         // indices included, is the map key, so the same control in different repeat rows stays
         // distinct.
         StringTokenizer tokenizer = new StringTokenizer(target, DELIMITER);
         String uidOfTargetElement = tokenizer.nextToken();
         XFormsAbstractElement targetElement =
            processor.getTargetElement(uidOfTargetElement);
         if (targetElement instanceof XFormsUISubmitElement)
         {
             submitEvents.put(xformsParams[i].target, xformsParams[i]);
         }
         else if (targetElement instanceof XFormsUITriggerElement)
         {
             activateEvents.put(xformsParams[i].target, xformsParams[i]);
         }
         else
         {
            inputEvents.add(xformsParams[i]);
         }
      }
      // Input events first, then activate events, then submit events
      Vector allEvents = inputEvents;
      allEvents.addAll(activateEvents.values());
      allEvents.addAll(submitEvents.values());
      XFormsParameter[] array = new XFormsParameter[allEvents.size()];
      allEvents.copyInto(array);
      return array;
   }

    /*
     * Dispatch the server-client initial events: update the model instance
     * values, set the event counts from the client and process the events.
     */
    public void dispatchSCEvents(XFormsProcessor processor, 
                                 String[] scParams)
    throws XFormsException
    {
      // Part 1:  Update instance nodes

      String instanceNodes = scParams[0]; // nodeid1, string1, nodeid2, string2
      String target = scParams[1];        // target 1, target 2     
      String event = scParams[2];         // event 1, event 2
      String counts = scParams[3];        // count 1, count 2
      String messages = scParams[4];      // message 1, message 2

      XFormsDocument doc = processor.getXFormsDocument();

      // Each comma-separated message id is recorded on the UI context as played by the client,
      // with a leading "XF" removed first; a null or empty string skips this step.
      if((messages != null) && (messages.length() > 0))
      {
          UIContext uiContext = doc.getUIProperties().getUIContext();
          StringTokenizer st = new StringTokenizer(messages, ",");
          
          while (st.hasMoreTokens()) 
          {
              String messageUniqueID = st.nextToken();
              if(messageUniqueID.startsWith("XF"))
              {
                // Corresponding entry is stored in the browser without 'XF' in front
                messageUniqueID = messageUniqueID.substring("XF".length());
              }
              uiContext.addMessagesPlayedByClient(messageUniqueID);
          }
      }
      
      // Each call consumes one id and quoted value pair and returns the position after its
      // trailing separator, so the loop ends once the string is used up; an empty string updates
      // nothing.
      int index = 0;
      while(index < instanceNodes.length()) // iterate over value pairs
      {
          index = updateInstanceValuePair(index, instanceNodes, doc);
      }
      
      // Part 2: Reset count events and set counts from client
      doc.resetEventCounts();
      // Tokens alternate between target_event and a count, so "abcd_focus,3" sets the count of the
      // focus event on that target to 3. Because resetEventCounts runs first, targets not listed
      // keep their reset counts.
      StringTokenizer st = new StringTokenizer(counts, ",");
      while(st.hasMoreElements())
      {
      	   String targetEventPair = st.nextToken();
      	   StringTokenizer st2 = new StringTokenizer(targetEventPair, "_");
      	   String cTarget = st2.nextToken();
      	   String cEvent = st2.nextToken();
      	   int count = Integer.parseInt(st.nextToken());
           XFormsAbstractElement elem = null;
            // The lookup first tries a unique id made from the target without its first two
            // characters. A target shorter than two characters throws, and that is caught; either
            // that case or a null result falls back to looking up the whole target as an HTML id.
            try
            {
                // First, try to get element by its internal ID
                elem = doc.getElementByUniqueId(cTarget.substring(2));
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                // ID_ prefix has been removed, try old method
            }
            if(elem == null)
            {
                // Next, try to get element by its HTML ID
                elem = (XFormsAbstractElement)doc.getElementById(cTarget);
            }
        
      	   Event ev = doc.createEvent(cEvent);
      	   elem.setCount(ev, count);      	
      }
      
      // Part 3: dispatch events to the processor
      StringTokenizer et = new StringTokenizer(event, ",");
      // process first <etarget, event> pair differently
      String firstEvent = et.hasMoreTokens() ? et.nextToken() : null;
	  // An empty event list returns without refreshing the models. A first event equal to
	  // XFORMS_RECALCULATE dispatches nothing and goes straight to refreshModels.
	  if(firstEvent == null)
	     return; // No events to process
	  else if(firstEvent.equalsIgnoreCase(XFormsConstants.XFORMS_RECALCULATE))
	  {// only refresh the models
	  }
	  else
	  {
      // Targets and events are walked in step, and the loop stops when the targets run out. Each
      // target loses its first two characters before the unique-id lookup, and a later recalculate
      // event ends dispatch before that event is sent.
      StringTokenizer tt = new StringTokenizer(target, ",");
      String xevent = firstEvent ;
	  String xtarget = tt.nextToken();
	  while (true) 
	  {
          XFormsAbstractElement mtarget = doc.getElementByUniqueId(xtarget.substring(2));          
          // When a submit control is activated, the code sends XFORMS_SUBMIT to the submission
          // element named by the control's submission attribute and returns at once. The remaining
          // pairs are then not dispatched and refreshModels is not called. Activation of any other
          // control falls through to processEvent on that control.
          if (xevent.equalsIgnoreCase(XFormsConstants.XFORMS_ACTIVATE) ||
         	  xevent.equalsIgnoreCase(XFormsConstants.DOMACTIVATE))
          {
            if (mtarget instanceof XFormsUISubmitElement)
             {
                String subid = mtarget.getAttribute(XFormsConstants.SUBMISSION);
                XFormsSubmissionElement subelem = (XFormsSubmissionElement)doc.getElementById(subid);
                xevent = XFormsConstants.XFORMS_SUBMIT;
                // Don't recalc the model here
                processor.processEvent(xevent, subelem);
                return;
            }
          }
          else if (xevent.equalsIgnoreCase(XFormsConstants.XFORMS_RECALCULATE))
          {
              break;
          }
     	  processor.processEvent(xevent, mtarget);
	      if (!tt.hasMoreElements()) 
	      {
	      	  break;
	      }
          xtarget = tt.nextToken();
          xevent = et.nextToken();
	  }
	  }
	  processor.refreshModels();
    }
    
   /**
    * Parses one pair starting at ind: an instance id up to the next comma, then a double-quoted
    * string in which a backslash makes the next character literal. For n1,"a",n2,"b\"c" the first
    * call sets n1 to a and returns 7, and the second sets n2 to b"c. The character after the comma
    * is skipped unchecked as the opening quote.
    */
   private int updateInstanceValuePair(int ind, String iNS, XFormsDocument doc)
   {
      StringBuffer sb = new StringBuffer();
      boolean isComma = false;
      // Get the id of the model instance node
      while(!isComma){
        char test = iNS.charAt(ind);
        if(test == ','){
          isComma = true;
        }else{
          sb.append(test);
        }
        ind++;
      }
      String IID = sb.toString();
      
      // Get a quoted string
      boolean isEndQuote = false;
      ind++; // skip the quote to get to string
      sb = new StringBuffer();
      boolean escaped = false;
      while(!isEndQuote){
        char test = iNS.charAt(ind);
        if(escaped){
          sb.append(test);
          escaped = false;
        }else if((!escaped) && (test == '"')){
          isEndQuote = true;
        }else if((!escaped) && (test == '\\')){
          escaped = true;
        }else{
          sb.append(test);
        }
        ind++;
      }
      String newVal = sb.toString();
      
      // Set the new instance value
      Node instanceNode = doc.getNodeByInstanceId(IID);
      setNewInstanceValue(instanceNode, newVal, doc);
      
      // skip the separator after the closing quote
      return ind+1;
   }
   
   /**
    * Element and attribute nodes are passed to setNodeValue. A text node is replaced under its
    * parent by a new text node holding the value, and other node types are left unchanged.
    */
   private void setNewInstanceValue(   
            Node ref,
            String        newValue,
            XFormsDocument    doc)
   {
      if((ref.getNodeType() == Node.ELEMENT_NODE)
         || (ref.getNodeType() == Node.ATTRIBUTE_NODE))
      {
         ref.setNodeValue(newValue);
      }
      else if (ref.getNodeType() == Node.TEXT_NODE)
      {
          Node parent = ref.getParentNode();
          parent.replaceChild(doc.createTextNode(newValue), ref);
      }
   }
    
    
   /**
    * Returns the full targets, with indices, whose input failed facet validation. When refreshOnly
    * is set, both passes are skipped and only the models are refreshed. Otherwise the first pass
    * clears the stored invalid values of every addressed form control before any new value is
    * applied, and the second pass applies the parameters.
    */
   public Vector dispatchEvents(XFormsProcessor processor, 
                                XFormsParameter[] xformsParams, 
                                boolean resort,
                                boolean refreshOnly)
      throws XFormsException
   {
      Vector typeMismatchedTargets = new Vector();
      if(!refreshOnly){
        if (resort)
        { // We don't want to lose the Exception chain
          try
          {
             xformsParams = resortEvents(processor, xformsParams);
          }
          catch(XFormsException ex) {
              throw ex;
          }
        }

        // First, clear all values in various controls that have invalid value
        for (int i = 0; i < xformsParams.length; i++)
        {
         String target = xformsParams[i].target;
         // Here the target is cut at the first delimiter, and only when that delimiter is not at
         // position 0.
         int index = target.indexOf(DELIMITER);
         if (index > 0)
         {
            target = target.substring(0, index);
         }
         XFormsAbstractElement targetElement =
            processor.getTargetElement(target);
         if (targetElement instanceof XFormsUIFormControlElement)
         {
            XFormsUIFormControlElement formControlElement =
               (XFormsUIFormControlElement)targetElement;
            formControlElement.clearInvalidValues();
         }
        }

    // Now, process UI changes
      for (int i = 0; i < xformsParams.length; i++)
      {
         String target = xformsParams[i].target;
         String value = xformsParams[i].value;
         int eventCode = xformsParams[i].eventCode;

         StringTokenizer tokenizer = new StringTokenizer(target, DELIMITER);
         String uidOfTargetElement = tokenizer.nextToken();
         Vector indices = new Vector();
         while (tokenizer.hasMoreTokens())
         {
            String token = tokenizer.nextToken();
            Integer index = Integer.valueOf(token);
            indices.add( index );
         }
         // Process the action
         try // We don't want to lose the Exception
         {
                XFormsAbstractElement targetElement =
                    processor.getTargetElement(uidOfTargetElement);
                // A positive eventCode takes precedence over the element type and is dispatched
                // directly, without indices.
                if (eventCode > 0)
                {
                    processor.processEvent(eventCode, uidOfTargetElement);
                }
                else if (targetElement instanceof XFormsUISubmitElement)
                {
                    // Once any input in this request has failed validation, later submit and
                    // trigger activations are skipped, which is why resortEvents places inputs
                    // first. A submit also refreshes the models before it is activated.
                    if (typeMismatchedTargets.size() == 0)
                    {
                        processor.refreshModels();
                        processor.processActivateEvent(uidOfTargetElement, indices);
                    }
                }
                else if (targetElement instanceof XFormsUITriggerElement)
                {
                    if (typeMismatchedTargets.size() == 0)
                    {
                        processor.processActivateEvent(uidOfTargetElement, indices);
                    }
                }
                else if ((targetElement instanceof XFormsUIInputElement) ||
                        (targetElement instanceof XFormsUISecretElement) ||
                        (targetElement instanceof XFormsUIRangeElement) ||
                        (targetElement instanceof XFormsUITextAreaElement))
                {
                    try
                    {
                        processInput(processor, uidOfTargetElement, indices, value);
                        // An input control is also activated, but only when it is the only
                        // parameter in the request.
                        if (xformsParams.length == 1)
                        {
                            processor.processActivateEvent(uidOfTargetElement, indices);
                        }
                    }
                    catch (XFormsFacetValidationError ex)
                    {
                        // The rejected value is stored on the control under the key "XF" plus the
                        // target, and doAlert is then called on the control.
                        typeMismatchedTargets.add(target);
                        XFormsUIFormControlElement ui = (XFormsUIFormControlElement)targetElement;
                        ui.setInvalidValue(new StringBuffer()
                            .append("XF").append(target).toString(), value);
                        ui.doAlert();
                    }
                }
                else if ((targetElement instanceof XFormsUISelect1Element) ||
                        (targetElement instanceof XFormsUISelectElement))
                {
                    // Selection values are passed to processSelect unparsed, without the
                    // ViewFormatImpl conversion used for inputs.
                    processor.processSelect(uidOfTargetElement, indices, value);
                }
            } catch(XFormsException ex) { throw ex;}
        } // of for
      }
      // Runs whether or not any input failed validation.
      processor.refreshModels();
      return typeMismatchedTargets;
   } // of dispatchEvents
}
