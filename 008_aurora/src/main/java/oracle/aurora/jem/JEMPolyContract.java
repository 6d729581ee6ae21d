/*
 * Keeps an ordered collection of JEMContract objects with distinct contract ids. They are held in
 * a Vector beside a separate Size counter, which every loop uses as its bound. Contracts enter
 * only through AddContract, directly or via AddPolyContract, which checks the id with
 * LookupContract before appending, so entries stay in insertion order. Lookup, querying,
 * validation, comparison and printing all walk indexes 0 to Size-1 through getCurrContract.
 * DeepCopy builds an independent copy by cloning the object and its Vector, then replacing each
 * element with a deep copy of its contract.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.util.Vector;

public class JEMPolyContract
 implements Serializable, Cloneable
{
/**
 * Initial capacity for the Vector, not a limit; the Vector grows as contracts are appended.
 */
public static final int VECTOR_INIT_SIZE=20;

  Vector Vec;
  int Initsize;
  /**
   * Count of contracts, raised by AddContract with each append; getSize reports this rather than
   * the Vector's size, so the two must change together.
   */
  int Size ;

public
  //---------------------------------------------------------------------
  JEMPolyContract
  //---------------------------------------------------------------------
  ( )
  {
  // The assignment inside the argument both records the capacity in Initsize and passes it to the
  // Vector.
  Vec = new Vector
   (Initsize=VECTOR_INIT_SIZE );
  Size=0 ;
  Validate( );
  }

  void
  //---------------------------------------------------------------------
  Validate
  //---------------------------------------------------------------------
  ( )
  {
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

//-----------------------------------------------------
public JEMContract
//-----------------------------------------------------
getCurrContract
(int indx)
{
// An index outside the stored elements, negative ones included, makes Vector.elementAt throw
// ArrayIndexOutOfBoundsException, which is returned here as null.
JEMContract Contract =null ;

try
{
Contract=(JEMContract )Vec.elementAt(indx );
}
catch(ArrayIndexOutOfBoundsException exc )
{
Contract=null ;
}

return Contract;
}

//-----------------------------------------------------
public void
//-----------------------------------------------------
setCurrContract
(int indx, JEMContract newContract )
{
// Only replaces an existing slot: Size is not changed, and an index outside the stored elements
// makes Vector.setElementAt throw ArrayIndexOutOfBoundsException.
Vec.setElementAt(newContract, indx );
}
//-----------------------------------------------------
public void
//-----------------------------------------------------------
AddPolyContract
(JEMPolyContract addpolyContract )
throws JEMException
{
JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyContract:begin" );
JEMContract addContract ;

// A null source means nothing to add, not an error, unlike a null contract in AddContract.
if(addpolyContract == null )
 {
 JEMSys.Trace(this, JEMSys.TraceLvl5, "AddContract: !addpolyContract; ret" );
 return ;
 }

// Each contract goes through AddContract, so a duplicate id throws JEMException partway and the
// contracts already added stay; the source's contract objects are shared, not copied.
for( int i = 0 ; i < addpolyContract.getSize() ; i++ )
 {
 addContract=addpolyContract.getCurrContract(i);

 AddContract(addContract );

 }

JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyContract: end" );
}

//-----------------------------------------------------
//4. USER ADDCONTRACT
//-----------------------------------------------------
public void
//-----------------------------------------------------
AddContract
(JEMContract inContract )
throws JEMException
{
JEMContract fndContract ;
String inContractid ;
JEMSys.Trace(this, JEMSys.TraceLvl5, "AddContract:begin");

if(inContract == null )
 {
 JEMSys.Trace(this,JEMSys.TraceLvl2, "AddContract: ERROR: inContract is null" );
 throw new JEMException
  (JEMException.JEMEXC_OPFAILED,"NULL_ARG0" );
 }

inContractid=inContract.getContractId();

// contract ids must be unique within the collection
fndContract=LookupContract(inContractid );
// LookupContract returns null for a null id, so a contract whose id is null is appended with no
// duplicate check.
if(fndContract!= null )
 {
 JEMSys.Trace(this,JEMSys.TraceLvl2, "AddContract: ERROR: dup inContract" );
 throw new JEMException
  (JEMException.JEMEXC_OPFAILED,"OBJ_DUP" );
 }

Size++;

Vec.addElement(inContract );

JEMSys.Trace(this, JEMSys.TraceLvl5, "AddContract: added new Contract; end");
}


//-----------------------------------------------------
public static JEMPolyContract
//-----------------------------------------------------------
CopyPolyContract
(JEMPolyContract srcpolyContract )
throws JEMException
{
return DeepCopy(srcpolyContract );
}

//------------------------------------------------
static JEMPolyContract
//------------------------------------------------------------------
DeepCopy
(JEMPolyContract srcpolyContract )
//------------------------------------------------------------------
{
JEMPolyContract newpolyContract=null ;
JEMContract Contract =null;
JEMContract CurrContract =null ;

JEMSys.Trace(null,JEMSys.TraceLvl5, "DeepCopy2:begin" );
try
 {
 if(srcpolyContract!=null )
  {
  // Object.clone copies field by field, so Size and Initsize carry over but Vec still points at
  // the source's Vector until the next line.
  newpolyContract=(JEMPolyContract )srcpolyContract.clone( );
  // the copy needs its own vector so the source keeps its contracts
  newpolyContract.Vec=(Vector )srcpolyContract.Vec.clone( );

  // Vector.clone copies only references, so each slot is overwritten with a deep copy;
  // setCurrContract works because the cloned Vector already holds Size slots.
  for(int i = 0 ; i < srcpolyContract.getSize() ; i++ )
   {
   CurrContract=srcpolyContract.getCurrContract(i );

   Contract=JEMContract.DeepCopy(CurrContract );

   newpolyContract.setCurrContract(i,Contract );
   }

  JEMSys.Trace(null,JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK" );
  }
 }
catch(CloneNotSupportedException clonexc )
 {
 // If clone fails, newpolyContract is still null, so the trace is written and null is returned.
 JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy2: cloneexc" );
 }

return newpolyContract;
}

//-----------------------------------------------------
JEMContract
//-----------------------------------------------------------------
LookupContract
(String inContractid )
//-----------------------------------------------------------------
{
JEMContract matContract ;
String matContractid ;
int i ;

JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupContract:begin");

if(inContractid == null )
 {
 JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupContract:!inContractid");
 return null;
 }

// Linear scan from index 0 returning the first id match; stored null ids never match because
// equals is called on the argument.
for( i = 0 ; i < getSize() ; i++ )
 {
 matContract=getCurrContract(i );

 matContractid=matContract.getContractId();
 JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd: inside for;" +
  "matContractid=" + matContractid +
  "|inContractid=" + inContractid );

 if(inContractid.equals(matContractid ) )
  {
  JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd:matContract");
  return matContract;
  }
 }

JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupCnd:end; !matContract");
return null;
}

//-----------------------------------------------------------
String
//-----------------------------------------------------------------
queryContractDocument
(String querystr )
//-----------------------------------------------------------------
{
JEMContract jemcontract;
String contractId ;
int kk ;

JEMSys.Trace(this, JEMSys.TraceLvl5, "queryContractDocument:begin");

if(querystr == null )
 {
 JEMSys.Trace(this, JEMSys.TraceLvl5, "queryContractDocument:!querystr");
 return null;
 }

// Contracts are asked in insertion order and the first non-null answer is returned, so an earlier
// contract's answer hides any later one.
for(kk = 0 ; kk< getSize() ; kk++ )
 {
 jemcontract=getCurrContract(kk );

 contractId=jemcontract.getContractId();
 jemcontract.getContractVersion();
 jemcontract.getContractDocument();


 JEMSys.Trace(this, JEMSys.TraceLvl5, "queryContractDocument: inside for:" +
  new Integer(kk).toString()  + "|" +
  "contractId=" + contractId );

 String retinfo=jemcontract.queryContractDocument(querystr);

 if(retinfo!=null )
  {
  JEMSys.Trace(this, JEMSys.TraceLvl5, "queryContractDocument:end; retinfo");
  return retinfo;
  }
 }

JEMSys.Trace(this, JEMSys.TraceLvl5, "queryContractDocument:end; !retinfo");
return null;
}

//---------------------------------------
boolean
//---------------------------------------------------------------------
IsValid
( )
//---------------------------------------------------------------------
{
JEMContract Contract ;

// Stops at the first invalid contract; an empty collection counts as valid.
for(int i=0 ; i<getSize() ; i++ )
 {
 Contract=getCurrContract(i );

 if(!Contract.IsValid())
  {
  return false;
  }
 }
return true;
}

//-----------------------------------------------------------------------
int
//-----------------------------------------------------------------------
Cmp
(JEMPolyContract matpolyContract)
//-----------------------------------------------------------------------
{
JEMContract tokContract=null ;
JEMContract matContract=null ;

String tokContractid ;
String matContractid ;

boolean eq_flag ;

JEMSys.Trace(this,JEMSys.TraceLvl5, "Cmp:begin" );

// Checks only that every id here appears among matpolyContract's ids, not the reverse: ids A,B
// against A,B,C give 1, while A,C against A,B give 2 once C finds no match. An empty collection
// gives 1; otherwise matpolyContract must be non-null.
for( int i = 0 ; i < getSize() ; i++ )
 {
 tokContract=getCurrContract( i );
 tokContractid=tokContract.getContractId() ;

 eq_flag=false ;


 for( int j = 0 ; j < matpolyContract.getSize() ; j++ )
  {
  matContract=matpolyContract.getCurrContract( j );

  matContractid=matContract.getContractId() ;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:inside while:" +
   "i=" + new Integer( i ).toString() +
   "|j=" + new Integer( j ).toString() +
   "|Tok.Contractid=" + tokContractid +
   "|Mat.Contractid=" + matContractid );

  // Two null ids count as equal.
  if
   (
   tokContractid == null ? matContractid == null : tokContractid.equals(matContractid )
   )
   {
   eq_flag=true ;

   break ;
   }
  }

 if(!eq_flag )
  {
  JEMSys.Trace(this,JEMSys.TraceLvl5, "Cmp: eq_flag == false; ret NEQ" );
  return 2 ; // NEQ
  }
 }

JEMSys.Trace(this,JEMSys.TraceLvl5, "Cmp:end; EQ" );
return 1 ; // EQ
}
//-------------------------------------------------------
public String
//-------------------------------------------------------
toString
()
//-------------------------------------------------------
{
JEMContract Contract=null ;
StringBuffer strbuf=null ;


strbuf=new StringBuffer();

 // Each contract's text is followed by a bar, so texts X and Y give X|Y| and an empty collection
 // gives an empty string.
 for(int i = 0 ; i < getSize() ; i++  )
  {
  Contract=getCurrContract(i );
  strbuf.append(Contract.toString() );

  strbuf.append("|");
  }

return strbuf.toString();
}

//-------------------------------------------------------
public void
//-------------------------------------------------------
Print
(String trctxt )
//-------------------------------------------------------
{
JEMSys.Trace(this, JEMSys.TraceLvl5, "Print:" +
 trctxt +
 "\n" + "  PolyContract  =" + toString() );
}

//------------------------------------------------------------
}//end of CLS JEMPolyContract
//------------------------------------------------------------
