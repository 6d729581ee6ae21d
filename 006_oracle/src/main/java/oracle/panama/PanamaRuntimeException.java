package oracle.panama;

/**
 * Unchecked exception of the mobile runtime.
 */
public class PanamaRuntimeException extends RuntimeException
{
}
