/*
 * Stand-in for the directory utilities' GUID generator (oracle.ldap.util.OrclGuid): a random
 * 128-bit id, written as 32 upper-case hex digits.
 */
package oracle.ldap.util;

import java.util.UUID;

public class OrclGuid {
  private final UUID id;

  private OrclGuid(UUID id) {
    this.id = id;
  }

  public static OrclGuid newInstance() {
    return new OrclGuid(UUID.randomUUID());
  }

  public String toString() {
    return id.toString().replace("-", "").toUpperCase();
  }
}
