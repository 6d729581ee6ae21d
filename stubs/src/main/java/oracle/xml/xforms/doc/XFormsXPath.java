// Part of the stand-in for the vendor's XForms document layer (oracle.xml.xforms.doc): XPath 1.0
// over the document with Jaxen, with the prefixes in scope at the element and the XForms
// functions instance(), index(), boolean-from-string(), if(), now(), count-non-empty().
package oracle.xml.xforms.doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xforms.exception.XFormsException;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.SimpleFunctionContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom.DOMXPath;
import org.jaxen.function.BooleanFunction;
import org.jaxen.function.StringFunction;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XFormsXPath
{
  private XFormsXPath() {}

  public static DOMXPath compile(XFormsAbstractElement scope, String expr) throws XFormsException
  {
    try
    {
      DOMXPath xp = new DOMXPath(expr);
      xp.setNamespaceContext(new NamespaceContext()
      {
        public String translateNamespacePrefixToUri(String prefix)
        {
          return scope.lookupNamespaceURI(prefix == null || prefix.length() == 0 ? null : prefix);
        }
      });
      xp.setFunctionContext(functions(scope.getXFormsDocument()));
      return xp;
    }
    catch (JaxenException e)
    {
      throw new XFormsException("Invalid XPath expression: " + expr, e);
    }
  }

  @SuppressWarnings("unchecked")
  public static List<Node> selectNodes(XFormsAbstractElement scope, String expr, Node ctx)
    throws XFormsException
  {
    if (ctx == null)
      return Collections.emptyList();
    try
    {
      Object r = compile(scope, expr).evaluate(ctx);
      if (r instanceof List)
      {
        List<Node> nodes = new ArrayList<>();
        for (Object o : (List<Object>)r)
          if (o instanceof Node)
            nodes.add((Node)o);
        return nodes;
      }
      throw new XFormsException("Not a node-set: " + expr);
    }
    catch (JaxenException e)
    {
      throw new XFormsException("XPath evaluation failed: " + expr, e);
    }
  }

  public static String stringValue(XFormsAbstractElement scope, String expr, Node ctx)
    throws XFormsException
  {
    try
    {
      return ctx == null ? "" : compile(scope, expr).stringValueOf(ctx);
    }
    catch (JaxenException e)
    {
      throw new XFormsException("XPath evaluation failed: " + expr, e);
    }
  }

  public static boolean booleanValue(XFormsAbstractElement scope, String expr, Node ctx)
    throws XFormsException
  {
    try
    {
      return ctx != null && compile(scope, expr).booleanValueOf(ctx);
    }
    catch (JaxenException e)
    {
      throw new XFormsException("XPath evaluation failed: " + expr, e);
    }
  }

  private static SimpleFunctionContext functions(XFormsDocument doc)
  {
    SimpleFunctionContext f = new XPathFunctionContext(false);
    f.registerFunction(null, "instance", new Function()
    {
      public Object call(Context c, List args) throws FunctionCallException
      {
        String id = StringFunction.evaluate(args.get(0), c.getNavigator());
        Element root = doc.getInstanceRoot(id);
        return root == null ? Collections.emptyList() : Collections.singletonList(root);
      }
    });
    f.registerFunction(null, "index", new Function()
    {
      public Object call(Context c, List args) throws FunctionCallException
      {
        String id = StringFunction.evaluate(args.get(0), c.getNavigator());
        return Double.valueOf(doc.getRepeatIndex(id));
      }
    });
    f.registerFunction(null, "boolean-from-string", new Function()
    {
      public Object call(Context c, List args)
      {
        String s = StringFunction.evaluate(args.get(0), c.getNavigator()).trim();
        return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
      }
    });
    f.registerFunction(null, "if", new Function()
    {
      public Object call(Context c, List args)
      {
        return BooleanFunction.evaluate(args.get(0), c.getNavigator())
             ? StringFunction.evaluate(args.get(1), c.getNavigator())
             : StringFunction.evaluate(args.get(2), c.getNavigator());
      }
    });
    f.registerFunction(null, "now", new Function()
    {
      public Object call(Context c, List args)
      {
        return java.time.OffsetDateTime.now().withNano(0).toString();
      }
    });
    f.registerFunction(null, "count-non-empty", new Function()
    {
      public Object call(Context c, List args)
      {
        int n = 0;
        for (Object o : (List)args.get(0))
          if (StringFunction.evaluate(o, c.getNavigator()).length() > 0)
            n++;
        return Double.valueOf(n);
      }
    });
    return f;
  }
}
