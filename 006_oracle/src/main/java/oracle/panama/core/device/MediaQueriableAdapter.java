/*
 * Answers media queries for one device by mapping each feature name to an attribute name with
 * getMatchingAttributeName and reading that attribute from the peer device. When no attribute
 * matches, the getters return 0, false, null or an empty set.
 */
package oracle.panama.core.device;

import java.util.HashSet;

import oracle.panama.model.DeviceV2;
import oracle.panama.model.MediaQueriable;

/**
 * Media feature values of a device read from its delivery context attributes: a subclass names
 * the attribute of each feature. Lengths are kept in pixels (0.25 mm each).
 */
public abstract class MediaQueriableAdapter implements MediaQueriable
{
  private final DeviceV2 peer;

  public MediaQueriableAdapter(DeviceV2 peer)
  {
    this.peer = peer;
  }

  protected DeviceV2 getPeer()
  {
    return peer;
  }

  public abstract String getMatchingAttributeName(String feature)
    throws IllegalArgumentException;

  private String attribute(String feature)
  {
    return getMatchingAttributeName(feature);
  }

  public int getMediaFeatureInteger(String name)
  {
    String attr = attribute(name);
    // A feature with no matching attribute reads as 0 rather than failing.
    return attr == null ? 0 : peer.getDeliveryContextAttributeInt(attr);
  }

  public double getMediaFeatureLength(String name, String unit)
  {
    String attr = attribute(name);
    double px = attr == null ? 0 : peer.getDeliveryContextAttributeInt(attr);
    // For example, an attribute value of 240 gives 60 mm, 6 cm, about 2.36 in, about 170 pt, about
    // 14.2 pc or 15 em.
    double mm = px * 0.25;
    if ("mm".equals(unit)) return mm;
    if ("cm".equals(unit)) return mm / 10;
    if ("in".equals(unit)) return mm / 25.4;
    if ("pt".equals(unit)) return mm / 25.4 * 72;
    if ("pc".equals(unit)) return mm / 25.4 * 6;
    if ("em".equals(unit)) return mm / 4;
    // Any other unit, including "px" or null, returns the raw pixel count.
    return px;
  }

  public boolean getMediaFeatureBoolean(String name)
  {
    String attr = attribute(name);
    return attr != null && peer.getDeliveryContextAttributeBoolean(attr);
  }

  public String getMediaFeatureString(String name)
  {
    String attr = attribute(name);
    return attr == null ? null : peer.getDeliveryContextAttributeString(attr);
  }

  public HashSet getMediaFeatureSet(String name)
  {
    HashSet set = new HashSet();
    String attr = attribute(name);
    // A missing attribute or a null value list from the peer both give an empty set, never null.
    String[] values = attr == null ? null : peer.getDeliveryContextAttributeLov(attr);
    if (values != null)
    {
      for (int i = 0; i < values.length; i++)
      {
        set.add(values[i]);
      }
    }
    return set;
  }
}
