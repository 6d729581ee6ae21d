package oracle.aurora.jem;

import java.math.BigDecimal;

/**
 * A session that validates and enqueues reaction registrations through its Dfbus, and receives
 * reaction responses.
 */
public class JEMSession
{
   JEMDfbus Dfbus;


   /**
    * Registers an auto reaction on a local, non-queue handle. The input poly is optional; when it
    * is null, no fun poly is registered.
    */
   public void registerAutoReaction(String regrid,
                                    JEMHandle templhandle,
                                    String templprspeid,
                                    String templrxnpeid,
                                    String tempcmpltagtxt,
                                    JEMContin[] gracallcontin,
                                    JEMContin[] gramatcontin,
                                    JEMContin graretcontin,
                                    JEMContin[] grastocontin,
                                    JEMContin[] contarr,
                                    String templgrpid,
                                    int templrxnpri,
                                    BigDecimal templregrxnttl,
                                    String descr,
                                    JEMPolyTuple templinpolytupPAR,
                                    String instlrxnpeid,
                                    long polytokflags)
      throws JEMException
   {
      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple templfunpolytup = null;
      JEMPolyTuple templinpolytup = null;
      String templiid = null;
      String templaid = null;
      String newprspeid = null;
      JEMAuxCtx auxctx = null;


      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoReaction:begin");

      // Authorization runs outside the try. If it fails, no session context has been set, and
      // unsetSessCtx is not called.
      this.checkUserAuthorization();
      try {
         // setSessCtx sits inside the try, so every exit path below calls unsetSessCtx, including
         // a failure in setSessCtx itself.
         setSessCtx();
         // Validation and BuildFunPolyTuple work on the result of DeepCopy, not on the caller's
         // argument.
         templinpolytup = JEMPolyTuple.DeepCopy(templinpolytupPAR);

         /////////////////////////////////////////////////////////
         // Verify Input Params
         /////////////////////////////////////////////////////////

         // Handle must exist and must not be a queue handle
         if (templhandle == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: handle == null");
            throw new JEMException(2, "INVALID_ARGS");
         }

         if ((templhandle.getType() == 4) ||
             (templhandle.getType() == 5)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle type, QUE");
            throw new JEMException(2, "INVALID_ARGS");
         }
         
         // User can only register a root pre auto reaction for a local subscribe
         if (!(templhandle.IsLocal(this))) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle; handle must reference a local dfbus queue");
            throw new JEMException(2, "INVALID_ARGS");
         }

         if (templhandle.getImplId() == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle; implid is null");
            throw new JEMException(2, "NULL_ARGS");
         }

         // templprspeid, templrxnpeid and instlrxnpeid cannot equal null
         if ((templprspeid == null) || (templrxnpeid == null) || (instlrxnpeid == null)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: templprspeid is null or templrxnpeid is null or instlrxnpeid is null");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // with AUTOREGROOTPRE, prspeid must equal rxnpeid
         if ((JEMSys.Bit(polytokflags, 64L)) &&
             (!(templprspeid.equals(templrxnpeid)))) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: AUTOREGROOTPRE and prspeid != rxnpeid");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // The installed reaction's peid must differ from the template reaction peid.
         if (templrxnpeid.equals(instlrxnpeid)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: templrxnpeid == instlrxnpeid");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // Input poly must be Valid, and it can only have matchtype tuples
         if (templinpolytup != null) {
            // The input poly is accepted only if it is valid and all of its tuples are match type.
            // It must also have no null index, null data values only, and no duplicate tags.
            if ((!(templinpolytup.HasAllTypes("TUPTYPE_MATCH"))) ||
                (templinpolytup.IsInvalid()) ||
                (templinpolytup.HasAnyNullIndx()) ||
                (!(templinpolytup.HasAllNullDataValue())) ||
                (templinpolytup.HasDupTags())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid in polytup");
               throw new JEMException(2, "INVALID_ARGS");
            }
         }

         // Flags are validated before conversion, so an invalid flag set never reaches the
         // conversion or the enqueue.
         ValidateSessFlags("JEMSession.registerAutoReaction", polytokflags);

         // Convert from polytoken flags format to rxn flags
         long rxnflags = 0;
         // The flag checks below test bits in the reaction-flag form returned by
         // ConvertFromPolyTokenFlags, not in the raw polytokflags. InternalRegisterReaction still
         // receives the original polytokflags unchanged.
         rxnflags = ConvertFromPolyTokenFlags(polytokflags);

         if (templinpolytup != null) {
            // Exclusive tuples in the input poly are accepted only when bit 4096 is set in the
            // converted flags. Otherwise registration fails before any fun poly is built.
            if ((!(JEMSys.Bit(rxnflags, 4096L))) &&
                    (templinpolytup.HasAnyExclusiveTuple())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid fun polytup");
               throw new JEMException(2, "INVALID_ARGS");
            }
            else {
               // Build fun polytup
               templfunpolytup = templinpolytup.BuildFunPolyTuple(templprspeid);
            }
         }

         
         ////////////////////////////////////////////////////////
         // build auto fields
         ////////////////////////////////////////////////////////

         // determine contract id from JEMContract (this can be null)
         if (templhandle.getUsePolyContract() != null) {
            // Only the contract at index 0 of the handle's poly contract supplies the iid. A null
            // contract id falls back to the default below.
            JEMContract JEMContract = templhandle.getUsePolyContract().getCurrContract(0);
            templiid = JEMContract.getContractId();
         }
            
         // if no contract id was found, then use default
         if (templiid == null) {
            templiid = "JEMREGIID$";
         }

         // determine implementation id from JEMHandle
         templaid = templhandle.getImplId();

         // build prspe id
         newprspeid = "JEMAutoPeid$" + templprspeid + "$" + templrxnpeid;

         if (regrid == null) {
            // With no rid given, the rid equals the generated prspe id, for example
            // "JEMAutoPeid$P$R".
            regrid = newprspeid;
         }

         if (instlrxnpeid == null) {
            instlrxnpeid = "JEMNullPeid$";
         }

         ////////////////////////////////////////////////////////
         // Continuation
         ////////////////////////////////////////////////////////

         auxctx = createAuxCtx(tempcmpltagtxt,
                               gracallcontin,
                               gramatcontin,
                               graretcontin,
                               grastocontin,
                               contarr);

         ////////////////////////////////////////////////////////
         // Install reaction
         ////////////////////////////////////////////////////////
         
          InternalRegisterReaction("registerAutoReaction",
                                   templiid,
                                   templaid,
                                   regrid,
                                   templhandle,
                                   newprspeid,
                                   instlrxnpeid,
                                   templgrpid,
                                   templrxnpri,
                                   templregrxnttl,
                                   descr,
                                   templfunpolytup,
                                   null, // no inpolytup for root pre
                                   "TOKRS_AUTOREG",
                                   auxctx,
                                   0L, // no tokdelay for root pre
                                   polytokflags);

         // unsetSessCtx must run on the normal path as well as in each catch, or the session
         // context would stay set after the call.
         unsetSessCtx();
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "registerAutoReaction: JEM exc");
         unsetSessCtx();
         // JEM exceptions are rethrown unchanged after the context is unset, so the caller sees
         // the original code and message.
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerAutoReaction: exc");
         unsetSessCtx();
         // Any non-JEM exception is wrapped as a JEMException with code 2 and an empty message,
         // keeping the original as the cause.
         throw new JEMException(2, "", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoReaction:end");
      return;
   } 


   // queue handles are rejected
   public void registerAutoData(String regrid,
                                JEMHandle templhandle,
                                String templprspeid,
                                String templrxnpeid,
                                JEMPolyTuple templinpolytupPAR,
                                long dataflags,
                                long polytokflags)
      throws JEMException
   {
      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple templfunpolytup = null;
      JEMPolyTuple templinpolytup = null;
      JEMPolyTuple reginpolytup = null;
      String templiid = null;
      String templaid = null;
      String newprspeid = null;
      String inpolytype = null;
      

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoData:begin");

      this.checkUserAuthorization();
      try {
         setSessCtx();
         templinpolytup = JEMPolyTuple.DeepCopy(templinpolytupPAR);

         /////////////////////////////////////////////////////////
         // Verify Input Params
         /////////////////////////////////////////////////////////

         // inpolytup cannot be null
         if (templinpolytup == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: templinpolytup == null");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // get tuple type
         inpolytype = templinpolytup.getType();

         // rxnpeid can pass null
         if (templrxnpeid == null) {
            // The null rxnpeid is replaced before the null check below, so only a null prspeid can
            // fail that check. For example, prspeid "P" with a null rxnpeid gives the prspe id
            // "JEMAutoPeid$P$P".
            templrxnpeid = templprspeid;
         }
      
         // Handle must exist and must not be a queue handle
         if (templhandle == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: handle == null");
            throw new JEMException(2, "INVALID_ARGS");
         }

         if ((templhandle.getType() == 4) ||
             (templhandle.getType() == 5)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle type, QUE");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // handle must reference a local dfbus queue
         if (!(templhandle.IsLocal(this))) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle; handle must reference a local dfbus queue");
            throw new JEMException(2, "INVALID_ARGS");
         }

         if (templhandle.getImplId() == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle; implid is null");
            throw new JEMException(2, "NULL_ARGS");
         }

         // templprspeid and templrxnpeid cannot equal null
         if ((templprspeid == null) || (templrxnpeid == null)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: templprspeid == null || templrxnpeid == null");
            throw new JEMException(2, "INVALID_ARGS");
         }

         // TIMER input gets stricter checks than STORE: object, global and ixn tags are also
         // refused. The timer tuple becomes the fun poly, and no input poly is registered.
         if (inpolytype.equals("TUPTYPE_TIMER")) {
            // validate input tuple
            if ((templinpolytup.IsInvalid()) ||
                (templinpolytup.HasAnyConstTags()) ||
                (templinpolytup.HasDupTags()) ||
                (templinpolytup.HasAnyObjTags()) || 
                (templinpolytup.HasAnyGlbTags()) ||
                (templinpolytup.HasAnyIxnTags()) ||
                (templinpolytup.HasAnyNonSerializableData())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid in TIMER polytup");
               throw new JEMException(2, "INVALID_ARGS");
            }
            // fun polytup for timer
            templfunpolytup = templinpolytup;

            // reg input polytup, for timer this is always null
            reginpolytup = null;
         }
         else {
            if (inpolytype.equals("TUPTYPE_STORE")) {
               // validate input tuple
               if ((templinpolytup.IsInvalid()) ||
                   (templinpolytup.HasAnyConstTags()) ||
                   (templinpolytup.HasDupTags()) ||
                   (templinpolytup.HasAnyNonSerializableData())) {
                  JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid in STORE polytup");
                  throw new JEMException(2, "INVALID_ARGS");
               }
               templfunpolytup = templinpolytup;

               // STORE input is registered both as the fun poly and as the input poly.
               reginpolytup = templinpolytup;
            }
            else {
               JEMSys.Trace(null,JEMSys.TraceLvl5,"registerAutoData: Unknown tup type");
               throw new JEMException(2, "INVALID_ARGS");
            }
         }

         ////////////////////////////////////////////////////////
         // build auto fields
         ////////////////////////////////////////////////////////

         // determine contract id from JEMContract (this can be null)
         if (templhandle.getUsePolyContract() != null) {
            JEMContract JEMContract = templhandle.getUsePolyContract().getCurrContract(0);
            templiid = JEMContract.getContractId();
         }
            
         // if no contract id was found, then use default
         if (templiid == null) {
            templiid = "JEMREGIID$";
         }

         // determine implementation id from JEMHandle
         templaid = templhandle.getImplId();

         // build prspe id
         newprspeid = "JEMAutoPeid$" + templprspeid + "$" + templrxnpeid;

         if (regrid == null) {
            // The data rid uses its own prefix, so with the same peids it differs from the rid
            // registerAutoReaction would default to. For example, "P" and "R" give
            // "JEMAutoDataPeid$P$R".
            regrid = "JEMAutoDataPeid$" + templprspeid + "$" + templrxnpeid;
         }

         // This is a one-element array because JEMSys.Bic and JEMSys.Bis take the array and update
         // its element in place rather than returning a value.
         long[] newrxnflags = new long[1];
         newrxnflags[0] = ConvertFromPolyTokenFlags(polytokflags);
         
         // turn off flag bit
         JEMSys.Bic(newrxnflags, 1024L);

         // unconditionally turn on two flag bits
         JEMSys.Bis(newrxnflags, 18432L);

         // The adjusted flags are converted back to polytoken form, which is the form
         // InternalRegisterReaction and the enqueue expect.
         polytokflags = ConvertToPolyTokenFlags(newrxnflags[0]);
         
         ////////////////////////////////////////////////////////
         // Aux Ctx - store options for auto data flags
         ////////////////////////////////////////////////////////
         JEMAuxCtx auxctx = new JEMAuxCtx(1);
         auxctx.setDataByIndx(0, 
                              "registerAutoData::DataFlags",
                              new Long(dataflags));

         ////////////////////////////////////////////////////////
         // Install reaction
         ////////////////////////////////////////////////////////
         
         InternalRegisterReaction("registerAutoData",
                                 templiid,
                                 templaid,
                                 regrid,
                                 templhandle,
                                 newprspeid,
                                 templrxnpeid,
                                 null, // no group id
                                 1, // fixed rxn priority
                                 null, // no rxnttl
                                 null, // no description
                                 templfunpolytup,
                                 reginpolytup,
                                 "TOKRS_AUTOREGDATA",
                                 auxctx,
                                 0L, // no tokdelay
                                 polytokflags);

         unsetSessCtx();
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "registerAutoData: JEM exc");
         unsetSessCtx();
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerAutoData: exc");
         unsetSessCtx();
         throw new JEMException(2, "", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoData:end");
      return;
   } 


   /**
    * Builds the auxiliary context that carries the completion tag and the continuation arrays to
    * the registered reaction.
    */
   JEMAuxCtx createAuxCtx(String tempcmpltagtxt,
                          JEMContin[] gracallcontin,
                          JEMContin[] gramatcontin,
                          JEMContin graretcontin,
                          JEMContin[] grastocontin,
                          JEMContin[] contarr)
      throws JEMException
   {
      JEMAuxCtx auxctx;
      JEMTag cmpltag;


      // The context has six fixed slots, indices 0 through 5, one for each optional argument. A
      // null argument leaves its slot unset.
      auxctx = new JEMAuxCtx(6);

      // Continuation:
      if (contarr != null) {
         auxctx.setDataByIndx(0,  
                                "registerReactionTemplate::ApplyContinuation",
                                contarr);
      }

      // reaction complete tag:
      if (tempcmpltagtxt != null) {
         // An error from JEMTag.Create propagates to the caller of createAuxCtx.
         cmpltag = JEMTag.Create(tempcmpltagtxt);
         auxctx.setDataByIndx(1,
                                "registerReactionTemplate::ReactionCompletionTag",
                                cmpltag);
      }

      // graph continuation:
      if (gracallcontin != null) {
         auxctx.setDataByIndx(2,
                                "registerReactionTemplate::GraCallContin",
                                gracallcontin);
      }
      if (gramatcontin != null) {
         auxctx.setDataByIndx(3, 
                                "registerReactionTemplate::GraMatchContin",
                                gramatcontin);
      }
      if (graretcontin != null) {
         auxctx.setDataByIndx(4,
                                "registerReactionTemplate::GraReturnContin",
                                graretcontin);
      }
      if (grastocontin != null) {
         auxctx.setDataByIndx(5,
                                "registerReactionTemplate::GraStoreContin",
                                grastocontin);
      }
      return(auxctx);
   }


   /////////////////////////////////////////////////////////////////////////////
   // The following method registers reactions, regardless of implementation.
   /////////////////////////////////////////////////////////////////////////////
   JEMReactionHandle InternalRegisterReaction(String opname,
                                              String regiid,
                                              String regaid,
                                              String regrid,
                                              JEMHandle reghandle,
                                              String regprspeid,
                                              String regrxnpeid,
                                              String reggrpid,
                                              int regrxnpri,
                                              BigDecimal regrxnttl,
                                              String descr,
                                              JEMPolyTuple regfunpolytupPAR,
                                              JEMPolyTuple reginpolytupPAR,
                                              String reason,
                                              JEMAuxCtx auxctx,
                                              long rxndelay,
                                              long polytokflags)
      throws JEMException
   {

      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple regfunpolytup = null;
      JEMPolyTuple reginpolytup = null;
      String svptid = null;
      JEMPolyToken polytoken;
      JEMReactionHandle rxnhdl = null;



      JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRegisterReaction:begin");
      try {

         // Input checks are done by the calling user API

         // PRIVATIZE TUPLES
         regfunpolytup = JEMPolyTuple.DeepCopy(regfunpolytupPAR);
         // Both tuples are passed through DeepCopy again here, so this method does not hold the
         // caller's tuple references.
         reginpolytup = JEMPolyTuple.DeepCopy(reginpolytupPAR);

         // The public callers shown always supply a non-null rid. This default to the rxn peid
         // applies only to other callers.
         if (regrid == null) {
            regrid = regrxnpeid;
         }

         ////////////////////////////////////////////
         // Reaction is registered with the first recursion id
         ////////////////////////////////////////////

         polytoken = new JEMPolyToken(rxndelay,
                                      "TOKOP_MATCH", // match type of token for register
                                      "TOKTYPE_ACTION",
                                      reason,
                                      regiid, // iid
                                      regaid, // aid
                                      "JEMORIGINIID",
                                      "JEMORIGINAID",
                                      reghandle,
                                      null,
                                      regprspeid,
                                      regrxnpeid,
                                      null,
                                      regfunpolytup,
                                      reginpolytup,
                                      null,
                                      auxctx,
                                      polytokflags); // use incoming flags
                                      
         polytoken.setReactionGrpid(reggrpid);
         polytoken.setReactionPriority(regrxnpri);
         polytoken.setReactionTtl(CalcTtl(regrxnttl));
         polytoken.setRid(regrid);
         // The originator user id always comes from the session's schema, not from the arguments.
         polytoken.setIxnOriginatorUserId(getSchema().getUserId());
         polytoken.setDescription(descr);

         // The token is enqueued with EnqPolyTokenDefer before the handle is built. If the enqueue
         // throws, no handle is created and the exception propagates.
         Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

         ////////////////////////////////////////////
         // Construct REACTION Handle
         ////////////////////////////////////////////

         rxnhdl = new JEMReactionHandle(regiid,
                                        regaid,
                                        regrid,
                                        calcFirstRecursId());
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "InternalRegisterReaction: JEM exc");
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "InternalRegisterReaction: exc");
         // Non-JEM exceptions are wrapped with code 2 and an empty message, the same as in the
         // public callers.
         throw new JEMException(2, "", exc);
      }
      JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRegisterReaction:end");
      return(rxnhdl);
   }


   public JEMEmitToken receiveReactionResponse(String appgroupname,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;
      

      // check NULL args
      if ((appgroupname == null) ||
          (appgroupname.equals(""))) {
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is null");
         throw new JEMException(2, "NULL_ARGS");
      }

      // This form matches by application group only: iid, aid, handle and prspeid are null and the
      // index is 0.
      rtnemittoken = receiveReactionResponseMain(null,
                                                 null,
                                                 null,
                                                 null,
                                                 0,
                                                 appgroupname,
                                                 recvwait);

      return(rtnemittoken);
   }


   public JEMEmitToken receiveReactionResponse(JEMHandle handle,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if (handle == null) {
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is null");
         throw new JEMException(2, "NULL_ARGS");
      }

      // The handle is used only to get its topic publish name, which serves as the group name.
      // iid, aid and prspeid stay null.
      rtnemittoken = receiveReactionResponseMain(null,
                                                 null,
                                                 null,
                                                 null,
                                                 0,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }


   public JEMEmitToken receiveReactionResponse(String iid,
                                               String aid,
                                               JEMHandle handle,
                                               String prspeid,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if ((iid == null) ||
          (aid == null) ||
          (handle == null) ||
          (JEMDfbus.AidIsInvalid(aid)) ||
          ((JEMDfbus.isDefaultAid(aid)) && (prspeid == null))) {
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is invalid");
         throw new JEMException(2, "INVALID_ARGS");
      }

      // This form always receives at index 0. Use the overload with indx to choose another.
      rtnemittoken = receiveReactionResponseMain(iid,
                                                 aid,
                                                 handle,
                                                 prspeid,
                                                 0,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }


   /**
    * Same checks as the overload above, with the caller choosing the index. indx is passed through
    * without a range check here.
    */
   public JEMEmitToken receiveReactionResponse(String iid,
                                               String aid,
                                               JEMHandle handle,
                                               String prspeid,
                                               int indx,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if ((iid == null) ||
          (aid == null) ||
          (handle == null) ||
          (JEMDfbus.AidIsInvalid(aid)) ||
          ((JEMDfbus.isDefaultAid(aid)) && (prspeid == null))) {
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is invalid");
         throw new JEMException(2, "INVALID_ARGS");
      }

      rtnemittoken = receiveReactionResponseMain(iid,
                                                 aid,
                                                 handle,
                                                 prspeid,
                                                 indx,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }

}
