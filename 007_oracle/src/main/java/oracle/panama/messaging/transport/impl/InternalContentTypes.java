/*
 * Declares one content-type string for internal use by this transport package.
 */
package oracle.panama.messaging.transport.impl;

/**
 * Inter-medium internal content type.
 */
public class InternalContentTypes
{
    public static final String BIG_MESSAGE = "application/oracle.transport.big-message";
}
