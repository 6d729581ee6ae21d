package oracle.aurora.jem;

/*
 * Reaction operations that return, throw, send, store and terminate, plus
 * helpers for foreign responses, self-token cleanup and flag handling.
 *
 * Members used here but declared elsewhere in this class:
 *   JEMPolyToken InternalStoreData(String ctxtype, JEMPolyTuple datpolytup, String descr, long delay, int store, long flags) throws JEMException
 *   void AddDeferPolyToken(JEMPolyToken polytoken, int stormode) throws JEMException
 *   JEMSsa AddChkSsaLst(String iid, String aid, JEMPolyTuple polytup, String type) throws JEMException
 *   public JEMProcessHandle getProcessHandle()
 *   long getFlagsInMem()
 *   void setFlagsInMem(long flagsinmem)
 */
public class JEMSReaction extends JEMReaction
{

  /**
   * Iid, Aid and PrsPeid belong to this reaction. They are used for return-tag fixing and the SSA
   * check, separately from the process's own ids.
   */
  String Iid = null;
  String Aid = null;
  JEMHandle Handle = null;
  String PrsPeid = null;
  /**
   * Bit 2 selects intra-process exception handling in throwException.
   */
  long Flags;

  JEMSession JEMsess = null;
  JEMSProcess JEMprs = null;



  public JEMEmitToken
  //============================
  returnData(
    JEMTuple rettupPAR,
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    JEMDfbus dfbus = null;
    String iid = null;
    String aid = null;
    String retiid = null;
    String retaid = null;
    JEMHandle handle = null;
    JEMHandle rethandle = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple sndpolytup = null;
    JEMTuple rettup = null;
    JEMTuple sndtup = null;
    JEMPolyTuple signretpolytup = null;
    JEMTuple prsrettup = null;
    JEMTag prsrettag = null;
    JEMTag localrettag = null;
    String localrettagtxt = null;
    JEMPolyToken polytoken = null;
    JEMEmitToken request = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "returnData:begin");

    try
    {
      dfbus = JEMsess.getDfbus();
      iid = JEMprs.getIid();
      aid = JEMprs.getAid();
      retiid = JEMprs.getRetIid();
      retaid = JEMprs.getRetAid();
      handle = JEMprs.getJEMHandle();
      rethandle = JEMprs.getRetJEMHandle();
      signretpolytup = JEMprs.getRetPolyTuple();

      if (rettupPAR == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: !rettup");
        throw new JEMException(2, "NULL_ARGS");
      }
      // Copies are tagged and retagged below, so the caller's tuples are never changed by this
      // method.
      rettup = JEMTuple.DeepCopy(rettupPAR);
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      prsrettup = this.JEMprs.getRetTupleByTag(rettup.getTag());
      // The tag must match one of the process's return tuples. The only exception is when both
      // return ids are the origin markers, and then FixCallRetTags supplies the tag.
      if ((prsrettup == null) && ((retiid == null) || (retaid == null) || (!retiid.equals("JEMORIGINIID")) || (!retaid.equals("JEMORIGINAID"))))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: process cannot return this data token");
        throw new JEMException(2, "INVALID_ARGS");
      }

      // Returning toward an origin marker needs bit 2 of the in-memory reaction flags. The test
      // here fires when either id matches.
      if ((retiid != null) && (retaid != null) && ((retiid.equals("JEMORIGINIID")) || (retaid.equals("JEMORIGINAID"))))
      {
        if (!JEMSys.Bit(getFlagsInMem(), 2L))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: process cannot return data");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      // Flags are validated before any token is built, so invalid flags leave nothing deferred.
      JEMSession.ValidateSessFlags("JEMSReaction.returnData", polytokflags);
      if (sndjee != null)
      {
        // Only a send-type port may accompany a return. Other port handles are rejected.
        if (!sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid sndjee");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      // create new tup using the ret tup tag from prs, but with new contents
      // from rettup

      if (prsrettup != null)
      {
        prsrettag = prsrettup.getTag();
      }

      // When no return tuple matched, prsrettag is still null here. FixCallRetTags below then
      // assigns the tag from Iid, Aid and PrsPeid.
      rettup.setTag(prsrettag);
      retpolytup = new JEMPolyTuple("TUPTYPE_RET");
      retpolytup.AddTuple(rettup);

      if (prsrettup == null)
      {
        retpolytup.FixCallRetTags(Iid, Aid, PrsPeid);
      }

      // Re-read from the polytuple so prsrettag holds the tag the token will actually carry,
      // including one set by FixCallRetTags.
      rettup = retpolytup.getCurrTuple(0);
      prsrettag = rettup.getTag();

      if (
        retpolytup != null && (
        !retpolytup.HasAllTypes("TUPTYPE_RET") ||
        retpolytup.IsInvalid() ||
        retpolytup.HasAnyConstTags() ||
        retpolytup.HasDupTags() ||
		retpolytup.HasAnyGlbTags() ||
        retpolytup.HasAnyIxnTags() ||
        retpolytup.HasAnyObjTags() ||
        retpolytup.HasAnyNonSerializableData())
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid ret tup");
        throw new JEMException(2, "INVALID_ARGS");
      }

      // A send tuple is validated and attached only when both the port and the tuple are given.
      // With a port but no tuple, the token still gets the port's handle and ids, but a null send
      // polytuple.
      if (sndjee != null && sndtup != null)
      {
        sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
        sndpolytup.AddTuple(sndtup);
        if (
          !sndpolytup.HasAllTypes("TUPTYPE_SND") ||
          sndpolytup.IsInvalid() ||
          sndpolytup.HasAnyConstTags() ||
          sndpolytup.HasDupTags() ||
		  sndpolytup.HasAnyGlbTags() ||
          sndpolytup.HasAnyIxnTags() ||
          sndpolytup.HasAnyObjTags() ||
          sndpolytup.HasAnyNonSerializableData()
        )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid snd polytup");
          throw new JEMException(2, "INVALID_ARGS");
        }
        JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
        // A result of 2 from comparing against the port's check polytuple rejects the send tuple.
        if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup, 4) == 2)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid snd tag");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      // check retpolytup under a local callee-return tag

      try
      {
        // The callee-return tag exists only for this check: a tag "R1" is checked as
        // "JEMCALLEERET$$R1". A failed check is tolerated only when polytokflags has bit 2048 set.
        // Otherwise it becomes INVALID_OP.
        localrettagtxt = "JEMCALLEERET$$" + prsrettag.toString();
        localrettag = new JEMTag(localrettagtxt);
        rettup.setTag(localrettag);
        AddChkSsaLst(Iid, Aid, retpolytup, "TUPTYPE_RET");
      }
      catch (JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "returnData: rettag SSAVIOL exc");
        if (!JEMSys.Bit(polytokflags, 2048L))
          throw new JEMException(2, "INVALID_OP");
      }
      // put origin tag back for retpolytup
      rettup.setTag(prsrettag);

      // convert retpolytup into return token

      polytoken = new JEMPolyToken(
        delay, 
        "TOKOP_RET", 
        "TOKTYPE_DATA", 
        "TOKRS_NORMAL", 
        retiid, 
        retaid, 
        null, 
        null, 
        rethandle, 
        null, 
        null, 
        null, 
        null, 
        null, 
        retpolytup, 
        null, 
        null, 
        polytokflags
      );

      polytoken.setDescription(descr);
      if (sndjee != null)
      {
        polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
        polytoken.setSndHandle(sndjee.getJEMHandle());
        polytoken.setSndIid(sndjee.getIid());
        polytoken.setSndAid(sndjee.getAid());
        polytoken.setSndPolyTuple(sndpolytup);
      }

      // Foreign routing is applied only when both return ids are the origin markers. It must run
      // before AddDeferPolyToken so the deferred token carries the rewritten handles and
      // properties.
      if (retiid != null && retaid != null && retiid.equals("JEMORIGINIID") && retaid.equals("JEMORIGINAID"))
      {
        fixForeignResponse(this.Handle, getProcessHandle(), polytoken);
      }

      // The token is queued here, and the same token object also goes back inside the emit token.
      AddDeferPolyToken(polytoken, 2);

      JEMPortHandle request_jee = new JEMPortHandle(
        "JEMPORTHANDLETYPE_RET",
        retiid,
        retaid,
        rethandle,
		null,
		null,
        null,
		null
      );
      request = new JEMEmitToken(
        "JEMEMITTOKENTYPE_REACTION_RET",
        request_jee,
        null,
        retpolytup,
        null,
        null,
        polytoken
      );
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "returnData: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "returnData: exc");
      throw new JEMException(2, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "returnData: end");

    return request;
  }



  public JEMEmitToken
  //============================
  throwException(
    JEMTuple inexctupPAR,
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    String iid = null;
    String aid = null;
    String retiid = null;
    String retaid = null;
    JEMHandle rethandle = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple sndpolytup = null;
    JEMTuple inexctup = null;
    JEMTuple sndtup = null;
    JEMTuple prsrettup = null;
    JEMPolyTuple excpolytup = null;
    JEMTag prsrettag = null;
    JEMTag localrettag = null;
    String localrettagtxt = null;
    JEMEmitToken request = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: begin");

    try
    {
      iid = JEMprs.getIid();
      aid = JEMprs.getAid();
      retiid = JEMprs.getRetIid();
      retaid = JEMprs.getRetAid();
      rethandle = JEMprs.getRetJEMHandle();
      retpolytup = JEMprs.getRetPolyTuple();

      if (inexctupPAR == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: !exctup");
        throw new JEMException(2, "NULL_ARGS");
      }
      inexctup = JEMTuple.DeepCopy(inexctupPAR);
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      JEMTag inexctag = inexctup.getTag();
      // On the intra-process path the exception tuple keeps its own tag, so that tag must be
      // present and valid. The caller's return tuple is not consulted for the tag.
      if (JEMSys.Bit(this.Flags, 2L))
      {
        if (inexctag == null || inexctag.IsInvalid())
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid exctup");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      prsrettup = this.JEMprs.getRetTupleByTag(inexctag);
      // With bit 2 of Flags set, an unmatched tag is allowed. Otherwise the same return-tuple rule
      // as returnData applies.
      if ((prsrettup == null) && !JEMSys.Bit(this.Flags, 2L) && ((retiid == null) || (retaid == null) || (!retiid.equals("JEMORIGINIID")) || (!retaid.equals("JEMORIGINAID"))))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: process cannot return this data token");
        throw new JEMException(2, "INVALID_ARGS");
      }

      if ((retiid != null) && (retaid != null) && ((retiid.equals("JEMORIGINIID")) || (retaid.equals("JEMORIGINAID"))))
      {
        if (!JEMSys.Bit(getFlagsInMem(), 2L))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: process cannot return data");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      JEMSession.ValidateSessFlags("JEMSReaction.throwException", polytokflags);
      if (sndjee != null)
      {
        if (!sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid sndjee");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      // create new tup using the ret tup tag from prs, but with new contents
      // from exctup

      if (JEMSys.Bit(this.Flags, 2L))
      {
        prsrettag = inexctup.getTag();
      }
      else
      {
        if (prsrettup != null) prsrettag = prsrettup.getTag();
      }

      inexctup.setTag(prsrettag);
      excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
      excpolytup.AddTuple(inexctup);

      if (prsrettup == null)
      {
        excpolytup.FixCallRetTags(Iid, Aid, PrsPeid);
      }

      inexctup = excpolytup.getCurrTuple(0);
      prsrettag = inexctup.getTag();

      if (
        excpolytup != null && (
        !excpolytup.HasAllTypes("TUPTYPE_EXC") ||
        excpolytup.IsInvalid() ||
        excpolytup.HasAnyConstTags() ||
        excpolytup.HasDupTags() ||
        excpolytup.HasAnyGlbTags() ||
        excpolytup.HasAnyIxnTags() ||
        excpolytup.HasAnyObjTags() ||
        !excpolytup.HasAnyExcSelector() ||
        excpolytup.HasAnyNonSerializableData())
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid exc polytup");
        throw new JEMException(2, "INVALID_ARGS");
      }

      if (sndjee != null && sndtup != null)
      {
        sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
        sndpolytup.AddTuple(sndtup);
        if (
          !sndpolytup.HasAllTypes("TUPTYPE_SND") ||
          sndpolytup.IsInvalid() ||
          sndpolytup.HasAnyConstTags() ||
          sndpolytup.HasDupTags() ||
          sndpolytup.HasAnyGlbTags() ||
          sndpolytup.HasAnyIxnTags() ||
          sndpolytup.HasAnyObjTags() ||
          sndpolytup.HasAnyNonSerializableData()
          )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid snd polytup");
          throw new JEMException(2, "INVALID_ARGS");
        }
        JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
        if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup, 4) == 2)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid snd tag");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }

      // Bit 2 of Flags picks the intra-process path. On that path the exception is stored as a
      // TUPTYPE_STORE token, and the method returns null because no emit token is built.
      if (!JEMSys.Bit(this.Flags, 2L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: INTERPRS");

        // check excpolytup under a local callee-return tag

        try
        {
          localrettagtxt = "JEMCALLEERET$$" + prsrettag.toString();
          localrettag = new JEMTag(localrettagtxt);
          inexctup.setTag(localrettag);
          AddChkSsaLst(Iid, Aid, excpolytup, "TUPTYPE_EXC");
        }
        catch (JEMException JEMexc)
        {
          JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "throwException: rettag SSAVIOL exc");
          if (!JEMSys.Bit(polytokflags, 2048L))
            throw new JEMException(2, "INVALID_OP");
        }
        // put origin tag back for excpolytup
        inexctup.setTag(prsrettag);

        // convert excpolytup into exception token
        
        JEMPolyToken polytoken = new JEMPolyToken(
          delay,
          "TOKOP_EXC",
          "TOKTYPE_DATA",
          "TOKRS_EXC",
          retiid,
          retaid,
          null,
          null,
          rethandle,
          null,
          null,
          null,
          null,
          null,
          excpolytup,
          null,
          null,
          polytokflags
        );

        polytoken.setDescription(descr);
        if (sndjee != null)
        {
          polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
          polytoken.setSndHandle(sndjee.getJEMHandle());
          polytoken.setSndIid(sndjee.getIid());
          polytoken.setSndAid(sndjee.getAid());
          polytoken.setSndPolyTuple(sndpolytup);

        }

        if (retiid != null && retaid != null && retiid.equals("JEMORIGINIID") && retaid.equals("JEMORIGINAID"))
        {
          fixForeignResponse(this.Handle, getProcessHandle(), polytoken);
        }

        AddDeferPolyToken(polytoken, 2);

        JEMPortHandle request_jee = new JEMPortHandle(
          "JEMPORTHANDLETYPE_RET",
          retiid,
          retaid,
          rethandle,
		  null,
		  null,
          null,
		  null
        );
        request = new JEMEmitToken(
          "JEMEMITTOKENTYPE_REACTION_EXC",
          request_jee,
          null,
          excpolytup,
          null,
          null,
          polytoken
        );
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: INTRAPRS");

        // The exception polytuple is retyped so it is stored as data instead of being returned to
        // a caller. It is deferred with mode 1, like storeData, not mode 2 like return tokens.
        excpolytup.setType("TUPTYPE_STORE");
        JEMPolyToken polytoken = InternalStoreData(
          "JEMPORTHANDLETYPE_PRS",
          excpolytup,
          descr,
          delay,
          2,
          polytokflags
        );
        AddDeferPolyToken(polytoken, 1);
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "throwException: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "throwException: exc");
      throw new JEMException(2, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: end");

    return request;
  }



  public JEMEmitToken
  //============================
  sendData(
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    // Sending is done entirely by the session, with the same arguments.
    return this.JEMsess.sendDataInternal(sndjee, sndtupPAR, descr, delay, polytokflags);
  }



  /**
   * The method rewrites the token in place so it leaves through the foreign destination named "FQ"
   * instead of the local return path. It reads the session from the current context, not from an
   * instance.
   */
  static void
  //============================
  fixForeignResponse
  //============================
  (
    JEMHandle curhandle,
    JEMProcessHandle prshdl,
    JEMPolyToken polytoken
  ) throws JEMException
  //============================
  {
    JEMSession jemsess = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "fixForeignResponse: begin");

    try
    {
      jemsess = JEMSession.getSessCtx();

      // The foreign response is addressed to this session's home instance and the process's app
      // group, with 0 as the third handle field. The reply goes back to curhandle.
      JEMHandle newhandle = new JEMHandle(jemsess.getHomeInstid(), prshdl.getAppGroupName(), 0L);

      polytoken.setHandle(newhandle);
      polytoken.setRetHandle(curhandle);
      polytoken.setProcessPeid(prshdl.getProcessPeid());
      polytoken.setReactionPeid(prshdl.getReactionPeid());
      polytoken.setRid(prshdl.getRid());

      polytoken.setRetIid(prshdl.getIid());
      polytoken.setRetAid(prshdl.getAid());

      JEMTokenProperty tokprop = polytoken.getTokProperty();

      tokprop.setDestName(jemsess.nameOf("FQ"));
      tokprop.setDestOp("JEMDESTOP_FOREIGN");
      // The process handle key becomes the correlation id, which ties the foreign response to the
      // originating process.
      String corrid = prshdl.getKey();
      tokprop.setCorrId(corrid);
      tokprop.setIxnOriginatorUserId(prshdl.getIxnOriginatorUserId());

      // The in-polytuple is assumed non-empty. Callers always build it with exactly one tuple.
      JEMTag rettag = polytoken.getInPolyTuple().getCurrTuple(0).getTag();
      tokprop.setRetTagTxt(rettag.toString());

    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "fixForeignResponse: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "fixForeignResponse: exc");
      throw new JEMException(2, "RXN_ERROR", exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "fixForeignResponse: end");

  }





  public void
  //============================
  storeData(
    JEMTuple dattupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    JEMPolyTuple datpolytup = null;
    JEMTuple dattup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "storeData: begin");

    try
    {
      dattup = JEMTuple.DeepCopy(dattupPAR);
      if (dattup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "storeData: ERROR: !dat tup");
        throw new JEMException(2, "NULL_ARGS");
      }

      datpolytup = new JEMPolyTuple("TUPTYPE_STORE");
      datpolytup.AddTuple(dattup);

      JEMSession.ValidateSessFlags("JEMSReaction.storeData", polytokflags);

      // Store tuples skip the global, interaction and object tag checks applied to return,
      // exception and send tuples. Store data may therefore carry those tags.
      if (
        !datpolytup.HasAllTypes("TUPTYPE_STORE") ||
        datpolytup.IsInvalid() ||
        datpolytup.HasAnyConstTags() ||
        datpolytup.HasDupTags() ||
        datpolytup.HasAnyNonSerializableData()
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "storeData: ERROR: invalid out polytup");
        throw new JEMException(2, "INVALID_ARGS");
      }

      // The context type is UNKNOWN with store mode 1 here. The exception path uses PRS with mode
      // 2.
      JEMPolyToken polytoken = InternalStoreData(
        "JEMPORTHANDLETYPE_UNKNOWN",
        datpolytup,
        descr,
        delay,
        1,
        polytokflags
      );
      AddDeferPolyToken(polytoken, 1);

    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "storeData: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "storeData: exc");
      throw new JEMException(2, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "storeData: end");

  }



  public void
  //============================
  forceInteractionTermination()
  //============================
  {
    // JEMSys.Bis and Bic work on a one-element array as an in-out value. The flags are read,
    // changed and written back.
    long prsflags[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "forceInteractionTermination:");
    prsflags[0] = JEMprs.getFlags();
    // Sets bit 128 of the process flags, leaves every other bit as it was, and never clears it
    // here.
    JEMSys.Bis(prsflags, 128L);
    JEMprs.setFlags(prsflags[0]);
  }

  public void
  //============================
  forceProcessTermination()
  //============================
  {
    long prsflags[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "forceProcessTermination:");
    prsflags[0] = JEMprs.getFlags();
    // Sets bit 256 of the process flags, leaving every other bit as it was.
    JEMSys.Bis(prsflags, 256L);
    JEMprs.setFlags(prsflags[0]);
  }


  void
  ForceCleanSelfObjectTokens() throws JEMException
  {
    // The cast requires the session's SDfbus to be a JEMSDfbus. Otherwise a ClassCastException is
    // raised.
    JEMSDfbus sdfbus = (JEMSDfbus) JEMsess.getSDfbus();

    String iid = Handle.getHandleIid();
    String aid = Handle.getHandleAid();

    // Only data tokens keyed by this reaction handle's own iid and aid are cleaned.
    sdfbus.ForceCleanDataTokens(iid, aid);
  }
  
  
  void
  //============================
  setSendImmed(boolean immed_flag)
  //============================
  {
    long rxnflagsinmem[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setSendImmed:begin");

    rxnflagsinmem[0] = this.getFlagsInMem();

    // Bit 1 of the in-memory reaction flags holds the send-immediate setting. Other bits are kept.
    if (immed_flag)
      JEMSys.Bis(rxnflagsinmem, 1L);
    else
      JEMSys.Bic(rxnflagsinmem, 1L);

    this.setFlagsInMem(rxnflagsinmem[0]);
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setSendImmed:end");  
  }

  
}
