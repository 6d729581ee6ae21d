/*
 * Holds an ordered list of selectors (plain name/value entries and filter entries) with a count
 * kept alongside it, and converts the list to and from an "&"-joined string. Entries come in
 * through AddSelector, through AddReplaceSelector (which overwrites the value of a same-named
 * entry), or through fromStringToPolySelector. DeepCopy gives a copy that shares no entries with
 * the source. MatchPolySelector and Cmp decide whether this object's entries satisfy another
 * object's entries; filter entries are tested with a JEMParserFilter built over the Hashtable form
 * of this object. The Hashtable form comes from parsing toString output with fromStringToHT.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class JEMPolySelector  implements Serializable, Cloneable
{
	/**
	 * Only the initial capacity handed to the Vector; no add method checks it, so the list can
	 * grow past it.
	 */
	public static final int VECTOR_MAX_SIZE = 20;

	/**
	 * Every loop runs to getSize() and indexes Vec, so Size must always equal the number of
	 * elements in Vec; only the two add methods increase it, and nothing removes elements.
	 */
	Vector 	Vec; 

	int 	Size;
	int 	Maxsize; 

	public JEMPolySelector() {	
		int maxsize = VECTOR_MAX_SIZE; 
		Vec = new Vector(maxsize);
		Size 	= 0;
		Maxsize = maxsize;
	}

	
	/**
	 * Each non-null entry validates itself against polytype; the first JEMException propagates and
	 * stops the loop.
	 */
	void Validate(String polytype)
		throws JEMException 
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: begin");
		JEMSelector sel = null; 
		int i;

		for(i = 0; i < getSize(); i++) { 
			sel = getCurrSelectorProperty(i); 
			if(sel == null) 
				continue; 
			sel.Validate(polytype);
		}

		JEMSys.Trace(this, JEMSys.TraceLvl5, "Validate: end");
	}


	public int getSize() {
		return Size; 
	} 

	public int getMaxSize() {
		return Maxsize; 
	}

	/**
	 * An out-of-range index, negative or too large, yields null instead of an exception.
	 */
	public JEMSelector getCurrSelectorProperty(int indx) {
		JEMSelector sel = null; 

		try { 
			return (JEMSelector)Vec.elementAt(indx);    	

		} catch(ArrayIndexOutOfBoundsException exc) { 
			return null;  
		} 
	}

	/**
	 * indx must already exist in Vec; DeepCopy uses this to swap each shared entry for its copy in
	 * place.
	 */
	public void setCurrSelectorProperty(int indx, JEMSelector newsel) {
		Vec.setElementAt(newsel, indx); 
	}


	public void AddSelector(JEMSelector insel)
		throws JEMException
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5, "AddSelector:begin");

		if(insel == null) { 	
			JEMSys.Trace(this, JEMSys.TraceLvl2, "AddSelector: ERROR: insel is null");
			throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
		Size++;
		Vec.addElement(insel);

		JEMSys.Trace(this, JEMSys.TraceLvl5, "AddSelector:end");
	}


	/**
	 * If an entry with the same name already exists, only its value is overwritten and insel
	 * itself is not stored. For example, an existing "a" with value 1 plus an incoming "a" with
	 * value 2 leaves one entry "a" holding 2, and Size is unchanged.
	 */
	public void AddReplaceSelector(JEMSelector insel)
		throws JEMException
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5, "AddReplaceSelector:begin");
		if(insel == null) { 	
			JEMSys.Trace(this, JEMSys.TraceLvl5, "AddReplaceSelector:!insel");
			throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}

		String inname = insel.getName(); 
		JEMSelector fndsel = LookupSelector(inname);
		if(fndsel != null) { 	
			JEMSys.Trace(this, JEMSys.TraceLvl5, "AddReplaceSelector: fndsel");
			fndsel.setValue(insel.getValue()); 	      	
		} else { 
			JEMSys.Trace(this, JEMSys.TraceLvl5, "AddReplaceSelector: !fndsel");
			Size++;
			Vec.addElement(insel);	
		} 
	}


	/**
	 * clone() copies the fields only, so the new object shares Vec until setVec installs a cloned
	 * vector. That vector still holds the source's entries until each is replaced by its own copy.
	 * Filter entries go through JEMSelectorFilter.DeepCopy so they stay filters. The result is
	 * null for null input or if clone throws.
	 */
	static JEMPolySelector DeepCopy(JEMPolySelector srcpolysel)
	{
		JEMPolySelector newpolysel = null; 
		JEMSelector srcsel 	= null; 
		JEMSelector newsel 	= null; 
		int i; 

		JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2:begin");
		try { 
			if(srcpolysel!= null) { 

				newpolysel = (JEMPolySelector)srcpolysel.clone(); 

				Vector srcvec = srcpolysel.getVec(); 
				Vector newvec = (Vector)srcvec.clone(); 
				newpolysel.setVec(newvec); 

				for(i = 0; i < srcpolysel.getSize(); i++) { 	
					srcsel = srcpolysel.getCurrSelectorProperty(i); 
					if(srcsel instanceof JEMSelectorFilter) 	
						newsel = JEMSelectorFilter.DeepCopy((JEMSelectorFilter)srcsel); 
					else 	 			
						newsel = JEMSelector.DeepCopy(srcsel);     					
					newpolysel.setCurrSelectorProperty(i, newsel);  					
				} 
				JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK");
			} 
		} catch(CloneNotSupportedException clonexc) { 
			JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy2: cloneexc");
		}

		return newpolysel;
	} 


	/**
	 * Linear search that returns the first entry whose name equals inname exactly. An entry with a
	 * null name never matches, because equals(null) is false.
	 */
	JEMSelector LookupSelector(String inname)
	{
		JEMSelector matsel = null; 
		String matname = null; 
		int i;

		JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupSelector:begin");
		if(inname == null) { 
			JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupSelector:!inname");
			return null;
		} 
		for(i = 0; i < getSize(); i++) { 
			matsel = getCurrSelectorProperty(i); 

			matname = matsel.getName();
			JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupSelector: inside for;matname="+matname+"|inname="+inname);
			if(inname.equals(matname)) { 
				JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupSelector:matsel");
				return matsel;      	
			}      
		} 
		JEMSys.Trace(this, JEMSys.TraceLvl5, "LookupSelector:end; !matsel");
		return null;  
	} 


	/**
	 * Stops at the first entry that reports itself invalid; an empty list counts as valid.
	 */
	boolean IsValid()
	{
		JEMSelector sel = null; 
		int i;

		for(i = 0; i < getSize(); i++) { 
			sel = getCurrSelectorProperty(i); 

			if(!sel.IsValid())      	     	
				return false;

		} 		
		return true;
	}


	/**
	 * True when at least one entry is both valid and marked as an exception selector; the loop
	 * checks every entry even after a hit.
	 */
	boolean HasExcSelector()
	{
		JEMSelector sel = null; 
		boolean hasexc_flag = false;
		int i;

		for(i = 0; i < getSize(); i++) { 
			sel = getCurrSelectorProperty(i); 

			if(sel.IsValid() && sel.IsExc())      	     	
				hasexc_flag = true;      	
		} 

		if(hasexc_flag)	
			return true;	
		else 
			return false; 
	}


	/**
	 * A missing requirement set (matpolysel null) is satisfied by anything, but a missing token
	 * set cannot satisfy a present requirement set. When both are present, the result follows Cmp.
	 */
	static boolean MatchPolySelector(JEMPolySelector tokpolysel, JEMPolySelector matpolysel)
	{		
		if(tokpolysel == null && matpolysel == null) { 
			JEMSys.Trace(null, JEMSys.TraceLvl5, "MatchPolySelector: tokpolysel==null && matpolysel==null; true");
			return true;  
		} 
		if(tokpolysel != null && matpolysel == null) { 
			JEMSys.Trace(null, JEMSys.TraceLvl5, "MatchPolySelector: tokpolysel!=null && matpolysel==null; true");
			return true;  
		} 
		if(tokpolysel == null && matpolysel != null) { 
			JEMSys.Trace(null, JEMSys.TraceLvl5, "MatchPolySelector: tokpolysel==null && matpolysel!=null; false");
			return false;  
		}
		if(tokpolysel.Cmp(matpolysel) == 1) { 			
			JEMSys.Trace(null, JEMSys.TraceLvl5, "MatchPolySelector: EQ(tokpolysel, matpolysel); true");
			return true; 
		} else { 
			JEMSys.Trace(null, JEMSys.TraceLvl5, "MatchPolySelector: NEQ(tokpolysel, matpolysel); false");
			return false; 
		} 
	}


	// Returns 1 when equal, 2 when not equal.
	int Cmp(JEMPolySelector matpolysel)
	{
		JEMSelector toksel = null;
		JEMSelectorFilter matsel = null; 
		boolean eq_flag = false; 
		int ii, jj, sz; 
		JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:begin");

		// An empty requirement set is satisfied by any token set. An empty token set satisfies
		// only an empty requirement set.
		if(getSize() == 0 && matpolysel.getSize() == 0) {   			
			JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:begin; ret1 EQ");
			return 1; 
		} 
		if(getSize() == 0 && matpolysel.getSize() > 0) {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:begin; ret2 NEQ");   			
			return 2;
		} 
		if(getSize() > 0 && matpolysel.getSize() == 0) {   			
			JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:begin; ret3 true");
			return 1; 
		} 

		// Every requirement entry in matpolysel must be satisfied, in order; the cast below
		// requires each of them to be a JEMSelectorFilter.
		ii = 0; 
		sz = matpolysel.getSize(); 

		while(ii < sz) {     		
			matsel = (JEMSelectorFilter)matpolysel.getCurrSelectorProperty(ii);
			String matname 	= matsel.getName(); 
			String matfilter	= matsel.getFilter(); 
			eq_flag = false; 
			// For a requirement with no filter, the requirement is met only if at least one token
			// has the same name and no same-named token before the first mismatch compares
			// unequal. For example, tokens a=1 and a=2 against requirement a=1 fail at the second
			// token.
			if(matfilter == null) {
				JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: !matfilter");
				jj = 0; 
				while(jj < getSize()) {    	
					toksel = getCurrSelectorProperty(jj); 
					String tokname = toksel.getName();  	
					JEMSys.Trace(this, JEMSys.TraceLvl5, 
						"Cmp:inside while:|ii="+(new Integer(ii)).toString() +"|jj="+(new Integer(jj)).toString()+"|Tok.CondName="+tokname+"|Mat.CondName="+matname);
					if(tokname.equals(matname)) { 	
						if(toksel.Cmp(matsel) != 1) { 
							JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: CondNames match & CondValues !match; NEQ");
							eq_flag = false;
							break;
						} 
						JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: CondNames match & CondValues match; EQ");
						eq_flag = true; 
					}    	
					jj++;
				}    	 
			} else {  			
				JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: matfilter");
				// A filter requirement is tested against the Hashtable of this object's
				// "key:=value" pairs. Any exception leaves eq_flag false, so that requirement
				// fails.
				try { 
						JEMParserFilter pf 	= new JEMParserFilter(toHashtable()); 							
						if(pf.isSelected(matsel.toString())) { 	    				
								eq_flag = true; 
						}   
			  	} catch(JEMException JEMexc) { 
					JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "Cmp: JEM exc");					
				} catch(Exception exc) { 
					JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "Cmp: exc");
				} 
			}
			// The first unmet requirement ends the comparison as not equal.
			if(eq_flag == false) {  			
				JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp: eq_flag == false; ret NEQ");
				return 2;
			} 			
			ii++;
		}     
		JEMSys.Trace(this, JEMSys.TraceLvl5, "Cmp:end; EQ");
		return 1;
	}


	Vector getVec() {
		return Vec; 
	}

	/**
	 * Size is not touched, so the vector passed in must hold exactly Size elements, as the clone
	 * in DeepCopy does.
	 */
	void setVec(Vector vec) {
		Vec = vec; 
	}


	/**
	 * Returns null, not an empty string, when there are no entries. Otherwise it joins each
	 * entry's own string with "&", so entries rendering as X and Y give "X&Y".
	 */
	public String toString() {
		StringBuffer strbuf 	= null;    
		JEMSelector sel 		= null; 
		String retstr 			= null;
		int i;

		if(getSize() == 0) {    		
			JEMSys.Trace(this, JEMSys.TraceLvl5, "toString: getSize()==0; ret  null");
			return null;
		}	    

		strbuf = new StringBuffer();     

		for(i = 0; i < getSize(); i++) { 	
			if(i > 0) strbuf.append("&");
			sel = getCurrSelectorProperty(i);
			strbuf.append(sel.toString()); 
		}     	  

		retstr = strbuf.toString();
		JEMSys.Trace(this, JEMSys.TraceLvl5, "toString: retstr="+retstr);
		return retstr;
	}


	/**
	 * Null when the list is empty or when its string form has no ":=" anywhere.
	 */
	public Hashtable toHashtable() {
		JEMSys.Trace(null, JEMSys.TraceLvl5, "toHashtable: begin"); 

		String polyselstr = toString(); 
		Hashtable ht = fromStringToHT(polyselstr); 

		JEMSys.Trace(null, JEMSys.TraceLvl5, "toHashtable: end"); 
		return ht; 
	} 


	/**
	 * sizearr must have at least one slot; it receives the array length, or 0 when the result is
	 * null.
	 */
	public char[] toCharArray(int[] sizearr) {
		JEMSys.Trace(null, JEMSys.TraceLvl5, "toCharArray: begin"); 

		char[] ret 	= null; 
		String polyselstr = toString(); 

		if(polyselstr == null) {
			JEMSys.Trace(null, JEMSys.TraceLvl5, "toCharArray: !polyselstr; ret null");
			sizearr[0] = 0;  
			return null; 
		}
		ret = polyselstr.toCharArray(); 
		sizearr[0] = ret.length;  
		JEMSys.Trace(null, JEMSys.TraceLvl5, "toCharArray: end"); 
		return ret; 
	} 


	public static Hashtable fromStringToHT(String polyselstr) { 
		JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: begin; polyselstr="+polyselstr);

		if(polyselstr == null) {
			JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: !polyselstr; ret null");
			return null; 
		}

		// The whole string must contain ":=" at least once, or the result is null.
		int indxsel = polyselstr.indexOf(":=", 0); 
		if(indxsel == -1) { 
			JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: ERROR; !JEMSelector; ret null");
			return null; 
		} 

		Hashtable ht_polysel = new Hashtable(); 
		StringTokenizer 	st_polysel = new StringTokenizer(polyselstr, "&"); 	

		String 		currselstr = null; 
		StringTokenizer currst_sel = null; 
		String 		key 	= null; 
		String 		val 	= null; 		  	

		while(st_polysel.hasMoreTokens()) { 
			currselstr = st_polysel.nextToken();
			JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT:currselstr="+currselstr);

			// StringTokenizer treats ':' and '=' as separate delimiter characters. "a:=1" gives
			// key "a" and value "1", a value is cut at its first ':' or '=', and a segment like
			// "b>=3" gives key "b>" and value "3". Segments lacking a second token are skipped,
			// and a repeated key keeps its last value.
			currst_sel = new StringTokenizer(currselstr, ":="); 		
			key = null; 
			val = null; 
			if(currst_sel.hasMoreTokens()) 				
				key = currst_sel.nextToken(); 	
			if(currst_sel.hasMoreTokens()) 	    			
				val = currst_sel.nextToken(); 		
			if(key != null && val != null) { 
				JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT:key="+key+"|val="+val);
				ht_polysel.put(key, val);   	    			 	    			
			} 
		}  	

		JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToHT: end");

		return ht_polysel; 
	} 

	/**
	 * Null input gives null, but an empty or unparsable string gives an empty object. Each "&"
	 * segment is parsed on its own, and a segment whose parse throws is dropped while parsing
	 * continues.
	 */
	public static JEMPolySelector fromStringToPolySelector(String polyselstr) {
		JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: begin; polyselstr="+polyselstr);

		if(polyselstr == null) {
			JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: !polyselstr; ret null");
			return null; 
		}

		JEMPolySelector polysel = new JEMPolySelector(); 
		StringTokenizer 	st_polysel = new StringTokenizer(polyselstr, "&"); 	

		String 		currselstr = null; 
		StringTokenizer currst_sel = null; 
		String 		key 	= null; 
		String 		val 	= null; 		  	

		String 		oper 	= null; 

		JEMSelector 	sel 	= null; 

		int indxsel; 

		while(st_polysel.hasMoreTokens()) { 
			currselstr = st_polysel.nextToken();
			JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: currselstr="+currselstr);

			try { 
				// A segment containing ":=" becomes a plain name/value selector, tokenized on ':'
				// and '=' as in fromStringToHT.
				indxsel = currselstr.indexOf(":=", 0); 
				if (indxsel != -1) { 
					currst_sel = new StringTokenizer(currselstr, ":="); 		
					key = null; 
					val = null; 

					if(currst_sel.hasMoreTokens()) 				
									key = currst_sel.nextToken(); 	
					if(currst_sel.hasMoreTokens()) 	    			
									val = currst_sel.nextToken(); 

					if(key != null && val != null) { 
									JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: JEMSelector; key="+key+"|val="+val);
									sel = new JEMSelector(key, val); 
									polysel.AddSelector(sel); 		   		  	    			 	    			
					} 
				} else { 
					// Without ":=", a recognised operation splits the segment into key and value.
					// Otherwise the whole segment is kept as one filter selector.
					oper = JEMSelectorFilter.getOperationFromString(currselstr); 
					if(oper != null) { 
									// The delimiter set is '?' plus every character of oper, so
									// key and value are the first two runs of characters outside
									// that set.
									currst_sel = new StringTokenizer(currselstr, "?"+oper); 		
									key = null; 
									val = null; 		

									if(currst_sel.hasMoreTokens()) 				
										key = currst_sel.nextToken(); 	
									if(currst_sel.hasMoreTokens()) 	    			
										val = currst_sel.nextToken(); 		
									if(key != null && val != null) { 
										JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector:JEMSelectorFilter; oper= "+oper+"|key="+key+"|val="+val);  	
										sel = new JEMSelectorFilter(oper, key, val); 
										polysel.AddSelector(sel); 		   		  	    			 	    			
									} 		   				   				
					} else { 
									JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector:JEMSelectorFilter; filter="+currselstr);
									sel = new JEMSelectorFilter(currselstr); 
									polysel.AddSelector(sel); 
					} 
				} 
			} catch(JEMException jemexc) { 	    			
					JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: jem exc");
			} catch(Exception exc) { 
					JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: exc");
			}
		}  	

		JEMSys.Trace(null, JEMSys.TraceLvl5, "fromStringToPolySelector: end");

		return polysel; 
	} 
}
