/*
 * Runs two annotation passes over a rendered view tree. expandAnnotation descends through
 * single-child page, div or blockquote wrappers, and through every page child of a multi-child
 * body; on reaching a lone form, nl or grid, it marks that element and each ancestor below body
 * with extra:expand. firstControl resets the per-thread state and calls walkElement from
 * AbstractRenderer, while acceptNode, process and postProcess collect, within each form, one radio
 * or checkbox input per name and mark them with extra:first.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

public class ExpandAnnotator extends AbstractRenderer
{
  private static ExpandAnnotator instance = new ExpandAnnotator();
  /**
   * Per-thread form state keeps concurrent walks through the shared instance apart.
   */
  private static ThreadLocal threadLocalStateInfo = new ThreadLocal() {
    protected synchronized Object initialValue() {
      return new StateInfo();
    }
  };
   
  private ExpandAnnotator()
  {
  }

  public static ExpandAnnotator getInstance()
  {
    return instance;
  }

  public void expandAnnotation(Element e) throws Exception 
  {
    if (e instanceof XMLNode) {
      NodeList nl = getChildElements(e);
      
      int len = nl.getLength();
      
      // With exactly one child element, a form, nl or grid is marked and a wrapper is descended
      // into; any other lone child ends the search.
      if (len == 1) {
        Node node = nl.item(0);
        String lname = node.getLocalName();
        if (lname == "form" || lname == "nl" || lname == "grid") 
          AddExpandAttribute(node);
        else if (lname == "page" || lname == "div" || lname == "blockquote") 
          expandAnnotation((Element)node);
      } else if (e.getLocalName() == "body") {
        // A body with zero or several child elements descends into each page child separately.
        for (int i = 0; i < len; i++) {
          Node node = nl.item(i);
          if (node.getLocalName() == "page")
            expandAnnotation((Element)node);
        }
      }        
    }
  }

  public void firstControl(Element e)throws Exception {
    StateInfo st = (StateInfo)threadLocalStateInfo.get();
    st.reset();
    walkElement(e);
  }

  public short acceptNode(Node n) {
    if (n.getLocalName() == "form") {
      StateInfo st = (StateInfo)threadLocalStateInfo.get();

      // Entering a form clears the collected inputs so that each form picks its own inputs.
      st.process_form = true;
      st.input.clear();
    }
    return NodeFilter.FILTER_ACCEPT;
  }

  public void process(Element e) {
    StateInfo st = (StateInfo)threadLocalStateInfo.get();

    if (st.process_form && (e.getLocalName() == "input")) {
      // get the type attribute
      String type = e.getAttributeNS(null, "type");
      if (type != null &&
          ("radio".equals(type) || "checkbox".equals(type))) {
        String name = e.getAttributeNS(null, "name");
        // containsKey keeps the first input that process sees for a name; later inputs with the
        // same name are ignored.
        if ((name != null) && !st.input.containsKey(name))
          st.input.put(name, e);          
      }
    } 
  }

  public void postProcess(Element e) {
    StateInfo st = (StateInfo)threadLocalStateInfo.get();

    // Leaving the form marks every collected input and stops collecting until the next form.
    if (st.process_form && (e.getLocalName() == "form")) {
      st.process_form = false;
      
      Enumeration enumeration = st.input.elements();
      
      while (enumeration.hasMoreElements())
        ((Element)enumeration.nextElement()).setAttributeNS(ViewConstants.EXTRA_NS_URI, "extra:first", "true"); 
    }
  }
  
  /**
   * Marks the node, then each ancestor up to but not including body, so the walk relies on the
   * node having a body ancestor.
   */
  private void AddExpandAttribute(Node node) throws Exception
  {
    ((Element)node).setAttributeNS(ViewConstants.EXTRA_NS_URI, "extra:expand", "true");
    
    Node parentNode = node.getParentNode();
    if (parentNode.getLocalName() != "body")
      AddExpandAttribute(parentNode);
  }

  /**
   * process_form is true between a form's acceptNode and its postProcess; input maps each radio or
   * checkbox name to its first input.
   */
  public static class StateInfo {
    boolean process_form;
    Hashtable input;
    
    public StateInfo() {
      input = new Hashtable();
      reset();
    }

    public void reset() {
      process_form = false;
      input.clear();
    }
  }
}
