package oracle.panama.rt.xform;

import java.io.Writer;

import oracle.panama.PanamaException;

import org.w3c.dom.Element;

/**
 * A Java transformer of the runtime: turns the root element of a view document into device
 * markup written to out. Implementations are loaded by class name and need a public no-argument
 * constructor.
 */
public interface RtTransformer
{
    void transform(Element element, Writer out) throws PanamaException;
}
