// Stand-in for the vendor's oracle.jdbc.OracleConnection: a java.sql.Connection (see OracleDriver).
package oracle.jdbc;

public interface OracleConnection extends java.sql.Connection {
}
