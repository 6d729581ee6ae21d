// Stand-in for the vendor's oracle.jdbc.internal.OracleConnection: the driver's internal connection type.
package oracle.jdbc.internal;

public interface OracleConnection extends oracle.jdbc.OracleConnection {
}
