package oracle.security.xss;

import java.util.Hashtable;

/**
 * TagInfo encapsulates information of an HTML tag from the Parser.
 */
public class TagInfo
{
  /** HTML tag as encountered in the parsed input. */
  private String _tag;
  /** Tag position in the parsed input. */
  private int _position;
  /** Hashtable of attributes and their values. */
  private Hashtable _attributeSet;
  /** Raw text of the HTML tag. */
  private String _tagText;

  /** END tag flag. */
  private boolean _endTag = false;

  /**
   * Default constructor.
   */
  public TagInfo()
  {
    // Starts with empty strings, position -1 and an empty attribute table.
    this("", -1, new Hashtable(), "");
  }

  /**
   * Constructor.
   * 
   * @param tag HTML tag.
   * @param position Tag position in the parsed input.
   * @param attributeSet Hashtable of attributes and their values.
   * @param tagText The raw text of the HTML tag as extracted from parsed content.
   */
  public TagInfo(String tag, int position, Hashtable attributeSet, String tagText)
  {
    // No values are checked; null is accepted for any of them.
    _tag = tag;
    _position = position;
    // Stored by reference, so the table passed in stays shared with the caller.
    _attributeSet = attributeSet;
    _tagText = tagText;
  }

  /**
   * Set the HTML Tag.
   * 
   * @param tag HTML tag.
   */
  public void setHTMLTag(String tag)
  {
    _tag = tag;
  }

  /**
   * Set the position of the HTML Tag in the parsed content.
   * 
   * @param position Tag position in parsed content.
   */
  public void setPosition(int position)
  {
    _position = position;
  }

  /**
   * Set the Attributes of a Tag.
   * 
   * @param attributeSet HTML attributes of a Tag.
   */
  public void setAttributeSet(Hashtable attributeSet)
  {
    _attributeSet = attributeSet;
  }

  /**
   * Set the raw text of an HTML Tag as extracted from the parsed content
   * 
   * @param tagText HTML tag text.
   */
  public void setTagText(String tagText)
  {
    _tagText = tagText;
  }

  /**
   * Get the raw html tag.
   * 
   * @return The raw html tag.
   */
  public String getHTMLTag()
  {
    return _tag;
  }

  /**
   * Get the position of an HTML tag in the parsed content.
   * 
   * @return HTML tag position.
   */
  public int getPosition()
  {
    return _position;
  }

  /**
   * Get the HTML tag attributes.
   * 
   * @return HTML Tag attributes.
   */
  public Hashtable getAttributeSet()
  {
    // Returns the stored table itself, so changes made through it show in this TagInfo.
    return _attributeSet;
  }

  /**
   * Get the raw HTML tag text.
   * 
   * @return HTML tag text.
   */
  public String getTagText()
  {
    return _tagText;
  }

  /**
   * Set as END tag.
   */
  public void setEndTag()
  {
    // Once set, the end-tag flag cannot be cleared.
    _endTag = true;
  }

  /**
   * is END tag
   */
  public boolean isEndTag()
  {
    return _endTag;
  }

}
