// Stand-in for the vendor's oracle.sql.ROWID: the row address of a table row, here the H2 row key.
package oracle.sql;

public class ROWID {
  private final Object key;

  public ROWID(Object key) { this.key = key; }

  /** The row key to bind in place of the ROWID. */
  public Object getKey() { return key; }

  public String toString() { return String.valueOf(key); }
}
