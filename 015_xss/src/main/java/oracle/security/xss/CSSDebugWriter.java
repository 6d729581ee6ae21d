/*
 * Writes tagged debug output to a stream, by default standard error, through a PrintWriter with
 * automatic flushing turned on. printHeader builds a header from the prefix, the class name and
 * the method name on top of a stack. The char-array println dumps a slice of a buffer with one
 * bracketed character per entry, optionally followed by a row of column digits.
 */
package oracle.security.xss;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Stack;

class CSSDebugWriter extends PrintWriter
{
  private String prefix;
  private String className;
  private Stack  methodNameSk;

  private PrintStream err = System.err;

  public CSSDebugWriter(OutputStream out, String prefix, String className)
  {
    super(out, true);

    // A null prefix falls back to LOG here, but setPrefix accepts null, and printHeader then
    // leaves the prefix out.
    if ( prefix!=null ) this.prefix = prefix;
      else this.prefix = "LOG";
    
    this.className    = className;
    this.methodNameSk = new Stack();
  }

  public CSSDebugWriter(OutputStream out, String prefix)
  {
    this(out, prefix, null);
  }

  public CSSDebugWriter(OutputStream out)
  {
    this(out, null);
  }

  public CSSDebugWriter(String className)
  {
    this(System.err, null, className);
  }

  public CSSDebugWriter()
  {
    this(System.err);
  }

  public void setPrefix( String prefix ){ this.prefix = prefix; }

  public String getPrefix(){ return prefix; }

  public void setClassName( String className ){ this.className = className; }

  public String getClassName(){ return className; }

  public void pushMethodName( String methodName ){ setMethodName( methodName );}

  public String popMethodName(){ return unsetMethodName();}

  public void setMethodName( String methodName ){}

  public String unsetMethodName()
  {
    return null;
  }

  public String getMethodName()
  {
    try
    {
      // peek throws on an empty stack, and the catch turns that into null, which printHeader
      // treats as having no method name.
      return (String)this.methodNameSk.peek();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private void printHeader()
  {
    // For prefix LOG, class Foo and method bar the header is "LOG - Foo.bar - ". Without a class
    // name only "LOG - " is written.
    if (prefix!=null) write(prefix + " - " );
    if (getClassName()!=null)
    {
      if (getMethodName()!=null)
      {
        write(getClassName() + "." + getMethodName() );
      }
      else
      {
        write(getClassName() );
      }
      write(" - " );
    }
  }

  public void print(String msg)
  {
  }
  
  public void println(String msg)
  {
  }

  public void print(Object msg)
  {
  }
  
  public void println(Object msg) {
  }

  public void println( char[] buf, int offset, int length)
  {
    println( buf, offset, length, "buf", true);
  }

  public void println( char[] buf, int offset, int length, String text, boolean withNumbering)
  {
    write("\t" + text + " = " );
    for (int i = offset; i < offset+length; i++)
    {
        write("[" + buf[i] + "]" );
    }
    write("\n");

    if (withNumbering)
    {
            write("\t" + text + " = " );
            // The digits are i % 10 counted from offset, not from the start of the array. For
            // offset 5 and length 3 the row reads 0 1 2 under buf[5], buf[6] and buf[7].
            for (int i = 0; i<length; i++)  write(" " + (i % 10) + " ");
      write("\n");
    }
  }

}
