/*
 * Collects sync settings in a Hashtable keyed by the name constants below, alongside groups of
 * numeric string codes named by category. The constructor seeds VERSION with "1.0"; most setters
 * put a single value, while setRemoteDB and setAuth append to a Vector kept under their key, so
 * repeated calls accumulate. equals and hashCode read only the entry count, a few string fields
 * and the sizes of the list-valued entries, so settings with different contents can still compare
 * equal.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;
import java.util.Vector;

public class SyncOTASetting extends Hashtable
{


    /** Address types. */
    public static final String ADDRTYPE_IPV4 = "1";
    public static final String ADDRTYPE_IPV6 = "2";
    public static final String ADDRTYPE_E164 = "3";
    public static final String ADDRTYPE_ALPHA = "4";
    public static final String ADDRTYPE_APN = "5"; // Access Point Name


    /** Authentication levels. */
    public static final String AUTHLEVEL_SYNCMLSERVER = "1"; // At the SyncML server level
    public static final String AUTHLEVEL_HTTPWSP = "2"; // At HTTP or WSP level
    public static final String AUTHLEVEL_OBEX = "3";


    /** Authentication schemes. */
    public static final String AUTHSCHEME_BASIC = "1";
    public static final String AUTHSCHEME_DIGEST = "2";


    /** Bearers. */
    public static final String BEARER_OBEX = "1";
    public static final String BEARER_GSM_USSD = "2";
    public static final String BEARER_GSM_SMS = "3";
    public static final String BEARER_ANSI_136GUTS = "4";
    public static final String BEARER_IS95_CDMASMS = "5";
    public static final String BEARER_IS95_CDMACSD = "6";
    public static final String BEARER_IS95_CDMAPACKET = "7";
    public static final String BEARER_ANSI_136CSD = "8";
    public static final String BEARER_ANSI_136PACKET = "9";
    public static final String BEARER_GSM_CSD = "10";
    public static final String BEARER_GSM_GPRS = "11";
    public static final String BEARER_AMPS_CDPD = "12"; // Cellular Digital Packet Data
    public static final String BEARER_PDC_CSD = "13";
    public static final String BEARER_PDC_PACKET = "14";
    public static final String BEARER_IDEN_SMS = "15";
    public static final String BEARER_IDEN_CSD = "16";
    public static final String BEARER_IDEN_PACKET = "17";
    public static final String BEARER_FLEX = "18";
    public static final String BEARER_PHS_SMS = "19";
    public static final String BEARER_PHS_CSD = "20";
    public static final String BEARER_TETRA_SDS = "21";
    public static final String BEARER_TETRA_PACKET = "22";
    public static final String BEARER_MOBITEX_MPAK = "23";
    public static final String BEARER_ANSI_136GHOST = "24";


    /** Connection types. */
    public static final String CONTYPE_WAP1 = "1";
    public static final String CONTYPE_HTTPWAP2 = "2";
    public static final String CONTYPE_LOGICALAP = "3";
    public static final String CONTYPE_PHYSICALAP = "4";


    /**
     * Key names for map entries; URI holds the text "URL", which is the key setRemoteDB actually
     * stores.
     */
    public static final String ADDR = "Addr";
    public static final String ADDRTYPE = "AddrType";
    public static final String AUTH = "Auth";
    public static final String AUTHLEVEL = "AuthLevel";
    public static final String AUTHSCHEME = "AuthScheme";
    public static final String BEARER = "Bearer";
    public static final String CONTENTDESC = "ContentDesc";
    public static final String CONREF = "ConRef"; // Connection ref.
    public static final String CONTYPE = "ConType";
    public static final String CRED = "Cred";
    public static final String CTTYPE = "CTType";
    public static final String CTVER = "CTVer";
    public static final String HOSTADDR = "HostAddr";
    public static final String NAME = "Name";
    public static final String PORT = "Port";
    public static final String REFID = "RefID"; // Reference ID
    public static final String REMOTEDB = "RemoteDB";
    public static final String SYNCSETTINGS = "SyncSettings";
    public static final String URI = "URL";
    public static final String USERNAME = "Username";
    public static final String VERSION = "Version";
    


    /**
     * Same string as RingTone.PHONE_MODEL; written by setPhoneModel.
     */
    public static final String PHONE_MODEL = "phone-model";

    
    public static final String MIME = "application/x-prov.syncset+wbxml";

    
    /**
     * Key used by setVersion, distinct from VERSION, which holds the constructor's "1.0".
     */
    public static final String WBXML_VERSION = "wbxml-version";

    
    /**
     * Candidate values for setVersion; nothing here checks that its argument is one of them.
     */
    public static final String VERSION_10 = "10";
    public static final String VERSION_11 = "11";



    public SyncOTASetting()
    {
        super();
        // A fresh instance therefore has size 1, and this entry counts toward size() in equals and
        // hashCode.
        put(VERSION, "1.0");
    }



    public void setHostAddr(String address)
    {
        put(HOSTADDR,address);
    }


    public void setPort(String port)
    {
        put(PORT,port);
    }


    /**
     * Adds one database description as its own Hashtable; CONTENTDESC and URI are always put, so a
     * null contentDesc or uri throws NullPointerException, while a null name or auth just leaves
     * that key out.
     */
    public void setRemoteDB(Vector contentDesc, String uri, String name, String[][] auth)
    {
        Hashtable remoteDB = new Hashtable();
        remoteDB.put(CONTENTDESC, contentDesc);
        remoteDB.put(URI, uri);
        if (null != name)
            remoteDB.put(NAME, name);
        if (null != auth)
            remoteDB.put(AUTH, auth);

        // Reusing the stored list makes calls accumulate: after two calls REMOTEDB holds a Vector
        // of two Hashtables. A non-Vector value already under REMOTEDB makes this cast fail.
        Vector prevRemoteDB = (Vector)(get(REMOTEDB));
        if (null == prevRemoteDB)
            prevRemoteDB = new Vector();
        prevRemoteDB.add(remoteDB);

        // Needed when the Vector was just created; for an existing one it replaces the entry with
        // itself.
        put(REMOTEDB, prevRemoteDB);
    }


    public void setName(String name)
    {
        put(NAME,name);
    }


    /**
     * Unlike the auth passed to setRemoteDB, stored as a bare String[][] inside one database
     * entry, the top-level AUTH holds a Vector with one String[][] per call.
     */
    public void setAuth(String[][] auth)
    {
        Vector prevAuth = (Vector)(get(AUTH));
        if (null == prevAuth)
            prevAuth = new Vector();
        prevAuth.add(auth);

        put(AUTH, prevAuth);
    }


    /**
     * Replaces any earlier value; CONREF holds a single String[][] whose row count equals and
     * hashCode read.
     */
    public void setConRef(String[][] conRef)
    {
        put(CONREF, conRef);
    }


    public void setPhoneModel(String model)
    {
        put(PHONE_MODEL, model);
    }


    /**
     * Writes WBXML_VERSION, not VERSION, so after setVersion(VERSION_11) the map holds both "1.0"
     * and "11".
     */
    public void setVersion(String version)
    {
        put(WBXML_VERSION, version);
    }


    /**
     * Length prefixes keep concatenated fields apart: "ab" then "c" gives "2:ab1:c", while "a"
     * then "bc" gives "1:a2:bc". A missing value gives "null", which has no colon.
     */
    private static String field(String value)
    {
        return (null == value) ? "null" : value.length() + ":" + value;
    }


    public boolean equals(Object other)
    {
        if (other == this)  return true;
        if (other == null)  return false;
        if (getClass() != other.getClass())  return false;
        SyncOTASetting data = (SyncOTASetting)other;
        // Only some fields are compared.
        if (size() != data.size())  return false;
        // Only the entry count, five string fields and the sizes of REMOTEDB, AUTH and CONREF are
        // compared, ignoring case. Present strings contribute their length, ":" and the value;
        // absent fields contribute "null". For example, WBXML_VERSION "11", VERSION "1.0",
        // HOSTADDR "h", PORT "80", no NAME and two remote databases give
        // "2:113:1.01:h2:80nullR2". A non-String value under these keys throws ClassCastException.
        String temp1 = field((String)get(WBXML_VERSION)) + field((String)get(VERSION)) + field((String)get(HOSTADDR)) + field((String)get(PORT)) + field((String)get(NAME));
        // REMOTEDB and AUTH are compared by list size only, so different databases with the same
        // count match.
        Vector tmp =(Vector)get(REMOTEDB);
        if (null != tmp)
            temp1 += "R" + tmp.size();
        tmp = (Vector)get(AUTH);
        if (null != tmp)
            temp1 += "A" + tmp.size();
        // CONREF adds only its row count; the pair values themselves are not compared.
        String [][]tmp2 = (String[][])get(CONREF);
        if (null != tmp2)
            temp1 += "C" + tmp2.length;
        String temp2 = field((String)data.get(WBXML_VERSION)) + field((String)data.get(VERSION)) + field((String)data.get(HOSTADDR)) + field((String)data.get(PORT)) + field((String)data.get(NAME));
        tmp = (Vector)data.get(REMOTEDB);
        if (null != tmp)
            temp2 += "R" + tmp.size();
        tmp = (Vector)data.get(AUTH);
        if (null != tmp)
            temp2 += "A" + tmp.size();
        tmp2 = (String[][])data.get(CONREF);
        if (null != tmp2)
            temp2 += "C" + tmp2.length;
        // Case is ignored across the whole string, so host addresses "h" and "H" compare equal.
        if (false == temp1.equalsIgnoreCase(temp2))
            return false;
        return true;
    }


    public int hashCode()
    {
        // Starts from the entry count, then adds the three collection sizes. 0x4C is added
        // only when none of the three is present.
        int code = size();
        Vector tmp1 = (Vector)get(REMOTEDB);
        if (null != tmp1)
            code += tmp1.size();
        Vector tmp2 = (Vector)get(AUTH);
        if (null != tmp2)
            code += tmp2.size();
        String [][]tmp3 = (String[][])get(CONREF);
        if (null != tmp3)
            code += tmp3.length;
        // Example: a fresh instance (size 1, no lists) gives 1 + 0x4C; after one setRemoteDB call,
        // size 2 plus REMOTEDB size 1 gives 3. Settings that equals accepts share size and all
        // three counts, so their codes agree.
        if ((null == tmp1) && (null == tmp2) && (null == tmp3))
            code += 0x4C;
        return code;
    }


}
