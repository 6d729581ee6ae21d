/*
 * Splits a string on a delimiter that is matched as a whole string, and serves the pieces through
 * both Enumeration and tokenizer-style methods. end holds the next delimiter position, or -1 once
 * none remains, and done turns true after the last piece.
 */
package oracle.panama.http.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SimpleStringTokenizer
  implements Enumeration
{
  private String str;
  private String delim;
  private int begin;
  private int end;
  private boolean done;
  
  public SimpleStringTokenizer(String str, String delim)
  {
    if ((str == null) || (delim == null)) {
      throw new IllegalArgumentException();
    }
    this.str = str;
    this.delim = delim;
    begin = 0;
    end = str.indexOf(delim);
    
    done = false;
  }
  
  public boolean hasMoreElements()
  {
    return hasMoreTokens();
  }
  
  public Object nextElement()
    throws NoSuchElementException
  {
    return nextToken();
  }
  
  public boolean hasMoreTokens()
  {
    return !done;
  }
  
  public String nextToken()
    throws NoSuchElementException
  {
    String token = null;
    if (end >= 0)
    {
      token = str.substring(begin, end);
      begin = (end + 1);
      end = str.indexOf(delim, begin);
    }
    else
    {
      if (done) {
        throw new NoSuchElementException();
      }
      // The text after the last delimiter is always returned as a final token, so "a,bc,def,"
      // yields "a", "bc", "def" and then an empty string; a string without the delimiter yields
      // itself once.
      token = str.substring(begin);
      done = true;
    }
    return token;
  }
  
  public static void main(String[] args)
  {
    SimpleStringTokenizer sst = new SimpleStringTokenizer("a,bc,def,", ",");
    while (sst.hasMoreElements())
    {
      String token = sst.nextToken();
      System.out.println(token);
    }
  }
}
