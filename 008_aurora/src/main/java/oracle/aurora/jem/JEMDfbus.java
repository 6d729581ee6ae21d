/*
 * Keeps the per-session registry of message destinations, the system context ids and a set of id
 * helpers. A token is sent by calling EnqPolyTokenPrepare and then EnqPolyToken (EnqPolyTokenDefer
 * runs both). EnqPolyToken picks the payload and fills in default destination values, and DfbusEnq
 * then routes the message by destination kind to QueEnq or TpcEnq. Those two reuse a cached JEMQue
 * or JEMTpc found through FindDest, or create one and add it to Dstlst, before enqueueing the
 * serialized bytes. The static fixAid, fixHandleIds and AidIsInvalid methods rewrite and check
 * instance and application ids without touching any instance state.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * JEMC/PRS: DataFlow Databus
 *
 * This class is a transient object that manages the shared and
 * global resources of a JEM instance: the list of que/tpc
 * destinations and the system context ids.
 *
 * This class also provides several utility methods for ID and
 * HandleID handling.
 */
class JEMDfbus
{
    static final String BUS_REGIID       = "JEMREGIID$";
    static final int    JEMCONSUMERETRYCNT = 1;

    /**
     * Upper length limit for a plain aid in AidIsInvalid; aids carrying a default-aid marker are
     * held to AID_MAXLEN instead.
     */
    static final int    ID_MAXLEN = 50;
    /**
     * Upper length limit used by IidIsInvalid; longer iids are rejected.
     */
    static final int    IID_MAXLEN = 50;
    /**
     * Upper length limit for aids that contain "JEMDEFAID-" or "JEMFXDEFAID". These markers and
     * the extra terms added by fixAid make such aids longer.
     */
    static final int    AID_MAXLEN = 150;

    /**
     * Logical name suffixes; JEMsess.nameOf turns them into real destination names for the match
     * queue and the schedule queue.
     */
    static final String MATCHQUE          = "MQ";
    static final String SCHEDQUE          = "SQ";

     static final String DIRECTQUE        = "DQ";
    static final String FOREIGNQUE        = "FQ";

    /**
     * Owning session, which supplies config, schema, database link lookups and destination names;
     * delDatabus clears it.
     */
    JEMSession           JEMsess;
    /**
     * The five context ids below are read once from Dfbusmetadata by InitCtxIds and are returned
     * as they are by the getSys* accessors.
     */
    String               SysIid;
    String               SysAid;
    String               GlbIid;
    String               GlbAid;
    String               IxnAid;
    /**
     * Kept upper-cased, whereas HomeHandle is built from the instid exactly as it was passed in.
     */
    String               HomeInstid;
    JEMHandle            HomeHandle;
    /**
     * Cache of opened destinations, holding JEMQue and JEMTpc objects only; every element that is
     * not a JEMQue is cast to JEMTpc. Entries are appended by QueEnq and TpcEnq and closed by
     * DelDstLst.
     */
    LinkedList           Dstlst;
    JEMDfbusMetaData     Dfbusmetadata;

    //
    // JEMDfbus: constructor given an instid and schema info
    //
    JEMDfbus(JEMSession jemsess, String instid, JEMDfbusMetaData dfbusmetadata)
    {
        // The metadata must be assigned before InitCtxIds runs at the end, because that method
        // reads every context id from it.
        JEMsess = jemsess;

        HomeInstid = instid.toUpperCase();

        Dfbusmetadata = null;
        Dstlst        = new LinkedList();
        Dfbusmetadata = dfbusmetadata;

        // create HomeHandle
        String appgroupname = null;
        // Without a config sys the handle gets a null app group name; the handle id is always 0.
        JEMConfigSys configsys = JEMsess.getConfigSys();
        if (configsys != null)
            appgroupname = configsys.ConfigAppgroupname;
        HomeHandle = new JEMHandle(instid, appgroupname, 0l);

        InitCtxIds();
    }

    //
    // delDatabus: operation to delete this
    //
    void delDatabus()
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "delDatabus: begin");;

        // Destinations are closed before the session reference is dropped, because the queue and
        // topic objects were built on that session.
        DelDstLst();

        JEMsess      = null;
        HomeInstid   = null;
        Dfbusmetadata = null;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "delDatabus: end");
    }

    //
    // DelDstLst: operation to delete the que/tpc list
    //
    void DelDstLst()
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DelDstLst: begin");;

        ListIterator liter = null;
        liter        = Dstlst.listIterator(0);
        while(liter.hasNext())
        {
            // A close that throws is only traced; that element stays in the list and the loop goes
            // on with the next one. The list reference is dropped afterwards in either case.
            Object obj     = liter.next();
            try{
                if (obj instanceof JEMQue)
                {
                    JEMQue que  = (JEMQue)obj;
                    que.close();
                }
                else
                {
                    JEMTpc tpc = (JEMTpc)obj;
                    tpc.close();
                }
                // The slot is cleared and then removed through the iterator, so removing during
                // the walk does not disturb the iteration.
                liter.set(null);
                liter.remove();
            }
            catch(Exception exc)
            {
                JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "DelDstLst: sql exc");
            }
        }
        Dstlst = null;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "DelDstLst: end");
    }

    //
    // fixEnqDest: method overrides the token's destination properties
    //             with those that are set in newtokprop.
    //
    static void fixEnqDest(JEMPolyToken  polytoken, JEMTokenProperty newtokprop) throws JEMException
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "fixEnqDest: begin");;

        // A null override leaves the token unchanged. Otherwise each of the eight properties is
        // copied only when its new value is non-null. For example, a newtokprop that has only
        // DestName "X" set changes nothing but the destination name.
        if (newtokprop == null)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "fixEnqDest: !newtokprop; ret");;
            return;
        }

        try{
            JEMTokenProperty tokprop   = polytoken.getTokProperty();
            String desttschema         = newtokprop.getDestTschema();
            String destqtname          = newtokprop.getDestQtname();
            String destname            = newtokprop.getDestName();
            String destop              = newtokprop.getDestOp();
            String desttpubname        = newtokprop.getTpcPubName();
            String corrid              = newtokprop.getCorrId();
            String payloadtype         = newtokprop.getPayloadType();
            String scheduserid         = newtokprop.getSchedUserId();

            if (desttschema  != null)
                    tokprop.setDestTschema(desttschema);
            if (destqtname != null)
                    tokprop.setDestQtname(destqtname);
            if (destname != null)
                    tokprop.setDestName(destname);
            if (destop != null)
                    tokprop.setDestOp(destop);
            if (desttpubname != null)
                    tokprop.setTpcPubName(desttpubname);
            if (corrid != null)
                    tokprop.setCorrId(corrid);
            if (scheduserid  != null)
                    tokprop.setSchedUserId(scheduserid);
            if (payloadtype  != null)
                    tokprop.setPayloadType(payloadtype);
        }catch(Exception exc)
        {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "fixEnqDest: exc");;
            // Any failure while reading or setting properties is reported as TOK_SND_ERROR, with
            // the cause attached.
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_SND_ERROR", exc);
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "fixEnqDest: end");;
    }

    //
    // EnqPolyTokenDefer: deferred operation
    //
    void EnqPolyTokenDefer(JEMPolyToken polytoken, long flags) throws JEMException
    {
        // The prepare step must run first, so the epoch and schema user id are set before
        // EnqPolyToken reads the token.
        EnqPolyTokenPrepare(polytoken);

        EnqPolyToken(polytoken);
    }

    //
    // EnqPolyTokenPrepare: prepare message for a deferred call
    //
    void EnqPolyTokenPrepare(JEMPolyToken polytoken) throws JEMException
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "EnqPolyTokenPrepare: begin");;

        try{
            // make sure a propagation ctx carries the current epoch
            JEMPropagationCtx propctx = polytoken.getPropCtx();
            if (propctx == null)
            {
                propctx  = new JEMPropagationCtx();
                polytoken.setPropCtx(propctx);
            }
            propctx.setEpoch(getEpoch());

            // A schema user id already on the token is kept; only a missing one falls back to the
            // user of the session's schema.
            if(polytoken.getSchemaUserId() == null)
            {
                polytoken.setSchemaUserId(JEMsess.getSchema().getUserId());
            }
        }
        catch(Exception exc)
        {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "EnqPolyTokenPrepare: exc");;
            // Unlike fixEnqDest, this wraps the failure without passing the original exception as
            // the cause.
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_SND_ERROR");
        }

        // Some trace printing
        polytoken.Print("EnqPolyTokenPrepare: end");
    }

    //
    // EnqPolyToken: method enques a polytoken
    //
    void EnqPolyToken(JEMPolyToken polytoken) throws JEMException
    {
        // Routing data comes from the token itself: the handle decides que or tpc, and the token
        // property supplies name, operation and scheduling user.
        Object             msgdata    = null;
        JEMTokenProperty   tokprop    = null;
        JEMHandle          desthandle = null;
        String             destname   = null;
        String             destop     = null;
        String             scheduserid= null;

        polytoken.Print("EnqPolyToken: begin");

        try{
            // check tok properties
            desthandle = polytoken.getJEMHandle();
            tokprop    = polytoken.getTokProperty();
            destname   = tokprop.getDestName();
            destop     = tokprop.getDestOp();
            scheduserid= tokprop.getSchedUserId();

            // set dest defaults
            if (destname == null)
                    destname = JEMsess.nameOf(MATCHQUE);
            if (destop == null)
                    destop = "JEMDESTOP_MATCH";
            if (scheduserid == null)
                    tokprop.setSchedUserId(polytoken.getSchemaUserId());

            // Raw client payload
            if ((tokprop != null) &&
                (tokprop.getPayloadType().equals("JEMPAYLOAD_RAW")))
            {
                // For a raw payload, the object instance of tuple 0 of the incoming poly tuple is
                // sent on its own, not the whole token.
                JEMPolyTuple sndpolytup = polytoken.getInPolyTuple();
                JEMTuple sndtup         = sndpolytup.getCurrTuple(0);

                // For Client JavaObjects, we extract the payload from the current tuple.
                msgdata  = sndtup.getObjInst();
            }
            // otherwise send the token's wire payload
            else
            {
                // Every other payload type sends the wire form of the whole token.
                msgdata = JEMPolyToken.extractWirePayload(polytoken);
            }

            DfbusEnq(desthandle, destop, destname, tokprop, msgdata);
        }
        catch (JEMException jemexc)
        {
            // JEMExceptions from the enqueue path pass through unchanged; any other exception
            // becomes TOK_SND_ERROR without its cause.
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "EnqPolyToken: jemexc");;
            throw jemexc;
        }
        catch(Exception exc)
        {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "EnqPolyToken: exc");;
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_SND_ERROR");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "EnqPolyToken: end");
    }

    //
    // DfbusEnq: method enques a message
    //
    void DfbusEnq(JEMHandle desthandle, String destop, String destname, JEMTokenProperty  tokprop, Object msgdata) throws JEMException
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "DfbusEnq: begin");;

        // dest kind 1 is a que, anything else a tpc
        if (desthandle.getDestKind() == JEMDest.JMSDESTKIND_QUE)
        {
                // Both branches take the same arguments; only the kind of destination object that
                // is looked up or created differs.
                QueEnq(desthandle, destop, destname, tokprop, msgdata);
        }
        else
        {
                TpcEnq(desthandle, destop, destname, tokprop, msgdata);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "DfbusEnq: end");;
    }

    //
    // QueEnq: method enques a message
    //
    void QueEnq(JEMHandle desthandle, String qop, String qname, JEMTokenProperty  tokprop, Object msgdata) throws JEMException
    {
        JEMQue que   = null;
        String dblink = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "QueEnq: begin");;

        // Queues are matched by name alone, so a second send to the same name reuses the queue
        // object cached in Dstlst.
        que = (JEMQue)FindDest(desthandle, qname);
        if (que == null)
        {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "QueEnq: !que");;

                // create que dfltAttrs
                String excqname = this.getHomeExcQname();
                // The database link comes from the destination handle, so a remote queue is opened
                // through that link.
                dblink =  desthandle.getDestDblink(JEMsess);

                // set using ctxprop, if one exists
                String desttschema = JEMSys.JEM_SRVUSER;
                String destqtname = "QT";
                if (tokprop != null)
                {
                        // When a property object is present, its schema and queue table replace
                        // the defaults even if they are null.
                        desttschema = tokprop.getDestTschema();
                        destqtname  = tokprop.getDestQtname();
                }

                // create que
                que = new JEMQue( JEMsess,
                                  dblink,
                                  desttschema,
                                  destqtname,
                                  qname,
                                  excqname,
                                  "SYS.AQ$_JMS_BYTES_MESSAGE",
                                  "AQQueueProperty.NORMAL_QUEUE",
                                  qop,
                                  "JEMQUEDIR_SND");
                // The queue is initialized before it is cached, so every entry later found by
                // FindDest has already run InitQue.
                que.InitQue();

                Dstlst.add(que);
        }
        else
        {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "QueEnq: que");;
        }

        // Ser the tok
        int[] msgdata_len   = new int[1];
        // The payload object is serialized to bytes here; Deflate receives a one-element array as
        // its length out-parameter.
        byte[]sermsgdata    = JEMObj.Deflate(msgdata, msgdata_len);

        que.Enq(tokprop, sermsgdata);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "QueEnq: end");;
    }


    //
    // TpcEnq: method enques a message
    //
    void TpcEnq(JEMHandle desthandle, String top, String tname, JEMTokenProperty  tokprop, Object msgdata) throws JEMException
    {
        JEMTpc tpc = null;
        String dblink = null;
        String tdir  = "JEMTPCDIR_PUBSUB";

        JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcEnq: begin");;

        // Topics are looked up by name, publisher name and database link together (see FindDest),
        // not by name alone.
        tpc = (JEMTpc)FindDest(desthandle, tname);
        if (tpc == null)
        {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcEnq: !tpc");;

                // create many different defaults
                String excqname     = this.getHomeExcQname();
                dblink = desthandle.getDestDblink(JEMsess);

                // set using ctxprop, if one exists
                String desttschema = JEMSys.JEM_SRVUSER;
                String destqtname = "QT";
                String desttpubname = null;
                if (tokprop != null)
                {
                        desttschema = tokprop.getDestTschema();
                        destqtname  = tokprop.getDestQtname();
                        // The publisher name is taken from the token property first; the handle's
                        // publisher name is used only when the property gives none.
                        desttpubname = tokprop.getTpcPubName();
                }

                // if'not there, get desthandle info
                if (desttpubname == null)
                        desttpubname = desthandle.getTpcPubName();

                // create tpc
                tpc = new JEMTpc( JEMsess,
                                  dblink,
                                  desttschema,
                                  destqtname,
                                  tname,
                                  excqname,
                                  "SYS.AQ$_JMS_BYTES_MESSAGE",
                                  "AQQueueProperty.NORMAL_QUEUE",
                                  top,
                                  tdir);
                // The publisher name is set before InitTpc, so initialization runs with the chosen
                // name.
                tpc.setTpcPubSubName(desttpubname);
                tpc.InitTpc();

                Dstlst.add(tpc);
        }
        else
        {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcEnq: tpc");;
        }

        // Ser the tok
        int[] msgdata_len   = new int[1];
        byte[]sermsgdata    = JEMObj.Deflate(msgdata, msgdata_len);
        tpc.Enq(tokprop, sermsgdata);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcEnq: end");;
    }

    //
    // FindDest: method returns a pre-created Que or Tpc object,
    //           given a dname. This is an optimization.
    //
    //
    Object FindDest(JEMHandle desthandle, String dname)
    {
        Object obj = null;
        ListIterator liter = null;
        JEMQue que = null;
        JEMTpc tpc = null;
        String cur_dname = null;
        String cur_duserid = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: begin; size="+Dstlst.size());;

        liter        = Dstlst.listIterator(0);
        // The list is scanned in insertion order and the first matching entry is returned, so with
        // duplicates the entry added first wins.
        while(liter.hasNext())
        {
            obj     = liter.next();

            JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest(QUE): inside while;"+obj);;
            if (obj instanceof JEMQue)
            {
                que  = (JEMQue)obj;
                cur_dname = que.getQueName();
                JEMSession quesess = que.getJEMSession();
                // A cached queue with no session ends the whole lookup with null at once, without
                // checking the entries after it.
                if (quesess == null)
                    return null;
                cur_duserid = quesess.getUserId();
                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest(QUE): inside while;"+
                                                                        "|CurrDname="+
                                                                           cur_dname+
                                                                        "|FindDname="+
                                                                           dname);;

                // A queue's session user id is fetched and traced but plays no part in the match;
                // equal names are enough.
                if (cur_dname.equals(dname))
                {
                     JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: found dest");;
                     return obj;
                }
            }
            else
            {
                String cur_tdblink = null;
                String cur_tpubname = null;

                tpc = (JEMTpc)obj;
                cur_dname = tpc.getTpcName();
                cur_tdblink = tpc.getTdblink();
                cur_tpubname = tpc.getTpcPubName();

                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest(TPC):while;"+
                                                                    "|Curr_Tdblink="+cur_tdblink+
                                                                    "|Curr_Dname="+cur_dname+
                                                                    "|Find_Dname="+dname+
                                                                    "|Curr_tpubname="+cur_tpubname);;

                if (!cur_dname.equals(dname))
                {
                        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: cur_dname != dname; cont");;
                        continue;
                }

                // Must match tpubname
                if (desthandle == null)
                {
                        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: !desthandle");;
                        String desttpubname = JEMSys.JEM_ANY_APPGROUPNAME;

                        // With no handle, a topic matches only if its publisher name equals
                        // JEM_ANY_APPGROUPNAME.
                        if (!cur_tpubname.equals(desttpubname))
                        {
                                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: mismatch tpubname; desttpubname="+desttpubname+"; cont");;
                                continue;
                        }
                        // without a handle only local (no dblink) tpcs match
                        if (cur_tdblink != null)
                        {
                                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: !desthandle & cur_tdblink; cont");;
                                continue;
                        }
                }
                else
                {
                        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: desthandle");;
                        String desttpubname = desthandle.getTpcPubName();
                        if (!cur_tpubname.equals(desttpubname))
                        {
                                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: mismatch tpubname; desttpubname="+desttpubname+"; cont");;
                                continue;
                        }

                        // Match dblink
                        String dblink = desthandle.getDestDblink(JEMsess);

                        // Database links match when both are null or both are equal strings. For
                        // example, handle link "L1" against a cached local topic (null) fails the
                        // first test, and "L1" against "L2" fails the second.
                        if ((dblink!= null && cur_tdblink == null) ||
                             (dblink== null && cur_tdblink != null))
                        {
                                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: mismatch dblink-1; cont");;
                                continue;
                        }
                        else if ((dblink!= null && cur_tdblink != null) &&
                                        (!dblink.equals(cur_tdblink)))
                        {
                                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: mismatch dblink-2; cont");;
                                continue;
                        }
                }

                JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: found dest: cur_tdblink="+cur_tdblink);;

                return obj;
            }
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindDest: !find, Dname="+dname);;
        return null;
    }


	//
	// FindSchedule: method returns a pre-created Tpc object,
	//				 given a usr_tdblink for sched
	//
	Object FindSchedule(String usr_tdblink)
	{
		Object obj = null;
		ListIterator liter = null;
		JEMQue que = null;
		JEMTpc tpc = null;
                String cur_tdblink = null;

		JEMSys.Trace(this, JEMSys.TraceLvl5, "FindSchedule: begin");;

		liter        = Dstlst.listIterator(0);
		while(liter.hasNext())
		{
		    obj     = liter.next();

                    // Queues are skipped, so only topics can be returned.
                    if (obj instanceof JEMTpc)
                    {
                        tpc = (JEMTpc)obj;
                        cur_tdblink = tpc.getTdblink();

                        // A topic without a link can never match; for the same reason a null
                        // usr_tdblink finds nothing, since a non-null link never equals null.
                        if (cur_tdblink == null)
                            continue;

                        JEMSys.Trace(this, JEMSys.TraceLvl5, "FindSchedule:while; "+
                                                                    " CurrTdblink="+
                                                                      cur_tdblink+
                                                                    ", UsrTdblink ="+
                                                                      usr_tdblink);;

                        // Our matching mechanism is based on the dblinks;
                        // tpcs without a dblink are skipped
                        if (!cur_tdblink.equals(usr_tdblink))
                            continue;
                        else
                        {
			    JEMSys.Trace(this,
                                         JEMSys.TraceLvl5,
                                         "FindSchedule:while, find, UsrTdblink="+
                                         usr_tdblink);;
                            // Matching ignores topic name and publisher name, so the first cached
                            // topic on that link is returned.
                            return obj;
                        }
                    }
		}

		JEMSys.Trace(this, JEMSys.TraceLvl5, "FindSchedule: !find, UsrTdblink="+usr_tdblink);;
		return null;
	}

    //
    // InitCtxIds: initialize jms ctx ids
    //
    void InitCtxIds()
    {
        // Runs once from the constructor; the ids are copied, so later changes in the metadata do
        // not reach these fields.
        SysIid = Dfbusmetadata.getSysIid();
        SysAid = Dfbusmetadata.getSysAid();
        GlbIid = Dfbusmetadata.getSysGlbIid();
        GlbAid = Dfbusmetadata.getSysGlbAid();
        IxnAid = Dfbusmetadata.getSysIxnAid();
    }

    //
    // NewId: gen a new id
    //
    String NewId() throws JEMException
    {
        JEMSql   jsqlsel  = null;
        String      newid    = null;
        try{
            // prepare select stmt
            String sqltxtsel =
                "select SYS_GUID()       "+
                "from  dual          ";

            jsqlsel = JEMSql.Prepare(JEMsess, sqltxtsel, JEMSql.SQLSEL);
            jsqlsel.Execute(true);
            // A failed execute is raised as NEWID_ERROR inside the try block. The catch for
            // generic exceptions then closes the statement and raises NEWID_ERROR again, with this
            // exception as the cause.
            if (!jsqlsel.Succ)
            {
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWID_ERROR");
            }
            // The first column is read before the statement is closed, because closing it ends
            // access to the result set.
            newid = jsqlsel.Rset.getString(1);
            jsqlsel.close();

            JEMSys.Trace(this, JEMSys.TraceLvl5, "NewId: "+newid);
        }
        catch(SQLException sqlexc)
        {
            JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "NewId: sql exc");
            if (jsqlsel != null)  jsqlsel.close();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWID_ERROR", sqlexc);
        }
        catch(Exception exc)
        {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "NewId: exc");
            if (jsqlsel != null)  jsqlsel.close();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWID_ERROR", exc);
        }

        return newid;
    }

    String NewIid() throws JEMException
    {
        // NewIid, NewAid and NewRefid all draw from the same generator, so instance, application
        // and reference ids come from one shared value space.
        return NewId();
    }

    String NewAid() throws JEMException
    {
        return NewId();
    }

    String NewRefid() throws JEMException
    {
        return NewId();
    }

    String getSysIid()
    {
        return SysIid;
    }

    String getSysAid()
    {
        return SysAid;
    }

    String getSysGlbIid()
    {
        return GlbIid;
    }

    String getSysGlbAid()
    {
        return GlbAid;
    }

    String getSysIxnAid()
    {
        return IxnAid;
    }

    boolean IsSysGlbIid(String iid)
    {
        // A null never matches, even if the stored global iid is also null.
        if ((iid == null) ||
            (!iid.equals(getSysGlbIid())))
            return false;
        return true;
    }

    boolean IsSysGlbAid(String aid)
    {
        if ((aid == null) ||
            (!aid.equals(getSysGlbAid())))
            return false;
        return true;
    }

    boolean IsSysIxnAid(String aid)
    {
        if ((aid == null) ||
            (!aid.equals(getSysIxnAid())))
            return false;
        return true;
    }

    //
    // IsSysObjAid: method returns true if the aid is an obj. one
    //
    boolean IsSysObjAid(String aid)
    {
        String handletxt = "JEMHANDLE$";

        if (aid == null)
          return false;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "IsObjAid: aid="+aid);
        // The marker may appear anywhere in the string, but the prefix check that follows accepts
        // only aids that start with it. For example, "XJEMHANDLE$1" is found at index 1, but its
        // first ten characters "XJEMHANDLE" do not equal the marker, so the result is false.
        int indx = aid.indexOf(handletxt, 0);
        if (indx == -1)
            return false;

        // Safe to cut here: indexOf found the marker, so the aid is at least as long as the
        // marker.
        String substr = aid.substring(0, handletxt.length());
        JEMSys.Trace(this, JEMSys.TraceLvl5, "IsObjAid:begin; substr="+substr);
        if ((substr == null) ||
            (!substr.equals(handletxt)))
            return false;

        return true;
    }

    //
    // CreateExecCtxId: method to create a new ExecCtxId
    //
    void CreateExecCtxId(String ctxtype, String iid, String aid, JEMHandle handle, String[] refctxid)
    {
        // The caller must pass refctxid with at least two slots: slot 0 receives the iid and slot
        // 1 the aid.
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId:begin");

        if (ctxtype.equals("JEMPORTHANDLETYPE_GLB"))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId: _GLB");
            refctxid[0] = getSysGlbIid();
            refctxid[1] = getSysGlbAid();
        }
        else if (ctxtype.equals("JEMPORTHANDLETYPE_IXN"))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId: _IXN");
            refctxid[0] = iid;
            refctxid[1] = getSysIxnAid();
        }
        else if (ctxtype.equals("JEMPORTHANDLETYPE_OBJ"))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId: _OBJ");
            // The object case reads both ids from the handle, so it needs a non-null handle.
            refctxid[0] = handle.getHandleIid();
            refctxid[1] = handle.getHandleAid();
        }
        else if (ctxtype.equals("JEMPORTHANDLETYPE_PRS"))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId: _PRS");
            refctxid[0] = iid;
            refctxid[1] = aid;
        }
        else
        {
            // An unknown type only traces and leaves refctxid as the caller filled it.
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId:ERROR");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateExecCtxId:end; |iid="+
                                                refctxid[0]+
                                                "|aid="+
                                                refctxid[1]);;
    }


    //
    // isDefaultAid: is the specified aid a default one?
    //
    static boolean isDefaultAid(String defaid) throws JEMException
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "isDefaultAid: begin; defaid="+defaid);;

        // invalid aid
        if (AidIsInvalid(defaid))
        {
            JEMSys.Trace(null, JEMSys.TraceLvl2, "ERROR: aid is invalid");
            return false;
        }
        // not a default aid
        else if (defaid.indexOf("JEMDEFAID-", 0) == -1)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "!DEFAULTAID;   newaid="+defaid);
            return false;
        }

        return true;
    }

    //
    // fixAid: method replaces the 0 prspeid term of a default aid, with
    //    a valid one
    //
    static String fixAid(String defaid, JEMHandle handle, String prspeid) throws JEMException
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "fixAid: begin; defaid="+defaid);;

        // invalid aid
        if (AidIsInvalid(defaid))
        {
            JEMSys.Trace(null, JEMSys.TraceLvl2, "ERROR: aid is invalid");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARG0");
        }
        // only a default aid with a prspeid & handle given is fixed
        else if (defaid.indexOf("JEMDEFAID-", 0) == -1)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "!DEFAULTAID;   newaid="+defaid);
            return defaid;
        }
        else if ((prspeid== null) ||
                (prspeid.equals("")))
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "!prspeid;      newaid="+defaid);
            return defaid;
        }
        else if (handle== null)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "!handle;          newaid="+defaid);
            return defaid;
        }

        // The tail from the first "-" on is kept. For example, "JEMDEFAID-7" gives "-7", and the
        // result is "JEMFXDEFAID-7-" followed by the object name, the handle id and prspeid, each
        // joined by "-".
        int indx = defaid.indexOf("-", 0);
        String tagindxstr = defaid.substring(indx);

        String newaid =  "JEMFXDEFAID"+
                         tagindxstr +
                         "-" +
                         handle.getObjectName()+
                         "-" +
                         handle.handleToId()+
                         "-" +
                         prspeid;
        JEMSys.Trace(null, JEMSys.TraceLvl5, "fixAid: end; newaid="+newaid);;

        return newaid;
    }


    //
    // fixHandleIds: method clients should use to get the correct Handle ids,
    //               given the txt passed in the usrstr.
    //
    static JEMRefHandleIds fixHandleIds(JEMSession jemsess, String datiid, String dataid, JEMHandle dathandle, String datprspeid, String usrtagtxt) throws JEMException
    {
            JEMRefHandleIds refhandleids = null;

            JEMSys.Trace(null, JEMSys.TraceLvl5, "fixHandleIds: begin; |iid="+datiid+
                                                                            "|aid="+dataid+
                                                                            "|tag="+usrtagtxt);
            // A missing tag text is rejected before the aid is touched.
            if (usrtagtxt == null)
            {
                JEMSys.Trace(null, JEMSys.TraceLvl5, "fixHandleIds: ERROR: usrtagtxt is null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
            }

            try{
                // if we have a 0 term HandleId & hanlde is given; fix the aid
                dataid = fixAid(dataid, dathandle, datprspeid);

                // Parse the user tag
                JEMTag usrtag = new JEMTag(usrtagtxt);
                int intagtype = usrtag.getType();

                // pick the ids according to the tag type:
                // 1 global, 2 ixn, 3/4 object
                if (intagtype == JEMTag.TAGTYPE_GLB)
                {
                        // Both ids come from the session's databus, not from this class's static
                        // state, so the session must already have a databus.
                        datiid = jemsess.getDfbus().getSysGlbIid();
                        dataid = jemsess.getDfbus().getSysGlbAid();
                }
                else if (intagtype == JEMTag.TAGTYPE_IXN)
                {
                    // aid is a special static one
                    dataid = jemsess.getDfbus().getSysIxnAid();
                } // if object
                else if ((intagtype == JEMTag.TAGTYPE_OBJ) ||
                        (intagtype == JEMTag.TAGTYPE_OBJDAT))
                {
                    if (dathandle == null)
                    {
                        JEMSys.Trace(null, JEMSys.TraceLvl5, "fixHandleIds: ERROR: dathandle is null");
                        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
                    }

                    // Get the ids from the handle
                    datiid = dathandle.getHandleIid();
                    // The null-key placeholder is turned into null, so the null check below
                    // rejects a handle whose key is empty.
                    if (datiid.equals("JEMHANDLE$PK$NULLPK"))
                    {
                        datiid = null;
                    }
                    dataid   = dathandle.getHandleAid();
                    if (dataid.equals("JEMHANDLE$PK$NULLPK"))
                        dataid = null;
                } // if type specified

                // This check also covers tag types none of the branches handle, whose ids pass
                // through from the arguments unchanged.
                if ((datiid == null) || (dataid == null))
                {
                    JEMSys.Trace(null, JEMSys.TraceLvl5, "fixHandleIds: ERROR: datiid or dataid are null");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
                }

                // rebuild the tag
                JEMTag dattag = JEMTag.ConvertTag(usrtag, datprspeid, datiid, dataid, dathandle);
                String dattagtxt = dattag.toString();

                // create a struct to return
                refhandleids = new JEMRefHandleIds(datiid, dataid, dathandle, datprspeid, dattagtxt);
            }
            catch(JEMException jemexc)
            {
                JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "fixHandleIds: jem exc");;
                // JEMExceptions raised above keep their own codes; only other exceptions are
                // turned into TOK_SND_ERROR.
                throw jemexc;
            }
            catch(Exception exc)
            {
                JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "fixHandleIds: jem exc");;
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_SND_ERROR", exc);
            }

            JEMSys.Trace(null, JEMSys.TraceLvl5, "fixHandleIds: end");
            return refhandleids;
    }

    //
    // IidIsInvalid: is this id invalid?
    //
    boolean IidIsInvalid(String iid)
    {
        // Valid iids hold 1 to IID_MAXLEN (50) characters.
        if ((iid == null) ||
            (iid.equals("")) ||
            (iid.length() > IID_MAXLEN))
        {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "IidIsInvalid: t1");
                return true;
        }
        return false;
    }

    //
    // AidIsInvalid: is this id invalid?
    //
    static boolean AidIsInvalid(String aid)
    {
        // Null or empty aids are always invalid.
        if ((aid == null) ||
            (aid.equals("")))
        {
                return true;
        }
        else if ((aid.indexOf("JEMDEFAID-", 0) == -1) &&
                (aid.indexOf("JEMFXDEFAID", 0) == -1) &&
                (aid.length() > ID_MAXLEN))
        {
                return true;
        }
        else if (((aid.indexOf("JEMDEFAID-", 0) != -1) ||
                (aid.indexOf("JEMFXDEFAID", 0) != -1)) &&
                (aid.length() > AID_MAXLEN))
        {
                return true;
        }
        return false;
    }

    //
    // getHomeInstid: get instid of the currently opened schema
    //
    String getHomeInstid()
    {
        return HomeInstid;
    }

    //
    // getHomeHandle: handle for the Schema object
    JEMHandle getHomeHandle()
    {
        return HomeHandle;
    }

    //
    // getHomeExcQname: get exception que name (none is used)
    //
    String getHomeExcQname()
    {
        // Always null here, so the queues and topics created by QueEnq and TpcEnq get a null
        // exception queue name.
        return null;
    }

    //
    // getHomeMatchQname: get matchqueisp name
    //
    String getHomeMatchQname()
    {
        return JEMsess.nameOf(MATCHQUE);
    }

    //
    // getHomeSchedQname: get schedqueisp name
    //
    String getHomeSchedQname()
    {
        return JEMsess.nameOf(SCHEDQUE);
    }

    //
    // getHomeExcQue: get exception que object
    //
    JEMQue getHomeExcQue()
    {
        // The null handle makes FindDest apply the no-handle topic rules: any-app-group publisher
        // name and no database link.
        return (JEMQue)FindDest(null, getHomeExcQname());
    }

    //
    // getHomeMatchQue: get matchqueisp object
    //
    JEMQue getHomeMatchQue()
    {
        return (JEMQue)FindDest(null, getHomeMatchQname());
    }

    //
    // getHomeSchedQue: get schedqueisp object
    //
    JEMQue getHomeSchedQue()
    {
        return (JEMQue)FindDest(null, getHomeSchedQname());
    }

    /*
    ** Attribute accessor methods
    */
    String getInstId()
    {
        // Each accessor below reads the metadata object again on every call, so callers such as
        // EnqPolyTokenPrepare get its current values and not a cached copy.
        return Dfbusmetadata.getInstId();
    }

    String getVersion()
    {
        return Dfbusmetadata.getVersion();
    }

    long getMaxRxnRetry()
    {
        return Dfbusmetadata.getMaxRxnRetry();
    }

    BigDecimal getTokttlDiff()
    {
        return Dfbusmetadata.getTokttlDiff();
    }

    BigDecimal getTokttlcallDiff()
    {
        return Dfbusmetadata.getTokttlcallDiff();
    }

    BigDecimal getTokttldatDiff()
    {
        return Dfbusmetadata.getTokttldatDiff();
    }

    BigDecimal getTokclnttlDiff()
    {
        return Dfbusmetadata.getTokclnttlDiff();
    }

    BigDecimal getRxnttlDiff()
    {
        return Dfbusmetadata.getRxnttlDiff();
    }

    long getGCcycle()
    {
        return Dfbusmetadata.getGCcycle();
    }

    long getEpoch()
    {
        return Dfbusmetadata.getEpoch();
    }

    long getEpochNext()
    {
        return Dfbusmetadata.getEpochNext();
    }

    String getState()
    {
        return Dfbusmetadata.getState();
    }

    String getCreateDate()
    {
        return Dfbusmetadata.getCreateDate();
    }

    LinkedList getDstLst()
    {
        // Returns the cache list itself, so callers share it with FindDest and DelDstLst.
        return Dstlst;
    }

}
