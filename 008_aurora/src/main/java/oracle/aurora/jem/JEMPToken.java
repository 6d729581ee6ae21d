/*
 * Represents one token row of the table named by jemsess.nameOf("TabTOK") and moves it between
 * memory and the database. Rows with the same iid, aid and tag form a version chain. Each row
 * carries its own tokseq and vid plus the tokseq and vid of its neighbours, and StoreToDisk
 * appends to that chain by linking the latest valid row to a newly sequenced row. LoadFromDisk
 * reads a row back either by tokseq or by iid/aid/tag/vid, and lookupTokenSequence follows
 * aliastokseq links to the final row. Each database step takes its session from
 * JEMSession.getSessCtx() and runs through JEMSql statements that the methods close on both normal
 * and error paths. The static readers report failure by returning null, while StoreToDisk throws
 * JEMException.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ROWID;

/**
 * Holds one token's column values in memory. The LOB fields are CLOB/BLOB locators rather than
 * data arrays, and each has an int length field beside it that is written to and read from the
 * matching *len column.
 */
class JEMPToken implements Serializable, Cloneable
{
    //JEM Token Class
    //---------------
  
    // attributes
	BigDecimal TokSeq;         // primary key (seq number)
	/**
	 * PrevTokSeq and NextTokSeq link rows of the same iid/aid/tag. StoreToDisk sets NextTokSeq to
	 * JEMSys.JEM_NOSCN, since the row it inserts is the newest link.
	 */
	BigDecimal PrevTokSeq;     // seq number of previous tok in chain
	BigDecimal NextTokSeq;     // seq number of next tok in chain
	/**
	 * Written unchanged by StoreToDisk. A stored aliastokseq makes lookupTokenSequence re-query by
	 * that tokseq.
	 */
	BigDecimal AliasTokSeq;    // seq number of aliased token

	String    Iid;
	String    Aid;

	/**
	 * Vid orders the chain: StoreToDisk takes the valid row with the highest vid as the previous
	 * one and writes this Vid into that row's nextvid.
	 */
	BigDecimal Vid;	           // version id of this token
	BigDecimal PrevVid;	   // vid of prev token in chain
	BigDecimal NextVid;	   // vid of next token in chain

	String    Tagtxt;
	/**
	 * Written only by StoreToDisk to the classtag column. LoadFromDisk does not select classtag,
	 * so a loaded token keeps this default.
	 */
	String    ClassTagtxt;     // class tag, "NORMAL" by default

    	CLOB      Polycnd;
    	/**
    	 * Length fields are taken from the caller and stored unchanged. The LOB content itself is
    	 * written separately, from the arrays passed to StoreToDisk.
    	 */
    	int        Polycnd_len;
      	BLOB      Objinst;
    	int        Objinst_len;
    	CLOB      TextInst;
    	int        TextInst_len;
	/**
	 * Undo and AuxCtx are not constructor inputs. They start as null/0 and change only through
	 * their setters, as LoadFromDisk does after construction.
	 */
	BLOB      Undo;
    	int        Undo_len;
	BLOB      AuxCtx;
        int        AuxCtx_len;
	
	/**
	 * Not persisted from this field: StoreToDisk always writes TOKST_UNMATCHED to the state
	 * column.
	 */
	String    State;
	/**
	 * Not written by StoreToDisk. An insert always uses TOKSTATUS_VALID, and the purge-all path
	 * sets TOKSTATUS_INVALID.
	 */
	String    Status;
	/**
	 * Op equal to TOKOP_STORE exempts a store from the duplicate check in StoreToDisk.
	 */
	String    Op;
	/**
	 * Reason equal to TOKRS_SSACHECK makes StoreToDisk skip the previous-row lookup and the link
	 * update.
	 */
	String    Reason;
	String    Type;
	/**
	 * Bit flags tested with JEMSys.Bit. TOKFLAG_TOKPURGEALL turns StoreToDisk into a status update
	 * that inserts nothing.
	 */
	long      Flags;
	String    Tokttl;
	String    Tokclnttl;
	/**
	 * Filled by StoreToDisk with the database SYSDATE in DD-MON-YYYY:HH24:MI:SS form, but only
	 * while it is still null.
	 */
	String    Toktime;
	
    	/**
    	 * Supplies the schemausrid/schemamsgid column values. StoreToDisk dereferences it, so it
    	 * must be non-null there.
    	 */
    	JEMSchema  Schema;
        /**
         * When non-null, StoreToDisk stores it under the new tokseq after the row and its LOBs are
         * written.
         */
        JEMTrk     Trkinfo = null; /* tracking info, optional */
	String Descr;
    
	/**
	 * Builds a token that is not yet stored. Sequence and chain fields stay null until StoreToDisk
	 * or LoadFromDisk fill them, and the LOB arguments are kept as given.
	 */
	public JEMPToken(String iid, 
                       String aid, 
		       BigDecimal vid,                        
		       String tagtxt,
		       CLOB polycnd,
                       int polycnd_len,                            
		       BLOB objinst,
		       int objinst_len,
		       CLOB textinst,
                       int textinst_len, 	
		       String state,                            
		       String status,                            
		       String op,                            
		       String reason,                            
		       String type,                            
		       String tokttl,
		       String tokclnttl,
                       String toktime,
		       JEMSchema schema,
		       long flags)                            
	{

		// members
		TokSeq      = null;
		PrevTokSeq  = null;
		NextTokSeq  = null;
		AliasTokSeq = null;

		PrevVid     = null;
		NextVid     = null;

		ClassTagtxt = "NORMAL"; /* default */
		
		// params
		Iid         = iid;
		Aid         = aid;
		Vid         = vid;

		Tagtxt      = tagtxt;

		State       = state;
		Status      = status;
		Op          = op;
		Reason      = reason;
		Type        = type;
		Tokttl      = tokttl;
		Tokclnttl   = tokclnttl;
		Toktime     = toktime;

		Flags       = flags;
		Schema      = schema;
		Descr       = null;

		Polycnd          = polycnd;
	    	Polycnd_len      = polycnd_len;
		Objinst          = objinst;
		Objinst_len      = objinst_len;
		TextInst         = textinst;
		TextInst_len     = textinst_len;
		
		// With these defaults, StoreToDisk writes undoentrylen 0 and auxctxlen 0 unless a setter
		// changed them.
		Undo             = null;
		Undo_len         = 0;
		AuxCtx           = null;
		AuxCtx_len       = 0;
		
	}

        //METHODS
        //-------
        
        // look up for TokSeq and/or ALiasTokSeq in db for given data
        static JEMRefTokenInfo lookupTokenSequence(JEMDataTokenHandle tokhandle)
	{
	   // Passing null for usrvid selects the latest valid version rather than a specific vid.
	   return lookupTokenSequence(
		tokhandle.Datiid,
                tokhandle.Dataid,
                tokhandle.Dathandle,
                tokhandle.Datprspeid,
                tokhandle.Usrtagtxt,
	        null 
	   );
	} 
	
        /**
         * Resolves the handle ids and selects the matching row. While the selected row carries an
         * aliastokseq, it re-selects by that tokseq, then returns the final row's tokseq with its
         * inflated polycnd. Any failure or missing row yields null. Example: the first row has
         * aliastokseq 42, so the loop re-queries tokseq = 42; that row has a null aliastokseq, and
         * the result is tokseq 42 with row 42's polycnd.
         */
        static JEMRefTokenInfo lookupTokenSequence (
		String datiid, 
                String dataid, 
                JEMHandle dathandle, 
                String datprspeid, 
                String usrtagtxt, 
	        BigDecimal usrvid 
	   )
	{
            JEMSession jemsess = null;
            JEMRefTokenInfo reftokeninfo = null;       /* result token info */
            BigDecimal tokseq = null;
            BigDecimal aliastokseq = null;
            CLOB alias_polycnd = null;
            int alias_polycnd_len;
            char[] alias_polycnd_val = null;
            JEMSql jsqlsel = null;
            
            JEMSys.Trace(null, JEMSys.TraceLvl5, 
		"JEMPToken::lookupTokenSequence: begin; "
	        	+ "|iid="    + datiid
	        	+ "|aid="    + dataid
	        	+ "|tagtxt=" + usrtagtxt
	        	+ "|usrvid=" + ((usrvid != null) ? usrvid.toString() : "nullvid")
		);

            try 
	    {
                jemsess = JEMSession.getSessCtx();
		
                /* resolve handle ids */
                JEMRefHandleIds refhandleids = 
                    JEMDfbus.fixHandleIds(
                        jemsess, 
                        datiid, 
                        dataid, 
                        dathandle, 
                        datprspeid, 
                        usrtagtxt
                    );

		// Bind values on the first pass come from refhandleids, not the raw arguments, so the ids
		// returned by JEMDfbus.fixHandleIds are the ones matched.
		String sqltxtsel;
		String wherestr = null;
		String vidstr = null;

		do /* loop while alias */
		{
			// The first pass matches by iid/aid/tag. wherestr ends in AND, so the clause in vidstr
			// completes it.
			if (aliastokseq == null)
			{
				wherestr = 
				"         tok.iid = ?     AND "
				+"               tok.aid = ?     AND "
				+"               tok.tag = ?     AND "
				+"   ";
			
				// Without usrvid, the clause picks a row with a nonzero vid, nextvid 0 and the
				// given status; with usrvid it picks that exact version. Both forms use
				// placeholder 4, bound below as a string or a BigDecimal.
				if (usrvid == null)
				{ 
					vidstr = 
					"         tok.vid     != 0       AND "
					+"            tok.nextvid = 0        AND "
					+"            tok.status  = ?               ";
				}
				else
				{
					vidstr = 
					"         tok.vid = ?                   ";
				}
			}
			else
			{
				// Alias hop: only tokseq is matched, with one placeholder and no vid clause.
				wherestr = " tok.tokseq = ?";
				vidstr = "";
			}
		
			sqltxtsel =
			"select                              "
			+"   tokseq, aliastokseq,              "
			+"   polycnd, polycndlen               "
			+"from                                "
			+jemsess.nameOf("TabTOK")
			+"  tok   "
			+"  where                             "
			+wherestr
			+vidstr;
			// Closes the previous pass's statement before preparing the next, so one select is
			// open at a time.
			if (jsqlsel != null) { jsqlsel.close(); jsqlsel = null; }
		
			/* set parameters       */
			jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
		
			// Bindings must follow the same branch that built the SQL above; both test the same
			// aliastokseq value.
			if (aliastokseq == null)
			{
				jsqlsel.Stmt.setString(1, refhandleids.Datiid);
				jsqlsel.Stmt.setString(2, refhandleids.Dataid);
				jsqlsel.Stmt.setString(3, refhandleids.Usrtagtxt);
				if (usrvid == null)
				{ jsqlsel.Stmt.setString(4, "TOKSTATUS_VALID"); }
				else
				{ jsqlsel.Stmt.setBigDecimal(4, usrvid); }
			}
			else
			{
				jsqlsel.Stmt.setBigDecimal(1, aliastokseq);
			}
		
			/* Execute select query */
			jsqlsel.Execute(true);
		
			// A failed select ends the lookup with null even partway along an alias chain,
			// dropping the earlier passes.
			if (!jsqlsel.Succ)
			{
				JEMSys.Trace(null, JEMSys.TraceLvl5, 
					"lookupTokenSequence: select failed; ret null"
				);
				jsqlsel.close();
				return null;
			}
			else
			{
				// Overwriting aliastokseq here drives the loop; a null value in this row stops it.
				tokseq           =  jsqlsel.Rset.getBigDecimal(1);
				aliastokseq      =  jsqlsel.Rset.getBigDecimal(2);
				alias_polycnd    =  jsqlsel.Rset.getCLOB(3);
				alias_polycnd_len   =  jsqlsel.Rset.getInt(4);
			}
		}
		while (aliastokseq != null); /* loop while alias */
	
		/* polycnd inflate      */
		alias_polycnd_val = JEMObj.InflateCLob(alias_polycnd, alias_polycnd_len);
	
		// Inflation runs once, after the loop, on the last row's polycnd and length only.
		reftokeninfo = new JEMRefTokenInfo(tokseq, alias_polycnd_val);
	
		jsqlsel.close();

                    
            }
  	    catch (JEMException JEMexc)               
            {
                // Each handler closes the open statement and returns null, so to a caller an error
                // looks the same as a missing row.
                JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
			"lookupTokenSequence; JEM exc");

                if ( jsqlsel != null ) { jsqlsel.close(); }

                return null;
            }
            catch (SQLException sqlexc)    
            {
                JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, 
			"lookupTokenSequence; sql exc");

                if ( jsqlsel != null ) { jsqlsel.close(); }

                return null;
            }
            catch (Exception exc)
            {
		    JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,"lookupTokenSequence; exc");
                    
                    if ( jsqlsel != null ) { jsqlsel.close(); }
                    
                    return null;
            }

            JEMSys.Trace(null, JEMSys.TraceLvl5, "lookupTokenSequence: end");

            return reftokeninfo;

        }

	/* load from disk routine */
	static JEMPToken LoadFromDisk(
			String iid, 
	    		String aid, 
	    	        String tagtxt, 
	    	        BigDecimal vid
	)
	{
		
		// Two-step load: finds the tokseq of the row with exactly this iid, aid, tag and vid,
		// closes that select, then delegates to LoadFromDisk(BigDecimal) for the full row.
		JEMSession jemsess = null;
		BigDecimal tokseq = null;      /* token sequence number */
		JEMSql     jsqlsel = null;	  /* sql select statement  */
		JEMPToken  new_tok = null;

		// vid is dereferenced here, before the try, so it must be non-null.
		JEMSys.Trace(null, JEMSys.TraceLvl5,
                    "JEMPToken::LoadFromDisk-1: begin;"
                    +" |iid="    + iid
                    +"|aid="    + aid
                    +"|tagtxt=" + tagtxt
                    +"|vid="    + vid.toString()
		); 
                
		try 
		{
			jemsess = JEMSession.getSessCtx();
                
			String sqltxtsel =
			"select                           "
			+"   tokseq                         "
			+"from                         "
			+jemsess.nameOf("TabTOK")
			+"  where  iid = ?     AND       "
			+"         aid = ?     AND       "
			+"         tag = ?     AND       "
			+"         vid = ?               ";

			/* set parameters       */
			jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);

			jsqlsel.Stmt.setString(1, iid);
			jsqlsel.Stmt.setString(2, aid);
			jsqlsel.Stmt.setString(3, tagtxt);
			jsqlsel.Stmt.setBigDecimal(4, vid);

			/* Execute select query  */
			jsqlsel.Execute(true);

			// No matching row returns null without calling the second loader.
			if (!jsqlsel.Succ) 
			{
				JEMSys.Trace(null, JEMSys.TraceLvl5,
					"LoadFromDisk-1: select failed; ret null"
				);
				jsqlsel.close();
				return null; /* return null */
			}
			else {   
				// Only the tokseq at the current result position is used.
				tokseq        =  jsqlsel.Rset.getBigDecimal(1);
			}

			jsqlsel.close();

			// The inner loader opens its own statement. Its null result is passed through
			// unchanged.
			new_tok = LoadFromDisk(tokseq);

		}
		catch (JEMException JEMexc)               
		{
			JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
				"LoadFromDisk-1; JEM exc");

			if ( jsqlsel != null ) { jsqlsel.close(); }

			return null;
		}
		catch (SQLException sqlexc)    
		{
			JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, 
				"LoadFromDisk-1; sql exc");

			if ( jsqlsel != null ) { jsqlsel.close(); }

			return null;
		}
		catch (Exception exc)
		{
			JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
				"LoadFromDisk-1; exc");
                    
			if ( jsqlsel != null ) { jsqlsel.close(); }

			return null;
		}

		JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk-1:end"); 

		return new_tok;
	}

	/* load from disk routine */
	static JEMPToken LoadFromDisk(
			BigDecimal tokseq
			)
	{
		
		// Reads all selected columns of the row with this tokseq and builds a token through the
		// constructor. It then fills, through setters, the fields the constructor leaves empty.
		JEMSession jemsess = null;
		BigDecimal prevtokseq = null;  /* prev token sequence number */
		BigDecimal nexttokseq = null;  /* next token sequence number */
		BigDecimal aliastokseq = null; /* token alias sequence number */

		String iid;
		String aid;

		CLOB polycnd = null;
		BLOB objinst = null;
		CLOB textinst = null;
		BLOB undoentry = null;
		BLOB auxctx = null;

		String tagtxt;

		BigDecimal vid;
		BigDecimal prevvid;
		BigDecimal nextvid;

		String op;
		String reason;
		String type;
		long flags;
		String tokttl;
		String tokclnttl;
		String toktime;

                String schemausrid = null;
                String schemamsgid = null;
	        
		String descr = null;

		JEMPToken new_tok = null;
		JEMSql     jsqlsel = null;	  /* sql select statement  */

		// tokseq is dereferenced before the try, so it must be non-null.
		JEMSys.Trace(null, JEMSys.TraceLvl5, 
                    "JEMPToken::LoadFromDisk-2:begin; tokseq="+tokseq.toString()
		);
		try 
		{
			jemsess = JEMSession.getSessCtx();

			// The column order here fixes getter indexes 1 to 34 below; adding or moving a column
			// shifts every index after it.
			String sqltxtsel =
			"select                           "
			+"   tokseq,                        "
			+"   prevtokseq, nexttokseq,        "
			+"   aliastokseq,                   "
			+"   readers,                       "
			+"   consumer,                      "
			+"   status,                        "
			+"   iid, aid,                      "
			+"   tag,                           "
			+"   vid,                           "
			+"   prevvid, nextvid,              "

			+"   polycnd, polycndlen,           "
			+"   objinst, objinstlen,           "
			+"   textinst, textinstlen,         "
			+"   undoentry, undoentrylen,       "
			+"   state, op, reason, type,       "
			+"   flags,                         "
			+"   tokttl, tokclnttl, toktime,    "
			+"   schemausrid, schemamsgid,      "
			+"   auxctx, auxctxlen,             "
			+"   descr                          "
			+"from                         "
			+jemsess.nameOf("TabTOK")
			+"  where  tokseq = ?            ";

			/* set parameters       */
			jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);

			jsqlsel.Stmt.setBigDecimal(1, tokseq);

			/* Execute select query  */
			jsqlsel.Execute(true);

			if (!jsqlsel.Succ) 
			{
				JEMSys.Trace(null, JEMSys.TraceLvl5, 
					"LoadFromDisk-2 : select failed; ret null");
				jsqlsel.close();
				return null; /* return null */
			}
			else
			{
				tokseq           =  jsqlsel.Rset.getBigDecimal(1);
				prevtokseq       =  jsqlsel.Rset.getBigDecimal(2);
				nexttokseq       =  jsqlsel.Rset.getBigDecimal(3);
				aliastokseq      =  jsqlsel.Rset.getBigDecimal(4);
				// readers, consumer and status (columns 5 to 7) are read and dropped. The token's
				// status comes from the constant passed to the constructor.
				jsqlsel.Rset.getLong(5);
				jsqlsel.Rset.getString(6);
				jsqlsel.Rset.getString(7);

				iid            =  jsqlsel.Rset.getString(8);
				aid            =  jsqlsel.Rset.getString(9);
				tagtxt         =  jsqlsel.Rset.getString(10);

				vid            =  jsqlsel.Rset.getBigDecimal(11);
				prevvid        =  jsqlsel.Rset.getBigDecimal(12);
				nextvid        =  jsqlsel.Rset.getBigDecimal(13);

				polycnd        =  jsqlsel.Rset.getCLOB(14);
				int  polycnd_len   =  jsqlsel.Rset.getInt(15);
				objinst        =  jsqlsel.Rset.getBLOB(16);
				int  objinst_len   =  jsqlsel.Rset.getInt(17);
				textinst       =  jsqlsel.Rset.getCLOB(18);
				int  textinst_len  =  jsqlsel.Rset.getInt(19);
				undoentry      =  jsqlsel.Rset.getBLOB(20);
				int  undoentry_len =  jsqlsel.Rset.getInt(21);

				// Column 22, the stored state, is read and dropped in the same way.
				jsqlsel.Rset.getString(22);
				op             =  jsqlsel.Rset.getString(23);
				reason         =  jsqlsel.Rset.getString(24);
				type           =  jsqlsel.Rset.getString(25);

				flags          =  jsqlsel.Rset.getLong(26);
				tokttl         =  jsqlsel.Rset.getString(27);
				tokclnttl      =  jsqlsel.Rset.getString(28);
				toktime        =  jsqlsel.Rset.getString(29);

				schemausrid    =  jsqlsel.Rset.getString(30);
				schemamsgid    =  jsqlsel.Rset.getString(31);

				auxctx         =  jsqlsel.Rset.getBLOB(32);
				int  auxctx_len    =  jsqlsel.Rset.getInt(33);

				descr          =  jsqlsel.Rset.getString(34);

				jsqlsel.close();

				// The schema is rebuilt from its two stored ids only.
				JEMSchema j_s = new JEMSchema(schemausrid, schemamsgid);

				/* state and status are fixed on load */
				new_tok = new JEMPToken(
						iid,
						aid,
						vid,                        
						tagtxt,
						polycnd, polycnd_len,                            
						objinst, objinst_len,
						textinst, textinst_len, 	
						"TOKST_UNMATCHED",
						"TOKSTATUS_VALID",
						op,                          
						reason,                            
						type,                            
						tokttl,
						tokclnttl,
						toktime,
						j_s,
						flags); /* construct new_tok */

				// Chain links and vids are set after construction because the constructor nulls
				// them.
				new_tok.setTokSeq(tokseq);
				new_tok.setPrevTokSeq(prevtokseq);
				new_tok.setNextTokSeq(nexttokseq);
				new_tok.setAliasTokSeq(aliastokseq);

				new_tok.setPrevVid(prevvid);
				new_tok.setNextVid(nextvid);

				new_tok.setTrk(null); /* tracking info is not loaded */

				new_tok.setUndoToken(undoentry);
				new_tok.setUndoTokenLen(undoentry_len);

				new_tok.setAuxCtx(auxctx);
				new_tok.setAuxCtxLen(auxctx_len);

				new_tok.setDescription(descr);

				new_tok.Print("LoadFromDisk");
			}

		}
		catch (JEMException JEMexc)               
		{
			// Each handler closes the statement if it is still referenced and returns null.
			JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
				"LoadFromDisk-2; JEM exc");

			if ( jsqlsel != null ) { jsqlsel.close(); }

			return null;
		}
		catch (SQLException sqlexc)    
		{
			JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, 
				"LoadFromDisk-2; sql exc");

			if ( jsqlsel != null ) { jsqlsel.close(); }

			return null;
		}
		catch (Exception exc)
		{
			JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
				"LoadFromDisk-2; exc");
                    
			if ( jsqlsel != null ) { jsqlsel.close(); }
		    
			return null;
		}

		JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk-2:end"); 
		return new_tok;
	}

        //DB Store token routine
        
    void StoreToDisk(
	char[] polycnd_dat, 
	byte[] objinst_dat, 
	byte[] tokundoentry_dat,
	char[] textinst_dat,
	byte[] auxctx_dat,
	JEMSPolyToken polytoken,    // for matching tuple stuff
	String flpolytuptype
	) throws JEMException
    {

        // If the purge-all flag is set, it marks every row of this iid/aid/tag invalid. Otherwise
        // it appends this token as a new row: it takes a new tokseq and timestamp, links the
        // latest valid row to it unless Reason is TOKRS_SSACHECK, and inserts the row with empty
        // LOBs. It then writes the five data arrays through the new row's locators and finally
        // stores Trkinfo. Errors reach the caller as JEMException after every referenced statement
        // is closed.
        JEMSession jemsess = null;           // session
	JEMSDfbus sdfbus = null;
	
	// res_tokseq 0 and res_vid JEM_NOSCN are the prev values written when no valid previous row is
	// found or the lookup is skipped.
	BigDecimal res_tokseq = new BigDecimal("0");  /* token sequence number */
	BigDecimal res_vid = JEMSys.JEM_NOSCN;        /* vid  */

	long       res_ssa_tokflags;

	// readers 0 and consumer TOK_UNCONSUMED1 are the same fixed values for every inserted row.
	long readers = 0;
	JEMUndoToken tokundoentry = null;
        

        JEMSql     jsqlupd1 = null;          /* sql update statement    */
        JEMSql     jsqlupd2 = null;          /* sql update statement    */
        JEMSql     jsqlsel0 = null;          /* sql select statement    */
        JEMSql     jsqlsel1 = null;          /* sql select statement    */
        JEMSql     jsqlsel = null;           /* sql select statement    */
        JEMSql     jsqlins  = null;          /* sql insert statement    */
	String consumer = "TOK_UNCONSUMED1";


	boolean suc_flag = false; /* to rev success flag */

        JEMSys.Trace(this, JEMSys.TraceLvl5,"StoreToDisk:begin");
                
        // token insert
	        
	try 
	{
                jemsess = JEMSession.getSessCtx();
		// Used only to log the duplicate discard below.
		sdfbus = (JEMSDfbus)jemsess.getSDfbus();     
		
		/* TokFlags check;
		  if #tokpurgeall - invalidate all tokens 
		  for given IID/AID/TAG 
		*/
		if (JEMSys.Bit(Flags, JEMToken.TOKFLAG_TOKPURGEALL))
		{
			JEMSys.Trace(this, JEMSys.TraceLvl5,"StoreToDisk:tokpurgeall");

			// Purge-all takes no tokseq and inserts nothing. It sets TOKSTATUS_INVALID on all rows
			// of this iid/aid/tag and then falls through to the normal end.
			String sqltxtupd1 =
			"update                             "
			+jemsess.nameOf("TabTOK")
			+"  set  status = ?                  "
			+"  where  iid   =  ?      AND       "
			+"         aid   =  ?      AND       "
			+"         tag   =  ?                ";

			/* set parameters       */
			jsqlupd1 = JEMSql.Prepare(jemsess, sqltxtupd1, JEMSql.SQLUPD);

			jsqlupd1.Stmt.setString(1, "TOKSTATUS_INVALID");
			jsqlupd1.Stmt.setString(2, Iid);
			jsqlupd1.Stmt.setString(3, Aid);
			jsqlupd1.Stmt.setString(4, Tagtxt);

			/* Execute query */
			jsqlupd1.Execute(true);

			jsqlupd1.close();
			
		}	
		else  /* general case */
		{
		        JEMSys.Trace(this, JEMSys.TraceLvl5,"StoreToDisk:new/update");
		/* get new token sequence */
		String sqltxtsel0 =
		"select  "
		+jemsess.nameOf("SeqTOK")
		+".NEXTVAL, "
		+"  TO_CHAR(SYSDATE, 'DD-MON-YYYY:HH24:MI:SS') "
		+"  from  dual";

		/* set parameters       */
		jsqlsel0 = JEMSql.Prepare(jemsess, sqltxtsel0, JEMSql.SQLSEL);

		/* Execute select statement  */
		jsqlsel0.Execute(true);

		// One query returns both the next value of the SeqTOK sequence and the database time, so
		// tokseq and timestamp come from the same round trip.
		BigDecimal new_tokseq = jsqlsel0.Rset.getBigDecimal(1);

		// set token timestamp
                String toktime = jsqlsel0.Rset.getString(2);
		// An existing Toktime is kept; only a null one takes the database time.
		if (Toktime == null) { Toktime = toktime; }

		jsqlsel0.close();

		// Vid must be non-null from here, since it is printed now and later bound into the link
		// update and the insert.
		JEMSys.Trace(this, JEMSys.TraceLvl5,
                             "StoreToDisk:"
                             +"|curtokseq=" + new_tokseq.toString()
                             +"|curvid="    + Vid.toString()
			     );

		/* skip previous token lookup for ssa check */
		if (!Reason.equals("TOKRS_SSACHECK"))
		{

		/* get previous token sequence & version */
			
		String sqltxtsel1 =
		"select                                  "
		+"   tokseq,                               "
		+"   vid,                                  "
		+"   state,                                "
		+"   flags,                                "
		+"   ROWID                                 "
		+"from                                "
		+jemsess.nameOf("TabTOK")
		+"  where  iid    = ?     AND           "
		+"         aid    = ?     AND           "
		+"         tag    = ?     AND           "
		+"         status = ?                   "
		+"  order by  vid desc                  ";

		/* set parameters       */
		jsqlsel1 = JEMSql.Prepare(
				jemsess,
				sqltxtsel1,
				JEMSql.SQLSEL,
				JEMSql.CURSOR2WAY
		);

		// Only valid rows are candidates. With vid descending, the first row fetched is the latest
		// valid version, and its ROWID is kept for the link update.
		jsqlsel1.Stmt.setString(1, Iid);
		jsqlsel1.Stmt.setString(2, Aid);
		jsqlsel1.Stmt.setString(3, Tagtxt);
		jsqlsel1.Stmt.setString(4, "TOKSTATUS_VALID");

		/* Execute select statement  */
		jsqlsel1.Execute(true);

		// When no valid previous row is found, the duplicate check and link update are skipped,
		// leaving the defaults for prevtokseq and prevvid.
		if (jsqlsel1.Succ) {

		res_tokseq       =  jsqlsel1.Rset.getBigDecimal(1);
		res_vid          =  jsqlsel1.Rset.getBigDecimal(2);
		// State and flags of the first row are read but not used; the flags that matter come from
		// the last row below.
		jsqlsel1.Rset.getString(3);
		jsqlsel1.Rset.getLong(4);
		ROWID  res_tokrowid =  jsqlsel1.Rset.getROWID(5);

		/* read flags of the last row */
		
		jsqlsel1.Rset.last();

		// The statement was prepared with JEMSql.CURSOR2WAY, and this is the select that calls
		// Rset.last(). With vid descending, last() lands on the lowest-vid valid row. Example:
		// valid vids 7, 5 and 3 give res_vid 7 from the first row and flags from the row with vid
		// 3.
		res_ssa_tokflags =  jsqlsel1.Rset.getLong(4);
		
		/* stream declaration flag of the last row */
		boolean tokstreamdecl_flag = false;
		if (JEMSys.Bit(res_ssa_tokflags, JEMToken.TOKFLAG_TOKSTREAM))
		{ tokstreamdecl_flag = true; }

		/*
		if previous vid is greater than 0,
		that means that's not unique
		discard such token and set error
		*/
		JEMSys.Trace(
			this, 
			JEMSys.TraceLvl5,
                        "StoreToDisk:"
                        +"|prevtokseq=" + res_tokseq.toString()
                        +"|prevvid="  + res_vid.toString()
                        +"|tokstreamdecl_flag="  + new Boolean(tokstreamdecl_flag).toString()
		); /* for debug */

		// The comparison below asks whether the latest valid vid is above this no-version marker.
		BigDecimal ssavid = JEMSys.JEM_NOSCN;
		
		/* check match tuple stuff */
		boolean matupddata_flag = false;
		// A null polytoken leaves the fast-update flag false.
		if (polytoken != null)
		{
		
			matupddata_flag = 
				polytoken.checkFastUpdateMatchTuple(flpolytuptype);
		}

		// Discards with DUPDATA only when all four conditions hold: no fast-update match tuple, no
		// stream declaration, Op is not TOKOP_STORE, and the latest vid compares greater than
		// JEM_NOSCN. BigDecimal.compareTo returns 1 only for greater, so an equal vid passes. The
		// JEMException handler below closes the statements and rethrows this exception unchanged.
		if (!matupddata_flag 
		    && !tokstreamdecl_flag
		    && !Op.equals("TOKOP_STORE") 
		    && (res_vid.compareTo(ssavid) == 1)
		)
		{
		     JEMSys.Trace(this, JEMSys.TraceLvl5,
			 		"StoreToDisk: tok_latest_version > 0;"
					+" DISCARD TOK"
		     );
		     
		     // Logged through the session's SDfbus before throwing, so the discard is recorded
		     // even though the caller only sees DUPDATA.
		     sdfbus.logOC4JLog(
		     	"Data Token with \n Tag="+Tagtxt
			+"\n has been already stored in the Databus for context"
			+"\n Iid= "+Iid
			+"\n Aid= "+Aid
			+", so discard it"
		     );
		     
		     /* duplicate data */
		     throw new JEMException(JEMException.JEMEXC_OPFAILED, "DUPDATA");
		}

		/* set nexttokseq  to new_tokseq and nextvid to Vid */

		String sqltxtupd2 =
		"update                    "
		+jemsess.nameOf("TabTOK")
		+"  set  nexttokseq = ?,    "
		+"       nextvid    = ?     "
		+"  where  ROWID    = ?     "
		;

		/* set parameters       */
		jsqlupd2 = JEMSql.Prepare(jemsess, sqltxtupd2, JEMSql.SQLUPD);

		// Links forward by ROWID, with no second key lookup. Example: previous row tokseq 10, vid
		// 5; new tokseq 11, Vid 6. Row 10 gets next 11/6, and the inserted row gets prev 10/5.
		jsqlupd2.Stmt.setBigDecimal(1, new_tokseq);
		jsqlupd2.Stmt.setBigDecimal(2, Vid);
		jsqlupd2.Stmt.setROWID(3, res_tokrowid); /* ref prev prevtok */

		/* Execute query */
		jsqlupd2.Execute(true);

		jsqlupd2.close();

		} /* jsqlsel1.Succ */

                // Closed whether or not a previous valid row was found.
                jsqlsel1.close();

		} /* non - ssa check */

		/* set up jemptoken class attrs */
		setTokSeq(new_tokseq);
		// These mirror the values bound into the insert. They are set before the insert runs, so a
		// failing store still leaves them changed on this object.
		setPrevTokSeq(res_tokseq);
		setNextTokSeq(JEMSys.JEM_NOSCN);

		setPrevVid(res_vid);
		setNextVid(JEMSys.JEM_NOSCN);

		/* insert new record */
		String sqltxtins  =
		"insert into           "
		+jemsess.nameOf("TabTOK")
		+" (tokseq,             "
		+"  prevtokseq,         "
		+"  nexttokseq,         "
		+"  aliastokseq,        "
		+"  readers,            "
		+"  consumer,           "
		+"  status,             "
		+"  iid,                "
		+"  aid,                "
		+"  tag,                "
		+"  classtag,           "
		+"  vid,                "
		+"  prevvid,            "
		+"  nextvid,            "
		+"  polycnd,            "
		+"  polycndlen,         "
		+"  objinst,            "
		+"  objinstlen,         "
		+"  textinst,           "
		+"  textinstlen,        "
		+"  undoentry,          "
		+"  undoentrylen,       "
		+"  state,              "
		+"  op,                 "
		+"  reason,             "
		+"  type,               "
		+"  flags,              "
		+"  tokttl,             "
		+"  tokclnttl,          "
		+"  toktime,            "
		+"  schemausrid,        "
		+"  schemamsgid,        "
		+"  auxctx,             "
		+"  auxctxlen,          "
		+"  descr,              "
		+"  epoch)              "
		+" values               "
		+" (?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  empty_clob(),       "
		+"  ?,                  "
		+"  empty_blob(),       "
		+"  ?,                  "
		+"  empty_clob(),       "
		+"  ?,                  "
		+"  empty_blob(),       "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?,                  "
		+"  empty_blob(),       "
		+"  ?,                  "
		+"  ?,                  "
		+"  ?)                  "
		;

		/* set parameters */
		jsqlins = JEMSql.Prepare(jemsess, sqltxtins, JEMSql.SQLINS);

		// LOB columns take empty_clob()/empty_blob() literals and have no placeholder, so the
		// indexes shift: 15 is polycndlen, 16 objinstlen, 17 textinstlen, 18 undoentrylen and 29
		// auxctxlen. The 36 columns map to 31 placeholders plus 5 literals.
		jsqlins.Stmt.setBigDecimal(1, new_tokseq);
		jsqlins.Stmt.setBigDecimal(2, res_tokseq);    /* prevtokseq */
		jsqlins.Stmt.setBigDecimal(3, JEMSys.JEM_NOSCN);
		jsqlins.Stmt.setBigDecimal(4, AliasTokSeq);

		jsqlins.Stmt.setLong(5, readers);
		jsqlins.Stmt.setString(6, consumer);
		// Always TOKSTATUS_VALID, whatever the Status field holds.
		jsqlins.Stmt.setString(7, "TOKSTATUS_VALID");

		jsqlins.Stmt.setString(8, Iid);
		jsqlins.Stmt.setString(9, Aid);
		jsqlins.Stmt.setString(10, Tagtxt);
		jsqlins.Stmt.setString(11, ClassTagtxt);

		jsqlins.Stmt.setBigDecimal(12, Vid);
		jsqlins.Stmt.setBigDecimal(13, res_vid);    /* prevvid */
		jsqlins.Stmt.setBigDecimal(14, JEMSys.JEM_NOSCN);

		jsqlins.Stmt.setInt(15, Polycnd_len);
		jsqlins.Stmt.setInt(16, Objinst_len); /* skip polycand  */
		jsqlins.Stmt.setInt(17, TextInst_len); /* skip objinst  */
		jsqlins.Stmt.setInt(18, Undo_len); /* skip textinst */

		// Always TOKST_UNMATCHED, whatever the State field holds.
		jsqlins.Stmt.setString(19, "TOKST_UNMATCHED");
		jsqlins.Stmt.setString(20, Op);
		jsqlins.Stmt.setString(21, Reason);
		jsqlins.Stmt.setString(22, Type);

		jsqlins.Stmt.setLong(23, Flags);
		jsqlins.Stmt.setString(24, Tokttl);
		jsqlins.Stmt.setString(25, Tokclnttl);
		jsqlins.Stmt.setString(26, Toktime);

		// Schema is dereferenced here, so a null Schema fails the store after the link update has
		// run.
		jsqlins.Stmt.setString(27, Schema.getUserId());
		jsqlins.Stmt.setString(28, Schema.getMsgId());

                jsqlins.Stmt.setInt(29, AuxCtx_len); /* skip auxctx  */
		jsqlins.Stmt.setString(30, Descr);
		// epoch comes from the session, not from any token field.
		jsqlins.Stmt.setLong(31, jemsess.getEpoch());

		/* Execute insert statement */
		jsqlins.Execute(true);


		/* write lob data through the locators of the new record */
		
		String sqltxtsel =
		"select                     "
		+"   polycnd, objinst,        "
		+"   textinst, undoentry,     "
		+"   auxctx                   "
		+"from                   "
		+jemsess.nameOf("TabTOK")
		+"  where  tokseq = ?      ";

		// LOB data is written after the insert because the empty LOBs exist only once the row
		// does. Their locators are selected back by the new tokseq.
		jsqlsel = JEMSqlUtil.getBlobLocator(jemsess, sqltxtsel, new_tokseq);

		if (jsqlsel != null && jsqlsel.Succ)
		{
			// get Blob/Clob Locators
			CLOB as_polycnd  = jsqlsel.Rset.getCLOB(1);
			BLOB as_objinst  = jsqlsel.Rset.getBLOB(2);
			CLOB as_textinst = jsqlsel.Rset.getCLOB(3);
			BLOB as_undoentry= jsqlsel.Rset.getBLOB(4);
			BLOB as_auxctx  = jsqlsel.Rset.getBLOB(5);

			// set locators

			// polycnd
			JEMObj.DeflateCLob(polycnd_dat, as_polycnd);
			// objinst
			JEMObj.DeflateBLob(objinst_dat, as_objinst);
			// textinst
			JEMObj.DeflateCLob(textinst_dat, as_textinst);
			// undoentry
			JEMObj.DeflateBLob(tokundoentry_dat, as_undoentry);
			// auxctx
			JEMObj.DeflateBLob(auxctx_dat, as_auxctx);

			// Each of the five arrays was written through the locator in the same column order as
			// the select; suc_flag is set only after all five calls return.
			suc_flag = true; 
		}
		else
		{
			// When the locators cannot be read, the LOB data is not written and the store fails;
			// the handler below closes the open statements.
			suc_flag = false; 
			throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_UPDATE_ERROR");
		}

                // The insert statement is closed only after the LOB writes; on the failed-locator
                // path the handler below closes it.
                jsqlins.close();

		if (jsqlsel != null) { jsqlsel.close(); }

	      // Tracking info is stored only after the LOB writes. A false result from it is kept in
	      // suc_flag and not turned into an exception.
	      if (suc_flag && Trkinfo != null)
              {
		suc_flag = Trkinfo.StoreToDisk(new_tokseq);
               }
		else
		{    
		JEMSys.Trace(this, JEMSys.TraceLvl5,
		 "StoreToDisk: skip Trkinfo.StoreToDisk");
	       }
            
	   } /* end of tokpurgeall check */	
        } // try
        catch (SQLException sqlexc)               //wrap sqlexception 
        {
                // SQL errors close the statements first. The insert statement's ErrCode then
                // decides the mapping; errcode stays 0 when the insert was never prepared, which
                // gives the generic wrap.
                JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl6,
			"StoreToDisk:sql exc");
		Print("StoreToDisk: sqlexc");

		int errcode = 0;
		if ( jsqlupd1 != null ) { jsqlupd1.close(); }
		if ( jsqlupd2 != null ) { jsqlupd2.close(); }
		if ( jsqlsel0 != null ) { jsqlsel0.close(); }
		if ( jsqlsel1 != null ) { jsqlsel1.close(); }		
		if ( jsqlsel != null ) { jsqlsel.close(); }		
		if ( jsqlins != null ) { 
			errcode = jsqlins.ErrCode;
			jsqlins.close(); 
		}		
		
		// Only ErrCode 1 maps to UNIQCONSTRVIOL; any other code wraps sqlexc itself.
		if (errcode == 1) 
		{  /* unique constr violation */
		   throw new JEMException(
			JEMException.JEMEXC_OPFAILED, "UNIQCONSTRVIOL"
		    );
		}
		else
		{
			throw new JEMException(JEMException.JEMEXC_OPFAILED, sqlexc);
                }
        }
	catch (JEMException JEMexc)
	{
                // JEMException, including DUPDATA and TOK_UPDATE_ERROR thrown inside the try, is
                // rethrown unchanged after closing the statements.
                JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl6,
			"StoreToDisk:JEM exc; rethrow");
		Print("StoreToDisk: JEMexc");

		if ( jsqlupd1 != null ) { jsqlupd1.close(); }
		if ( jsqlupd2 != null ) { jsqlupd2.close(); }
		if ( jsqlsel0 != null ) { jsqlsel0.close(); }
		if ( jsqlsel1 != null ) { jsqlsel1.close(); }		
		if ( jsqlsel != null ) { jsqlsel.close(); }		
		if ( jsqlins != null ) { jsqlins.close(); }
		
		throw JEMexc; /* rethow origin ex */
	}
	catch (Exception exc)
	{
                // Any other exception is wrapped as TOK_UPDATE_ERROR, with the cause attached.
                JEMSys.TraceExc(exc, this, JEMSys.TraceLvl6,
			"StoreToDisk:exc; rethrow");
		Print("StoreToDisk: JEMexc");

		if ( jsqlupd1 != null ) { jsqlupd1.close(); }
		if ( jsqlupd2 != null ) { jsqlupd2.close(); }
		if ( jsqlsel0 != null ) { jsqlsel0.close(); }
		if ( jsqlsel1 != null ) { jsqlsel1.close(); }		
		if ( jsqlsel != null )  { jsqlsel.close(); }		
		if ( jsqlins != null )  { jsqlins.close(); }
		
		throw new JEMException(
			JEMException.JEMEXC_OPFAILED, "TOK_UPDATE_ERROR", exc
		);
	}

        // Reached after both the purge-all path and a completed insert.
        Print("StoreToDisk: OK");
        JEMSys.Trace(this, JEMSys.TraceLvl5,"StoreToDisk:end");
    }

    //GET/SET Methods

    JEMTrk getTrk() { return Trkinfo; }
    
    /**
     * LoadFromDisk sets this to null. StoreToDisk stores a non-null value after the LOB writes.
     */
    void setTrk(JEMTrk trkinfo) {Trkinfo = trkinfo; }
    
    BigDecimal getTokSeq() { return TokSeq; }
  
    /**
     * TokSeq is null until StoreToDisk or LoadFromDisk sets it, and Print skips it while it is
     * null.
     */
    void setTokSeq(BigDecimal tokseq) { TokSeq = tokseq; }

    BigDecimal getPrevTokSeq() { return PrevTokSeq; }
  
    void setPrevTokSeq(BigDecimal prevtokseq) { PrevTokSeq = prevtokseq; }

    BigDecimal getNextTokSeq() { return NextTokSeq; }
  
    void setNextTokSeq(BigDecimal nexttokseq) { NextTokSeq = nexttokseq; }

    BigDecimal getAliasTokSeq() { return AliasTokSeq; }
  
    void setAliasTokSeq(BigDecimal aliastokseq) { AliasTokSeq = aliastokseq; }

    String getIid() { return Iid; }
  
    String getAid() { return Aid; }
  
    BigDecimal getVid() { return Vid; }

    void setVid(BigDecimal vid) { Vid = vid; }

    BigDecimal getPrevVid() { return PrevVid; }
  
    void setPrevVid(BigDecimal prevvid) { PrevVid = prevvid; }

    BigDecimal getNextVid() { return NextVid; }
  
    void setNextVid(BigDecimal nextvid) { NextVid = nextvid; }

    String getTagtxt() { return Tagtxt; }
    
    void setTagtxt(String tagtxt) { Tagtxt = tagtxt; }
    
    String getClassTagtxt() { return ClassTagtxt; }
    
    void setClassTagtxt(String classtagtxt) { ClassTagtxt = classtagtxt; }
    
    CLOB getPolySelector() { return Polycnd; }
    
    int getPolySelectorLen() { return Polycnd_len; }
    
    /**
     * Replaces only the locator; Polycnd_len keeps its previous value.
     */
    void setPolySelector(CLOB polycnd) { Polycnd = polycnd; }
    
    BLOB getObjInst() { return Objinst; }
    
    int getObjInstLen() { return Objinst_len; }
    
    CLOB getTextInst() { return TextInst; }
    
    int getTextInstLen() { return TextInst_len; }
    
    BLOB getUndoToken() { return Undo; }
    
    int getUndoTokenLen() { return Undo_len; }
    
    /**
     * Locator and length have separate setters and must be set together. StoreToDisk writes
     * Undo_len, but the undo data it writes comes from its array argument.
     */
    void setUndoToken(BLOB undo) { Undo = undo; }

    void setUndoTokenLen(int undo_len) { Undo_len = undo_len; }
    
    BLOB getAuxCtx() { return AuxCtx; }
    
    int getAuxCtxLen() { return AuxCtx_len; }
    
    /**
     * Same pairing as for Undo: StoreToDisk writes AuxCtx_len, and the content comes from its
     * auxctx_dat argument.
     */
    void setAuxCtx(BLOB auxctx) { AuxCtx = auxctx; }

    void setAuxCtxLen(int auxctx_len) { AuxCtx_len = auxctx_len; }
    
    String getState() { return State; }

    String getReason() { return Reason; }

    String getType() { return Type; }

    long getFlags() { return Flags; }

    String getTokttl() { return Tokttl; }

    String getTokclnttl() { return Tokclnttl; }

    String getTokTime() { return Toktime; }
    
    JEMSchema getSchema() { return Schema; }

    /**
     * Must be non-null before StoreToDisk, which reads both ids from it.
     */
    void setSchema(JEMSchema schema) { Schema = schema; } 

    String getDescription() { return Descr; }

    void setDescription(String descr) { Descr = descr; }
    
    // miscelaneous methods
        
    public void Print(String trctxt)
    {
            // Traces the string and long fields in one call. Each BigDecimal, the polycnd locator,
            // Schema and Trkinfo are traced only when non-null, because toString or Print is
            // called on them.
            JEMSys.Trace(this, JEMSys.TraceLvl5, 
				"Print:"+trctxt+"\n"
				+"  Descr    ="+ Descr+"\n"
				+"  Iid      ="+ Iid+"\n"
				+"  Aid      ="+ Aid+"\n"
				+"  Tagtxt   ="+ Tagtxt+"\n"
				+"  State    ="+ State+"\n"
				+"  Status   ="+ Status+"\n"
				+"  Op       ="+ Op+"\n"
				+"  Reason   ="+ Reason+"\n"
				+"  Type     ="+ Type+"\n"
				+"  Flags    ="+Long.toString(Flags)
				);
		if (Vid!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		                 "\n Vid  ="+Vid.toString()
		); }
		
		if (TokSeq!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		                 "\n  TokSeq       ="+TokSeq.toString()
		 ); }
		if (PrevTokSeq!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		                 "\n  PrevTokSeq   ="+PrevTokSeq.toString()
                 ); }
		if (NextTokSeq!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		      		"\n  NextTokSeq   ="+NextTokSeq.toString()
		  ); }
		if (AliasTokSeq!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		      		"\n  AliasTokSeq   ="+AliasTokSeq.toString()
		  ); }
		if (PrevVid!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		      		"\n  PrevVid      ="+PrevVid.toString()
		  ); }
		if (NextVid!= null)
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
		      		"\n  NextVid      ="+NextVid.toString()
		  ); }
		// Prints the locator's toString, not the CLOB content.
		if (Polycnd!= null) 
		{ JEMSys.Trace(this, JEMSys.TraceLvl5, 
			"\n  Polycnd=" + Polycnd.toString()
			); 
		}
		
		// Schema and tracking info trace themselves under the same context string.
		if (Schema!= null) 
		{ Schema.Print(trctxt); }

		if (Trkinfo!= null) 
		{ Trkinfo.Print(trctxt); }
    }
}
