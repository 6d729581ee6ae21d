package oracle.wireless.sdk.model;

import org.w3c.dom.Element;

/**
 * What is known of one delivery context attribute: its name, its value type and, for attributes
 * provisioned at run time, the element naming its providers.
 */
public class DeliveryContextAttributeMetaData
{
  private final String name;
  private final ValueType valueType;
  private final Element dynamicElement;

  public DeliveryContextAttributeMetaData(String name, String type, Element dynamicElement)
  {
    this.name = name;
    this.valueType = new ValueType(type);
    this.dynamicElement = dynamicElement;
  }

  public String getName()
  {
    return name;
  }

  public ValueType getValueType()
  {
    return valueType;
  }

  public Element getDynamicElement()
  {
    return dynamicElement;
  }

  /**
   * A value type: "string", "boolean", "int", "string[]" or "enum".
   */
  public static class ValueType
  {
    private final String type;

    ValueType(String type)
    {
      this.type = type;
    }

    public String getType()
    {
      return type;
    }

    public boolean isEnumType()
    {
      return "enum".equalsIgnoreCase(type);
    }

    public boolean isArrayType()
    {
      return type.endsWith("[]");
    }
  }
}
