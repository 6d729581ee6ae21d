/*
 * Wraps a Writer and prefixes text with one tab per indentation level, which is fixed at
 * construction. Only write(String) and writeln(String) add the prefix, once per call, so a
 * multi-line string is indented on its first line only. writeComment wraps its text in XML comment
 * markers and goes through write(String).
 */
package oracle.security.jazn.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class FormattedWriter  extends FilterWriter {

  public FormattedWriter(Writer out, int indentationLevel) {
    super(out);
    _indentationLevel = indentationLevel;
  }

  private int getIndentationLevel() {
    return _indentationLevel;
  }

  /**
   * Built anew on each call: level 2 gives two tabs, and zero or a negative level gives none.
   */
  private String getPrefix() {
    String prefix = "";
    int indentationLevel = getIndentationLevel();

    if (indentationLevel > 0) {
      StringBuffer prefixBuffer = new StringBuffer();

      for (int i = 0; i < indentationLevel; i++) {
        prefixBuffer.append('\t');
      }

      prefix = prefixBuffer.toString();
    }

    return prefix;
  }

  private void writePrefix()
    throws IOException
  {
    if (getIndentationLevel() > 0) {
      super.write(getPrefix());
    }
  }

  public void write(String s)
    throws IOException
  {
    writePrefix();
    super.write(s);
  }

  //write the string as an xml comment
  public void writeComment(String s)
    throws IOException
  {
    StringBuffer b = new StringBuffer("<!-- ");
    b.append(s);
    b.append(" -->");
    write(b.toString());
  }

  public void writeCommentLn(String s)
    throws IOException
  {
    writeComment(s);
    writeln();
  }

  public void writeln()
    throws IOException
  {
    super.write('\n');
  }

  public void writeln(String s)
    throws IOException {

    writePrefix();
    super.write(s);
    // write('\n') reaches the inherited write(int), so the newline gets no prefix.
    write('\n');  }

  private int _indentationLevel;
  private String _prefix;
}
