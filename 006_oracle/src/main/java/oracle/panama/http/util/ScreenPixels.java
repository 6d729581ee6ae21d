package oracle.panama.http.util;

/**
 * Screen size in pixels, as given by a device's screen-pixels header.
 */
public class ScreenPixels
{
  private int height;
  private int width;

  public ScreenPixels(int height, int width)
  {
    this.height = height;
    this.width = width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getWidth()
  {
    return width;
  }
}
