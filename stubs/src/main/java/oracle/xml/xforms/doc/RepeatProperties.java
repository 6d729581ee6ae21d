// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.RepeatProperties: the current index
// of a repeat and the window (start index, number of items shown) it is rendered with.
package oracle.xml.xforms.doc;

public class RepeatProperties
{
  private int index = 1;
  private int startIndex = 1;
  private int number = -1;

  /** From a repeat's startindex and number attributes ("" for none). */
  public RepeatProperties(String start, String number)
  {
    if (start != null && start.trim().length() > 0)
      startIndex = index = Integer.parseInt(start.trim());
    if (number != null && number.trim().length() > 0)
      this.number = Integer.parseInt(number.trim());
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getStartIndex()
  {
    return startIndex;
  }

  /** The number of items shown, -1 for all. */
  public int getNumber()
  {
    return number;
  }
}
