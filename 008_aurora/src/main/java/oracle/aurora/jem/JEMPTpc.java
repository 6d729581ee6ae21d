/*
 * Declares the public class JEMPTpc, which has no members.
 */
package oracle.aurora.jem;

public class JEMPTpc 
{
}
