/*
 * Represents a contract identified by a prefixed id and a version, with an optional document of
 * keyword=value entries separated by ';'. Both constructors go through Init, which validates and
 * stores the arguments; equality is by id alone, and queryContractDocument parses the stored
 * document into a JEMPolySelector on each call to look up one entry. DeepCopy yields a
 * field-for-field clone.
 */
package oracle.aurora.jem;

import java.io.Serializable;

/** A class for the building blocks of contractdesc hierarchies.
 *
 */
public class JEMContract implements Serializable, Cloneable
{
    /**
     * Init prepends this to every id, so getContractId and toString return the prefixed form.
     */
    static final String JEMContract_CIDTXT = "JEMCID$";
    static final String JEMContract_ALL = "ALL";

    String ContractDocument;     // format: keyword=value documents separated by ';'
    String ContractId;    // prefixed with JEMContract_CIDTXT
    String Version;
    String Descr;         // description 
    
  
    /** Constructor method for creating JEMContract
     * @param contractid contract id
     * @param version   version of contract
     * 
     */
    public JEMContract(String contractid, String version) throws JEMException
    {
        this.Init(contractid, version, null);
    }

    /** Constructor method for creating JEMContract
     * @param contractid contract id 
     * @param version version of contract
     * @param contractdocument keyword=value documents separated by ';'
     */
    public JEMContract(String contractid, String version, String contractdocument) throws JEMException
    {
        this.Init(contractid, version, contractdocument);
    }

    void Init(String contractid, String version, String contractdocument) throws JEMException
    {
        // Both id and version must be non-null and non-empty; the document may be null.
        if (contractid == null || contractid.equals("") || version == null || version.equals("")) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMContract::Init: ERROR: input args may be null or empty");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
        }
        // Lengths are checked before the prefix is added, so an id of 50 characters is accepted
        // and stored as 57 characters, while one of 51 is rejected.
        if (contractid.length() > 50 || version.length() > 50) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMContract::Init: ERROR: contractid has invalid length");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARG0");
        }
        this.ContractId = new String(JEMContract_CIDTXT + contractid);
        this.Version = version;
        this.ContractDocument = contractdocument;
    }

   /**
    * Object.clone copies the four String fields by reference; since Strings are immutable, the
    * copy's fields change only through its own setters. Returns null for a null source or if
    * cloning fails.
    */
   static JEMContract DeepCopy(JEMContract srcContract)
   {
        JEMContract newContract=null;
        JEMSys.Trace(null,JEMSys.TraceLvl5,"DeepCopy2:begin");
        try {
            if (srcContract != null) {
                newContract = (JEMContract) srcContract.clone();
                JEMSys.Trace(null,JEMSys.TraceLvl5,"DeepCopy2: deepcopyOK"); 
            }
        } catch (CloneNotSupportedException clonexc)  {
            JEMSys.Trace(null,JEMSys.TraceLvl5,"DeepCopy2: class !found exc");
        }
        return newContract;
    }

    void Validate()
    {
    }
    boolean IsValid()
    {
        return true;
    } 

    /**
     * Compares ids only, so two contracts with the same id but versions 1 and 2 count as equal.
     */
    boolean IsEq(JEMContract usrContract)
    {
        if (this.ContractId.equals(usrContract.getContractId())) {
                return true;
        }

        return false;
    }

    /**
     * Returns null when there is no document, when parsing yields no polyselector, or when no
     * selector matches querystr; a matching value is cast to String.
     */
    String queryContractDocument(String querystr)
    {
        if (this.ContractDocument == null) {
            return null;
        }
        JEMPolySelector polysel =  JEMPolySelector.fromStringToPolySelector(this.ContractDocument);
        if (polysel != null) {
            JEMSelector sel = polysel.LookupSelector(querystr);
            if (sel != null) return (String) sel.getValue();
        }
        return null;
    }

    public String getContractDocument()
    {
        return this.ContractDocument;
    }

   /**
     * Provides the contract id.
     *
     * @return the contract id, prefixed with JEMCID$
     */
    public String getContractId()
    {
        return this.ContractId;
    }

    String getContractVersion()
    {
        return this.Version;
    }

    String getDescription()
    {
        return this.Descr;
    }

    /**
     * Descr is set only here; the constructors leave it null.
     */
    void setDescription(String descr)
    {
        this.Descr = descr;
    }

    void setContractDocument(String contractdocument)
    {
        this.ContractDocument = contractdocument;
    }




    public String toString() 
    {
        return this.ContractId;
    } 

    public void Print(String trctxt)
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt + 
                                           "\n  ContractId="+this.ContractId+ 
                                           "\n  Descr="+this.Descr);
    }

}
