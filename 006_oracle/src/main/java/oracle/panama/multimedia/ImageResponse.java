package oracle.panama.multimedia;

/**
 * The URL a device fetches an adapted image from.
 */
public class ImageResponse {
  private String url;

  public ImageResponse(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }
}
