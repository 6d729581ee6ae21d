package oracle.aurora.jem;

import oracle.jdbc.internal.OracleConnection;

/** The JEMConnectionFactory class is for users to encapsulate JDBC connection
 * into something a JEM connection
 *
 */

public class JEMConnectionFactory
{
    /**
     * Casts the internal connection type to oracle.jdbc.OracleConnection. A null argument passes
     * the cast and is rejected with NULL_ARGS.
     */
    public static JEMConnection createJEMConnection( OracleConnection usrconn ) throws JEMException
    {
        return new JEMConnection( (oracle.jdbc.OracleConnection)usrconn );
    }

}
