/*
 * Maps short message keys to English message texts for JEM errors. The public String constants are
 * the keys. The static contents table pairs each key with its text, and getContents returns that
 * table, so ResourceBundle.getString sees the same pairs. MSG looks the key up in that table
 * directly, skipping the ResourceBundle machinery, and when the key is absent it returns the key
 * itself instead of throwing.
 */
package oracle.aurora.jem;

import java.util.ListResourceBundle;

/**
JEMMessage (JEMException)
*/
public class JEMMessage extends ListResourceBundle
{
  /**
   * MSG compares against each constant's value, not its field name, and that value is what the
   * contents table stores; MSG(INVALID_INDX) yields "index must be less than the size of the
   * object".
   */
  public final static String INVALID_INDX = "INVALID_INDX";
  public final static String INVALID_ARG0 = "INVALID_ARG0";
  public final static String INVALID_ARGS = "INVALID_ARGS";
  public final static String INVALID_OP = "INVALID_OP";
  public final static String INVALID_EXECCTX = "INVALID_EXECCTX";
  public final static String NULL_ARG0 = "NULL_ARG0";
  public final static String NULL_ARGS = "NULL_ARGS";
  public final static String OBJ_DUP = "OBJ_DUP";
  /**
   * OBJ_NOTFOUND ("OBJ_NOTFOUND") and JEMEXCTXT_OBJNOTFND ("OBJNOTFND") are separate keys with
   * different texts, so picking the wrong constant gives a different message rather than an error.
   */
  public final static String OBJ_NOTFOUND = "OBJ_NOTFOUND";
  public final static String DATABUS_NOTFOUND = "DATABUS_NOTFOUND";
  /**
   * The value DATABUS_ATTERR differs from the field name, so MSG("DATABUS_ATTACH_ERR") finds no
   * row and returns that string unchanged; pass the constant.
   */
  public final static String DATABUS_ATTACH_ERR = "DATABUS_ATTERR";

  /* JEMExcTxt  */
  public final static String JEMEXCTXT_PRSDUP = "PRSDUP";
  /**
   * The JEMEXCTXT_ constants drop that prefix in their values, for example JEMEXCTXT_PRSNOTFND is
   * "PRSNOTFND". A new key must not reuse a value already in the table, because MSG returns the
   * first match.
   */
  public final static String JEMEXCTXT_PRSNOTFND = "PRSNOTFND";
  public final static String JEMEXCTXT_PRS_UPDATE_ERROR = "PRS_UPDATE_ERROR";
  public final static String JEMEXCTXT_PRS_READ_ERROR = "PRS_READ_ERROR";
  public final static String JEMEXCTXT_PRS_MATCH_ERROR = "PRS_MATCH_ERROR";
  public final static String JEMEXCTXT_PRS_RET_ERROR = "PRS_RET_ERROR";
  public final static String JEMEXCTXT_PRS_ERROR = "PRS_ERROR";
  public final static String JEMEXCTXT_RXNDUP = "RXNDUP";
  public final static String JEMEXCTXT_RXNNOTFND = "RXNNOTFND";
  public final static String JEMEXCTXT_RXNROLLBACK = "RXNROLLBACK";
  public final static String JEMEXCTXT_RXN_UPDATE_ERROR = "RXN_UPDATE_ERROR";
  public final static String JEMEXCTXT_RXN_READ_ERROR = "RXN_READ_ERROR";
  public final static String JEMEXCTXT_RXN_END_ERROR = "RXN_END_ERROR";
  public final static String JEMEXCTXT_RXN_MATCH_ERROR = "RXN_MATCH_ERROR";
  public final static String JEMEXCTXT_RXN_MATCHTEMPLATE_ERROR = "RXN_MATCHTEMPLATE_ERROR";
  public final static String JEMEXCTXT_RXN_REGISTER_ERROR = "RXN_REGISTER_ERROR";
  public final static String JEMEXCTXT_RXN_ERROR = "RXN_ERROR";
  public final static String JEMEXCTXT_DUPDATA = "DUPDATA";
  public final static String JEMEXCTXT_SSAVIOL = "SSAVIOL";
  public final static String JEMEXCTXT_UNIQCONSTRVIOL = "UNIQCONSTRVIOL";
  public final static String JEMEXCTXT_MATCHTYPES = "MATCHTYPES";
  public final static String JEMEXCTXT_CLASSNOTFND = "CLASSNOTFND";
  public final static String JEMEXCTXT_METHODNOTFND = "METHODNOTFND";
  public final static String JEMEXCTXT_OBJNOTFND = "OBJNOTFND";
  public final static String JEMEXCTXT_DATNOTFND = "DATNOTFND";
  /**
   * If a key is declared here but left out of contents, MSG returns the bare key instead of a
   * text.
   */
  public final static String JEMEXCTXT_FUNINVILLACC = "FUNINVILLACC";
  public final static String JEMEXCTXT_FUNINVILLARG = "FUNINVILLARG";
  public final static String JEMEXCTXT_FUNINVILLROLE = "FUNINVILLROLE";
  public final static String JEMEXCTXT_FUNINVTARG = "FUNINVTARG";
  public final static String JEMEXCTXT_NULLPOINTER = "NULLPOINTER";
  public final static String JEMEXCTXT_ININITIALIZER = "ININITIALIZER";
  public final static String JEMEXCTXT_NONSERIALIZABLE = "NONSERIALIZABLE";
  public final static String JEMEXCTXT_NODATA = "NODATA";
  /**
   * DSNOTFND and TXNMGRNOTFND sit in the table next to the databus rows, not in declaration order;
   * row order only decides which row MSG meets first.
   */
  public final static String JEMEXCTXT_DSNOTFND = "DSNOTFND";
  public final static String JEMEXCTXT_TXNMGRNOTFND = "TXNMGRNOTFND";

  /* timer */
  public final static String JEMEXCTXT_DATTOKTIMEOUT = "DATTOKTIMEOUT";

  /* JEMCommon  */
  public final static String JEMEXCTXT_TOK_SND_ERROR = "TOK_SND_ERROR";
  /**
   * The token keys keep the TOK_ part and end in _ERROR, so MSG("TOK_SND_ERROR") returns "Data
   * Token could not be sent".
   */
  public final static String JEMEXCTXT_TOK_PROCESS_ERROR = "TOK_PROCESS_ERROR";
  public final static String JEMEXCTXT_TOK_TRACK_ERROR = "TOK_TRACK_ERROR";
  public final static String JEMEXCTXT_TOK_UPDATE_ERROR = "TOK_UPDATE_ERROR";
  public final static String JEMEXCTXT_NEWID_ERROR = "NEWID_ERROR";
  public final static String JEMEXCTXT_NEWSCN_ERROR = "NEWSCN_ERROR";
  public final static String JEMEXCTXT_TPC_OPEN_ERROR = "TPC_OPEN_ERROR";
  public final static String JEMEXCTXT_TPC_CLOSE_ERROR = "TPC_CLOSE_ERROR";
  public final static String JEMEXCTXT_TPCSUB_OPEN_ERROR = "TPCSUB_OPEN_ERROR";
  public final static String JEMEXCTXT_TPCSUB_DEQ_ERROR = "TPCSUB_DEQ_ERROR";
  public final static String JEMEXCTXT_TPCSUB_ENQ_ERROR = "TPCSUB_ENQ_ERROR";
  public final static String JEMEXCTXT_TPCCONN_OPEN_ERROR = "TPCCONN_OPEN_ERROR";

  /* JEMConnection */
  public final static String JEMEXCTXT_CONN_OPEN_ERROR = "CONN_OPEN_ERROR";
  /**
   * The connection keys are the last rows of contents, so MSG scans every earlier row before
   * finding them.
   */
  public final static String JEMEXCTXT_CONN_CLOSE_ERROR = "CONN_CLOSE_ERROR";
  public final static String JEMEXCTXT_CONN_ERROR = "CONN_ERROR";

/**
  * contents of the translated ListResourceBundle
  */
  public Object[][] getContents()  { return contents; }

/**
  * Translation List
  */
  static final Object[][] contents =
  {
    {INVALID_INDX, "index must be less than the size of the object"}

  , {INVALID_ARG0, "argument0 is invalid"}
  , {INVALID_ARGS, "one or more arguments are invalid"}
  , {INVALID_OP, "the operation you are trying is invalid"}
  , {INVALID_EXECCTX, "the execution ctx is invalid"}
  , {NULL_ARG0, "argument0 should no be null"}
  , {NULL_ARGS, "no arguments should be null"}
  , {OBJ_DUP, "The object you are trying to add already exists"}
  , {OBJ_NOTFOUND, "The object does not exist"}
  , {DATABUS_NOTFOUND, "The JEM Databus you are trying to connect to does not exist or datasource for JEM is not correct"}
  , {DATABUS_ATTACH_ERR, "Trying to connect to the JEM Databus failed"}
  , {JEMEXCTXT_DSNOTFND, "The datasource for the JEMUSER does not exist"}
  , {JEMEXCTXT_TXNMGRNOTFND, "The txn manager for the JEM Server does not exist"}
  , {JEMEXCTXT_PRSDUP, "Process is duplicate"}
  , {JEMEXCTXT_PRSNOTFND, "Process not found"}
  , {JEMEXCTXT_PRS_MATCH_ERROR, "Process match error"}
  , {JEMEXCTXT_PRS_UPDATE_ERROR, "Process update error"}
  , {JEMEXCTXT_PRS_READ_ERROR, "Process read error"}
  , {JEMEXCTXT_PRS_RET_ERROR, "Process return Data Token error"}
  , {JEMEXCTXT_PRS_ERROR, "Process has error"}
  , {JEMEXCTXT_RXNDUP, "Reaction is duplicate"}
  , {JEMEXCTXT_RXNNOTFND, "Reaction not found"}
  , {JEMEXCTXT_RXNROLLBACK, "Reaction has rollbacked"}
  , {JEMEXCTXT_RXN_UPDATE_ERROR, "Reaction update error"}
  , {JEMEXCTXT_RXN_READ_ERROR, "Reaction read error"}
  , {JEMEXCTXT_RXN_END_ERROR, "Reaction commit/rollback error"}
  , {JEMEXCTXT_RXN_REGISTER_ERROR, "Reaction register error"}
  , {JEMEXCTXT_RXN_MATCH_ERROR, "Reaction match error"}
  , {JEMEXCTXT_RXN_MATCHTEMPLATE_ERROR, "Reaction match template is invalid"}
  , {JEMEXCTXT_RXN_ERROR, "Reaction error"}
  , {JEMEXCTXT_DUPDATA, "Duplicate Data Token"}
  , {JEMEXCTXT_SSAVIOL, "Single Statement assignment violated" }
  , {JEMEXCTXT_UNIQCONSTRVIOL, "Data must be unique" }
  , {JEMEXCTXT_MATCHTYPES, "Reaction Template does not match actual arguments"}
  , {JEMEXCTXT_CLASSNOTFND, "Class not found"}
  , {JEMEXCTXT_METHODNOTFND, "Method not found"}
  , {JEMEXCTXT_OBJNOTFND, "EJB Object not found"}
  , {JEMEXCTXT_DATNOTFND, "Data Token not found"}
  , {JEMEXCTXT_DATTOKTIMEOUT, "The timer data token has expired"}
  , {JEMEXCTXT_FUNINVILLACC, "The underlying EJB Method is inaccessible"}
  , {JEMEXCTXT_FUNINVILLROLE, "Security identity in orion-ejb-jar.xml requires a different role"}
  , {JEMEXCTXT_FUNINVILLARG, "Actual arguments are not matching formals or conversion improper"}
  , {JEMEXCTXT_FUNINVTARG, "Invoked EJB Method threw an exception"}
  , {JEMEXCTXT_NULLPOINTER, "Null Poiner Exception"}
  , {JEMEXCTXT_ININITIALIZER, "If the initialization provoked by this method fails"}
  , {JEMEXCTXT_NONSERIALIZABLE, "Data Object is not SERIALIZABLE"}
  , {JEMEXCTXT_NODATA, "Data Object is null"}
  , {JEMEXCTXT_TOK_SND_ERROR, "Data Token could not be sent"}
  , {JEMEXCTXT_TOK_PROCESS_ERROR, "Data Token could not be processed properly"}
  , {JEMEXCTXT_TOK_TRACK_ERROR, "Data Token could not be documented in JEM Databus"}
  , {JEMEXCTXT_TOK_UPDATE_ERROR, "Data Token update error"}
  , {JEMEXCTXT_NEWID_ERROR, "Cannot create a new global identifier"}
  , {JEMEXCTXT_NEWSCN_ERROR, "Cannot create a new JEM scn"}
  , {JEMEXCTXT_TPC_OPEN_ERROR, "Error opening JEM topic" }
  , {JEMEXCTXT_TPC_CLOSE_ERROR, "Error closing JEM topic"}
  , {JEMEXCTXT_TPCSUB_OPEN_ERROR, "Error opening JEM topic subscriber"}
  , {JEMEXCTXT_TPCSUB_DEQ_ERROR, "Error JEM topic subscriber receiving JEM Data Token"}
  , {JEMEXCTXT_TPCSUB_ENQ_ERROR, "Error JEM topic subscriber sending JEM Data Token"}
  , {JEMEXCTXT_TPCCONN_OPEN_ERROR, "Error opening JEM topic connection"}
  , {JEMEXCTXT_CONN_OPEN_ERROR, "Error opening JEM connection" }
  , {JEMEXCTXT_CONN_CLOSE_ERROR, "Error closing JEM connection"}
  , {JEMEXCTXT_CONN_ERROR, "Error in JEM connection operation"}
};

/**
  * gets the translated text
  */
   public static String MSG(String id)
   {
      // Walks the static contents array front to back, so each call costs time in proportion to
      // the number of rows. It reads this class's table directly and never consults a bundle for
      // another locale.
      for (int jj=0;jj<contents.length;jj++)
      {
         // Both casts hold because every row pairs a String constant with a String literal; a row
         // with a non-String key or text would make MSG throw ClassCastException when the scan
         // reaches it.
         String txt = (String)contents[jj][0];
         String transltxn = (String)contents[jj][1];
         // A null id never matches, because equals returns false, so the loop ends without a hit.
         // Matching is case-sensitive, so "prsdup" misses "PRSDUP".
         if (txt.equals(id))
            return transltxn;
      } //end for (int jj...
      // No row matched, so the id itself is returned: MSG("XYZ") gives "XYZ" and MSG(null) gives
      // null.
      return id;
   } //end MSG (String id)
} //end public class JEMMessage extends ListResourceBundle
