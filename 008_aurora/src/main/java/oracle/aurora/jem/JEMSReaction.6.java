package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.ListIterator;

public class JEMSReaction extends JEMReaction {

   /**
    * Bit 512 keeps "TOKRS_EXC" tokens through a partial defer-list clean.
    */
   long Flags;

   /**
    * Session that supplies the dfbus and sdfbus used to store deferred tokens.
    */
   JEMSession JEMsess;

   /**
    * Appends this tuple's scope strings, each "$"-delimited with a scope prefix, to the iid and
    * aid scope buffers, each at most once.
    */
   static void BuildRxnScope(String iid, String aid, JEMHandle handle, JEMTuple intup, StringBuffer scpiidbuf, StringBuffer scpaidbuf)
      throws JEMException
   {
      JEMSession jemsess = null;
      JEMDfbus dfbus = null;
      JEMTag intag = null;
      String scpiid = null;
      String scpaid = null;
      String scpiidbufstr = null;
      String scpaidbufstr = null;
      int iidindx;
      int aidindx;
      int i;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: begin");

      try
      {
         jemsess = (JEMSession)JEMSession.getSessCtx();

         dfbus = (JEMDfbus)jemsess.getDfbus();

         intag = intup.getTag();

         i = intag.getType();

         // A type 0 tag returns at once and leaves both buffers untouched. Types 3 and 4 share the
         // handle's scope, and any type above 4, or below 0, falls into the last branch.
         if( i == 0 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _ERR");

            return;
         }

         else if( i == 1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _GLB");

            scpiid = "SCPIIDGLB$" + dfbus.getSysGlbIid() + "$";
            scpaid = "SCPAIDGLB$" + dfbus.getSysGlbAid() + "$";
         }
         else if( i == 2 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _IXN");

            scpiid = "SCPIIDIXN$" + iid + "$";
            scpaid = "SCPAIDIXN$" + dfbus.getSysIxnAid() + "$";
         }
         else if( i == 3 || i == 4 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _OBJ|_OBJDAT");

            scpiid = "SCPIIDOBJ$" + handle.getHandleIid() + "$";
            scpaid = "SCPAIDOBJ$" + handle.getHandleAid() + "$";
         }
         else
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _PRS");

            scpiid = "SCPIIDPRS$" + iid + "$";
            scpaid = "SCPAIDPRS$" + aid + "$";
         }

         scpiidbufstr = scpiidbuf.toString();

         scpaidbufstr = scpaidbuf.toString();

         // Both buffers are searched independently, so one scope string can be appended while the
         // other is already present. The trailing "$" makes "SCPIIDPRS$ab$" not match inside
         // "SCPIIDPRS$abc$".
         iidindx = scpiidbufstr.indexOf(scpiid, 0);

         if( iidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: scpiidbuf.append(scpiid)");

            scpiidbuf.append(scpiid);
         }

         aidindx = scpaidbufstr.indexOf(scpaid, 0);

         if( aidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: scpaidbuf.append(scpaid)");

            scpaidbuf.append(scpaid);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "BuildRxnScope; JEM exc");

         throw new JEMException(2, "RXN_READ_ERROR", JEMexc);
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildRxnScope: exc");

         throw new JEMException(2, "RXN_READ_ERROR", exc);
      }

      scpiidbufstr = scpiidbuf.toString();
      scpaidbufstr = scpaidbuf.toString();

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: end; |scpiidbufstr=" + scpiidbufstr + "|scpaidbufstr=" + scpaidbufstr );
   }

   /**
    * Records the tuple's scope ids: "SCPIID$id$" and "SCPAID$id$" go to the full buffers when
    * absent, and the bare ids go to the plain buffers.
    */
   static void BuildRxnMatchId(String iid, String aid, JEMHandle handle, JEMTuple intup, StringBuffer scpiidbuf, StringBuffer scpaidbuf, StringBuffer fullscpiidbuf, StringBuffer fullscpaidbuf)
      throws JEMException
   {
      JEMSession jemsess = null;
      JEMDfbus dfbus = null;
      JEMTag intag = null;
      String scpiid = null;
      String scpaid = null;
      String fullscpiidbufstr = null;
      String fullscpaidbufstr = null;
      String scpiidbufstr = null;
      String scpaidbufstr = null;
      String scpiidall = null;
      String scpaidall = null;
      int iidindx;
      int aidindx;
      int i;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: begin");

      try
      {
         jemsess = (JEMSession)JEMSession.getSessCtx();

         dfbus = (JEMDfbus)jemsess.getDfbus();

         intag = intup.getTag();

         i = intag.getType();

         // A type 0 tag adds nothing to any of the four buffers. The other branches pick the same
         // id sources as BuildRxnScope.
         if( i == 0 )
         {
            return;
         }
         else if( i == 1 )
         {
            scpiid = dfbus.getSysGlbIid();
            scpaid = dfbus.getSysGlbAid();
         }
         else if( i == 2 )
         {
            scpiid = iid;
            scpaid = dfbus.getSysIxnAid();
         }
         else if( i == 3 || i == 4 )
         {
            scpiid = handle.getHandleIid();
            scpaid = handle.getHandleAid();
         }
         else
         {
            scpiid = iid;
            scpaid = aid;
         }

         fullscpiidbufstr = fullscpiidbuf.toString();
         fullscpaidbufstr = fullscpaidbuf.toString();

         // The full buffers are searched for the bare id, without the "SCPIID$" prefix, so any
         // occurrence, even inside a longer id, counts as already present.
         iidindx = fullscpiidbufstr.indexOf(scpiid, 0);

         aidindx = fullscpaidbufstr.indexOf(scpaid, 0);

         if( iidindx == -1 || aidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: .append(scpiid, scpaid)");

            scpiidall = "SCPIID$" + scpiid + "$";
            scpaidall = "SCPAID$" + scpaid + "$";

            if( iidindx == -1 )
            {
               fullscpiidbuf.append(scpiidall);
            }
            if(  aidindx == -1 )
            {
               fullscpaidbuf.append(scpaidall);
            }

            // Whenever either id is new, both plain ids are appended to the plain buffers with no
            // separator, so those buffers can hold the same id more than once.
            scpiidbuf.append(scpiid);
            scpaidbuf.append(scpaid);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "BuildRxnMatchId; JEM exc");

         throw new JEMException(2, "RXN_READ_ERROR", JEMexc);
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildRxnMatchId; exc");

         throw new JEMException(2, "RXN_READ_ERROR", exc);
      }

      fullscpiidbufstr = fullscpiidbuf.toString();
      fullscpaidbufstr = fullscpaidbuf.toString();

      scpiidbufstr = scpiidbuf.toString();
      scpaidbufstr = scpaidbuf.toString();

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: end;  fullscpiidbufstr=" + fullscpiidbufstr + "|fullscpaidbufstr=" + fullscpaidbufstr + "|scpiidbufstr=" + scpiidbufstr + "|scpaidbufstr=" + scpaidbufstr);
   }


   void AddImmedPolyToken(JEMPolyToken polytoken, int stormode, boolean setserial_flag)
      throws JEMException
   {
      AddPolyToken(getImmedLst(), polytoken, stormode, setserial_flag);
   }

   void AddDeferPolyToken(JEMPolyToken polytoken, int stormode)
      throws JEMException
   {
      AddPolyToken(getDeferLst(), polytoken, stormode, true);
   }

   /**
    * Wraps the token with its storage mode in a holder and appends it to the given list.
    */
   void AddPolyToken(LinkedList addlst, JEMPolyToken polytoken, int stormode, boolean setserial_flag)
      throws JEMException
   {
      JEMTokenHolder tokcb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyToken:begin");

      try
      {
         tokcb = new JEMTokenHolder(polytoken, stormode);

	 addlst.add(tokcb);

         // disk-stored tokens mark the reaction for serialization
         if( stormode == 1 && setserial_flag )
         {
            setSerializeFlag();
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "AddPolyToken: exc");

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyToken:end");

      return;
   }

   /**
    * Stores every deferred token at the given SCN, skipping null holders and holders without a
    * token.
    */
   void ApplyDeferPolyToken(BigDecimal newscn)
      throws JEMException
   {
      JEMDfbus dfbus = (JEMDfbus)JEMsess.getDfbus();
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      LinkedList lst = null;
      ListIterator liter = null;
      int ii;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:begin");

      try
      {
         lst = getDeferLst();

         liter = lst.listIterator(0);

         ii = 0;

         // This loop stores every deferred token but never removes any; the defer list is emptied
         // only by CleanDeferPolyToken.
         while( liter.hasNext() )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for:" + (new Integer(ii)).toString());

            tokcb = (JEMTokenHolder)(liter.next());

            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for: ERR; !tokcb");

               ii++;

               continue;
            }

            polytoken = (JEMPolyToken)tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for: ERR; !polytok");

               ii++;

               continue;
            }

            polytoken.Print("ApplyDeferPolyToken");

            // Only store operations take this reaction's TTL difference. It must be set before
            // StorePolyToken writes or enqueues the token.
            if( polytoken.getOp().equals("TOKOP_STORE") )
            {
               polytoken.setTokttlDiff(getTokttlDiff());
            }

            StorePolyToken(polytoken, newscn, tokcb.getStorMode());

            ii++;
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ApplyDeferPolyToken: JEM exc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "ApplyDeferPolyToken; exc");

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:end");

      return;
   }

   LinkedList toListImmedPolyToken(LinkedList inlst)
      throws JEMException
   {
      return toListPolyToken(getImmedLst(), inlst);
   }

   LinkedList toListDeferPolyToken(LinkedList inlst)
      throws JEMException
   {
      return toListPolyToken(getDeferLst(), inlst);
   }

   /**
    * Adds every listed token not in mode 2 to inlst and returns the resulting list.
    */
   LinkedList toListPolyToken(LinkedList searchlst, LinkedList inlst)
      throws JEMException
   {
      JEMDfbus dfbus = (JEMDfbus)JEMsess.getDfbus();
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      ListIterator liter = null;
      int i = 0;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:begin");

      try
      {
         liter = searchlst.listIterator(0);

         i = 0;

	 while( liter.hasNext() )
	 {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while:" + (new Integer(i)).toString());

            tokcb = (JEMTokenHolder)(liter.next());

            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: !tokcb; cont");

               i++;

               continue;
            }

            polytoken = (JEMPolyToken)tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: !polytok; cont");

               i++;

               continue;
            }

            polytoken.Print("toListPolyToken: defer polytoken");

            polytoken.getOp();

            polytoken.getReason();

            // Tokens held in mode 2 (enqueue) are left out of the returned list; only the other
            // modes contribute through toList.
            if( tokcb.getStorMode() == 2 )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: RXNSTOREMODE_ENQ; cont");

               i++;

               continue;
            }

            // toList may return a different list than it was given, so the result replaces inlst.
            inlst = polytoken.toList(inlst);

            i++;
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "toListPolyToken: JEM exc");

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:end");

      return inlst;
   }

   void StorePolyToken(JEMPolyToken polytoken, BigDecimal newscn, int stormode)
      throws JEMException
   {
      Object objsdfbus = (Object)JEMsess.getSDfbus();
      JEMSDfbus sdfbus = (JEMSDfbus)objsdfbus;
      JEMDfbus dfbus = (JEMDfbus)JEMsess.getDfbus();
      JEMTrk trkinfo = null;

      try
      {
         // Mode 1 writes the token to disk at newscn. Mode 2 writes only the tracking info and
         // puts the token on the queue. Any other mode does nothing.
         if( stormode == 1 )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: begin; RXNSTOREMODE_DISK");

            dfbus.EnqPolyTokenPrepare(polytoken);

            sdfbus.TrackPolyToken(polytoken);

            trkinfo = (JEMTrk)polytoken.getTrk();

            if( trkinfo != null )
            {
	       trkinfo.setDirection("DIRECTION_SND");
            }

            // The disk write goes through a JEMSPolyToken built from the prepared token, after
            // preparing, tracking and setting the send direction.
            polytoken = new JEMSPolyToken(polytoken);

            polytoken.Print("JEMSReaction::StorePolyToken");

            polytoken.StoreToDisk(newscn, false);
         }
         else if( stormode == 2 )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: begin; RXNSTOREMODE_ENQ");

            dfbus.EnqPolyTokenPrepare(polytoken);

            sdfbus.TrackPolyToken(polytoken);

            trkinfo = (JEMTrk)polytoken.getTrk();

            if( trkinfo != null )
            {
               trkinfo.setDirection("DIRECTION_SND");

               // Tracking info is written to disk before the token is enqueued; a token without
               // tracking info is still enqueued.
               trkinfo.StoreToDisk(null);
            }
            else
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: !trkinfo; skip Trkinfo.StoreToDisk");
            }

            dfbus.EnqPolyToken(polytoken);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "StorePolyToken: JEM exc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "StorePolyToken; exc");

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken:end");

      return;
   }


   void CleanDeferPolyToken(boolean cleanall_flag)
   {
      LinkedList lst = null;
      ListIterator liter = null;
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      int i = 0;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:begin");

      try
      {
         lst = getDeferLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while:" + (new Integer(i)).toString());

            tokcb = (JEMTokenHolder)liter.next();

            // Null holders and holders without a token are skipped and stay in the list; i counts
            // only the tokens actually cleaned.
            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while: ERROR; tokcb == null");

               continue;
            }

            polytoken = (JEMPolyToken)tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while: ERROR; polytok == null");

               continue;
            }

            polytoken.Print("CleanDeferPolyToken");

	    // Unless every token is being cleaned, a token whose reason is "TOKRS_EXC" is kept in the
	    // defer list when bit 512 of Flags is set; all other tokens are cleaned and removed.
	    if( !cleanall_flag && polytoken.getReason() == "TOKRS_EXC")
	    {
	      if( JEMSys.Bit(Flags, 512L) )
              {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken: skip clean");

                 continue;
              }
	    }

            polytoken.Clean();

            liter.set(null);

            liter.remove();

            i++;
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CleanDeferPolyToken: exc");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:end");

      return;
   }


   JEMSsa AddChkSsaLst(String iid, String aid, JEMPolyTuple polytup, String type)
      throws JEMException
   {
      LinkedList lst = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:begin");

      // A null poly tuple adds nothing and returns null instead of raising an error.
      if( polytup == null )
      {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:polytup == null");

         return null;
      }

      try
      {
         // The duplicate check runs first and the validity check before the add, so a duplicate or
         // invalid SSA never enters the list.
         CheckDupSsaLstPolyTuple(polytup);

         ssacb = new JEMSsa(iid, aid, polytup, type, this);

         ssacb.CheckValidSsaPolyTuple();

         lst = getSsaLst();

	 lst.add(ssacb);
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "AddChkSsaLst; jemexc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "AddChkSsaLst; exc");

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:end");

      return ssacb;
   }

   void CleanSsaLst()
   {
      LinkedList lst = null;
      ListIterator liter = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanSsaLst:begin");

      try
      {
         lst = getSsaLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            // Each entry is nulled and then removed, so the SSA list ends up empty.
            ssacb = (JEMSsa)liter.next();

            liter.set(null);

            liter.remove();
         }
      }
      catch ( Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CleanSsaLst:end");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanSsaLst:end");

      return;
   }

   boolean CheckTupleIsExclusive(JEMTuple tup)
   {
      JEMPolyTuple inpolytup = null;
      JEMTuple intup = null;
      boolean suc_flag;
      int ii;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive:begin");

      suc_flag = false;

      try
      {
         inpolytup = getInPolyTuple();

         if( inpolytup == null )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive: !inpolytup; ret  false");

            return suc_flag;
         }

         for( ii=0; ii<inpolytup.getSize(); ii++ )
         {
            intup = inpolytup.getCurrTuple(ii);

            // True only if an input tuple has bit 1 of its flags set and carries the same tag. A
            // missing input poly tuple or any exception gives false.
            if( JEMSys.Bit(intup.getFlags(), 1L) && intup.getTag().IsEq(tup.getTag()) )
            {
               suc_flag = true;

               break;
            }
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CheckTupleIsExclusive: exc");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive:end");

      return suc_flag;
   }

   void CheckDupSsaLstPolyTuple(JEMPolyTuple polytup)
      throws JEMException
   {
      JEMPolyTuple ssapolytup = null;
      LinkedList lst = null;
      ListIterator liter = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple:begin");

      try
      {
         lst = getSsaLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            ssacb = (JEMSsa)liter.next();

	    ssapolytup = ssacb.getPolyTuple();

            if( ssapolytup != null )
            {
               if( ssapolytup.CheckDup(polytup) )
               {
                  throw new JEMException(2, "RXN_UPDATE_ERROR");
	       }
            }
	 }
      }
      catch ( JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple: jemexc");

         liter.set(null);

         liter.remove();

         throw new JEMException(2, "RXN_UPDATE_ERROR", JEMexc);
      }
      catch ( Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple: exc");

         liter.set(null);

         liter.remove();

         throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple:end");

      return;
   }


}
