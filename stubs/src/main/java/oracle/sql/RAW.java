// Stand-in for the vendor's oracle.sql.RAW (a RAW column value): holds the bytes.
package oracle.sql;

public class RAW {
  private final byte[] bytes;

  public RAW(byte[] bytes) { this.bytes = bytes; }

  public byte[] getBytes() { return bytes; }
}
