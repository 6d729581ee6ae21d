/*
 * Reads the queue view rows for the fixed queue name "AQ$_QT_E" and builds one JEMVQue from each
 * row's EXPIRATION_REASON column, returning them in a Vector. The JEMSql statement goes through
 * Prepare, bind, iterator mode, Execute and a RsetNext loop, and is closed on the empty-result,
 * success and failure paths. Checked failures are rethrown as RuntimeException, so callers declare
 * nothing.
 */
package oracle.aurora.jem;

import java.sql.SQLException;
import java.util.Vector;

/**
 * This class contains the Que methods which are un-advertised
 **/
public class JEMPQue
{
  /* Default alloc size */
  final static int VQUE_INIT_SIZE=100;

  static Vector fetchViewExceptionQue(JEMSession jemsess)
  {
    // The queue name is bound to the single placeholder below rather than concatenated into the
    // SQL text.
    String quename = "AQ$_QT_E";
    Vector jemvquevec = null;
    JEMVQue jemvque = null;
    JEMSql  jsqlsel = null;
  
    String sqltxtsel=null;

    int ii=0;
  
    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       "fetchViewExceptionQue: begin; quename="+quename);

    try
    {
      /* Scan QT */
      sqltxtsel = "select "
        +"\n QUEUE"
        +"\n ,MSG_ID "
        +"\n ,CORR_ID"
        +"\n ,MSG_PRIORITY"
        +"\n ,MSG_STATE"
        +"\n ,DELAY"
        +"\n ,EXPIRATION"
        +"\n ,ENQ_TIME"
        +"\n ,ENQ_USER_ID"
        +"\n ,ENQ_TXN_ID"
        +"\n ,DEQ_TIME"
        +"\n ,DEQ_USER_ID"
        +"\n ,DEQ_TXN_ID"
        +"\n ,RETRY_COUNT"
        +"\n ,EXCEPTION_QUEUE_OWNER"
        +"\n ,EXCEPTION_QUEUE"
        +"\n ,USER_DATA"
        +"\n ,PROPAGATED_MSGID"
        +"\n ,SENDER_NAME"
        +"\n ,SENDER_ADDRESS "
        +"\n ,SENDER_PROTOCOL"
        +"\n ,ORIGINAL_MSGID "
        +"\n ,ORIGINAL_QUEUE_NAME"
        +"\n ,ORIGINAL_QUEUE_OWNER"
        +"\n ,EXPIRATION_REASON"
        +"\n ,CONSUMER_NAME"
        +"\n ,ADDRESS"
        +"\n ,PROTOCOL"

        +"\n from "
        +"\n "+jemsess.nameOf("JEMUSER.AQ$QT")
        +"\n where"

        +"\n        QUEUE    =  ? "

        +"";
      
      jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
      
      jsqlsel.Stmt.setString(1, quename);

      jsqlsel.setIteratorMode(true);
  
      jsqlsel.Execute(false);

      // The first row is fetched before the loop, so a queue with no rows returns null rather than
      // an empty Vector, and callers must handle null.
      if ( !jsqlsel.RsetNext() )
      {
        /* No rows for the queue */
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                    "fetchViewExceptionQue: ret");
        jsqlsel.close();
        return null;
      }

      // 100 is only the initial capacity; the Vector grows past it when there are more rows.
      jemvquevec = new Vector(VQUE_INIT_SIZE);
      
      do 
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                      "fetchViewExceptionQue: select do loop:"
                      +Integer.toString(ii));

        /* EXPIRATION_REASON is the 25th selected column */
        jemvque = new JEMVQue(jsqlsel.Rset.getString(25));
        jemvquevec.add(jemvque);
  
        // The counter is used only in the trace message.
        ii++;
      } while ( jsqlsel.RsetNext() );

      jsqlsel.close();
    } 
    catch (SQLException sqlexc) 
    {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5,
                       "fetchViewExceptionQue; sql exc");
      if (jsqlsel != null)
        jsqlsel.close();
      // The statement is closed before the exception is wrapped, so the cursor is not left open.
      throw new RuntimeException(sqlexc);
    } 
    catch (JEMException jemexc) 
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5,
                       "fetchViewExceptionQue; jem exc");
      if (jsqlsel != null)
        jsqlsel.close();
      throw new RuntimeException(jemexc);
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
                       "fetchViewExceptionQue; exc");
      if (jsqlsel != null)
        jsqlsel.close();
      throw new RuntimeException(exc);
    }
    
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                       "fetchViewExceptionQue: end");
    return jemvquevec;
  }
}
