package oracle.panama.xhtml.view.xad.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsBaseRenderer;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is the base layer of the ProcessorChain, it provides the interface to walk the
 * node(s) to be rendered. It also provides utility methods to add ViewProcessors and RenderCriteria
 * to the mix. The criteria can be used in conjuction with
 * {@link #testElementRender(AbstractViewRenderingContext, XFormsAbstractElement) }
 * to provide fine granularity control whether to render an element or not.
 * Note an element tested false will be removed from the DOM.
 */
public class XADBaseProcessorChain 
	extends XFormsBaseRenderer
{
	/**
	 * Run front to back in prerender and back to front in postrender, so the order of additions
	 * decides nesting.
	 */
	ViewProcessor[] processors;
	/**
	 * Starts empty, so testElementRender passes every element until a criterion is added.
	 */
	RenderCriterion[] criteria = new RenderCriterion[0];
	public XADBaseProcessorChain()
	{
		super();
		// CurrentElementProcessor sits at index 0, so it prerenders first and postprocesses last,
		// wrapping the other two.
		processors = new ViewProcessor[3]; //default three 
		processors[0] = CurrentElementProcessor.getInstance();
		processors[1] = XMLBaseProcessor.getInstance();
		processors[2] = AbsHrefProcessor.getInstance();	
	}
	
	/*
	 * (non-Javadoc)
	 * @see oracle.xml.xforms.view.XFormsBaseRenderer#prerender(oracle.xml.xforms.view.XFormsRenderingContext, oracle.xml.xforms.view.RenderableNode)
	 */
	protected void prerender(XFormsRenderingContext context,
			RenderableNode node) throws XFormsException
	{
		// The casts require the context to be an AbstractViewRenderingContext and the node an
		// XFormsAbstractElement, else ClassCastException.
		for (int i = 0; i < processors.length; i++) {
			processors[i].process((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);			
		}
	}
	/*
	 * (non-Javadoc)
	 * @see oracle.xml.xforms.view.XFormsBaseRenderer#renderContent(oracle.xml.xforms.view.XFormsRenderingContext, oracle.xml.xforms.view.RenderableNode)
	 */
	protected void renderContent(XFormsRenderingContext context,
			RenderableNode renderableNode) throws XFormsException
	{
		Node node = (Node)renderableNode;
		NodeList children = node.getChildNodes();
		AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext) context;
		viewContext.getTargetDocument();
		XFormsAbstractElement testElement;
		boolean shouldRender;
		// children is a live list and its length is re-read on each pass, so a removal shrinks the
		// bound.
		for (int i = 0; i < children.getLength(); i++)
		{
			// Every child, text nodes included, must be an XMLNode for this cast to hold.
			XMLNode testNode = (XMLNode)children.item(i);
			if(testNode.getNodeType() == Node.ELEMENT_NODE)
			{
				testElement = (XFormsAbstractElement)testNode;
				shouldRender = testElementRender(viewContext, testElement );
				
				if(shouldRender)
				{
			    	String nsURI = testElement.getNamespaceURI();
			        String localName = testElement.getLocalName();
			        // The renderer is looked up per child by namespace and local name, so
			        // rendering recurses down the tree through each child's own chain.
			        XFormsRenderer renderer = viewContext.getRendererManager().getRenderer(nsURI, localName);
			        renderer.render(viewContext, testElement);
			        
				}
				else
				{
					// A rejected element is removed from the source DOM itself, not merely
					// skipped, and its later siblings move down one index.
					node.removeChild(testElement);
					// the live child list shifted, so revisit this index
					i--;
				}
			}
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.xml.xforms.view.XFormsBaseRenderer#postrender(oracle.xml.xforms.view.XFormsRenderingContext, oracle.xml.xforms.view.RenderableNode)
	 */
	protected void postrender(XFormsRenderingContext context,
			RenderableNode node) throws XFormsException
	{
		// Reverse order makes the pre and post calls nest. With three defaults plus one added
		// processor, postProcess runs on indices 3, 2, 1, 0.
		int length = processors.length;
		int lastindex = length - 1;
		for (int i = 0; i < length; i++) {
			processors[lastindex - i].postProcess((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);
		}
	}
	
		/**
		 * Add a ViewProcessor to the end of the list of processors.
		 * Suggestion if invoking this in a constructor, put it after call to super() 
		 * @param toAdd - the ViewProcessor to add.
		 */
	protected void addViewProcessor(ViewProcessor toAdd) {
		// Goes through the bulk method so single and bulk adds keep the same append order.
		ViewProcessor[] anArray = {toAdd};
		addViewProcessors(anArray);
	}

		/**
		 * Add an array of ViewProcessors to the chain.
		 * Suggestion if invoking this in a constructor, put it after call to super() 
		 * @param toAdd - the array of ViewProcessor(s) to add.
		 */
	protected void addViewProcessors(ViewProcessor[] toAdd)
	{
		// A null or empty array leaves the chain unchanged.
		if ((toAdd == null) || (toAdd.length == 0))
			return;
			
		// A new array replaces the old one. Three defaults plus two added gives length 5, with the
		// new processors at 3 and 4.
		int newLength = processors.length + toAdd.length;
		ViewProcessor[] newArray = new ViewProcessor[newLength];
		
		for (int i=0; i<processors.length; i++)
			newArray[i] = processors[i];
		
		for (int i=0; i<toAdd.length; i++)
			newArray[processors.length + i] = toAdd[i];	
		
		//replace the processor array
		processors = newArray;
	}
	
	
	
		/**
		 * Add a RenderCriterion to be tested when adding nodes.
		 * Suggestion if invoking this in a constructor, put it after call to super() 
		 * @param toAdd - the individual RenderCriterion to add
		 */
	protected void addRenderCriterion(RenderCriterion toAdd)
	{
		RenderCriterion[] anArray = {toAdd};
		addRenderCriteria(anArray);
	
	}

		/**
		 * Add an array of criterion to those to be tested when adding nodes 
		 * Suggestion if invoking this in a constructor, put it after call to super() 
		 * @param toAdd
		 */
	protected void addRenderCriteria(RenderCriterion[] toAdd)
	{
		if ((toAdd == null) || (toAdd.length == 0))
			return;
			
		// A new array replaces the old one, with additions placed after the existing criteria in
		// the order given.
		int newLength = criteria.length + toAdd.length;
		RenderCriterion[] newArray = new RenderCriterion[newLength];
		
		for (int i=0; i<criteria.length; i++)
			newArray[i] = criteria[i];
		
		for (int i=0; i<toAdd.length; i++)
			newArray[criteria.length + i] = toAdd[i];	
		
		//then replace the criteria array
		criteria = newArray;
	}
	
	
		/**
		 * Utility method to test all renderCriteria on the element to see if 
		 * one of them fails. If so, return false so that the element will be removed 
		 * prior to processing
		 * @param context
		 * @param element
		 * @return true if all criteria passed
		 * @throws XFormsException
		 */
	protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException
	{
		// Criteria are ANDed. The first false result stops the loop, so later criteria are not
		// evaluated.
		boolean criteriaPassed = true;
		for (int j=0; j<criteria.length; j++)
		{
			if (! criteria[j].test(context, element) )
			{
				criteriaPassed = false;
				break;
			}
		}
		return criteriaPassed;
	}
	
	

}
