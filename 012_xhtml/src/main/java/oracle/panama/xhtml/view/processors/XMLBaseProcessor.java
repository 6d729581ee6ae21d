/*
 * Tracks the effective xml:base URI while a view renders, using a stack stored in the context
 * under KEY. init seeds the stack with the source document's doc-base href, or the context base
 * URI if that href is missing or not a valid URL. process resolves an element's xml:base against
 * the current base, pushes it, and publishes it as the "xml:base" property. postProcess pops the
 * entry when that element finishes and republishes the enclosing base. init must run first, since
 * the other two read the stack it creates.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

public class XMLBaseProcessor extends AbstractViewProcessor 

{
    static Class keyClassCache;

    /**
     * The Class object of this type serves as the context property key for the stack, cached in
     * keyClassCache.
     */
    public static final Class KEY = 
        (keyClassCache != null ? keyClassCache 
                               : (keyClassCache =  loadClass("oracle.panama.xhtml.view.processors.XMLBaseProcessor")));

    private static XMLBaseProcessor instance = new XMLBaseProcessor();

    public static
    XMLBaseProcessor getInstance() { return instance; }

    private
    XMLBaseProcessor()
    {
    }


    // 
    // This does not yet handle xml:base on the Source doc. It should. 
    //
    public void
    init( AbstractViewRenderingContext context )
        throws XFormsException
    {
        // A fresh stack per init, so entries from an earlier rendering are dropped.
        Stack stack = new Stack();
        context.setProperty( KEY, stack );

        XFormsDocument sdoc = context.getSourceDocument();
        
        URL url = null;

        Element docBase = sdoc.getDocBase();
        if (docBase != null) 
        {
            String href = docBase.getAttribute("href");
            try 
            {
                // The single-argument URL constructor needs an absolute URL, so a relative href
                // throws and falls through to the context base URI.
                url = new URL(href);
            }
            catch( Exception dontCare)
            {
                // not a usable URL; fall back to the context base URI below
                url = null;
            }
        }

        if (url == null)
            url = context.getBaseURI();

        XMLDocument tdoc = context.getTargetDocument();
        saveBaseURI( context, tdoc, url );

    }

    public void
    process( AbstractViewRenderingContext context, XFormsAbstractElement element )
        throws XFormsException
    {
        try
        {
            String xmlbase = element.getAttributeNS(ViewConstants.XML_NS_URI, "base" );
            if( xmlbase != null && xmlbase.length() > 0 )
            {
                URL baseURI = getBaseURI( context );
                URL newBaseURI = new URL( baseURI, xmlbase );
                saveBaseURI( context, element, newBaseURI );
            }
        }
        catch( MalformedURLException my )
        {
            throw new XFormsException( my.getLocalizedMessage() );
        }

    }

    public void
    postProcess( AbstractViewRenderingContext context, XFormsAbstractElement element )
        throws XFormsException
    
    {
        Stack stack = (Stack)context.getProperty( KEY );
        StackItem item = (StackItem)stack.peek();
        // Only an element that pushed an entry in process matches the top, so other elements leave
        // the stack alone.
        if( element == item.node )
        {
            item = (StackItem)stack.pop();
            // The entry seeded by init sits below the element entries, so this peek yields the
            // enclosing base.
            item = (StackItem)stack.peek();
            context.setProperty( "xml:base", item.url );
        }
    }

    private static URL
    getBaseURI( AbstractViewRenderingContext context )
    {
        URL url = (URL)context.getProperty( "xml:base" );

        return url;
    }

    private static void
    saveBaseURI( AbstractViewRenderingContext context, org.w3c.dom.Node node, URL baseURI )
    {
        StackItem item = new StackItem( node, baseURI );

        Stack stack = (Stack)context.getProperty( KEY );
        stack.push( item );

        // now bind the URL to the context
        context.setProperty( "xml:base", item.url );
    }    

    public static class StackItem
    {
        public org.w3c.dom.Node node;
        public URL url;

        public StackItem( org.w3c.dom.Node node, URL url )
        {
            // A null base URI from the context is rejected here when init seeds the stack.
            if( node == null )
                throw new IllegalArgumentException( "node == null" );
            if( url == null )
                throw new IllegalArgumentException( "url == null" );
            this.node = node;
            this.url = url;
        }

    }
    
    
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class is reported as NoClassDefFoundError, since the KEY initializer
            // cannot throw a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
