package oracle.panama.multimedia;

/**
 * A request to adapt an image for a device: the image URL, its MIME type if known and the size
 * wanted (0 = not given).
 */
public class ImageRequest {
  private String url;
  private String inputMimeType;
  private int desiredImageWidth;
  private int desiredImageHeight;

  public ImageRequest(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public String getInputMimeType() {
    return inputMimeType;
  }

  public void setInputMimeType(String inputMimeType) {
    this.inputMimeType = inputMimeType;
  }

  public int getDesiredImageWidth() {
    return desiredImageWidth;
  }

  public void setDesiredImageWidth(int desiredImageWidth) {
    this.desiredImageWidth = desiredImageWidth;
  }

  public int getDesiredImageHeight() {
    return desiredImageHeight;
  }

  public void setDesiredImageHeight(int desiredImageHeight) {
    this.desiredImageHeight = desiredImageHeight;
  }
}
