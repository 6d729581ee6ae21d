package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Session wrapper over the database. Each call pushes this object onto a per-UID session stack for
 * the length of one procedure call, so static helpers can reach it through getSessCtx.
 */
public class JEMSession
{
    JEMDfbus Dfbus;

    /**
     * Returns the active data for the handle ids adjusted by JEMDfbus.fixHandleIds as a
     * JEMDataToken, or null if none matches. Throws JEMException code 2 on null tag text or any
     * failure.
     */
    JEMDataToken retrieveActiveDataMain (String sessName, String userName,
                                        String datiid, String dataid, JEMHandle dathandle,
                                        String datprspeid, String usrtagtxt)
    throws JEMException
    {
        JEMDataToken dattok = null;
        JEMSql jsqlcall = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5,
            "retrieveActiveDataMain: begin"+ 
            "; |iid="+ datiid+ "|aid="+ dataid+ "|tagtxt="+ usrtagtxt);
        // This check runs before the session context is pushed, so the throw needs no
        // unsetSessCtx.
        if (usrtagtxt == null) {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: ERROR: usrtagtxt is null");
          throw new JEMException(2, "NULL_ARGS");
        }
        try
        {
            // This pushes this session onto the per-UID stack so that getSessCtx() returns it.
            // Every exit path below must pop it again with unsetSessCtx, including the not-found
            // return and each catch.
            setSessCtx(); 
            JEMSession jemsess = getSessCtx(); 

            JEMRefHandleIds refhandleids =
                JEMDfbus.fixHandleIds(jemsess, datiid, dataid, dathandle, datprspeid, 
                                usrtagtxt);

            // Slot 1 is the function result, slots 2–6 are inputs and slots 7–25 are outputs. The
            // registrations and getter indexes below must keep to this layout.
            String sqltxtcall =
                "{? = call  "+ JEMSys.JEM_SRVUSER+
                ".JEMJsp$$JEMToken$RetrAData"+
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
            jsqlcall= JEMSql.CallPrepare(this, sqltxtcall, 7);
            jsqlcall.CallStmt.registerOutParameter(1, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(7, Types.CLOB);
            jsqlcall.CallStmt.registerOutParameter(8, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(9, Types.BLOB);
            jsqlcall.CallStmt.registerOutParameter(10, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(11, Types.CLOB);
            jsqlcall.CallStmt.registerOutParameter(12, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(13, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(14, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(15, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(16, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(17, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(18, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(19, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(20, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(21, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(22, Types.BLOB);
            jsqlcall.CallStmt.registerOutParameter(23, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(24, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(25, Types.NUMERIC);
            jsqlcall.CallStmt.setString(2, sessName);
            jsqlcall.CallStmt.setString(3, userName);
            jsqlcall.CallStmt.setString(4, refhandleids.Datiid);
            jsqlcall.CallStmt.setString(5, refhandleids.Dataid);
            jsqlcall.CallStmt.setString(6, refhandleids.Usrtagtxt);
            jsqlcall.Execute(false);

              // A result of 0 means no active data matched, and null is returned rather than an
              // exception.
              if (jsqlcall.CallStmt.getInt(1) == 0) {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: Dest "+ "!found; ret null");
                jsqlcall.close();
                unsetSessCtx();
                return null;
              }

            CLOB res_polycnd = (oracle.sql.CLOB)jsqlcall.CallStmt.getCLOB(7);
            int res_polycnd_len = jsqlcall.CallStmt.getInt(8);
            BLOB res_objinst = (oracle.sql.BLOB)jsqlcall.CallStmt.getBLOB(9);
            int res_objinst_len = jsqlcall.CallStmt.getInt(10);
            CLOB res_textinst = (oracle.sql.CLOB)jsqlcall.CallStmt.getCLOB(11);
            int res_textinst_len = jsqlcall.CallStmt.getInt(12);
            String res_state = jsqlcall.CallStmt.getString(13);
            String res_op = jsqlcall.CallStmt.getString(14);
            String res_reason = jsqlcall.CallStmt.getString(15);
            String res_type = jsqlcall.CallStmt.getString(16);
            long res_flags = jsqlcall.CallStmt.getLong(17);
            String res_tokttl = jsqlcall.CallStmt.getString(18);
            String res_toktime = jsqlcall.CallStmt.getString(19);
            String res_schemausrid = jsqlcall.CallStmt.getString(20);
            String res_schemamsgid = jsqlcall.CallStmt.getString(21);
            // Outputs 22–24 are fetched but not kept.
            jsqlcall.CallStmt.getBLOB(22);
            jsqlcall.CallStmt.getInt(23);
            jsqlcall.CallStmt.getString(24);
            BigDecimal res_vid = (java.math.BigDecimal)jsqlcall.CallStmt.getBigDecimal(25);
            jsqlcall.close();

          //----  construct JEMDataToken & returns it
          String polycnd_str = (String)JEMObj.InflateCLob(res_polycnd, res_polycnd_len, "java.lang.String");
          JEMPolySelector polycnd = JEMPolySelector.fromStringToPolySelector(polycnd_str);
          // The binary instance takes precedence. The text CLOB is inflated only when the BLOB
          // yields null.
          Object objinst =  JEMObj.InflateBLob(res_objinst, res_objinst_len);
          if (objinst == null) objinst =  JEMObj.InflateCLob(res_textinst, res_textinst_len);
          JEMTuple rettup = new JEMTuple(res_type, 0, refhandleids.Usrtagtxt,
                                         polycnd, objinst, null, res_vid, 0L, res_flags);

          JEMSchema res_schema = new JEMSchema(res_schemausrid, res_schemamsgid);
          // A token built here is always marked TOKSTATUS_VALID.
          dattok = new JEMDataToken(rettup, refhandleids.Datiid, refhandleids.Dataid,
                                          res_vid,
                                          res_state, "TOKSTATUS_VALID",
                                          res_op, res_reason,
                                          res_type, res_tokttl, res_toktime,
                                          res_schema, res_flags);
          unsetSessCtx();
        }
        catch (SQLException sqlexc) { 
            JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: sql exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(2, "", sqlexc);
        }
        catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: jem exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw jemexc;
        }
        catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
            JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: end");

        return dattok;
    }

    /**
     * Calls the JEMDatabus.createAppGroupSubscriber procedure with dbusname and subname inside a
     * pushed session context.
     */
    void createAppGroupSubscriber (String dbusname, String subname)
    throws JEMException
    {
        JEMSql jsqlcall = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                "createAppGroupSubscriber: begin"+ 
                "; |dbusname="+ dbusname+ "|subname="+ subname);
        // A null subscriber name is a silent no-op. No context is pushed and no exception is
        // thrown.
        if (subname == null) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "createAppGroupSubscriber: !subname; "+ "ret");
        return;
        }

        try {
            setSessCtx();
            getSessCtx();

            String sqltxtcall = 
                    "{call  JEMDatabus.createAppGroupSubscriber(?, ?)}";
            jsqlcall= JEMSql.CallPrepare(this, sqltxtcall, 7);
            jsqlcall.CallStmt.setString(1, dbusname);
            jsqlcall.CallStmt.setString(2, subname);
            jsqlcall.Execute(false);

            jsqlcall.close();
            unsetSessCtx();
        }
        catch (SQLException sqlexc) {
            JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "createAppGroupSubscriber: sql exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(2, "", sqlexc);
        }
        catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "createAppGroupSubscriber: exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "createAppGroupSubscriber: end");

    }


//---------------------------------------------------------------------------
//----------------------- Static Manip functions ----------------------
//---------------------------------------------------------------------------

    static long getJulianDate()
    {
        // Milliseconds since the epoch from the JVM clock, not the database clock that getDate
        // reads.
        return System.currentTimeMillis();
    }

  // JEMSm wrappers over JEMSql
    static Date getDate(JEMSession jemsess)
    {
      // Reads the database server's SYSDATE. Any failure, or an empty result, returns null, and
      // errors are only traced.
      JEMSql jsqlsel = null;
      Date curdate = null;
      try{
          String sqltxtsel =
              "select SYSDATE    "+
              "from  dual    ";
          jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, 1);
          jsqlsel.Execute(false);
          if (jsqlsel.Succ){
              curdate = (java.sql.Date)jsqlsel.Rset.getDate(1);
          }
          jsqlsel.close();
          return curdate;
      }
      catch (SQLException sqlexc)
        { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getDate:sql exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getDate:JEM exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getDate:exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
    }

    /**
     * Same contract as getDate: null on any failure or empty result.
     */
    static String getDateTime(JEMSession jemsess)
    {
        JEMSql jsqlsel = null;
        String curdatetime = null;

        try {
            // Oracle's HH is the 12-hour hour and the mask has no AM/PM field, so 01:00 and 13:00
            // both format with hour 01.
            String sqltxtsel =
                "select TO_CHAR(SYSDATE, 'DD-MON-YYYY:HH:MI:SS')   "+
                "from  dual    ";
            jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, 1);
            jsqlsel.Execute(false);
            if (jsqlsel.Succ){
                curdatetime = jsqlsel.Rset.getString(1);
            }
            jsqlsel.close();
            return curdatetime;
        }
        catch (SQLException sqlexc)
        { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getDate:sql exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
        catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getDate:JEM exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
        catch (Exception exc)
        { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getDate:exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
    }

    static String CalcTtl(BigDecimal tokttldiff)
    {
        JEMSql jsqlsel = null;
        String tokttlstr = null;
        // A null offset returns null without touching the database.
        if (tokttldiff == null){ 
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: tokttldiff==null;"+ "return");
            return null;
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: begin; tokttldiff="+ tokttldiff.toString());
        try{
          // This needs a session already pushed by setSessCtx for this UID. Without a stack,
          // getSessCtx throws, and the catch below turns that into a null result.
          JEMSession jemsess = JEMSession.getSessCtx(); 	
          String sqltxtsel =
              "select                                                      "+
              "TO_CHAR(SYSDATE + (? / 86400), 'DD-MON-YYYY:HH:MI:SS')    "+
              "from  dual";
          jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, 1);
          jsqlsel.Stmt.setBigDecimal(1, tokttldiff);
          jsqlsel.Execute(true);
          tokttlstr = jsqlsel.Rset.getString(1);
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: tokttlstr="+ tokttlstr);
          jsqlsel.close();
        }
        catch (SQLException sqlexc)
          { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "CalcTtl: sql exc");
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        catch (JEMException JEMexc)
          { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "CalcTtl: JEM exc");
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        catch (Exception exc)
          { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "CalcTtl: exc");
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: end");
        return tokttlstr;
    }

    boolean IsPortHandleInvalid (JEMPortHandle jee)
    {
        String iid = null;
        String aid = null;
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: begin");
        // A null handle counts as invalid. Otherwise the handle is invalid when either its iid or
        // its aid fails the Dfbus checks.
        if (jee == null){
          JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: true-1");
          return true;
        }
      iid = jee.getIid();
      aid = jee.getAid();
      if ((Dfbus.IidIsInvalid(iid)) ||
          JEMDfbus.AidIsInvalid(aid)){
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: true-2");
        return true;
      }
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: false");
      return false;
    }

//---------------------------------------------------------------------------
//-------------------------- JEMSys Static functions ------------------------
//---------------------------------------------------------------------------

    static boolean CmpObject(String oper, Object obj1, Object obj2)
    {
        // Compares under oper, one of =, <>, >, >=, < or <=. Only String pairs can compare true.
        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: begin");
        // A null operator defaults to equality.
        if (oper == null) oper= "=";
        // Two nulls count as equal only under "=". Every other operator, "<>" included, yields
        // false.
        if ((obj1 == null) && (obj2 == null)){
          if (oper.equals("=")){
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2==null; "+ "true");
            return true;
          }
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2==null; "+ "false");
          return false;
        }
        // A single null never compares true under any operator, "<>" included.
        if (((obj1 == null) && (obj2 != null)) ||
            ((obj1 != null) && (obj2 == null))){
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2!=null OR" +
            " obj1!=null && obj2==null;"+ " false");
          return false;
        }
        try{
          Class cl1 = obj1.getClass();
          Class cl2 = obj2.getClass();
          // Objects of different runtime classes never compare true. Anything that is not a String
          // also falls through to the false return at the end.
          if (!cl1.getName().equals(cl2.getName())) {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: false1");
            return false;        // not the same class
          }
          if (cl1.getName().equals("java.lang.String")) {
            String str1 = (String)obj1;
            String str2 = (String)obj2;
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject(String):"+ "|oper="+ oper+ "|dat1="+ str1+ 
                "|dat2="+ str2);
            // The wildcard matches whatever the operator is, so even "<>" against it returns true.
            if (str1.equals("JEMSELECTORVALUE_ANY$") || 
                str2.equals("JEMSELECTORVALUE_ANY$") )  return true;
            boolean cmp_flag = false;
            // compareTo orders by UTF-16 code unit and is case-sensitive, so "Z" sorts before "a".
            // An operator not listed below leaves cmp_flag false.
            int cmp_num      = str1.compareTo(str2);

            if (oper.equals("=")){
              if (cmp_num == 0) cmp_flag = true;
            }else if (oper.equals("<>")){
                if (cmp_num != 0) cmp_flag = true;  
            }else if (oper.equals(">")){
                if (cmp_num > 0) cmp_flag = true;
            }else if (oper.equals(">=")){
                if (cmp_num >= 0) cmp_flag = true;
            }else if (oper.equals("<")){
                if (cmp_num < 0) cmp_flag = true;
            }else if (oper.equals("<=")){
                if (cmp_num <= 0) cmp_flag = true;
            }
            JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: String; cmp_flag="+ 
                    (new Boolean(cmp_flag)).toString());
            return cmp_flag;
          }
        }
        catch (Exception exc)
          { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "JEMSys::CmpObject: exc");
          }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: end");
        return false;
    }

//---------------------------------------------------------------------------
//------------------------ JEMSess Sess Id functions ------------------------
//---------------------------------------------------------------------------

  String NewIid()
   throws JEMException
    {
        return Dfbus.NewIid();
    }
  String NewAid()
   throws JEMException
    {
        return Dfbus.NewAid();
    }
  String NewRefid()
   throws JEMException
    {
        return Dfbus.NewRefid();
    }


// ------------------------- JEMSess Session Context Mgmnt ------------------------

    boolean setSessCtx ()
    {
      // Pushes an entry named by the schema user id onto the stack held globally under
      // JEMSys.getUid(), creating the stack on first use. It always returns true. Failures are
      // only traced, so callers cannot detect a missing push.
      JEMSys.Trace(this, JEMSys.TraceLvl5, "setSessCtx: begin");
      try{
          // get correct session stack, based on JEMSys' UID
          String key = JEMSys.getUid();

          JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
          if (JEMsessstk == null){
              // Sess stack does not exist, so create it (on JVM w/ this UID)
              JEMsessstk = new JEMPolyNVpair ();
              JEMSys.setGlbPtr (key, JEMsessstk);
          }

          // ask session what its user is, as that will be the name in the stack
          String sessname = getSchema().getUserId();
          JEMNVpair newnvpair = new JEMNVpair (sessname, this);
          JEMsessstk.AddNVpair(newnvpair);
          JEMsessstk.Print("after setSessCtx");
      }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "setSessCtx: JEM exc");
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "setSessCtx: exc");
        }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "setSessCtx: end");
      return true;
    }

    void unsetSessCtx ()
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "unsetSessCtx: begin");
      try{
          // get correct session stack, based on JEMSys' UID
          String key = JEMSys.getUid();

          JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
          if (JEMsessstk == null) return;
          // Removal goes by schema user id, not by instance. getSchema() must report the same user
          // id it did when setSessCtx pushed the entry. A missing stack makes this a no-op.
          String sessname = getSchema().getUserId();
          JEMsessstk.RemoveNVpairByName (sessname);
          JEMsessstk.Print("after unsetSessCtx");
      }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "unsetSessCtx: JEM exc");
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "unsetSessCtx: exc");
        }
      JEMSys.Trace(this, JEMSys.TraceLvl5, "unsetSessCtx: end");
    }

    /**
     * Returns the top of the current UID's session stack and throws if no stack exists.
     */
    public static JEMSession getSessCtx ()
    throws JEMException
    {
        return getSessCtx (null);
    }

    /**
     * Returns the top of this UID's session stack, or null instead of throwing when no stack
     * exists.
     */
    static JEMSession getSessCtxInternal ()
    {
        JEMSession jemsess = null;
        String sessname = null;

        // get correct session stack, based on JEMSys' UID
        String key = JEMSys.getUid();
        JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
        if (JEMsessstk == null){
            System.out.print("\n\n\n***ERROR: getSessCtxInternal: INVCTX***\n\n\n");

            return null;
        }

        if (sessname == null) {
            // just return top of the stack
          JEMNVpair topnvpair  = JEMsessstk.getTopNVpair();
          jemsess = (JEMSession)topnvpair.getValue();
        } else {
          // a session name was given, so get that particular one
          jemsess = (JEMSession)JEMsessstk.getValueByName (sessname);
        }

        if (jemsess != null){
            jemsess.Print("getSessCtxInternal");
        }

        return jemsess;
    }

    /**
     * A null name returns the top entry. Otherwise the session is looked up by name, which may
     * yield null. Throws code 3 when this UID has no session stack.
     */
    static JEMSession getSessCtx (String sessname)
    throws JEMException
    {
        JEMSession jemsess = null;

        // get correct session stack, based on JEMSys' UID
        String key = JEMSys.getUid();
        JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
        if (JEMsessstk == null){
            System.out.print("\n\n\n***ERROR: getSessCtx: INVCTX***\n\n\n");
            throw new JEMException(3,"Must be Attached to a Dfbus before we can use it");
        }

        if (sessname == null) {
            // just return top of the stack
          JEMNVpair topnvpair  = JEMsessstk.getTopNVpair();
          jemsess = (JEMSession)topnvpair.getValue();
        } else {
          // a session name was given, so get that particular one
          jemsess = (JEMSession)JEMsessstk.getValueByName (sessname);
        }

        if (jemsess != null){
            jemsess.Print("getSessCtx");
        }

        return jemsess;
    }

}
