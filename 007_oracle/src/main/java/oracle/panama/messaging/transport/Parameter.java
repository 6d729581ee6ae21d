package oracle.panama.messaging.transport;

/**
 * Describes one init property returned by DriverBase.getParameters. isOptional is always the
 * inverse of isMandatory. The default value is stored as given and may be null.
 */
public class Parameter {
  
  private String mName;
  private String mDescription;
  private boolean mMandatory;
  private String mDefaultValue;
  
  /**
   * Constructor
   * @param name parameter name
   * @param desc parameter description
   * @param mandatory is parameter required
   * @param deft default value
   **/
  public Parameter(String name, String desc, boolean mandatory, String deft) {
    mName = name;
    mDescription = desc;
    mMandatory = mandatory;
    mDefaultValue = deft;
  }
  
  public String getName() {
    return mName;
  }
  
  public String getDescription() {
    return mDescription;
  }
  
  public boolean isOptional() {
    return !mMandatory;
  }
  
  public boolean isMandatory() {
    return mMandatory;
  }
  
  public String getDefaultValue() {
    return mDefaultValue;
  }
  
}
