package oracle.panama.model;

import java.util.HashSet;

/**
 * Values of the media features of a device, as media queries ask for them.
 */
public interface MediaQueriable
{
  public String getMediaType();

  public int getMediaFeatureInteger(String name);

  public double getMediaFeatureLength(String name, String unit);

  public boolean getMediaFeatureBoolean(String name);

  public String getMediaFeatureString(String name);

  public HashSet getMediaFeatureSet(String name);
}
