/*
 * Fixed set of request-method constants: the private constructor leaves GET and POST as the only
 * instances the class creates, so HttpClientJDKImpl compares them with ==. equals also accepts a
 * String in any letter case, so POST.equals("post") is true.
 */
package oracle.panama.http;

/**
 * Enumeration for specifying the request method for an HTTP URL Connection
 */

public class RequestMethod
{
	
  public final static RequestMethod GET  = new RequestMethod("GET");
  public final static RequestMethod POST = new RequestMethod("POST");
  
	private String value;
	
	private RequestMethod(String value)
	{
		this.value = value;
	}
	
	
	private String getValue()
	{
		return (this.value);
	}
	
	public boolean equals(Object obj)
	{
		boolean rv = false;
		
		if (obj != null)
		{
			if (obj instanceof RequestMethod)
			{
				rv = this.value.equals(((RequestMethod) obj).getValue());
			}
      else if (obj instanceof String)
      {
        rv = ((this.value.equals((String)obj)) || (this.value.equalsIgnoreCase((String)obj)));
      }
		}
		
		return (rv);
	}
	
	public String toString()
	{
		return (this.value);
	}

}
