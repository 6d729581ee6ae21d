/*
 * Holds an ordered list of tuple groups of one kind, named by Type (call, return, match, function
 * signature and others). Each group is a Vector whose element 0 is the tuple most methods read;
 * any later elements are OR alternatives added by AddOrTuple. AddTuple and AddOrTuple deep-copy
 * the caller's tuple and run PostCreatesetFields, Validate and setVid under Type before storing
 * it. Size counts groups, which RemTup can empty but does not remove. Static factories build call,
 * return, signature and match polytuples from arrays, and lookups find a group's first tuple by
 * index or tag. Predicates check tags, indexes, data and hidden placement, and static comparators
 * return POLYCMP_EQ or POLYCMP_NEQ under mode bits.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Cloneable lets the DeepCopy methods call clone(). Since clone is not overridden here, the result
 * is a field-by-field copy that still shares Vec and CompoundPolycnd until DeepCopy replaces them.
 */
public class JEMPolyTuple implements Serializable, Cloneable
{

  /**
   * Initial capacity for the outer group Vector and for every group Vector created by AddTuple and
   * AddOrTuple; Vector grows past it, so it is not a limit.
   */
  public static final int VECTOR_INIT_SIZE = 20;

  // Compare flags

  static final int POLYCMP_EQ        = 0x01;
  /**
   * Results of CmpByTag, CmpByClassName and CmpByIndxClassName; callers compare the returned int
   * against these values.
   */
  static final int POLYCMP_NEQ       = 0x02;

  // Compare options

  static final int POLYCMP_NULL     = 0x01;
  /**
   * Mode bits for the comparators, tested with JEMSys.Bit: POLYCMP_NULL makes two null polytuples
   * equal, and POLYCMP_ALL also requires equal group counts.
   */
  static final int POLYCMP_ALL      = 0x02;
  /**
   * No comparator here tests POLYCMP_PARTIAL, so passing it alone gives the default one-way
   * containment check.
   */
  static final int POLYCMP_PARTIAL  = 0x04;

  /**
   * Outer Vector of groups. Each element is a Vector of JEMTuple: element 0 is what
   * getCurrTuple(i) returns, and later elements are OR alternatives. A group can be empty after
   * RemTup.
   */
  Vector Vec;
  /**
   * Number of groups appended so far. The add methods insert at this position and then increment
   * it, and the loops over groups use it as their bound rather than Vec.size().
   */
  int    Size;
  int    Initsize;
  /**
   * Tuple kind string such as TUPTYPE_CALL, TUPTYPE_RET, TUPTYPE_MATCH or TUPTYPE_FUNSIGN. It is
   * handed to every tuple's PostCreatesetFields, Validate and setVid, and it decides which
   * IsInvalid rules apply.
   */
  String Type;
  /**
   * Changed through setCompoundPolySelector, which validates a non-null selector against Type
   * first; DeepCopy copies it separately from the groups.
   */
  JEMPolySelector CompoundPolycnd;   // compound selector or null

  /**
   * Creates an empty polytuple. The type string is stored without any check, unlike setType, which
   * validates the existing tuples.
   */
  public JEMPolyTuple(String type)
  {
    int initsize = VECTOR_INIT_SIZE;
    Vec          = new Vector(initsize);
    Size         = 0;
    Initsize     = initsize;

    Type             = type;
    CompoundPolycnd  = null;   // default
  }


  /**
   * Turns the first tuple of each group into a TUPTYPE_FUNSIGN tuple with no data instance,
   * keeping selector, class, vid, timeout and flags, and collects them in a new polytuple. Empty
   * groups are skipped. A JEMException from AddTuple, such as two tuples resolving to the same
   * index, ends the build.
   */
  JEMPolyTuple BuildFunPolyTuple(String prspeid)
    throws JEMException
  {
    JEMPolyTuple funpolytup  = null;
    JEMTuple     funtup      = null;
    JEMTuple     intup       = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildFunPolyTuple:begin");

    funpolytup = new JEMPolyTuple("TUPTYPE_FUNSIGN");

    // i is the group position, counting emptied groups too, so the indexes taken from it can have
    // gaps.
    for ( int i = 0;  i < getSize(); i++)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildFunPolyTuple: for:"+
		new Integer(i).toString());

      intup = getCurrTuple(i);
      if (intup == null) continue;
  
      intup.Print("BuildFunPolyTuple: intup before built");

      String indx = intup.getIndxStr();  // possibly a not null indx in CALL tuple

      // Without an explicit index, the group position becomes the index and the tag text is built
      // from it and prspeid. For example, position 2 with prspeid P gives index 2 and tag
      // JEMPRSINARG$$2$P, the same text FixCallInTags builds for an untagged tuple there.
      if (indx.equals("JEMINDXNULL$"))   // no indx in this tuple
      {
        int    indxnum    = i;
        String newtagtxt  = "JEMPRSINARG$$"+
	                      new Integer(indxnum).toString()+
                              "$"+prspeid;

        funtup     = new JEMTuple("TUPTYPE_FUNSIGN", indxnum, newtagtxt,
                                  intup.getPolySelector(),
                                  null, intup.getObjClass(),
                                  intup.getVid(), intup.getTimeout(), intup.getFlags()); 
      }
      else   // extract indx from intup, keep the same tag
      {
        // The index string is parsed as a decimal int, so a non-numeric string raises
        // NumberFormatException; the existing tag object is passed on unchanged.
        int    indxnum    = Integer.parseInt(indx);                        
        JEMTag newtag     = intup.getTag();

        funtup     = new JEMTuple("TUPTYPE_FUNSIGN", indxnum, newtag,
                                  intup.getPolySelector(),
                                  null, intup.getObjClass(),
                                  intup.getVid(), intup.getTimeout(),
				  intup.getFlags());
      }
 
      funtup.Print("BuildFunPolyTuple: fun after  built");
      // AddTuple stores a deep copy of funtup, not funtup itself, and refuses a second tuple with
      // the same index.
      funpolytup.AddTuple(funtup);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildFunPolyTuple:end");

    return funpolytup;
  }


  /**
   * Builds a function-signature polytuple with one untagged tuple per class, indexed by array
   * position, with no selector or data, JEM_NOSCN as vid and zero timeout and flags. A null array
   * yields null and an empty array an empty polytuple. Any null entry throws INVALID_ARGS, and the
   * partly built result is discarded.
   */
  static JEMPolyTuple newFunPolyTuple(Class[] inclasstypes)
    throws JEMException
  {
    JEMPolyTuple funpolytup  = null;
    JEMTuple     funtup      = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: begin");

    if (inclasstypes == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: !inclasstypes; ret "+
		  " null");
      return null;
    }

    funpolytup = new JEMPolyTuple("TUPTYPE_FUNSIGN");

    for ( int ii = 0;  ii < inclasstypes.length; ii++)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: for:"+
		new Integer(ii).toString());

      Class inclass = inclasstypes[ii];
      if (inclass == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: some inclass is "+
		  "null; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: before built; "+
		  "inclassname="+inclass.getName()); 

      funtup     = new JEMTuple("TUPTYPE_FUNSIGN", ii,
				(JEMTag)null, null, null, 
				inclass,   
				JEMSys.JEM_NOSCN, 0L, 0L);

      funtup.Print("newFunPolyTuple: fun after  built");   
      funpolytup.AddTuple(funtup);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple:end");

    return funpolytup;
  }


  /**
   * Builds a call polytuple that holds each object as tuple data; null objects are allowed.
   * Indexes come from inindxs when given, otherwise from array position. For example, inindxs {5,
   * 7} with objects {a, b} gives indexes 5 and 7, while a null inindxs gives 0 and 1.
   */
  static JEMPolyTuple newInPolyTuple(int[] inindxs, Object[] inobjs)
    throws JEMException
  {
    JEMPolyTuple inpolytup  = null;
    JEMTuple     intup      = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newInPolyTuple: begin");

    if (inobjs == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newInPolyTuple: !inobjs; ret "+
		  " null");
      return null;
    }

    // A supplied index array must be non-empty and exactly as long as inobjs. An empty inobjs with
    // a null inindxs passes this test and yields an empty polytuple.
    if (inindxs != null && 
        (inindxs.length==0 || inindxs.length != inobjs.length))
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newInPolyTuple: inindxs is invalid; "+
		  "throw  exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }

    inpolytup = new JEMPolyTuple("TUPTYPE_CALL");

    for ( int ii = 0;  ii < inobjs.length; ii++)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newInPolyTuple: for:"+
		new Integer(ii).toString());

      Object inobj = inobjs[ii];

      int indx = ii;
      if (inindxs != null)
        indx = inindxs[ii];

      intup     = new JEMTuple("TUPTYPE_CALL", indx,
                               null, null, inobj, 
 			       0L, 0L);

      intup.Print("newInPolyTuple: in after  built");   
      // AddTuple's duplicate-index check runs here, so a repeated entry in inindxs stops the build
      // with a JEMException.
      inpolytup.AddTuple(intup);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newInPolyTuple:end");

    return inpolytup;
  }


  /**
   * Builds a return polytuple with one untagged tuple per class, indexed by array position and
   * with no selector. A null array yields null, and a null entry throws INVALID_ARGS.
   */
  static JEMPolyTuple newRetPolyTuple(Class[] retclasstypes)
    throws JEMException
  {
    JEMPolyTuple retpolytup  = null;
    JEMTuple     rettup      = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newRetPolyTuple: begin");

    if (retclasstypes == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newRetPolyTuple: !retclasstypes; ret "+
		  " null");
      return null;
    }

    retpolytup = new JEMPolyTuple("TUPTYPE_RET");

    for ( int ii = 0;  ii < retclasstypes.length; ii++)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newRetPolyTuple: for:"+
		new Integer(ii).toString());

      Class retclass = retclasstypes[ii];
      if (retclass == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newRetPolyTuple: some retclass is "+
		  "null; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "newFunPolyTuple: before built; "+
		  "retclassname="+retclass.getName()); 

      rettup     = new JEMTuple("TUPTYPE_RET", ii,
                                null, null, retclass, 0L, 0L);

      rettup.Print("newRetPolyTuple: ret after  built");   
      retpolytup.AddTuple(rettup);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newRetPolyTuple:end");

    return retpolytup;
  }


  // V1 with tags as strings

  static JEMPolyTuple newMatchPolyTuple(Class[] inclasstypes, String[] intags)
    throws JEMException
  {
    // Builds a match polytuple that pairs classes and tag texts position by position, with each
    // tuple indexed by its position. If both arrays are null the result is null; every other
    // invalid shape throws INVALID_ARGS.
    JEMPolyTuple joinpolytup  = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: begin");

    if (inclasstypes == null &&
	intags == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: "+
                   "inclasstypes == intags == null; ret null");
      return null;
    }

    // This test is reached only when at least one array is non-null. The first two clauses catch
    // exactly one null array. The length tests run only when both arrays exist, so an empty array
    // or unequal lengths throw there.
    if ( (inclasstypes == null && intags != null) ||
	 (inclasstypes != null && intags == null) ||
         (inclasstypes.length == 0 || intags.length == 0 ||
          (inclasstypes.length != intags.length))  )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: !inclasstypes || "+
		  "!intags || inclasstypes.length != intags.length; "+
                  "throw exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }

    joinpolytup      = new JEMPolyTuple("TUPTYPE_MATCH");

    for ( int ii = 0;  ii < inclasstypes.length; ii++)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: for:"+
		new Integer(ii).toString());

      Class inclass    = inclasstypes[ii];
      String intagtxt  = intags[ii];
      if (inclass == null || intagtxt == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: "+
	             "!inclasstype || !intagtxt; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // JEMTag.Create builds the tag from its text, and the tuple is then given intag.toString(),
      // the text form of that created tag.
      JEMTag intag  = JEMTag.Create(intagtxt);

      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1: before built; "+
		  "inclassname="+inclass.getName()+"intagname="+
                  intag.toString());

      JEMTuple jointup = new JEMTuple("TUPTYPE_MATCH", ii, intag.toString(),
			             null, inclass, 0L, 0L);

      jointup.Print("newMatchPolyTuple-V1: jointup after  built");
      joinpolytup.AddTuple(jointup);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V1:end");

    return joinpolytup;
  }


  // V2 with inemittokens

  static JEMPolyTuple newMatchPolyTuple(Class[] inclasstypes, JEMEmitToken[] inemittokens)
    throws JEMException
  {
    // Builds a match polytuple in which the tag for position ii comes from the return polytuple of
    // inemittokens[ii]. The array rules are those of the string version. A null token, a missing
    // return polytuple or a missing index-0 tag text throws INVALID_ARGS.
    JEMPolyTuple joinpolytup  = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: begin");

    if (inclasstypes == null &&
	inemittokens == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: "+
                   "inclasstypes == inemittokens == null; ret null");
      return null;
    }

    if ( (inclasstypes == null && inemittokens != null) ||
	 (inclasstypes != null && inemittokens == null) ||
         (inclasstypes.length == 0 || inemittokens.length == 0 ||
          (inclasstypes.length != inemittokens.length))  )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: !inclasstypes || "+
		  "!inemittokens || inclasstypes.length != inemittokens.length; "+
                  "throw exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }

    joinpolytup      = new JEMPolyTuple("TUPTYPE_MATCH");

    for ( int ii = 0;  ii < inclasstypes.length; ii++)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: for:"+
		new Integer(ii).toString());

      Class inclass              = inclasstypes[ii];
      JEMEmitToken inemittoken   = inemittokens[ii];

      if (inemittoken == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: "+
	             "!inemittoken; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMPolyTuple fixretpolytup  = inemittoken.getRetPolyTuple();

      if (fixretpolytup == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: "+
	             "!inemittoken.retpolytup; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // getTagTxtByIndx searches by index value, not group position, so the token's return
      // polytuple must hold a tagged tuple whose index is 0.
      String intagtxt  = fixretpolytup.getTagTxtByIndx(0);
      if (intagtxt == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: "+
	             "inemittoken.retpolytup.tup(0).tagtxt == null; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // the class is taken from the first tuple of retpolytup
      if (inclass == null)
        inclass = fixretpolytup.getCurrTuple(0).getObjClass();

      // Still null here means the first tuple of the token's return polytuple has no class either.
      if (inclass == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: "+
	             "!inclasstype; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMTag intag  = JEMTag.Create(intagtxt);

      JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2: before built; "+
		  "inclassname="+inclass.getName()+"intagname="+
                  intag.toString());

      JEMTuple jointup = new JEMTuple("TUPTYPE_MATCH", ii, intag.toString(),
			             null, inclass, 0L, 0L);

      jointup.Print("newMatchPolyTuple-V2: jointup after  built");
      joinpolytup.AddTuple(jointup);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "newMatchPolyTuple-V2:end");

    return joinpolytup;
  }

  /*
  ***  internal methods
  */

  Class[] BuildMethodInparTypes()
  {
    // Collects the classes of the visible first tuples, in group order, into an array sized by a
    // counting pass. Hidden tuples, tuples without a class and empty groups are left out. For
    // example, groups holding String, a hidden Integer and Long give {String.class, Long.class}.
    // Returns null rather than an empty array when nothing qualifies.
    JEMTuple intup   = null;
    Class[] typearr  = null;
    Class type       = null;
    int  arrsize     = 0;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodInparTypes: begin");

    for (int i = 0; i < getSize(); i++)          // count only those that will
    {                                            // be used in the method call
      intup = getCurrTuple(i);                   // guard for empty pendtup
      if (intup != null &&
          intup.getObjClass() != null &&
          intup.IsHidden() == false)
        arrsize++;
    }

    if (arrsize == 0)
      return null;

    typearr = new Class[arrsize];

    // i walks every group while j advances only when an entry is stored, so j ends equal to
    // arrsize provided the groups do not change between the two passes.
    for (int i = 0, j = 0; i < getSize(); i++)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodInparTypes: for:i="+
		new Integer(i).toString()+"|j="+new Integer(j).toString());

      intup = getCurrTuple(i);

      if (intup != null &&
          intup.getObjClass() != null &&
          intup.IsHidden() == false)
      {
        type = intup.getObjClass();
        typearr[j] = type;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodInparTypes: "+
                 type.getName());
        j++;
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodInparTypes: end");

    return typearr;
  }


  Object[] BuildMethodArgs()
  {
    // Collects the data instances of the visible first tuples into an array, counting in a first
    // pass and filling in a second. Null instances are kept as null entries, and a tuple without a
    // class is still counted, unlike in BuildMethodInparTypes. Returns null when no tuple is
    // visible.
    JEMTuple intup  = null;
    Object[] argsarr         = null;
    Object objinst           = null;
    int    arrsize           = 0;
    String objtypename       = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodArgs: begin");

    for (int i = 0; i < getSize(); i++)        // count only those that will be
    {                                          // used in the method call
      intup = getCurrTuple(i);                 // guard for empty pendtup
      if (intup != null &&
          intup.IsHidden() == false)
         arrsize++;
    }

    if (arrsize == 0)
      return null;

    argsarr = new Object[arrsize];

    for (int i = 0, j = 0; i < getSize(); i++)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodArgs: arrsize="+
		new Integer(arrsize).toString()+"|for: i="+
		new Integer(i).toString()+"|j="+new Integer(j).toString());

      intup = getCurrTuple(i);

      if (intup != null &&
          intup.IsHidden() == false)
      {
           objinst = intup.getObjInst();
           argsarr[j] = objinst;
           objtypename = null;
           if (objinst != null)
             objtypename = objinst.getClass().getName();
           JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodArgs: Type="+
		objtypename);
           j++;
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildMethodArgs: end");

    return argsarr;
  }


  JEMPolySelector BuildPolyTupleProps()
  {
    // Merges the selector properties of every first tuple's poly selector into one new
    // JEMPolySelector, in group order and then property order. Returns null when nothing was
    // added, including when no tuple has a selector.
    JEMPolySelector    newpolycnd    = null;
    JEMTuple           tup          = null;
    JEMPolySelector    polycnd       = null;
    JEMSelector        curcnd        = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildPolyTupleProps: begin");

    newpolycnd  = new JEMPolySelector();

    for ( int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup == null)
        continue;

      polycnd = tup.getPolySelector();

      if (polycnd == null)
        continue;

      for ( int j = 0; j < polycnd.getSize(); j++) 
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildPolyTupleProps: for:i="+
		new Integer(i).toString()+"|j="+new Integer(j).toString());

        curcnd = polycnd.getCurrSelectorProperty(j);
        try {
          // Each exception is traced and swallowed, so one rejected property is dropped without
          // stopping the merge of the rest.
          newpolycnd.AddSelector(curcnd);
        }
        catch (Exception exc)
	{
	  JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildPolyTupleProps; exc1; eat it");
  	}
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildPolyTupleProps: end");

    if (newpolycnd.getSize() > 0)
      return newpolycnd;
    else
      return null;
  }


  void PostCreatesetFieldsTuple(JEMTuple tup)
    throws JEMException
  {
    // The add methods run this before ValidateTuple, so validation sees the fields as set up for
    // this Type.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "PostCreatesetFieldsTuple: begin");

    tup.PostCreatesetFields(Type);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "PostCreatesetFieldsTuple: end");
  }


  void Validate()
    throws JEMException
  {
    // Checks the first tuple of every non-empty group against Type and stops at the first
    // JEMException; alternatives beyond element 0 are not checked.
    JEMTuple tup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: begin");

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)    // guard for empty pendtup
        tup.Validate(Type);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: end");
  }


  void ValidateTuple(JEMTuple tup)
    throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ValidateTuple: begin");
    tup.Validate(Type);
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ValidateTuple: end");
  }


  void setVid()
  {
    // Re-applies each first tuple's own vid under the current Type; alternatives are not visited.
    JEMTuple tup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setVid: begin");

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)    // guard for empty tuple
        tup.setVid(Type, tup.getVid());
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setVid: end");
  }


  void setVidTuple(JEMTuple tup)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setVidTuple: begin");
    tup.setVid(Type, tup.getVid());
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setVidTuple: end");
  }


  /*
  ***  get and set methods
  */

  Vector getVec()
  {
    // Returns the live group Vector, not a copy; DeepCopy reads it and installs its cloned Vector
    // through setVec.
    return(Vec);
  }


  void setVec(Vector vec)
  {
    // Size is not updated, so the new Vector must hold at least Size groups for the position-based
    // methods to work.
    Vec = vec;
  }


  public String getType()
  {
    return(Type);
  }


  void setType(String type)
    throws JEMException
  {
    // Validates every first tuple against the new type before switching. If any tuple throws, the
    // JEMException propagates and Type keeps its old value.
    JEMTuple tup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setVid: begin");

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)   // guard for empty pendtup
        tup.Validate(type);
    }

    Type = type;
  }


  public int getSize()
  {
    // Counts groups, including groups emptied by RemTup, so a loop up to getSize can meet null
    // from getCurrTuple.
    return(Size);
  }


  public int getInitsize()
  {
    return(Initsize);
  }


  JEMTuple getCurrTuple(int indxnum, int j)
  {
    // Returns alternative j of group indxnum. A j past the group's end makes Vector.elementAt
    // throw ArrayIndexOutOfBoundsException, which is caught and turned into null.
    Vector   fndvec  = null;
    JEMTuple fndtup  = null;

    try {
      fndvec = getCurrVec(indxnum);
      fndtup = (JEMTuple)fndvec.elementAt(j);
      return fndtup;
    }
    catch(ArrayIndexOutOfBoundsException exc)
    {
      return null;
    }
  }


  public JEMTuple getCurrTuple(int indxnum)
  {
    Vector    orvec  = null;
    JEMTuple  tup    = null;

    // An empty group makes elementAt(0) throw ArrayIndexOutOfBoundsException, which becomes null
    // here. That null is what the empty-pendtup guards throughout the class test for.
    try {
      orvec  = getCurrVec(indxnum);
      tup    = (JEMTuple)orvec.elementAt(0);  // access always first tup in the vec
      return tup;
    }
    catch(ArrayIndexOutOfBoundsException exc)
    {
      return null;
    }
  }


  Vector getCurrVec(int indxnum)
  {
    try {
      // A position outside Vec gives null instead of an exception.
      return (Vector)Vec.elementAt(indxnum);
    }
    catch(ArrayIndexOutOfBoundsException exc)
    {
      return null;
    }
  }


  void setCurrVec(int indxnum, Vector newvec)
  {
    // Replaces a whole group in place; indxnum must already be a position in Vec.
    Vec.setElementAt(newvec, indxnum);
  }


  void setCurrTuple(int indxnum, JEMTuple newtup)
  {
    Vector    fndvec;

    // The group must be non-empty, because setElementAt(newtup, 0) on an empty Vector throws
    // ArrayIndexOutOfBoundsException. DeepCopy therefore calls this only for groups whose source
    // had a first tuple.
    fndvec    = getCurrVec(indxnum);
    fndvec.setElementAt(newtup, 0);      // setting only the first tuple of the vec
  }


  // a local deep copy of the passed tuple is added

  public void AddTuple(JEMTuple tupPAR)
    throws JEMException
  {
    // Appends a deep copy of tupPAR as a new group of one. The copy, not the caller's tuple, goes
    // through PostCreatesetFieldsTuple, ValidateTuple and setVidTuple, and a JEMException from
    // them leaves the polytuple unchanged.
    JEMTuple  tup;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AddTuple: begin");

    String indx = tupPAR.getIndxStr();
    // HasMixIndx looks only at the groups already stored and rejects the add when they already mix
    // tuples with and without an index.
    if (HasMixIndx())
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "AddTuple: ERROR: cannot mix "+
		   "null indx");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_INDX");
    }

    // Indexed tuples must be unique by index; tuples without an index are not checked for
    // duplicates.
    if (!indx.equals("JEMINDXNULL$"))
    {
      // guarded for getTupleByIndx(-1)
      if (getTupleByIndx(JEMTag.getIndxNum(indx)) != null)  
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "AddTuple: ERROR: dup tuple with this indx");
	throw new JEMException(JEMException.JEMEXC_OPFAILED, "OBJ_DUP");
      }
    }

    tup = JEMTuple.DeepCopy(tupPAR);

    PostCreatesetFieldsTuple(tup);
    ValidateTuple(tup);
    setVidTuple(tup);

    // Each group starts with capacity Initsize, and AddOrTuple may later append alternatives to
    // it.
    Vector newvec = new Vector(Initsize);

    newvec.addElement(tup);
    
    // Inserting at position Size appends, because Vec holds exactly Size groups when it is filled
    // only by the add methods.
    Vec.insertElementAt(newvec, Size);
    Size++;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AddTuple: end");
  }
  

  void AddOrTuple(JEMTuple ortupPAR)
    throws JEMException
  {
    // Adds ortupPAR as an OR alternative. It is appended to the group whose first tuple has the
    // same index, or starts a new group if none matches. Only TUPTYPE_MATCH polytuples accept
    // this, the tuple must carry an index, and the copy is set up and validated before any group
    // changes.
    Vector    fndvec  = null;
    JEMTuple  fndtup  = null;
    JEMTuple  ortup   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AddOrTuple: begin");

    String indx = ortupPAR.getIndxStr();

    if (Type.equals("TUPTYPE_MATCH") == false)
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");

    if (indx.equals("JEMINDXNULL$") == true)
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_INDX");

    ortup   = JEMTuple.DeepCopy(ortupPAR);

    int i;
    for (i = 0 ; i < getSize() ; i++)
    {
      fndvec  = getCurrVec(i);
      fndtup  = getCurrTuple(i);  // always first tup in a vec; null in one RemTup emptied
      // new Integer(indx) parses the index string, so a non-numeric index throws
      // NumberFormatException. The comparison is against its decimal text; for example, index 3
      // matches a group whose first tuple reports 3. Emptied groups are skipped and cannot receive
      // alternatives.
      if ( fndtup != null && fndtup.getIndxStr().equals(new Integer(indx).toString()) )
        break;
    }

    PostCreatesetFieldsTuple(ortup);
    ValidateTuple(ortup);
    setVidTuple(ortup);

    // i reaches getSize only when no group matched; otherwise the loop's break left the matching
    // group in fndvec.
    if (i == getSize())          // not found
    {
      Vector newvec = new Vector(Initsize);

      newvec.addElement(ortup);

      Vec.insertElementAt(newvec, Size);
      Size++;
    }
    else
      fndvec.addElement(ortup);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AddOrTuple: end");
  }
  
  
  boolean RemTup(int i, int j)        
  {
    // Fetches alternative j of group i, then removes the first stored tuple, scanning groups in
    // order, that IsEq it. That is the entry itself unless an equal tuple comes earlier. A missing
    // entry is passed on as null and counts as success.
    return RemTup(getCurrTuple(i, j));
  }


  boolean RemTup(JEMTuple remtup)
  {
    // A null target is treated as already removed and reports true.
    if (remtup == null)
      return true;

    JEMTuple  fndtup   = null;
    Vector    fndvec   = null;

    for (int i = 0; i < getSize(); i++)
    {
      fndvec = getCurrVec(i);

      for (int j = 0; j < fndvec.size(); j++)
      {
        fndtup = (JEMTuple)fndvec.elementAt(j); 
        if (fndtup.IsEq(remtup))
        {
          // Only the tuple leaves its group: the group stays in Vec and Size is unchanged.
          // Removing a group's only tuple leaves an empty group that getCurrTuple reports as null.
          // Removing element 0 shifts the next alternative into place as the group's current
          // tuple.
          fndvec.removeElementAt(j);
          return true;
        }
      }
    }
    // False when no stored tuple, first or alternative, IsEq the target.
    return false;
  }


  public JEMTuple getTupleByIndx(int indxnum)
  {
    // Finds the first group whose current tuple's index string equals the decimal text of indxnum;
    // for example, 4 matches index 4. Negative numbers, including the -1 from getIndxByTag, and
    // tuples without an index never match. Alternatives are not searched.
    String indx;
    JEMTuple tup  = null;

    if (indxnum < 0)
      return null;

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        indx = tup.getIndxStr();
        if (!indx.equals("JEMINDXNULL$") &&
	    indx.equals(new Integer(indxnum).toString()))
          return tup;
      }
    }

    return null;
  }


  public JEMTag getTagByIndx(int indxnum)
  {
    // Null when no tuple has this index or when that tuple is untagged; getTagTxtByIndx builds on
    // this.
    JEMTuple tup = null;
    JEMTag   tag = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      tag = tup.getTag();

    return tag;
  }


  public String getTagTxtByIndx(int indxnum)
  {
    JEMTag tag = null;

    tag = getTagByIndx(indxnum);
    if (tag != null)
      return tag.toString();

    return null;
  }


  public JEMPolySelector getPolySelectorByIndx(int indxnum)
  {
    JEMTuple tup = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      return tup.getPolySelector();

    return null;
  }


  public JEMPolySelector getResPolySelectorByIndx(int indxnum)
  {
    JEMTuple tup = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      return tup.getResultPolySelector();

    return null;
  }


  public Object getObjInstByIndx(int indxnum)
  {
    // Null both for a missing index and for a tuple without data, so the result alone cannot tell
    // the two apart.
    JEMTuple tup = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      return tup.getObjInst();

    return null;
  }


  public long getFlagsByIndx(int indxnum)
  {
    // Returns 0L when no tuple has the index, the same value as a tuple whose flags are all clear.
    JEMTuple tup = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      return tup.getFlags();

    return 0L;
  }


  public long getTimeoutByIndx(int indxnum)
  {
    // Returns 0L when no tuple has the index, the same value as a zero timeout.
    JEMTuple tup = null;

    tup = getTupleByIndx(indxnum);
    if (tup != null)
      return tup.getTimeout();

    return 0L;
  }


  public JEMTuple getTupleByTag(JEMTag usrtag)
  {
    // Returns the first current tuple, in group order, whose tag IsEq usrtag; untagged tuples and
    // alternatives are passed over.
    JEMTuple tup  = null;
    JEMTag  tag   = null;

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        tag = tup.getTag();
        if (tag != null && tag.IsEq(usrtag))   // call and return tuples may be untagged
          return tup;
      }
    }

    return null;
  }


  public int getIndxByTag(JEMTag tag)
  {
    JEMTuple tup = null;

    tup = getTupleByTag(tag);
    if (tup == null)   // no such tag; -1 matches nothing in the ByIndx getters
      return -1;
    // JEMTag.getIndxNum turns the found tuple's index string into the number the ByIndx getters
    // search for.
    String indx = tup.getIndxStr();
    return JEMTag.getIndxNum(indx);
  }


  public JEMPolySelector getPolySelectorByTag(JEMTag tag)
  {
    // Each ByTag getter resolves the tag to an index and then searches by that index, so results
    // and defaults (null or 0L) are those of the matching ByIndx getter.
    int indxnum = getIndxByTag(tag);
    return getPolySelectorByIndx(indxnum);
  }


  public JEMPolySelector getResPolySelectorByTag(JEMTag tag)
  {
    int indxnum = getIndxByTag(tag);
    return getResPolySelectorByIndx(indxnum);
  }


  public Object getDatByTag(JEMTag tag)
  {
    int indxnum = getIndxByTag(tag);
    return getObjInstByIndx(indxnum);
  }


  public long getFlagsByTag(JEMTag tag)
  {
    int indxnum = getIndxByTag(tag);
    return getFlagsByIndx(indxnum);
  }


  public long getTimeoutByTag(JEMTag tag)
  {
    int indxnum = getIndxByTag(tag);
    return getTimeoutByIndx(indxnum);
  }


  /*
  ***  compounded Selector handling
  */

  public JEMPolySelector getCompoundPolySelector()
  {
    return(CompoundPolycnd);
  }


  public void setCompoundPolySelector(JEMPolySelector polycnd)
    throws JEMException
  {
    // A null selector clears the field without validation. A non-null one must pass Validate for
    // this Type; if it throws, the old selector is kept.
    if (polycnd != null)
      polycnd.Validate(Type);

    CompoundPolycnd = polycnd;
  }


  // static

  static void DeepCopy(JEMRefObject destpolytupref, JEMPolyTuple srcpolytup)
  {
    // Builds a copy in which the outer Vector, every group Vector and every group's first tuple
    // are new objects, then stores it into destpolytupref. The compound selector is deep-copied
    // through JEMPolySelector.DeepCopy. A null source leaves the reference untouched.
    Vector          srcorvec, neworvec;
    Vector          srcvec, newvec;
    JEMTuple        srctup       = null;
    JEMPolyTuple    newpolytup   = null;
    JEMTuple        newtup       = null;
    JEMPolySelector comppolycnd = null;
    JEMPolySelector newpolycnd  = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:begin");

    try {
      if (srcpolytup != null)
      {
        // clone() here is Object.clone, so the copy starts out sharing Vec and CompoundPolycnd
        // with the source; the steps below replace both.
        newpolytup    = (JEMPolyTuple)srcpolytup.clone();
        comppolycnd  = srcpolytup.getCompoundPolySelector();
        newpolycnd   = JEMPolySelector.DeepCopy(comppolycnd);
        try {
          // If this throws, the failure is ignored and the copy keeps the source's selector
          // reference from clone().
          newpolytup.setCompoundPolySelector(newpolycnd);
        }
        catch (JEMException JEMexc)
	{
          /* ignored */
  	}
        catch (Exception exc)
	{
          /* ignored */
  	}

        srcorvec       = srcpolytup.getVec();
        // The outer Vector must be cloned before setCurrVec runs; otherwise replacing a group
        // would overwrite the source's group list.
        neworvec      = (Vector)srcorvec.clone();
        newpolytup.setVec(neworvec);
 
        for (int vecindx = 0; vecindx < srcpolytup.getSize(); vecindx++)    // horizontal
        {
          srcvec   = srcpolytup.getCurrVec(vecindx);
          // Cloning each group before setCurrTuple runs keeps the source group's element 0 in
          // place when the copy's first tuple is replaced.
          newvec   = (Vector)srcvec.clone();
          newpolytup.setCurrVec(vecindx, newvec);
        }

        // Only element 0 of each group is deep-copied. OR alternatives at positions 1 and up stay
        // the same objects the source holds. A group that RemTup emptied stays empty.
        for (int i = 0; i < srcpolytup.getSize(); i++)
        {
          srctup = srcpolytup.getCurrTuple(i);
          newtup = JEMTuple.DeepCopy(srctup);

          // Emptied groups are skipped, since setCurrTuple on an empty group would throw.
          if (srctup != null)
            newpolytup.setCurrTuple(i, newtup);
        }
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy: deepcopyOK");
      }
    }
    catch( CloneNotSupportedException clonexc)
    {
      JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy: cloneexc");
    }

    if (newpolytup != null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:clonedobj != null"); 

      // The reference is set only when a copy exists; otherwise it keeps whatever it held before.
      destpolytupref.setObject(newpolytup);
    }
    else
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:clonedobj == null"); 
  }


  // static

  static JEMPolyTuple DeepCopy(JEMPolyTuple srcpolytup)
  {
    // Follows the same copy steps as the reference form, returning the copy, or null for a null
    // source or a failed clone.
    JEMTuple        srctup       = null;
    JEMPolyTuple    newpolytup   = null;
    JEMPolySelector comppolycnd = null;
    JEMPolySelector newpolycnd  = null;
    JEMTuple        newtup       = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2:begin");

    try {
      if (srcpolytup != null)
      {
        newpolytup    = (JEMPolyTuple)srcpolytup.clone();

        comppolycnd  = srcpolytup.getCompoundPolySelector();
        newpolycnd   = JEMPolySelector.DeepCopy(comppolycnd);
        try {
          newpolytup.setCompoundPolySelector(newpolycnd);
        }
        catch (JEMException JEMexc)
	{
          /* ignored */
  	}
        catch (Exception exc)
	{
          /* ignored */
  	}

        Vector srcorvec  = srcpolytup.getVec(); 
        Vector neworvec  = (Vector)srcorvec.clone();
        newpolytup.setVec(neworvec);
 
        for (int vecindx = 0; vecindx < srcpolytup.getSize(); vecindx++)    // horizontal
        {
          Vector srcvec  = srcpolytup.getCurrVec(vecindx);
          Vector newvec  = (Vector)srcvec.clone();
          newpolytup.setCurrVec(vecindx, newvec);
        }

        // As above, alternatives beyond element 0 are shared with the source, and emptied groups
        // stay empty.
        for (int i = 0; i < srcpolytup.getSize(); i++)
        {
          srctup = srcpolytup.getCurrTuple(i);
          newtup = JEMTuple.DeepCopy(srctup);
          if (srctup != null)
            newpolytup.setCurrTuple(i, newtup);
        }
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK");
      }
    }
    catch ( CloneNotSupportedException clonexc)
    {
      JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5,
		     "DeepCopy2: cloneexc");
    }

    return newpolytup;
  }


  // trace the JEMPolyTuple object data members

  public void Print(String trctxt)
  {
    // Traces Type and then the first tuple of each non-empty group at level 5; alternatives are
    // not printed.
    JEMTuple intup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "print: "+trctxt);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "\n  Type="+Type);

    for (int i = 0; i < getSize(); i++)
    {
      intup = getCurrTuple(i);
      if (intup != null)
        intup.Print(trctxt);
    }
  }


  void FixCallInTags(JEMDfbus dfbus, String prspeid, boolean force_flag)
    throws JEMException
  {
    // Gives tags to the first tuples of a call polytuple: each untagged tuple, or every tuple when
    // force_flag is set. The tag text is JEMPRSINARG$$, then the index (or the group position when
    // there is none), then $ and prspeid. For example, an untagged tuple at position 1 with no
    // index and prspeid P gets JEMPRSINARG$$1$P; with index 4 it gets JEMPRSINARG$$4$P.
    JEMTuple  intup     = null;
    JEMTag    newtag   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "FixCallInTags: begin");

    for (int i = 0; i < getSize(); i++)
    {
      intup = getCurrTuple(i);
      if (intup != null)
      {
        String inindx = intup.getIndxStr();

        if (force_flag || intup.getTag() == null)
        {
          // indx is default in order to instantiate a default idtag

          String newtagtxt;

          // Positions count all groups including empty ones, the same numbering BuildFunPolyTuple
          // uses for tuples without an index.
          if (inindx.equals("JEMINDXNULL$"))
          {
            newtagtxt = "JEMPRSINARG$$"+new Integer(i).toString()+
                                    "$"+prspeid;
          }
          else    // indx is given
          {
            newtagtxt = "JEMPRSINARG$$"+inindx+
                                    "$"+prspeid;
          }

          newtag = JEMTag.Create(newtagtxt); 
          intup.setTag(newtag);
        }

        intup.Print("FixCallInTags");
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "FixCallInTags: end");
  }


  void FixCallRetTags(String iid, String aid, String prspeid)
    throws JEMException
  {
    // Makes sure every first tuple of a return polytuple has a tag, while a tagged tuple keeps its
    // own. An untagged tuple gets a tag built from JEMPRSRET$$ and its index string, followed by
    // iid, aid and prspeid separated by $. For example, index 0, iid I, aid A and prspeid P give
    // JEMPRSRET$$0$I$A$P.
    JEMTuple  rettup     = null;
    JEMTag    rettag     = null;
    JEMTag    newrettag  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "FixCallRetTags: begin");

    for (int i = 0; i < getSize(); i++)
    {
      rettup = getCurrTuple(i);
      if (rettup != null)
      {
        rettag       = rettup.getTag();
        String retindx  = rettup.getIndxStr();

        if (rettag == null)
        {
          // indx is default in order to instantiate a default idtag
  
          String newrettagtxt;

          newrettagtxt =  "JEMPRSRET$$"+retindx+
	  		    "$"+iid+"$"+aid+
			    "$"+prspeid;
          newrettag = JEMTag.Create(newrettagtxt); 
        }
        else
          newrettag = rettag;

        // setTag runs for tagged tuples too, setting the same tag object again.
        rettup.setTag(newrettag);

        rettup.Print("FixCallRetTags");
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "FixCallRetTags: end");
  }


  LinkedList toList(LinkedList lst)
  { 
    // Appends the first tuple of each non-empty group, in group order, to the given list and
    // returns that same list. Alternatives are not added, and the appended tuples are the stored
    // objects, not copies.
    JEMTuple intup   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "toList: begin");

    for (int i = 0; i < getSize(); i++)
    {
      intup = getCurrTuple(i);
      if (intup != null)
        lst.add(intup);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "toList: end");
    return lst;
  }


  boolean IsInvalid()
  {
    // Applies the structural rules in order and returns true at the first one broken. There must
    // be at least one group, and hidden tuples must all follow the visible ones. OR alternatives
    // may appear only in match and function-signature polytuples. The first tuples of every kind
    // other than call, return, exception and function signature must carry a valid tag.
    JEMTuple tup  = null;
    JEMTag   tag  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: begin");

    // Only a count of zero groups is caught here; groups emptied by RemTup are skipped by the
    // later checks.
    if (getSize() == 0)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: true-1");
      return true;
    }

    if (HasInvalidPlacedHiddenTuples() == true)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: true-2");
      return true;
    }

    // OR tuples are allowed only in match and function signature polytuples

    if (!Type.equals("TUPTYPE_MATCH") &&
        !Type.equals("TUPTYPE_FUNSIGN") &&
        HasOrTuples())
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: true-3");
      return true;
    }

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)    // guard for empty pendtup
      {
        tag = tup.getTag();
        // For kinds outside the four listed, an untagged tuple or a tag reporting IsInvalid fails
        // the polytuple; for example, a TUPTYPE_MATCH polytuple with any untagged first tuple is
        // invalid.
        if ( (!Type.equals("TUPTYPE_CALL")) &&
             (!Type.equals("TUPTYPE_RET"))  &&
             (!Type.equals("TUPTYPE_EXC"))  &&
             (!Type.equals("TUPTYPE_FUNSIGN")) &&
             (tag == null || tag.IsInvalid()) )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: true-4");
          return true;
        }
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsInvalid: false");
    return false;
  }


  void ConvertTags(String prspeid, String iid, String aid, JEMHandle handle)
    throws JEMException
  {
    // Replaces each first tuple's tag with the one its ConvertTag returns for these ids and
    // handle. A JEMException from any tuple stops the pass, and earlier tuples stay converted.
    JEMTuple tup;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "ConvertTags: begin");

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        JEMTag convtag = tup.ConvertTag(prspeid, iid, aid, handle);
        tup.setTag(convtag);
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "ConvertTags: end");
  }


  boolean HasAllTypes(String usrtype)
  {
    // Answers from Type alone, without looking at the tuples; tuples added through AddTuple or
    // AddOrTuple were validated against that Type.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllTypes:begin");

    if (Type.equals(usrtype))
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllTypes:end; usrtype == type");
      return true;
    }
    else
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllTypes:end; usrtype != type");
      return false;
    }
  }  
  

  // check whether the polytuple has at least one "OR" tuple 

  boolean HasOrTuples() 
  {
    // A group with more than one tuple holds OR alternatives. Groups are read straight from Vec,
    // so every position below Size must hold a group Vector.
    Vector    orvec  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasOrTuples: begin");

    for (int i = 0; i < getSize(); i++)
    {
      orvec = (Vector)Vec.elementAt(i);
      if (orvec.size() > 1)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "HasOrTuples: ret  true");
        return true;
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasOrTuples: ret  false");
    return false;
  }  


  boolean HasAnyExcSelector()  // any exception selector in the polytuple
  {
    JEMTuple tup = null;
    JEMPolySelector polycnd = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyExcCnd: begin");
 
    // True as soon as one first tuple's poly selector reports an exception selector; tuples
    // without a selector are skipped.
    for ( int i = 0; i < getSize(); i++)   
    {
      tup = getCurrTuple(i);
      if (tup == null)   // guard for empty pendtup
        continue;
 
      polycnd = tup.getPolySelector();
      if (polycnd == null)   // empty pendtup
        continue;

      if ( polycnd.HasExcSelector() )
        return true;
    }
 
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyExcCnd: end; false");
    return false;
  }  


  boolean HasAnyEmptyTag()  // any empty tag in the polytuple?
  {
    JEMTuple tup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyEmptyTag: begin");

    // True when any non-empty group's first tuple has no tag; empty groups do not count.
    for ( int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup == null)   // guard for empty pendtup
        continue;

      JEMTag tag = tup.getTag();
      if (tag == null)   // empty tag
        return true;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyEmptyTag: end; false");
    return false;
  }  


  boolean HasAnySelector()  // any selector in the polytuple
  {
    JEMTuple tup = null;
    JEMPolySelector polycnd = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyCnd: begin");
  
    // True when any first tuple has a poly selector at all, whatever the selector holds.
    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup == null)                 // guard for empty pendtup
        continue;

      polycnd = tup.getPolySelector();
      if (polycnd == null)   // empty pendtup
        continue;
 
      return true;
    }
 
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyCnd: end; false");
    return false;
  }  


  boolean HasMixTypeTags()
  {
    JEMTuple tup  = null;
    JEMTag  tag   = null;
    // TAGTYPE_NULL doubles as the nothing-seen-yet marker, so each tag type is compared with the
    // first type recorded. Every non-empty group's first tuple is expected to be tagged, because
    // tag.getType() is called without a null check.
    int oldtagtype = JEMTag.TAGTYPE_NULL;
    int newtagtype;
    boolean mix_flag = false;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasMixTypeTags: begin");

    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        tag = tup.getTag();
        newtagtype = tag.getType();
        if (oldtagtype == JEMTag.TAGTYPE_NULL)
          oldtagtype = newtagtype;
        else if (newtagtype != oldtagtype)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasMixTypeTags: true");
          mix_flag = true;
          break;
        } 
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasMixTypeTags: end; false");
    return mix_flag;
  }  


  /**
   * Uses the first group's tuple as the reference. If it has no index, the polytuple is mixed when
   * any tuple has one; if it has an index, it is mixed when any tuple lacks one. For example,
   * indexes 0, none, 2 give true. No groups, or an empty first group, give false.
   */
  boolean HasMixIndx()
  {
    if (getSize() == 0)
      return false;

    JEMTuple tup = getCurrTuple(0);
    if (tup == null)
      return false;

    String indx = tup.getIndxStr();
    if (indx.equals("JEMINDXNULL$"))
      return (!HasAllNullIndx());
    else
      return HasAnyNullIndx();
  }  


  boolean HasAllNullIndx()
  {
    JEMTuple tup;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllNullIndx: begin");

    // True without looking further when there are no groups or only empty ones.
    for (int i = 0 ; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        String indx = tup.getIndxStr();
        if (indx.equals("JEMINDXNULL$") == false)
          return false;
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllNullIndx: end; true");
    return true;
  }  


  boolean HasAnyNullIndx()
  {
    JEMTuple tup;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNullIndx: begin");

    // True at the first non-empty group whose first tuple has no index.
    for (int i = 0 ; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        String indx = tup.getIndxStr();
        if (indx.equals("JEMINDXNULL$") == true)
          return true;
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNullIndx: end; false");
    return false;
  }  


  boolean HasAnyGlbTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyGlbTags:");

    // The HasAny* tag checks delegate to AnyCheckTypeTags, which ignores untagged tuples.
    return AnyCheckTypeTags(JEMTag.TAGTYPE_GLB);
  }

  
  boolean HasAnyIxnTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyIxnTags:");

    return AnyCheckTypeTags(JEMTag.TAGTYPE_IXN);
  }


  boolean HasAnyObjTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyObjTags:");

    // OBJ and OBJDAT tags both count as object tags here.
    if ( AnyCheckTypeTags(JEMTag.TAGTYPE_OBJ) == true ||
         AnyCheckTypeTags(JEMTag.TAGTYPE_OBJDAT) == true 
         )
       return true;
    return false;
  }


  boolean HasAnyConstTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyConstTags:");

    return AnyCheckTypeTags(JEMTag.TAGTYPE_CONST);
  }


  boolean HasAnyProcessTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyProcessTags: begin");

    return AnyCheckTypeTags(JEMTag.TAGTYPE_PRS);
  }

  
  boolean HasAllGlbTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllGlbTags: begin");

    // The HasAll* tag checks delegate to AllCheckTypeTags, so untagged tuples never make them
    // false.
    return AllCheckTypeTags(JEMTag.TAGTYPE_GLB);
  }

  

  boolean HasAllIxnTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllIxnTags: begin");

    return AllCheckTypeTags(JEMTag.TAGTYPE_IXN);
  }


  boolean HasAllInArgTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllInArgTags: begin");

    return AllCheckTypeTags(JEMTag.TAGTYPE_INARG);
  }


  boolean HasAllObjTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllObjTags: begin");

    // True when all tagged first tuples are OBJ or all are OBJDAT. A mix of the two kinds fails
    // both calls and returns false.
    if ( AllCheckTypeTags(JEMTag.TAGTYPE_OBJ) == true ||
         AllCheckTypeTags(JEMTag.TAGTYPE_OBJDAT) == true 
         )
       return true;
    return false;
  }


  boolean HasAllProcessTags()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllProcessTags: begin");

    return AllCheckTypeTags(JEMTag.TAGTYPE_PRS);
  }


  boolean AnyCheckTypeTags(int tagtype)
  {
    JEMTuple tup  = null;
    JEMTag tag   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AnyCheckTypeTags: begin");

    // True at the first tagged first tuple whose tag type equals tagtype; alternatives and empty
    // groups are not examined.
    for (int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        tag = tup.getTag();
        if (tag != null && tag.getType() == tagtype)
          return true;
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AnyCheckTypeTags: false");
    return false;
  }  


  boolean AllCheckTypeTags(int tagtype)
  {
    JEMTuple tup  = null;
    JEMTag tag   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "AllCheckTypeTags: begin");

    // Untagged tuples and empty groups are skipped, so a polytuple with no tags, or with no
    // groups, passes for every tagtype.
    for ( int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup != null)
      {
        tag = tup.getTag();
        if (tag != null && tag.getType() != tagtype)
          return false;
      }
    }
    return true;
  }  


  boolean HasDupTags()
  {
    JEMTuple tup1 = null;
    JEMTuple tup2 = null;
    JEMTag   tag1 = null;
    JEMTag   tag2 = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasDupTags: begin");

    // Compares every pair of first tuples once, with j starting after i, using tag IsEq. Pairs
    // where either tuple is untagged never count as duplicates, and the work grows with the square
    // of the group count.
    for ( int i = 0; i < getSize(); i++)
    {
      tup1 = getCurrTuple(i);
      if (tup1 != null)
      {
        tag1 = tup1.getTag();    // could be null when specified later
        for ( int j = i+1; j < getSize(); j++)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasDupTags:inside while:i="+
		   new Integer(i).toString()+"|j="+
		   new Integer(j).toString());
          tup2 = getCurrTuple(j);
          if (tup2 != null)
          {
            tag2  = tup2.getTag();    // could be null when specified later
            if (tag1 != null && tag2 != null)
            {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "HasDupTags: tag1 ="+
		  tag1.toString()+"|"+"tag2 ="+tag2.toString());
            }
            if (tag1 != null && tag2 != null && tag1.IsEq(tag2) == true)
            {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "HasDupTags: true");
              return true;
            }
          }
        }
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasDupTags: false");
    return false;
  }  


  int CountExclusiveTuples()
  {
    JEMTuple tup = null;
    int   count  = 0;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CountExclusiveTuples: begin");

    // Counts first tuples whose flags have the TUPFLAG_MATCHEXCLUSIVE bit set; alternatives are
    // not counted.
    for ( int i = 0; i < getSize(); i++)
    {
      tup   = getCurrTuple(i);
      if (tup == null)
        continue;
      
      if (JEMSys.Bit(tup.getFlags(), JEMTuple.TUPFLAG_MATCHEXCLUSIVE))
        count++;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CountExclusiveTuples: end; count="+
		 new Integer(count).toString());
    return count;
  }  


  public boolean HasAnyExclusiveTuple()
  {
    if (CountExclusiveTuples() >= 1)
      return true;
    else
      return false;
  }


  boolean HasInvalidPlacedHiddenTuples()
  {
    JEMTuple tup = null;
    boolean hiddentup_flag=false;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasInvalidPlacedHiddenTuples: begin");

    // Hidden tuples must form a trailing run: once a hidden first tuple is seen, any later visible
    // one makes this true. For example, visible, hidden, visible gives true, while visible,
    // visible, hidden gives false. Empty groups are ignored.
    for ( int i = 0;  i < getSize(); i++)
    {
      tup = getCurrTuple(i);
      if (tup == null)
        continue;

      if (tup.IsHidden())     // catch hidden
        hiddentup_flag = true;
      else                    // a visible tuple after a hidden one is not allowed
      {
        if (hiddentup_flag == true)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasInvalidPlacedHiddenTuples: true");
          return true;
        }
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasInvalidPlacedHiddenTuples: false");
    return false;
  }  


  boolean HasAnyData()
  {
    JEMTuple tup    = null;
    Object   data  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyData: begin");

    // True at the first non-empty group whose first tuple has a non-null data instance.
    for ( int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);    // taken first tuple in the vector
      if (tup != null)
      {
        data = tup.getObjInst();
        if (data != null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyData: true; data != null");
          return true;
        }
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyData: false");
    return false;
  }  


  boolean HasAnyNonSerializableData()
  {
    JEMTuple tup    = null;
    Object   data   = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNonSerializableData: begin");

    // True at the first data instance that JEMObj reports neither serializable nor a byte class.
    // Null data is skipped, so a polytuple without data returns false.
    for ( int i = 0; i < getSize(); i++)
    {
      tup = getCurrTuple(i);   // taken first tuple in the vector
      if (tup != null) 
      {
        data = tup.getObjInst();

        if (data == null)
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNonSerializableData: "+
	  	       "data == null; continue");
        else if ( (JEMObj.IsSerializable(data) == false) && 
                  (JEMObj.IsByteClass(data) == false) )
        {
	  JEMSys.Trace(this, JEMSys.TraceLvl2, "HasAnyNonSerializableData: ERROR: "+
		   "data >= 1 is not SERIALIZABLE and is not byte class");
          return true;
        }
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNonSerializableData: false");
    return false;
  }  


  boolean HasAnyNullDataValue()
  {
    JEMTuple tup    = null;
    Object   data  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNonNullDataValue: begin");

    // True when any non-empty group's first tuple has null data.
    for ( int i = 0; i < getSize(); i++)
    {
      tup  = getCurrTuple(i);
      if (tup != null)
      {
        data = tup.getObjInst();
        if (data == null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNullDataValue: true");
          return true;
        }
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAnyNullDataValue: false");
    return false;
  }  


  boolean HasAllNullDataValue()
  {
    JEMTuple tup    = null;
    Object   data  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllNullDataValue: begin");

    // True when no first tuple carries data, including when there are no groups; the opposite
    // outcome to HasAnyData.
    for ( int i = 0; i < getSize(); i++)
    {
      tup  = getCurrTuple(i);    // for all tuples in the vec
      if (tup != null)
      {
        data = tup.getObjInst();
        if (data != null)    // a not null value spotted among the vec
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllNullDataValue: false");
          return false;
        }
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasAllNullDataValue: true");
    return true;
  }  


  boolean setAllNullDataValue()
  {
    JEMTuple tup    = null;
    Object   data  = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setAllNullDataValue: begin");

    // Clears the data of every first tuple; alternatives are not touched. A tuple whose setObjInst
    // throws keeps its data, and the method returns true in every case.
    for ( int i = 0; i < getSize(); i++)
    {
      tup  = getCurrTuple(i);    // go all tuples in the vec
      if (tup != null)
      {
        try {
          tup.setObjInst(null);
        }
        catch (JEMException JEMexc)
	{
	/* ignored */
  	}
        catch (Exception exc)
	{
	/* ignored */
  	}
      }
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setAllNullDataValue: end");
    return true;
  }  


  // static

  static int CmpByTag(JEMPolyTuple formatpolytup, JEMPolyTuple usrpolytup, int mode)
  {
    // Checks that every first tuple of usrpolytup IsEq some first tuple of formatpolytup. The test
    // is one-way, so extra tuples in formatpolytup make no difference unless POLYCMP_ALL is set.
    JEMTuple formattup   = null;
    JEMTuple  usrtup      = null;
    boolean eq_flag = false;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag: begin"); 

    // Two null polytuples give POLYCMP_EQ only when the POLYCMP_NULL bit is set; exactly one null
    // always gives POLYCMP_NEQ.
    if (formatpolytup == null && usrpolytup == null) 
    {
      if (!JEMSys.Bit(mode, POLYCMP_NULL))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-1: NEQ");
        return POLYCMP_NEQ;
      }
      else
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-2: EQ");
        return POLYCMP_EQ;
      }
    }
    else if (formatpolytup == null || usrpolytup == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-3: NEQ");
      return POLYCMP_NEQ;
    }

    // POLYCMP_ALL compares group counts, which include emptied groups. For example, format {a, b,
    // c} against user {b} gives EQ without POLYCMP_ALL and NEQ with it.
    if (JEMSys.Bit(mode, POLYCMP_ALL) &&
        !(formatpolytup.getSize() == usrpolytup.getSize()))
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-4: NEQ");
      return POLYCMP_NEQ;
    }

    for ( int i = 0; i < usrpolytup.getSize(); i++)
    {
      usrtup = usrpolytup.getCurrTuple(i);
      if (usrtup == null)   // guard for empty usrpendpolytup
        continue;

      // Reset for each user tuple so each needs its own match. A user polytuple with no tuples
      // therefore compares EQ unless POLYCMP_ALL rejects the sizes.
      eq_flag = false;

      for ( int j = 0; j < formatpolytup.getSize(); j++)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag:inside while:i="+
			    new Integer(i).toString()+"|j="+
                            new Integer(j).toString());
        // Only each format group's first tuple is compared, so OR alternatives take no part in the
        // match.
        formattup  = formatpolytup.getCurrTuple(j);
        if (formattup == null)   // guard for empty pendpolytup
          continue;
        else
        {
          if (formattup.IsEq(usrtup))
          {
            eq_flag = true;
            break;
          }
        }
      }

      if (eq_flag == false)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-5: NEQ");
        return POLYCMP_NEQ;
      }
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByTag-6: EQ");
    return POLYCMP_EQ;
  }


  // static

  static int CmpByClassName(JEMPolyTuple formatpolytup, JEMPolyTuple usrpolytup, int mode)
  {
    // Uses the same null, size and one-way containment rules as CmpByTag, but a user tuple matches
    // a format tuple by IsEqClassName.
    JEMTuple formattup   = null;
    JEMTuple usrtup      = null;
    boolean eq_flag = false;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName: begin"); 

    if (formatpolytup == null && usrpolytup == null) 
    {
      if (!JEMSys.Bit(mode, POLYCMP_NULL))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-1: NEQ");
        return POLYCMP_NEQ;
      }
      else
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-2: EQ");
        return POLYCMP_EQ;
      }
    }
    else if (formatpolytup == null || usrpolytup == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-3: NEQ");
      return POLYCMP_NEQ;
    }

    if (JEMSys.Bit(mode, POLYCMP_ALL) &&
        !(formatpolytup.getSize() == usrpolytup.getSize()))
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-4: NEQ");
      return POLYCMP_NEQ;
    }

    for ( int i = 0; i < usrpolytup.getSize(); i++)
    {
      usrtup = usrpolytup.getCurrTuple(i);
      if (usrtup == null)   // guard for empty usrpendpolytup
        continue;

      eq_flag = false;

      for ( int j = 0; j < formatpolytup.getSize(); j++)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName:inside while:|i="+
			    new Integer(i).toString()+"|j="+
                            new Integer(j).toString());
        formattup  = formatpolytup.getCurrTuple(j);
        if (formattup == null)   // guard for empty pendpolytup
          continue;
        else
        {
          if (formattup.IsEqClassName(usrtup))
          {
            eq_flag = true;
            break;
          }
        }
      }

      if (eq_flag == false)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-5: NEQ");
        return POLYCMP_NEQ;
      }
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByClassName-6: EQ");
    return POLYCMP_EQ;
  }


  // static

  static int CmpByIndxClassName(JEMPolyTuple formatpolytup, JEMPolyTuple usrpolytup, int mode)
  {
    // Works like CmpByClassName but also requires equal getIndx values, so the same class at a
    // different index does not match.
    JEMTuple formattup   = null;
    JEMTuple usrtup      = null;
    boolean eq_flag = false;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName: begin"); 

    if (formatpolytup == null && usrpolytup == null) 
    {
      if (!JEMSys.Bit(mode, POLYCMP_NULL))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-1: NEQ");
        return POLYCMP_NEQ;
      }
      else
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-2: EQ");
        return POLYCMP_EQ;
      }
    }
    else if (formatpolytup == null || usrpolytup == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-3: NEQ");
      return POLYCMP_NEQ;
    }

    if (JEMSys.Bit(mode, POLYCMP_ALL) &&
        !(formatpolytup.getSize() == usrpolytup.getSize()))
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-4: NEQ");
      return POLYCMP_NEQ;
    }

    for ( int i = 0; i < usrpolytup.getSize(); i++)
    {
      usrtup = usrpolytup.getCurrTuple(i);
      if (usrtup == null)   // guard for empty usrpendpolytup
        continue;

      eq_flag = false;

      for ( int j = 0; j < formatpolytup.getSize(); j++)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName:inside while:|i="+
			    new Integer(i).toString()+"|j="+
                            new Integer(j).toString());
        formattup  = formatpolytup.getCurrTuple(j);
        if (formattup == null)   // guard for empty pendpolytup
          continue;
        else
        {
          // both class name and index must match
          if (formattup.IsEqClassName(usrtup) && formattup.getIndx() == usrtup.getIndx())
          {
            eq_flag = true;
            break;
          }
        }
      }

      if (eq_flag == false)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-5: NEQ");
        return POLYCMP_NEQ;
      }
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpByIndxClassName-6: EQ");
    return POLYCMP_EQ;
  }


  // check whether the other polytuple contains a tuple equal to one of ours

  boolean CheckDup(JEMPolyTuple polytup2)
  {
    // True when any first tuple here IsEq any first tuple of polytup2. Alternatives and empty
    // groups are ignored, and a null polytup2 gives false.
    JEMTuple tup1 = null;
    JEMTuple tup2 = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDup: begin");

    if (polytup2 == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDup: polytup2==null");
      return false;
    }

    for ( int i = 0; i < getSize(); i++)
    {
      tup1 = getCurrTuple(i);
      if (tup1 != null)
      {
        for ( int j = 0; j < polytup2.getSize(); j++)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDup:inside while:i="+
		    new Integer(i).toString()+"|j="+
		    new Integer(j).toString());
          tup2 = polytup2.getCurrTuple(j);

          if (tup2 != null && tup1.IsEq(tup2) == true)
          {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDup: true");
            return true;
          }
        }
      }
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDup: false");
    return false;
  }  


  boolean CheckExecCtx(String ctxtype)
  {
    // For the four known context types, requires all tags to be of the matching kind. Because
    // AllCheckTypeTags skips untagged tuples, those never fail the check, and any other ctxtype
    // string passes unchecked.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckExecCtx: begin");

    if (ctxtype.equals("JEMPORTHANDLETYPE_GLB"))
    {
      if (HasAllGlbTags() == false)
        return false;
    }
    else if (ctxtype.equals("JEMPORTHANDLETYPE_IXN"))
    {
      if (HasAllIxnTags() == false)
        return false;
    }
    else if (ctxtype.equals("JEMPORTHANDLETYPE_OBJ"))
    {
      if (HasAllObjTags() == false)
        return false;
    }
    else if (ctxtype.equals("JEMPORTHANDLETYPE_PRS"))
    {
      if (HasAllProcessTags() == false)
        return false;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckExecCtx: true");
    return true;
  }


  String BuildExecCtxType()
  {
    // Tries the context types in the order GLB, IXN, OBJ, PRS and returns the first that
    // CheckExecCtx accepts, else JEMPORTHANDLETYPE_UNKNOWN. Since untagged tuples are ignored, a
    // polytuple without tags resolves to GLB, while one with only IXN tags resolves to IXN.
    String execctxtype = "JEMPORTHANDLETYPE_UNKNOWN";

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildExecCtxType: begin");

    if (CheckExecCtx("JEMPORTHANDLETYPE_GLB"))
      execctxtype = "JEMPORTHANDLETYPE_GLB";
    else if (CheckExecCtx("JEMPORTHANDLETYPE_IXN"))
      execctxtype = "JEMPORTHANDLETYPE_IXN";
    else if (CheckExecCtx("JEMPORTHANDLETYPE_OBJ"))
      execctxtype = "JEMPORTHANDLETYPE_OBJ";
    else if (CheckExecCtx("JEMPORTHANDLETYPE_PRS"))
      execctxtype = "JEMPORTHANDLETYPE_PRS";

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildExecCtxType: execctxtype="+execctxtype);

    return execctxtype;
  }

}     // class JEMPolyTuple
