// Stand-in for the vendor's oracle.sql.CLOB: a character LOB locator. Holds the text read from the
// column; writes go to the row through the BLOB.Writer set by the JDBC stand-in.
package oracle.sql;

import java.sql.SQLException;

public class CLOB {
  private char[] data;
  private final BLOB.Writer writer;

  public CLOB(String data, BLOB.Writer writer) {
    this.data = data == null ? new char[0] : data.toCharArray();
    this.writer = writer;
  }

  public long length() { return data.length; }

  /** Copies up to len chars from 1-based position pos into buf; returns the count copied. */
  public int getChars(long pos, int len, char[] buf) throws SQLException {
    int from = (int) pos - 1;
    if (from < 0) throw new SQLException("Invalid LOB position " + pos);
    int n = Math.max(0, Math.min(Math.min(len, buf.length), data.length - from));
    System.arraycopy(data, from, buf, 0, n);
    return n;
  }

  /** Writes chars at 1-based position pos into the LOB and its row; returns the count written. */
  public int putChars(long pos, char[] chars) throws SQLException {
    int from = (int) pos - 1;
    if (from < 0) throw new SQLException("Invalid LOB position " + pos);
    char[] nd = new char[Math.max(data.length, from + chars.length)];
    System.arraycopy(data, 0, nd, 0, data.length);
    System.arraycopy(chars, 0, nd, from, chars.length);
    if (writer == null) throw new SQLException("LOB locator is read-only");
    writer.write(new String(nd));
    data = nd;
    return chars.length;
  }
}
