/*
 * Holds the four descriptive properties of a transformer as plain mutable fields; subclasses fill
 * them in through the setters, and only the markup language is converted on the way in, from a
 * name to a MarkupLanguage value.
 */
package oracle.wireless.sdk.model;

import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;

/**
 * Name, input markup language and version, and output MIME type of a repository transformer.
 */
public abstract class SdkAbstractTransformer implements Transformer {
  private String m_name;
  private MarkupLanguage m_markupLanguage;
  private String m_markupLanguageVersion;
  private String m_mimeType;

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  public MarkupLanguage getMarkupLanguage() {
    return m_markupLanguage;
  }

  public void setMarkupLanguage(String markupLanguage) {
    // Stores whatever MarkupLanguage.getMarkupLanguage returns for the name, so the getter gives
    // back that object, not the string passed in.
    m_markupLanguage = MarkupLanguage.getMarkupLanguage(markupLanguage);
  }

  public String getMarkupLanguageVersion() {
    return m_markupLanguageVersion;
  }

  public void setMarkupLanguageVersion(String version) {
    m_markupLanguageVersion = version;
  }

  public String getMimeType() {
    return m_mimeType;
  }

  public void setMimeType(String mimeType) {
    m_mimeType = mimeType;
  }
}
