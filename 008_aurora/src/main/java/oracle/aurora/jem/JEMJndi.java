package oracle.aurora.jem;

/**
*
* This is wrapper for Jndi interface.
*/
class JEMJndi
{
  public JEMJndi() throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMJndi: begin");
    JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMJndi: begin");
    return;
  }
}
