package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/************************************************************************************/
/*                                 class JEMSReaction                               */
/************************************************************************************/
public class JEMSReaction extends JEMReaction
{
  /**
   * Iid, Aid, Rid and RecursId together key this reaction's rows in the JEMPRtl calls.
   */
  String    Iid;
  String    Aid;

  String    Rid;
  BigDecimal RecursId;

  JEMHandle Handle;
  JEMSession JEMsess;
  
 /**********************************************************************************
  * Check reaction TTL. Any exception is thrown up.                                *
  * @exception JEMException  see description above                                 *
  **********************************************************************************/
  void UnmatchInMatchedTuples()
       throws JEMException
  {

    JEMSys.Trace(this,JEMSys.TraceLvl5,"UnmatchInMatchedTuples:begin"); 

    // Only the TTL check runs here, keyed by this reaction's (Iid, Aid, Rid, RecursId); no tuple
    // state is changed in this method.
    JEMPReaction.CheckReactionTtl(JEMsess, Iid, Aid, Rid, RecursId);
    JEMSys.Trace(this,JEMSys.TraceLvl5,"UnmatchInMatchedTuples:end"); 
     return;

  }

  /*******************************************************************************
   * Copy JEMPolyTuple from JEMPRtl table and copy to Reaction's PolyTuple       *
   * @exception JEMException 2/OPFAILED see description above                     *
   *******************************************************************************/
   void CopyOutEnv()
        throws JEMException
  {
    String               iid         = null;
    String               aid         = null;
    String               tag         = null;
    JEMPolyTuple         inpolytup   = null;
    JEMTuple             intup       = null;
    String               indx        = null;
    JEMPolySelector      polycnd     = null;
    String               objclassname= null;
    String               tuptype     = null;

    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:begin");

     try
      {
       iid = getIid();
       aid = getAid();

       // iid and aid come from the getters, while Rid and RecursId are read straight from the
       // fields.
       Vector JEMrtlvec = JEMPRtl.CopyOutEnv(JEMsess, iid, aid, Rid, RecursId);

        for(int ii=0; ii < JEMrtlvec.size(); ii++)
        {
           JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:inside while:" +
                         (new Integer(ii)).toString());

          JEMPRtl jemprtl = (JEMPRtl)(JEMrtlvec.elementAt(ii));

          String polycnd_str = (String)JEMObj.InflateCLob(jemprtl.Polycnd,
                                      jemprtl.Polycnd_len, "java.lang.String");

          polycnd = JEMPolySelector.fromStringToPolySelector(polycnd_str);
          
          Class cl;
          // A null class name leaves the tuple's class null, but the name is still recorded below
          // so CopyOutData can inflate a text instance.
          if (jemprtl.Objclassname != null) 
            cl= JEMSys.classforName(jemprtl.Objclassname);
          else
            cl=null;
          intup = new JEMTuple(jemprtl.Tuptype,
                              JEMTag.getIndxNum(jemprtl.Indx),
                              jemprtl.Tagtxt,
                              polycnd,
                              null,
                              cl,
                              jemprtl.Vid,
                              jemprtl.Timeout,
                              jemprtl.Flags);
          intup.setObjClassName(jemprtl.Objclassname);
          intup.setTokSeq(jemprtl.Tokseq);
          // The polytuple type is fixed by the first row; later rows' Tuptype only goes into their
          // own tuples.
          if (inpolytup == null) inpolytup = new JEMPolyTuple(jemprtl.Tuptype);
          inpolytup.AddTuple(intup);
        }

       // With no rows, inpolytup is still null when passed here.
       JEMPolyTuple.DeepCopy(getInPolyTupleRef(), inpolytup);
      }
     catch(JEMException JEMexc)
      {
       JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"CopyOutEnv: JEM exc");
       // Every failure, including a JEMException, is rewrapped as code 2 RXN_READ_ERROR with the
       // original as cause.
       throw new JEMException(2,"RXN_READ_ERROR",JEMexc);
      }
     catch(ClassNotFoundException cnfe)
      {
       JEMSys.TraceExc(cnfe,this,JEMSys.TraceLvl5,"CopyOutEnv:ClassNotFoundException; throw(OPFAILED)");
       throw new JEMException(2,"RXN_READ_ERROR",cnfe);
      }
     catch(Exception exc)
      {
       JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"CopyOutEnv: exc");
       throw new JEMException(2,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:end");
     return;

  }

 /****************************************************************************
  * Load tuple data (data blobs holding tuple data) to memory                 *
  *per tuple loop{                                                           * 
  *  load token (or its alias token) from disk                               *
  *  inflate undo entry, result selector and object instance into tuple      *
  *}                                                                         *
  * @exception JEMException  see description above                            *
  ****************************************************************************/
   void CopyOutData()
        throws JEMException
  {
     JEMPolyTuple  inpolytup = null;
     JEMTuple      intup     = null;

     BigDecimal    ld_tokseq = null;
     BigDecimal    alias_tokseq = null;
     JEMPToken     ld_tok    = null;
 
     JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData:begin");

     inpolytup = getInPolyTuple();
     // Nothing to load when the reaction has no in-polytuple.
     if (inpolytup == null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: !inpolytup; ret");
          return;
        }
     try{
           for (int ii=0; ii<inpolytup.getSize(); ii++)
           {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData:for:" +
                                 (new Integer(ii)).toString());
              intup = inpolytup.getCurrTuple(ii) ; 
              ld_tokseq = intup.getTokSeq();
              // Tuples without a token sequence keep whatever data they already hold.
              if (ld_tokseq == null)
                 {
                   JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: tokseq==null; cont");
                   continue;
                 }

              ld_tok = JEMPToken.LoadFromDisk(ld_tokseq);
              // A token sequence that no longer loads is an error, unlike a null sequence, which
              // is skipped.
              if (ld_tok == null)
                 {
                    JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: ld_tok==null");
                    throw new JEMException(2, "DATNOTFND");
                 }
             
              /* if the token has an alias, copy data from the alias token */
              alias_tokseq = ld_tok.getAliasTokSeq();
              // Only one alias level is followed; the alias token's own alias is not looked at.
              if (alias_tokseq != null)
                  {
                    JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: alias_tokseq != null");
                    ld_tok = JEMPToken.LoadFromDisk(alias_tokseq);
                    if (ld_tok == null)
                      {
                        JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: alias_tok==null"); 
                        throw new JEMException(2, "DATNOTFND");
                      }
                  }
              
              intup.setUndoEntry((JEMUndoToken)JEMObj.InflateBLob(ld_tok.getUndoToken(),
                             ld_tok.getUndoTokenLen()));
              // The vid comes from the token actually loaded, so it is the alias token's vid when
              // an alias exists.
              intup.setVid("TUPTYPE_MATCH", ld_tok.getVid());
              String respolycnd_str = (String)JEMObj.InflateCLob(ld_tok.getPolySelector(),
                                          ld_tok.getPolySelectorLen(),
                                          "java.lang.String");
              JEMPolySelector respolycnd = JEMPolySelector.fromStringToPolySelector(respolycnd_str);
              intup.setResultPolySelector(respolycnd);
              // The text instance is the fallback when no object blob is stored; it is inflated
              // into the class name set by CopyOutEnv.
              Object objinst = JEMObj.InflateBLob(ld_tok.getObjInst(), ld_tok.getObjInstLen());
              if (objinst == null)
                     objinst = JEMObj.InflateCLob(ld_tok.getTextInst(), 
                                                  ld_tok.getTextInstLen(), intup.getObjClassName());
              intup.setObjInst(objinst);
           }

           inpolytup.Print("CopyOutData");
          }
     catch(JEMException jemexc)
      {
       JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"CopyOutData: jemexc");
       // Rethrown unchanged so DATNOTFND keeps its code; other failures become RXN_READ_ERROR.
       throw jemexc;
      }
     catch(Exception exc)
      {
       JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"CopyOutData: exc");
       throw new JEMException(2,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutData:end");
     return;

  }

 /***********************************************************************
  *      serialize inpolytup members to DB record (persist)             * 
  ***********************************************************************/
   static void InPolyTupleStoreToDisk(String         iid,
                            String         aid,
                            String         rid,
                            BigDecimal      recursid,
                            JEMHandle      handle,
                            JEMPolyTuple   inpolytup,
                            String         rxnstatus,
                            String         rxntype,
                            int            rxnpri,
                            String         rxnttl,
                            long           rxndate,
                            String         intupstate)
          throws JEMException
   {

      JEMSession     jemsess    = null;
      JEMDfbus       dfbus      = null;
      JEMPolySelector inpolycnd = null;
      JEMTuple       intup      = null;
      JEMTag         intag      = null;
      String         indx       = null;
      String         tokiid     = null;
      String         tokaid     = null;
      String         vidtypestr = null;
      String         scptxt     = null;
      Object         inobjinst  = null;
      String         inobjclassname = null; 

      String         scpiid     = null;
      String         scpaid     = null;
    
      char[]   polycnd_dat = null;
      int[]          polycnd_len  = new int[1];

      JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSReaction::InPolyTupleStoreToDisk:begin");

      // A null polytuple stores nothing and is not an error.
      if (inpolytup == null)
       {
        JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:begin; !inpolytup");
        return;
       }

      try
       {
        jemsess = JEMSession.getSessCtx();
        dfbus   = jemsess.getDfbus();

        /* calculate current scope Iid, Aid */
        StringBuffer scpiidbuf = new StringBuffer();
        StringBuffer scpaidbuf = new StringBuffer();
        // Scope is computed once over all tuples before any row is written. If either buffer comes
        // back empty, scpiid and scpaid both stay null for every row.
        JEMSReaction.BuildRxnScopeLoop(iid, aid, handle, inpolytup, scpiidbuf, scpaidbuf);
          
        /* record root scope Iid, Aid */
        if (scpiidbuf.length() == 0 || scpaidbuf.length() == 0)
        {; }
        else
        {
           scpiid = scpiidbuf.toString();
           scpaid = scpaidbuf.toString();
        }

        for (int ii=0; ii<inpolytup.getSize(); ii++)
        {
           // This is the polytuple's type, so every row of one call carries the same value.
           String vidtyp = inpolytup.getType();
           intup     = inpolytup.getCurrTuple(ii);
           intag     = intup.getTag();
	   // Tuples without a tag are not persisted at all.
	   if (intag == null)
	     {
	       JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:intag==null");
	       continue;
	     }
           indx      = intup.getIndxStr();
           inpolycnd = intup.getPolySelector();
           long flags = intup.getFlags();
           BigDecimal vid = intup.getVid();
	   inobjinst = intup.getObjInst();
           inobjclassname =intup.getObjClassName(); 
           long timeout= intup.getTimeout();
           int intagtype = intag.getType();                     


          /* Choose the token owner (iid, aid) by reaction type/status and tag type. */
	   if (rxntype.equals("RXNTYPE_MATCH")  && rxnstatus.equals("RXNSTATUS_AUTOREGDATA"))
                 {
                    // The MATCH reaction with AUTOREGDATA status takes precedence over the tag
                    // type: its tokens always belong to the reaction's own (iid, aid).
                    tokiid = iid;
                    tokaid = aid;
                 }
           else if (intagtype == 1)
                {
                  JEMSys.Trace(null, JEMSys.TraceLvl5, "InPolyTupleStoreToDisk: _GLB");
                  tokiid = dfbus.getSysGlbIid();
                  tokaid = dfbus.getSysGlbAid();
                }
           else if (intagtype == 2)
                {
                  JEMSys.Trace(null, JEMSys.TraceLvl5, "InPolyTupleStoreToDisk: _IXN");
                  tokiid = iid;
                  tokaid = dfbus.getSysIxnAid();
                }
           else if (intagtype == 3 ||
                    intagtype == 4 )
                {
                  JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: _OBJ|_OBJDAT");
                  tokiid = handle.getHandleIid();
                  // The handle's null-key marker is replaced part by part, so a handle with only
                  // one null part still keeps its other part.
                  if (tokiid.equals("JEMHANDLE$PK$NULLPK"))
                    tokiid = iid;
                  tokaid = handle.getHandleAid();
                  if (tokaid.equals("JEMHANDLE$PK$NULLPK"))
                    tokaid = aid;
                }
           else
                {
                  // Every other tag type, including 6, is owned by the reaction itself.
                  JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: _PRS");
                  tokiid = iid;
                  tokaid = aid;
                }
       

           String tupstate = null;
           // A tuple is stored as matched when the reaction says so, or when it has a type-6 tag
           // and already carries an object instance.
           if (intupstate.equals("TUPST_MATCHED") || (inobjinst != null && intagtype == 6))
              tupstate = "TUPST_MATCHED";
           else
              tupstate = "TUPST_UNMATCHED";

           // Bit 32 wins over bit 64 when both are set.
           if (JEMSys.Bit(flags, 32L))
              vidtypestr = "TUPVIDTYPE_VIDLATEST";
           else if (JEMSys.Bit(flags, 64L))
              vidtypestr = "TUPVIDTYPE_VIDNEXT";

           /* advance the SeqRTL sequence */
           JEMSqlUtil.getSqlSequence(jemsess, jemsess.nameOf("SeqRTL"),"NEXTVAL");

           // The length is reset for every tuple, so a tuple without a selector is stored with
           // length 0.
           polycnd_len[0] = 0;
           if (inpolycnd != null)
              polycnd_dat = inpolycnd.toCharArray(polycnd_len);

           JEMPRtl.InTupleStoreToDisk(jemsess,
                                      indx,
                                      tokiid,
                                      tokaid,
                                      intag,
                                      vid,
                                      vidtypestr,
                                      polycnd_len[0],
                                      polycnd_dat,
                                      iid,
                                      aid,
                                      rid,
                                      recursid,
                                      inobjclassname,
                                      tupstate,
                                      vidtyp,
                                      flags,
                                      rxnpri,
                                      timeout, 
                                      rxnttl,
                                      rxndate,
                                      scpiid, scpaid
                                     );

        } /* inpolytup for loop */
       }

      catch(JEMException jemexc)
       {
        // JEMException passes through with its own code; anything else becomes RXN_UPDATE_ERROR.
        JEMSys.TraceExc(jemexc,null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk; exc");
        throw jemexc;
       }

      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: exc");
        throw new JEMException(2,"RXN_UPDATE_ERROR",exc);
       }

      JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:end");
      return;

  } /*InPolyTupleStoreToDisk*/


 /**********************************************************************************
  *     Build the list of JEM tuples to evaluate (matches):                        *
  *     in-polytuple, then toListDeferPolyToken and toListImmedPolyToken           *
  **********************************************************************************/
   LinkedList BuildEvalLst( )
        throws JEMException
    {
      JEMPolyTuple      inpolytup  = null;
      LinkedList        lst        = null;

      JEMSys.Trace(this,JEMSys.TraceLvl5,"BuildEvalLst:begin");

      try{
          lst = new LinkedList();

          inpolytup = getInPolyTuple();
          if (inpolytup != null)
            {
              // toList, like the two calls below, appends to the given list and returns it. The
              // order is in-polytuple tuples first, then deferred tokens, then immediate ones.
              lst = inpolytup.toList(lst);
            }

          // Deferred and immediate tokens are added even when there is no in-polytuple.
          lst = toListDeferPolyToken(lst);
          lst = toListImmedPolyToken(lst);
       }

      catch(JEMException jemexc)
       {
        JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"BuildEvalLst: jemexc");
        throw jemexc;
       }

      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"BuildEvalLst: exc");
        throw new JEMException(2,"RXN_READ_ERROR",exc);
       }

      JEMSys.Trace(this,JEMSys.TraceLvl5,"BuildEvalLst:end");
      return lst;

  } /*BuildEvalLst*/

/**********************************************************************************
  *    Sched Eval                                                                  *
  **********************************************************************************/
   LinkedList EvalMatches( LinkedList evallst, boolean shortsched_flag)
          throws JEMException 
   {
       LinkedList schedlst = null;

        JEMSys.Trace(null,JEMSys.TraceLvl5,"EvalMatches:begin");
        
        try{
            JEMSession jemsess = JEMSession.getSessCtx();
            JEMSDfbus sdfbus = (JEMSDfbus)jemsess.getSDfbus();

            // One slot more than the eval list, so BuildEvalScopeArr can always append the
            // reaction's own (Iid, Aid). Example: 3 eval tuples give arrays of 4, holding at most
            // 3 tuple scopes plus self.
            int lstsize = evallst.size() + 1/*self*/;
            String[] scpiidarr = new String[lstsize];
            String[] scpaidarr = new String[lstsize];
            int scparrsize = JEMSReaction.BuildEvalScopeArr(Iid, Aid, Handle, 
                                                         evallst, scpiidarr, scpaidarr);

            schedlst = sdfbus.EvalMatches(scpiidarr, scpaidarr, scparrsize, true, shortsched_flag);
       }
      catch(Exception exc)
       {
        // Any failure is traced and swallowed, so the caller gets a null schedule list instead of
        // an exception.
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"EvalMatches: exc");
       }

        JEMSys.Trace(null,JEMSys.TraceLvl5,"EvalMatches:end");
        
        return schedlst;

   }  /* EvalMatches */

/**********************************************************************************
  *    Build scope lstiids, lstaids                                                *
  **********************************************************************************/
   static int BuildEvalScopeArr(String iid, String aid, JEMHandle handle,
                               LinkedList evallst, String[] scpiidarr, String[] scpaidarr)
          throws JEMException
   {
        JEMTuple lsttup = null;
        ListIterator liter = null;
        
        boolean found_flag = false;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:begin");

        int scparrsize;
        try{
            StringBuffer fullscpiidbuf = new StringBuffer();
            StringBuffer fullscpaidbuf = new StringBuffer();

            int ii = 0;
            scparrsize = 0;
            liter = evallst.listIterator(0);
            while (liter.hasNext())
            {
               JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:inside for:" +
                            "|ii=" + (new Integer(ii)).toString() +
                            "|scparrsize=" + (new Integer(scparrsize)).toString());

               lsttup = (JEMTuple)liter.next();

               StringBuffer scpiidbuf = new StringBuffer();
               StringBuffer scpaidbuf = new StringBuffer();

               // The per-tuple buffers are fresh on each pass, while the full buffers accumulate
               // across all tuples of the list.
               JEMSReaction.BuildRxnMatchId(iid, aid, handle, lsttup, 
                                                                   scpiidbuf, scpaidbuf,
                                            fullscpiidbuf, fullscpaidbuf);

               /* If current tuple has no scpiid, scpaid, just loop. */
               if (scpiidbuf.length() == 0 || scpaidbuf.length() == 0)
                  ;
               else
               {
                 scpiidarr[scparrsize] = scpiidbuf.toString();
                 scpaidarr[scparrsize] = scpaidbuf.toString();
                 scparrsize++;
               }

               ii++;
            }

            /* Add self prs (Iid, Aid) if not already in the scope arr */
            int kk = 0;
            // Only the reaction's own (iid, aid) is checked for duplicates; repeated scopes from
            // different tuples each keep their own slot.
            for (kk = 0; kk<scparrsize; kk++)
            {
               if (scpiidarr[kk].equals(iid) && scpaidarr[kk].equals(aid))
                   found_flag = true; 
               JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr: " +
                             "built scope arr; inside for loop; " +
                             "kk=" + (new Integer(kk)).toString() +
                             "|scpiidarr=" + scpiidarr[kk] +
                             "|scpaidarr=" + scpaidarr[kk] );
            }

            if ( !found_flag)
            {
              // After the loop kk equals scparrsize, so self takes the next free slot. The extra
              // slot reserved by EvalMatches keeps this in bounds even when every tuple yielded a
              // scope.
              scpiidarr[kk] = iid;
              scpaidarr[kk] = aid;
              scparrsize++;
              JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr: " +
                            "add self prs (Iid, Aid); " +
                             "kk=" + (new Integer(kk)).toString() +
                             "|scpiidarr=" + scpiidarr[kk] +
                             "|scpaidarr=" + scpaidarr[kk] );
            }

       }
      catch(JEMException jemexc)
       {
        JEMSys.TraceExc(jemexc,null,JEMSys.TraceLvl5,"BuildEvalScopeArr: jemexc");
        throw jemexc;
       }
      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"BuildEvalScopeArr exc");
        throw new JEMException(2,"RXN_READ_ERROR",exc);
       }

        
        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:end");
        return scparrsize;

   } /* BuildEvalScopeArr */

/* Loop for each inpolytup list to build scope list.*/
static void BuildRxnScopeLoop(String   iid, String   aid, JEMHandle handle,                                         
                              JEMPolyTuple inpolytup,
                              StringBuffer scpiidbuf, StringBuffer scpaidbuf)
        throws JEMException
{

   JEMTuple intup = null;
   JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: begin");

   try{
         // The caller must pass a non-null polytuple; InPolyTupleStoreToDisk checks this first.
         for (int i = 0; i < inpolytup.getSize(); i++)
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: for:" +
                                                 (new Integer(i)).toString() );
            intup = inpolytup.getCurrTuple(i);
            // Null tuples are skipped, and all others append into the same two buffers.
            if (intup !=null)
                BuildRxnScope(iid, aid, handle, intup, scpiidbuf, scpaidbuf );
         }
      }
   catch(JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc,null,JEMSys.TraceLvl5,"BuildRxnScopeLoop; JEM exc");
        // Unlike the other methods here, a JEMException is also rewrapped, so callers always see
        // RXN_READ_ERROR with the original as cause.
        throw new JEMException(2,"RXN_READ_ERROR",JEMexc);
      }
   catch(Exception exc)
      {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"BuildRxnScopeLoop: exc");
        throw new JEMException(2,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: end");
     return;

  } /* BuildRxnScopeLoop */


} /* JEMSReaction class */
