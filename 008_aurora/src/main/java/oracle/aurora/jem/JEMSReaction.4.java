package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Vector;

public class JEMSReaction extends JEMReaction 
{


  // -------------------------------------------------------------------------                
  

  String Iid;
  String Aid;
  String Rid;
  JEMHandle Handle;
  String Grpid;
  long Flags;
  int Rxnpri;
  String Rxnttl;
  JEMAuxCtx AuxCtx;
  JEMSchema Schema;
  JEMSession JEMsess;
  JEMSProcess JEMprs;


  // -------------------------------------------------------------------------                     


  void ProcessRollback(		  
                       BigDecimal newscn,
                       String state,
                       String status
                       ) 
                       throws JEMException             
  {
    JEMDfbus dfbus = JEMsess.getDfbus();  
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();       
    boolean succ_flag;  
    succ_flag = false;
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback:begin ;|state="+state
                 +"|status="+status
                 );

    String iid = null;
    String aid = null;

    try
    {
      iid = this.getIid();
      aid = this.getAid(); 

    
      // UNDO  
      this.CleanSsaLst();
      this.CleanDeferPolyToken(false);

      // The retry count is compared with ==, so a count already past the maximum does not force
      // completion. When the maximum is reached, the caller's state and status are overridden
      // before they are stored below.
      if (this.getRetryCnt() == dfbus.getMaxRxnRetry())
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: Max RxnRetry reached");
          state = "RXNST_COMPLETED";
          status = "RXNSTATUS_RXNMAXRETRY";
      }
      this.RollbackInMatchedTokens();

      // failures while applying deferred tokens are only traced
      try
      {
          // A failure here is only traced, so the rollback still commits even if some deferred
          // tokens were not applied.
          this.ApplyDeferPolyToken(newscn);
      }
      catch (JEMException JEMexc)
      {
          JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, 
                          "ProcessRollback: JEM exc-2");
      }
      catch (Exception exc)
      {
          JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                          "ProcessRollback: exc-2");
      }
      sdfbus.GarbageCollectTokens();
      this.CleanDeferPolyToken(true);

      this.setVid(newscn);
      this.setState(state);
      this.setStatus(status);

      // If state is null, equals throws, and the catch below wraps that as RXN_END_ERROR. A state
      // other than the three listed here updates no reaction row, but the process update and match
      // evaluation still run.
      if (state.equals("RXNST_COMPLETED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_COMPLETED") ;
          String rxnend = JEMSession.getDateTime(JEMsess);
          // Only a completed reaction records an end time. The other states pass null.
          this.Update(rxnend);	    
      }
      else if (state.equals("RXNST_MATCHED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_MATCHED") ;                                
          this.Update(null);
      }
      else if (state.equals("RXNST_UNMATCHED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_UNMATCHED") ;  
          // Going back to unmatched also releases the tuples this reaction had matched.
          this.UnmatchInMatchedTuples();
          this.Update(null);
      }

      JEMSProcess.Update(iid, aid, JEMprs.getFlags(), null);

      // Evalmatches     
      LinkedList evallst = this.BuildEvalLst();
      this.EvalMatches(evallst, false);

      JEMprs.CleanDisk(iid, aid);  
      // The process's disk data is cleaned inside the transaction. Its memory is released only
      // after a successful commit, so a failed commit leaves the in-memory state in place.
      succ_flag = JEMSSys.JEMtxn.TxnCommit();
      if (!succ_flag)
      {
          throw new JEMException(2, "RXN_END_ERROR");
      }
      JEMprs.CleanMem();

    } // try


    catch (JEMException JEMexc2)
    {
        // A JEMException is rethrown unchanged. Any other exception is wrapped with code 2.
        JEMSys.TraceExc(JEMexc2, this, JEMSys.TraceLvl5, 
                        "ProcessRollback: JEM exc2");
        throw JEMexc2;
    }
    catch (Exception exc2)
    {
        JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, 
                        "ProcessRollback: exc2");
        throw new JEMException(2, 
                               "RXN_END_ERROR",
                               exc2);
    }
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback:end");

    return;
  }



 // -------------------------------------------------------------------------                     


  static JEMReactionHandle InternalRegisterReaction(
                                                    JEMSProcess stoprs, // in 
                                                    JEMSReaction storxn, // in
                                                    String iid, 
                                                    String aid, 
                                                    JEMHandle handle,
                                                    String rid,
                                                    BigDecimal recursid,
                                                    String prspeid,
                                                    String rxnpeid,
                                                    String grpid,
                                                    int rxnpri, 
                                                    String rxnttl,
                                                    String descr,
                                                    JEMPolyTuple joinpolytupPAR,
                                                    JEMSchema schema,
                                                    JEMAuxCtx auxctx, 
                                                    long rxnflags,
                                                    boolean histvis_flag,
                                                    boolean postrxn_flag,
                                                    BigDecimal newscn
                                                    )
    throws JEMException
    
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction dummy_rxn = null;

    JEMReactionHandle rxnhdl = null;
    JEMPolyTuple joinpolytup = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                 "InternalRegisterReaction:begin"
                 );
    
    // rxnpeid is required because it is the default for rid when rid is null.
    if (rxnpeid == null)
    {
        JEMSys.Trace(null, JEMSys.TraceLvl2, 
                     "InternalRegisterReaction: ERROR: !rxnpeid");
        throw new JEMException(2, 
                               "NULL_ARGS");
    }

    try
    {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // The join tuple is deep-copied, so the checks and any later changes do not reach the
      // caller's object.
      joinpolytup = JEMPolyTuple.DeepCopy(joinpolytupPAR);

      if (joinpolytup != null)
      {
          // A join tuple is accepted only if all its tuples are of match type, it is valid, every
          // data value is null and no tag repeats.
          if ( (! joinpolytup.HasAllTypes("TUPTYPE_MATCH"))
               || (joinpolytup.IsInvalid())
               || (! joinpolytup.HasAllNullDataValue()) 
               || (joinpolytup.HasDupTags()) )
          {
            JEMSys.Trace(null, JEMSys.TraceLvl2, 
                         "InternalRegisterReaction: ERROR: invalid  joinpolytup");
            throw new JEMException(2, 
                                   "INVALID_ARGS");
          }
      } // joinpolytup != null


      
      if (grpid == null)
      {
        grpid = dfbus.NewId();
      } // grpid == null


      if (rid == null)
      {
          rid = rxnpeid;
      }
      if (recursid == null)
      {
          recursid = JEMSession.calcFirstRecursId();
      }



      // A reaction may not register itself. The same iid, aid, rid and recursid as the current
      // reaction are rejected.
      if ( (storxn != null) && (storxn.IsEq(iid, aid, rid, recursid)))
      {
        // refuse to register the current reaction again
        JEMSys.Trace(null, JEMSys.TraceLvl2, 
                     "InternalRegisterReaction: ERROR: new rxn == curr rxn");
        throw new JEMException(2, 
                               "INVALID_ARGS");
      }


        JEMRegisterReaction regrxn = new JEMRegisterReaction(
                        stoprs,
                        storxn,
                        iid,
                        aid,
                        handle,
                        rid, 
                        recursid,
                        prspeid,  
                        rxnpeid, 
                        grpid, 
                        rxnpri, 
                        rxnttl, 
                        descr, 
                        joinpolytup, 
                        schema, 
                        auxctx,
                        rxnflags, // flags 
                        histvis_flag);
        regrxn.Postrxn_flag = postrxn_flag;
        regrxn.Newscn = newscn;

      // Only the plain path returns a handle. With OR tuples, one registration is attempted per
      // combination and null is returned.
      if (! regrxn.HasOrTuples())
      {
      
        JEMSReaction.TryRegisterRxn(regrxn);
        
        // RET : regrxnhdl        
        rxnhdl = new JEMReactionHandle(iid, aid, rid, recursid);

      } // !HasOR

      else // HasOr
      {
        JEMSReaction.TryRegisterOrRxns(regrxn);
      } // HasOr


    } // end try
    catch (JEMException JEMexc)
    {
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                       "InternalRegisterReaction: JEM exc");
       throw JEMexc;
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "InternalRegisterReaction: exc");
         // Exceptions that are not JEMExceptions become RXN_REGISTER_ERROR. JEMExceptions pass
         // through unchanged.
         throw new JEMException(2, 
                                "RXN_REGISTER_ERROR",
                                exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,  
                 "InternalRegisterReaction:end");

    return rxnhdl;

  }

  // ------------------------------------------------------------------------ 
  static void TryRegisterOrRxns(
                              JEMRegisterReaction regrxn
                                )

    throws JEMException
  {
    int j;
    Object thiz = null;

    JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                 "TryRegisterOrRxns: begin "
                 );

    // Every OR registration gets this fixed group id, and it replaces any grpid the caller gave.
    regrxn.Grpid = "JEMRXN$ORGRPID"; 


    JEMPolyTuple orpolytup = new JEMPolyTuple("TUPTYPE_MATCH");

    for (j = 0; j < regrxn.Joinpolytup.getSize(); j++)
    {
        JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                     "TryRegisterOrRxns:inside while:"
                     + new Integer(j).toString()
                     );

        // Each call starts the walk from tuple j of the first vector, always at i = 0. The return
        // code is ignored here.
        TryRegisterOrRxnsBody(
                              regrxn,
                              orpolytup, 
                              0, //i
                              j); 

    } // while

    JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                 "TryRegisterOrRxns: end"
               );

  }

  // ------------------------------------------------------------------------ 

  // Return codes: 1 = past the last vector, 2 = past the last tuple of
  // vector i, 4 = go on with the next tuple, 5 = nothing more to do.
  static int TryRegisterOrRxnsBody(
                                   JEMRegisterReaction regrxn,
                                   JEMPolyTuple orpolytup,
                                   int i,
                                   int j
                                   )

    throws JEMException
  {
    JEMTuple jointup = null;
    Object thiz = null;

    JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                 "TryRegisterOrRxnsBody: begin"
                 + "; |i="+new Integer(i).toString()
                 + "|j="+new Integer(j).toString()
                 );


    try
    {

      if(i >= regrxn.Joinpolytup.getSize())
        {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5, "TryRegisterOrRxnsBody: ret  MAXI");
          return 1;
        }

      Vector fndvec = regrxn.Joinpolytup.getCurrVec(i);
      if(j >= fndvec.size()) 
        {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5,"TryRegisterOrRxnsBody: ret  MAXJ");
          return 2;
        }

      jointup = (JEMTuple)fndvec.elementAt(j); 


      orpolytup.AddTuple(jointup);

        int ipar = i + 1;
        int jpar = 0;
      while(true) 
      {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                       "TryRegisterOrRxnsBody: inside while; begin");

        int ret = TryRegisterOrRxnsBody(
                                         regrxn,
                                         orpolytup, 
                                         ipar,  //i++ 
                                         jpar);
            
            if(ret == 1) //end of i
            {
                JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                             "TryRegisterOrRxnsBody: MAXI; ret  INCJ"
                             + "|i="+new Integer(i).toString()
                             + "|j="+new Integer(j).toString()
                             + "\n\n"
                             );
                
                
                JEMSys.Trace(thiz, JEMSys.TraceLvl5,  
                             "TryRegisterOrRxnsBody:"
                             + "\n\n\n--------");
        
                orpolytup.Print("\n\n\n[++++++]");
                JEMSys.Trace(thiz, JEMSys.TraceLvl5,  
                             "TryRegisterOrRxnsBody:"
                             + "\n\n\n--------");
            
              // The full combination has been reached. This level pops its own tuple, so the
              // caller can push the next one in its place.
              orpolytup.RemTup(jointup);
              return 4;
            }
            else if(ret == 2) //end of j
            {
                JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                             "TryRegisterOrRxnsBody: MAXJ; ret  NOOP/INCJ"
                             + "|i="+new Integer(i).toString()
                             + "|j="+new Integer(j).toString()
                             );
            
                orpolytup.RemTup(jointup);
                // Code 5 can start only at level 0, and only after that level has popped its
                // tuple. Deeper levels turn code 2 into 4, so their parent moves on.
                if(i == 0) 
            {
                       return 5;  
          }
            return 4;  
              }
            else if(ret == 4) //next tuple
            {
               JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                            "TryRegisterOrRxnsBody: INCJ"
                            +"|i="+new Integer(i).toString()
                            +"|j="+new Integer(j).toString()
                            );
            // The child level consumed its tuple, so the next call asks the same child for its
            // next tuple.
            ipar = i + 1;  
            jpar = jpar + 1;
          }
          else if(ret == 5) //nothing more to do
          {
             JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                          "TryRegisterOrRxnsBody: NOOP; ret  NOOP"
                          +"|i="+new Integer(i).toString()
                          +"|j="+new Integer(j).toString()
                          );
          // Only level 0 starts a 5, so this passes it back up without touching orpolytup.
          return 5;
          }
      JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                 "TryRegisterOrRxnsBody: inside while; end");

      } //while-true

    }  //try 
    catch (JEMException JEMexc)
    {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterOrRxnsBody: JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "TryRegisterOrRxnsBody: exc");
        throw new JEMException(2, 
                               "RXN_REGISTER_ERROR",
                               exc);
    }
  }

  // ------------------------------------------------------------------------ 


  static void TryRegisterSingleOrRxn(
                                     JEMRegisterReaction regrxn,
                                     JEMPolyTuple orpolytup
                                     )

    throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                 "TryRegisterSingleOrRxn:\n\n\n--------");
    orpolytup.Print("\n\n\n[++++++]");
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                 "TryRegisterSingleOrRxn:\n\n\n--------");

    try
    {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // Each combination is registered under the registration's Rxnpeid as rid, with orpolytup as
      // its join tuple and with schema and aux context left null.
      String rid = regrxn.Rxnpeid;
      JEMRegisterReaction newregrxn = new JEMRegisterReaction(
                                               regrxn.Stoprs,
                                               regrxn.Storxn,
                                               regrxn.Iid,
                                               regrxn.Aid,
                                               regrxn.Handle,
                                               rid,
                                               regrxn.Newrecursid,
                                               regrxn.Prspeid,
                                               regrxn.Rxnpeid,
                                               regrxn.Grpid,
                                               regrxn.Rxnpri,
                                               regrxn.Rxnttl,
                                               regrxn.Description,
                                               orpolytup,
                                               null,
                                               null,
                                               regrxn.Flags,
                                               regrxn.Histvis_flag);


      JEMSReaction.TryRegisterRxn(newregrxn);

    }

     catch (JEMException JEMexc)
     {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterSingleOrRxn: JEM exc");
        throw JEMexc;
     }
     catch (Exception exc)
     {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                         "TryRegisterSingleOrRxn: exc");
         throw new JEMException(2, 
                                "RXN_REGISTER_ERROR",
                                exc);
     }

     JEMSys.Trace(null, JEMSys.TraceLvl5, 
                  "TryRegisterSingleOrRxn: end");
     return;
  }



  // ------------------------------------------------------------------------ 


  static void TryRegisterRxn(
                            JEMRegisterReaction regrxn
                            )
    throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction templrxn = null;
    JEMSReaction currxn = null;

    JEMPolyTuple funpolytup = null;
    JEMSPolyToken rxnspolytoken = null;
    JEMPolyToken rxnpolytoken = null;
    long polytokflags = 0;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                 "TryRegisterRxn:begin"
                 );

    try
    {
        jemsess = JEMSession.getSessCtx();
        currxn = (JEMSReaction)jemsess.getRxnPtr();


        // MERGE new rxn and template 

        templrxn = BuildReactionTemplate(regrxn.Handle, 
                                         regrxn.Prspeid, 
                                         regrxn.Rxnpeid);

        // ---+++---

        polytokflags = ConvertToPolyTokenFlags(regrxn.Flags);

        if (regrxn.Postrxn_flag)
        {
            long fixtokflags[] = new long[1];
            fixtokflags[0] = polytokflags;
            // JEMSys.Bis takes an array, so the flags are wrapped in a one-element array to
            // receive the bit 2048 set for post-reaction tokens.
            JEMSys.Bis(fixtokflags, 2048L);
            polytokflags = fixtokflags[0];
        }
        
        if (regrxn.Joinpolytup != null)
        {
            funpolytup = regrxn.Joinpolytup.BuildFunPolyTuple(regrxn.Prspeid);
        }

        rxnpolytoken = new JEMPolyToken(
                                      0L,
                                      "TOKOP_MATCH",
                                      "TOKTYPE_ACTION",
                                      "TOKRS_IXNNORMAL", 
                                      regrxn.Iid,
                                      regrxn.Aid,
                                      "JEMORIGINIID",
                                      "JEMORIGINAID",
                                      regrxn.Handle,
                                      null,
                                      regrxn.Prspeid,
                                      regrxn.Rxnpeid,
                                      null,
                                      funpolytup,
                                      null,
                                      null,
                                      null,
                                      polytokflags);



        
        // ---+++---

        rxnpolytoken.setReactionGrpid(regrxn.Grpid);
        rxnpolytoken.setReactionPriority(regrxn.Rxnpri);
        rxnpolytoken.setReactionTtl(regrxn.Rxnttl);
        rxnpolytoken.setDescription(regrxn.Description);
        rxnpolytoken.setRid(regrxn.Rid);
        rxnpolytoken.setRecursId(regrxn.Newrecursid);

        rxnpolytoken.setAuxCtx(regrxn.AuxCtx);

        // When the token has no schema user id yet, regrxn.Schema must be non-null here.
        if (rxnpolytoken.getSchemaUserId() == null)
            rxnpolytoken.setSchemaUserId(regrxn.Schema.getUserId());

        // SEE IF THERE IS A TEMPLATE
        if (templrxn != null)
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5, 
               "TryRegisterRxn: templrxn");

          // The template's input tuple replaces the one built from the join tuple, even when the
          // template's tuple is null.
          funpolytup = templrxn.getInPolyTuple();  

          if ( ( funpolytup != null ) && 
               ( funpolytup.IsInvalid() ) )
          {
            JEMSys.Trace(null, JEMSys.TraceLvl5, 
                         "TryRegisterRxn: Invalid FunpoluTup");
            throw new JEMException(2, 
                                 "RXN_REGISTER_ERROR");
          }
          
          //
          // MERGE
          //                                                         
          long newpolytokflags[] = new long[1];
          newpolytokflags[0] = rxnpolytoken.getFlags();
          // Flags are merged in reaction form, so they are converted from token flags, merged with
          // the template's and then converted back.
          long rxnflags = ConvertFromPolyTokenFlags(newpolytokflags[0]);
          long mergedrxnflags = MergeFlags(rxnflags, templrxn.getFlags());
          
          ConvertToPolyTokenFlags(newpolytokflags, mergedrxnflags);
          rxnpolytoken.setFlags(newpolytokflags[0]);
          
          // The template supplies a TTL only when the registration gave none. Aux context and
          // schema user id from the template always override.
          if (templrxn.getReactionTtl() != null &&
              rxnpolytoken.getReactionTtl() == null)
          {
              rxnpolytoken.setReactionTtl(templrxn.getReactionTtl());
          }
          
          rxnpolytoken.setAuxCtx(templrxn.getAuxCtx());

          rxnpolytoken.getSchema().setUserId(templrxn.getSchema().getUserId());

          rxnpolytoken.setFunPolyTuple(funpolytup);

        } // Template
        


        if (! regrxn.Postrxn_flag)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5,
                         "TryRegisterRxn: !POSTRXN");
            rxnspolytoken = new JEMSPolyToken(rxnpolytoken);
            rxnspolytoken.Print("TryRegisterRxn"); 

            rxnspolytoken.StoreToDisk(regrxn.Newscn, false);
            // Without POSTRXN a current reaction is required. A null currxn throws here, and the
            // error surfaces as RXN_REGISTER_ERROR.
            currxn.AddImmedPolyToken(rxnspolytoken, 1, 
                                     ! regrxn.Histvis_flag);
        }
        else // postrxn
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5,
                         "TryRegisterRxn: POSTRXN");
            rxnspolytoken = new JEMSPolyToken(rxnpolytoken);
            rxnspolytoken.Print("TryRegisterRxn"); 

            rxnspolytoken.StoreToDisk(regrxn.Newscn, false);
            // Post-reaction tokens fall back to Storxn when there is no current reaction. If both
            // are null, the token is stored to disk but not added to any reaction.
            if (currxn != null)
                currxn.AddImmedPolyToken(rxnspolytoken, 1, 
                                     ! regrxn.Histvis_flag);
            else if (regrxn.Storxn != null)
                regrxn.Storxn.AddImmedPolyToken(rxnspolytoken, 1, 
                                     ! regrxn.Histvis_flag);


        }

    } // try
    catch (JEMException JEMexc)
     {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterRxn: JEM exc");
        // Unlike the other methods, this one wraps JEMExceptions too, so callers always see
        // RXN_REGISTER_ERROR.
        throw new JEMException(2, 
                               "RXN_REGISTER_ERROR",
                               JEMexc);
     }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                      "TryRegisterRxn: exc");
      throw new JEMException(2, 
                             "RXN_REGISTER_ERROR",
                             exc);
    }

    return;
  }


 // END INTERNAL ###################################################################              

  // ------------------------------------------------------------------------- 

  static JEMSReaction Activate(
                                String iid, 
                                String aid, 
                                String usrrid, 
                                BigDecimal recursid) 

    throws JEMException
  {

    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction loadrxn = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::Activate:begin"
                 );
    
    try
    {
        jemsess = JEMSession.getSessCtx();
        dfbus = jemsess.getDfbus();

        loadrxn = JEMSReaction.LoadFromDisk(iid, aid, usrrid,
                                              recursid,
                                              2, 
                                              true, true);  

        if (loadrxn == null)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:!loadrxn");
            throw new JEMException(7,
                                   "RXN_MATCH_ERROR");
        }
        
        // Only a matched reaction is activated: its environment and data are copied out and a
        // savepoint is set. Completed, unmatched and failed reactions are refused. Any other state
        // is returned without a savepoint.
        if (loadrxn.getState().equals("RXNST_MATCHED"))
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:loadrxn && RXNST_MATCHED");
            loadrxn.CopyOutEnv();
            loadrxn.CopyOutData();

            // Establish savepoint
            JEMSReaction.EstablishSavepoint(jemsess, loadrxn);
        }
        else if ( (loadrxn.getState().equals("RXNST_COMPLETED")) ||
                  (loadrxn.getState().equals("RXNST_UNMATCHED")) ||
                  (loadrxn.getState().equals("RXNST_FAILED")) )
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:loadrxn&&(_COMPLETED|_UNMATCHED|_FAILED)");
            throw new JEMException(7,
                                   "RXN_MATCH_ERROR");
        }
        
    }
    catch (JEMException JEMexc)
    {
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "Activate: JEMexc");
       
       // Every JEMException, including the ones thrown above, is rewrapped with code 7. Other
       // exceptions, such as a null state, get code 2.
       throw new JEMException(7,
                              "RXN_MATCH_ERROR",
                              JEMexc);
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "Activate: exc");
        throw new JEMException(2,
                               "RXN_MATCH_ERROR",
                               exc);
    }
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:end");

    return loadrxn;	
  }



  // ------------------------------------------------------------------------- 


  static void EstablishSavepoint(JEMSession jemsess, JEMSReaction loadrxn)
      throws JEMException
  {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "EstablishSavepoint:begin");
      
      // The savepoint id comes from the session's counter and is stored on the reaction, so the
      // reaction keeps the id of its own savepoint.
      String rxnsvptid = jemsess.SessSvptNumInc();
      JEMSSys.JEMtxn.TxnSetSavepoint(jemsess, rxnsvptid);
      loadrxn.setMatchSvpt(rxnsvptid);

      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "EstablishSavepoint:end");

      return;
  } 
}
