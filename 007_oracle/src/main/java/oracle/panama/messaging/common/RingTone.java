/*
 * Holds ring tone data as String entries in a Hashtable under the key constants declared here, one
 * setter per key; MIME and the two encoding names are values for callers to use. Hashtable rejects
 * null values, so each setter throws NullPointerException when given null.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

public class RingTone extends Hashtable
{


    public static final String MIME = "application/ota_ringtone";


    public static final String RINGTONE = "ringtone";
    public static final String RINGTONE_ENCODING = "ringtone-encoding";
    public static final String ENCODED_RINGTONE = "encoded-ringtone";

    public static final String RINGTONE_ENC_OTA_ASCII = "OTA-ASCII";
    public static final String RINGTONE_ENC_RTTL = "RTTL";


    public static final String PHONE_MODEL = "phone-model";



    public RingTone()
    {
        super();
    }



    public void setRingTone(String ringtone)
    {
        put(RINGTONE, ringtone);
    }


    public void setRingToneEncoding(String enc)
    {
        put(RINGTONE_ENCODING, enc);
    }


    public void setPhoneModel(String model)
    {
        put(PHONE_MODEL, model);
    }


    public void setEncodedRingtone(String encodedRT)
    {
        put(ENCODED_RINGTONE, encodedRT);
    }


}
