package oracle.aurora.jem;

//--------------------
class JEMGenericListener
{
} // JEMGenericListener
