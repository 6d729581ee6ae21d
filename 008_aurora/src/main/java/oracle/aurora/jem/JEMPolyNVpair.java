/*
 * Keeps an ordered list of JEMNVpair name/value pairs in a Vector with a separate Size counter.
 * Names may repeat, and the most recently added pair with a given name wins. AddNVpair appends,
 * and LookupNVpair searches from the end for a name's index, which RemoveNVpairByName and
 * getValueByName then use. DeepCopy clones the object and its Vector, then replaces each pair with
 * a deep copy.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.util.Vector;

public class JEMPolyNVpair
 implements Serializable, Cloneable
{
public static final int VECTOR_INIT_SIZE=20;

  Vector Vec;
  int Initsize;
  /**
   * Count of pairs, raised by AddNVpair and lowered by RemoveNVpairByName in step with the Vector;
   * loops and getTopNVpair rely on it.
   */
  int Size ;

public
  //---------------------------------------------------------------------
  JEMPolyNVpair
  //---------------------------------------------------------------------
  ( )
  {
  Vec = new Vector
   (Initsize=VECTOR_INIT_SIZE );
  Size=0 ;
  }

//-----------------------------------------------------
//1. ADDNVPAIR
//-----------------------------------------------------
public void
//-----------------------------------------------------------
AddNVpair
(JEMNVpair innvpair )
throws JEMException
{
JEMSys.Trace(this, JEMSys.TraceLvl5, "AddNVpair:begin" );

// A null pair is ignored silently; names are not checked, so repeated names sit side by side.
if(innvpair == null )
 {
 JEMSys.Trace(this, JEMSys.TraceLvl5, "AddNvpair: !innvpair" );
 return ;
 }

Size++;

Vec.addElement(innvpair );

JEMSys.Trace(this, JEMSys.TraceLvl5, "AddNvpair: end" );
}

//-----------------------------------------------------
//2. REMOVENVPAIRBYNAME
//-----------------------------------------------------
public JEMNVpair
//-----------------------------------------------------------
RemoveNVpairByName
(String remname )
throws JEMException
{
JEMSys.Trace(this, JEMSys.TraceLvl5, "RemoveNVpairByName:begin" );

JEMNVpair retnvpair ;
int indx ;

if(remname == null )
 {
 return null ;
 }

// Removes only the latest pair with the name: after adding x=1, y=2, x=3 it removes x=3 at index
// 2, and a second call would remove x=1.
indx=LookupNVpair(remname );
if(indx == -1 )
 {
 return null ;
 }

// The pair is fetched before removeElementAt so it can be returned; later pairs shift down one
// index.
retnvpair=getCurrNVpair(indx );

Size--;

Vec.removeElementAt(indx );
JEMSys.Trace(this, JEMSys.TraceLvl5, "RemoveNVpairByName: end" );
return retnvpair;
}

public static JEMPolyNVpair
//-----------------------------------------------------
CopyPolyNVpair
(JEMPolyNVpair srcpolynvpair )
throws JEMException
{
return DeepCopy(srcpolynvpair );
}

//------------------------------------------------
static JEMPolyNVpair
//------------------------------------------------------------------
DeepCopy
(JEMPolyNVpair srcpolynvpair )
//------------------------------------------------------------------
{
JEMPolyNVpair newpolynvpair=null ;
JEMNVpair nvpair=null ;
JEMNVpair newnvpair=null ;


JEMSys.Trace(null,JEMSys.TraceLvl5, "DeepCopy2:begin" );
try
 {
 if(srcpolynvpair!=null )
  {
  // clone copies Size and shares Vec until the next line gives the copy its own Vector, whose
  // slots are then overwritten with deep copies.
  newpolynvpair=(JEMPolyNVpair )srcpolynvpair.clone( );
  // the copy needs its own vector so the source keeps its pairs
  newpolynvpair.Vec=(Vector )srcpolynvpair.Vec.clone( );

  for(int i = 0 ; i < srcpolynvpair.getSize() ; i++ )
   {
   nvpair=srcpolynvpair.getCurrNVpair(i );

   newnvpair=JEMNVpair.DeepCopy(nvpair );

   newpolynvpair.setCurrNVpair(i,newnvpair );
   }

  JEMSys.Trace(null,JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK" );
  }
 }
catch(CloneNotSupportedException clonexc )
 {
 JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy2: cloneexc" );
 }

return newpolynvpair;
}
//-----------------------------------------------------------
int
//-----------------------------------------------------------------
LookupNVpair
(String inname )
//-----------------------------------------------------------------
{
JEMNVpair matnvpair ;
String matname ;

JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupNvpair:begin");

if(inname == null )
 {
 JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupNvpair: !inname");
 return -1 ;
 }

// search from the most recently added pair backwards
for(int ii = getSize()-1 ; ii >= 0 ; ii-- )
 {
 matnvpair=getCurrNVpair(ii );
 matname=matnvpair.getName();
 JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd: inside for;" +
  "matname=" + matname +
  "|inname=" + inname );

 // The first match from the end wins, so with x at indexes 0 and 2 the result is 2; -1 means no
 // match or a null name.
 if(inname.equals(matname ) )
  {
  JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd: found nvpair");
  return ii ;
  }
 }

JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd:end; !found nvpair");
return -1 ;
}

//------------------------------------------------
Object
//------------------------------------------------------
getValueByName(String inname )
//------------------------------------------------------
{
JEMNVpair retnvpair ;
int indx ;

indx=LookupNVpair(inname );

if(indx == -1 )
 {
 return null ;
 }

retnvpair=getCurrNVpair(indx );

return retnvpair.getValue();
}

//-----------------------------------------------------
public JEMNVpair
//-----------------------------------------------------
getCurrNVpair
(int indx)
{
JEMNVpair nvpair =null ;

// An index outside 0 to Size-1 makes Vector.elementAt throw ArrayIndexOutOfBoundsException,
// returned here as null.
try
{
nvpair=(JEMNVpair )Vec.elementAt(indx );
}
catch(ArrayIndexOutOfBoundsException exc )
{
nvpair=null ;
}

return nvpair;
}

//-----------------------------------------------------
public JEMNVpair
//-----------------------------------------------------
getTopNVpair
()
{
JEMNVpair nvpair =null ;
// Reads the last added pair; on an empty list the index is -1, which getCurrNVpair turns into
// null.
nvpair = getCurrNVpair( getSize() - 1 );
return nvpair;
}
//-----------------------------------------------------
public void
//-----------------------------------------------------
setCurrNVpair
(int indx, JEMNVpair newnvpair)
{
// Only replaces an existing slot and leaves Size unchanged; an index outside the Vector throws
// ArrayIndexOutOfBoundsException.
Vec.setElementAt(newnvpair, indx );
}

//-----------------------------------------------------
public int
//-----------------------------------------------------
getSize
( )
{
return Size;
}
//-----------------------------------------------------
public int
//-----------------------------------------------------
getInitsize
( )
{
return Initsize ;
}

//-------------------------------------------------------
public void
//-------------------------------------------------------
Print
(String trctxt )
//-------------------------------------------------------
{
JEMNVpair nvpair ;

JEMSys.Trace(this, JEMSys.TraceLvl5, "Print:" +
 trctxt );

// After the heading trace, each pair prints itself with the same text, in insertion order.
for( int ii = 0 ; ii < getSize() ; ii++  )
 {
 nvpair=getCurrNVpair(ii );
 nvpair.Print(trctxt );
 }
}

//------------------------------------------------------------
}//end of CLS JEMPolyNVpair
//------------------------------------------------------------
