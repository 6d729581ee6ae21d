package oracle.aurora.jem;

import java.math.BigDecimal;

/** A class providing object references to both the Tokseq and the Polycnd. 
  *
  */
public class JEMRefTokenInfo {

  public BigDecimal Tokseq;
  public char[] Polycnd;


   /**
    * @param   tokseq The emit token sequence number.
    * @param   polycnd The polymorphic condition.
    *
    */
  JEMRefTokenInfo(BigDecimal tokseq, char[] polycnd) {
	  Tokseq  = tokseq;
	  // The array is kept by reference, so later changes to the caller's array show here.
	  Polycnd = polycnd;
  }

}
