/*
 * Fixed pair of video modes, streaming and buffered, each with a number and a name. They are
 * linked in declaration order so that elements can walk them and getVideoMode can search by
 * number.
 */
package oracle.panama.model;

import java.util.Enumeration;

public class VideoMode
{
  /**
   * These are declared before the constants so that their null initializers run first; placed
   * after, they would reset the list the constructors had built.
   */
  private static VideoMode first = null;
  private static VideoMode last = null;
  public static VideoMode STREAMING = new VideoMode(1, "streaming");
  public static VideoMode BUFFERED = new VideoMode(2, "buffered");
  private int videoModeValue;
  private String videoModeName;
  private VideoMode next;
  
  private VideoMode(int videoModeValue, String videoModeName)
  {
    this.videoModeValue = videoModeValue;
    this.videoModeName = videoModeName;
    if (first == null)
    {
      first = this;
      last = this;
    }
    else
    {
      last.next = this;
      last = this;
    }
  }
  
  public int getIntValue()
  {
    return videoModeValue;
  }
  
  public String getName()
  {
    return videoModeName;
  }
  
  public static Enumeration elements()
  {
    return new Enumeration()
    {
      VideoMode current = VideoMode.first;
      
      public boolean hasMoreElements()
      {
        return current != null;
      }
      
      public Object nextElement()
      {
        VideoMode tmp = current;
        current = current.next;
        return tmp;
      }
    };
  }
  
  /**
   * getVideoMode(2) returns BUFFERED; any number other than 1 or 2 gives null.
   */
  public static VideoMode getVideoMode(int videoModeValue)
  {
    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements())
    {
      VideoMode curr = (VideoMode)enumeration.nextElement();
      if (curr.getIntValue() == videoModeValue) {
        return curr;
      }
    }
    return null;
  }
}
