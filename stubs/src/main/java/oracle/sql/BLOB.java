// Stand-in for the vendor's oracle.sql.BLOB: a LOB locator. Holds the bytes read from the column;
// writes go to the row through the locator's Writer (set by the JDBC stand-in), as the vendor's
// locator writes into the selected row.
package oracle.sql;

import java.sql.SQLException;

public class BLOB {
  /** Writes the whole new LOB value into the row the locator points at. */
  public interface Writer { void write(Object value) throws SQLException; }

  private byte[] data;
  private final Writer writer;

  public BLOB(byte[] data, Writer writer) {
    this.data = data == null ? new byte[0] : data;
    this.writer = writer;
  }

  public long length() { return data.length; }

  /** Reads up to len bytes from 1-based position pos. */
  public byte[] getBytes(long pos, int len) throws SQLException {
    int from = (int) pos - 1;
    if (from < 0) throw new SQLException("Invalid LOB position " + pos);
    int n = Math.max(0, Math.min(len, data.length - from));
    byte[] out = new byte[n];
    System.arraycopy(data, from, out, 0, n);
    return out;
  }

  /** Writes bytes at 1-based position pos into the LOB and its row; returns the count written. */
  public int putBytes(long pos, byte[] bytes) throws SQLException {
    int from = (int) pos - 1;
    if (from < 0) throw new SQLException("Invalid LOB position " + pos);
    byte[] nd = new byte[Math.max(data.length, from + bytes.length)];
    System.arraycopy(data, 0, nd, 0, data.length);
    System.arraycopy(bytes, 0, nd, from, bytes.length);
    if (writer == null) throw new SQLException("LOB locator is read-only");
    writer.write(nd);
    data = nd;
    return bytes.length;
  }
}
