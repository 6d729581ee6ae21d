/*
 * Records one tracking step of a token: the source identifiers, the operation and reason, the
 * target identifiers, a description and a send or receive direction. StoreToDisk persists the
 * record as one row in two statements. First a select draws the next tracking sequence number and
 * the database's current time as text, then an insert binds those together with every field, the
 * schema's user and message ids, and the session epoch. Direction is not set by the constructor,
 * so callers set it with setDirection before storing, or the column gets null.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

class JEMTrk
  implements Serializable, Cloneable
{
  String Instid;
  String Iid;
  String Aid;
  String Handle;           
  String Rid;
  BigDecimal RecursId;
  String Op;
  String Reason;          

  String ToIid;
  String ToAid;
  String ToHandle;
  String ToPrspeid;
  String ToRxnpeid;

  String Description;     
  String Direction;

  JEMSchema Schema;

  /**
   * These two constants are the values stored as text in the direction column.
   */
  static final String DIRECTION_SND = "DIRECTION_SND";
  static final String DIRECTION_RCV = "DIRECTION_RCV";
	 
  /**
   * Takes every identifier except Direction, which stays null until setDirection is called.
   */
  JEMTrk(JEMSchema schema, String instid, String iid, String aid, 
	     String handle, String rid, 
		 BigDecimal recursid, String op, String reason, 
		 String toiid, String toaid, String tohandle, String toprspeid, 
		 String torxnpeid, String description)
  {
	this.Schema = schema;
    Instid = instid;
	Iid = iid;
	Aid = aid;
	Handle = handle;

	Rid = rid;
	RecursId = recursid;
	Op = op;
	Reason = reason;

	ToIid = toiid;
	ToAid = toaid;
	ToHandle = tohandle;
	ToPrspeid = toprspeid;
	ToRxnpeid = torxnpeid;

	Description = description;
  }

  //returns true if the tracking row was inserted
  boolean
  StoreToDisk(BigDecimal tokseq)
  {
	// Both statements start as null so that each catch block closes only the ones that were
	// actually prepared.
	JEMSession jemsess = null;
    JEMSql jsqlins = null;
	JEMSql jsqlsel0 = null;
	BigDecimal trkseq = null;
    String  trkdate = null;
	boolean suc_flag = false;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "StoreToDisk:begin");

 	try
 	{
 	  // The session context supplies the schema-qualified object names through nameOf and the
 	  // epoch bound as the last insert column.
 	  jemsess = JEMSession.getSessCtx();

      // Print calls RecursId.toString(), so a null RecursId throws here; the last catch block
      // turns that into a false return before any SQL runs.
      Print("StoreToDisk");
	  {
        // A single query yields both the row key from the SeqTRK sequence and SYSDATE formatted as
        // 'DD-MON-YYYY:HH24:MI:SS', so key and timestamp come from the database rather than the
        // JVM clock.
        String sqltxtsel0 =
		  new StringBuffer()
		.append			    ("select                                            ")
		.append			    (jemsess.nameOf("SeqTRK"))
		.append			    (".NEXTVAL, ")
		.append			    ("        TO_CHAR(SYSDATE, 'DD-MON-YYYY:HH24:MI:SS')")
		.append			    ("  from  dual                                      ")
		.toString();

        jsqlsel0 = JEMSql.Prepare(jemsess, sqltxtsel0, JEMSql.SQLSEL);
		jsqlsel0.Execute(true); 
		// Columns are read in select order: 1 is the sequence value and 2 is the date text.
		trkseq = jsqlsel0.Rset.getBigDecimal(1);
		trkdate = jsqlsel0.Rset.getString(2);

		// The select is closed before the insert is prepared, so on success only one statement is
		// open at a time.
		jsqlsel0.close();
	  }
	  // The column list and the 21 placeholders must stay in the same order as the bind indexes
	  // below. A new column needs a name, a placeholder and a bind added together.
	  String sqltxtins = 
	    new StringBuffer()
.			append				   ("insert into            ")
.			append				   (jemsess.nameOf("TabTRK"))
.			append				   ("  (trkseq,             ")
.			append				   ("   tokseq,             ")
.			append				   ("   instid,             ")
.			append			       ("   iid,                ")
.			append				   ("   aid,                ")
.			append				   ("   handle,                ")
.			append				   ("   rid,                ")
.			append				   ("   recursid,           ")
.			append				   ("   op,                 ")
.			append				   ("   reason,             ")
.			append				   ("   toiid,              ")
.			append				   ("   toaid,              ")
.			append				   ("   tohandle,              ")
.			append				   ("   toprspeid,          ")
.			append				   ("   torxnpeid,          ")
.			append				   ("   description,        ")
.			append				   ("   trkdate,            ")
.			append				   ("   schemausrid,        ")
.			append				   ("   schemamsgid,        ")
.			append				   ("   direction,          ")
.			append				   ("   epoch)              ")
.			append				   ("  values               ")
.			append				   ("  (?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?,                  ")
.			append				   ("   ?)                  ")
.				toString();
	
	jsqlins = JEMSql.Prepare(jemsess, sqltxtins, JEMSql.SQLINS);
    jsqlins.Stmt.setBigDecimal(1,  trkseq);
    jsqlins.Stmt.setBigDecimal(2,  tokseq);
    jsqlins.Stmt.setString (3,  Instid);
	jsqlins.Stmt.setString (4,  Iid);
	jsqlins.Stmt.setString (5,  Aid);
	jsqlins.Stmt.setString (6,  Handle);
	jsqlins.Stmt.setString (7,  Rid);
	jsqlins.Stmt.setBigDecimal(8,  RecursId);
	jsqlins.Stmt.setString (9,  Op);
	jsqlins.Stmt.setString (10, Reason);
	jsqlins.Stmt.setString (11, ToIid);
	jsqlins.Stmt.setString (12, ToAid);
	jsqlins.Stmt.setString (13, ToHandle);
	jsqlins.Stmt.setString (14, ToPrspeid);
	jsqlins.Stmt.setString (15, ToRxnpeid);
	jsqlins.Stmt.setString (16, Description);
	// The timestamp is bound as the formatted string from the select, not as a date value.
	jsqlins.Stmt.setString (17, trkdate);
	// Ties the tracking row to the schema through its user id and message id, read from the
	// JEMSchema passed to the constructor.
	jsqlins.Stmt.setString (18, Schema.getUserId());
	jsqlins.Stmt.setString (19, Schema.getMsgId());
	jsqlins.Stmt.setString (20, Direction);
	jsqlins.Stmt.setLong   (21, jemsess.getEpoch());
    jsqlins.Execute(false);

      // A Ret of 0 from the insert maps to false, and any other value maps to true.
      if (jsqlins.Ret == 0)
	      suc_flag = false;
      else
	      suc_flag = true;

	jsqlins.close();
	} /* try */
    catch (SQLException sqlexc) {
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "StoreToDisk: sql exc");
		suc_flag = false;
		if (jsqlsel0 != null)
          jsqlsel0.close();
		if (jsqlins != null)
		  jsqlins.close();
    }
    catch (JEMException JEMexc) {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "StoreToDisk: JEM exc");
		suc_flag = false;
		if (jsqlsel0 != null)
          jsqlsel0.close();
		if (jsqlins != null)
		  jsqlins.close();
		}
    catch (Exception exc) {
       JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "StoreToDisk: exc");
		 suc_flag = false;
		 if (jsqlsel0 != null)
          jsqlsel0.close();
		if (jsqlins != null)
		  jsqlins.close();
    }
 	JEMSys.Trace(this, JEMSys.TraceLvl5, "StoreToDisk: end");
	return suc_flag;
  }

  /**
   * Writes the main identifiers to the trace at level 5, each on its own line under the given
   * label.
   */
  void
  Print(String trctxt)
  {
	JEMSys.Trace(this, JEMSys.TraceLvl5,
      new StringBuffer()
.     append ("Print:").append(trctxt)
.     append ("\n  Instid   =").append(Instid)
.     append ("\n  Iid      =").append(Iid)
.     append ("\n  Aid      =").append(Aid)
.     append ("\n  Rid      =").append(Rid)
.     append ("\n  RecursId =").append(RecursId.toString())
.     append ("\n  Op       =").append(Op)
.     append ("\n  Direction=").append(Direction)
.     append ("\n  Reason   =").append(Reason)
.     append ("\n  Descr    =").append(Description)
.  	  toString());
  }

  void
  setTrkInstid(String instid)
  {
	this.Instid = instid;
  }

  String
  getTrkInstid()
  {
	return Instid;
  }

  void
  setTrkIid(String iid)
  {
	this.Iid = iid;
  }

  String
  getTrkIid()
  {
	return Iid;
  }

  void
  setTrkAid(String aid)
  {
	this.Aid = aid;
  }

  String
  getTrkAid()
  {
	return Aid;
  }

  void
  setTrkRid(String rid)
  {
	this.Rid = rid;
  }

  String
  getTrkRid()
  {
	return Rid;
  }

  void
  setDirection(String direction)
  {
	this.Direction = direction;
  }

  String
  getDirection()
  {
	return Direction;
  }

  void
  setTrkRecursId(BigDecimal recursid)
  {
	this.RecursId = recursid;
  }

  BigDecimal
  getTrkRecursId()
  {
	return RecursId;
  }

}
