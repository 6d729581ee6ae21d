// Stand-in for the vendor's oracle.jms.AQjmsAgent: a named recipient or subscriber (name, address).
package oracle.jms;

import java.sql.SQLException;

public class AQjmsAgent {
  private final String name;
  private final String address;

  public AQjmsAgent(String name, String address) throws SQLException {
    this.name = name;
    this.address = address;
  }

  public String getName() { return name; }

  public String getAddress() { return address; }
}
