package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * store the lines of a vCard (keys VERSION, FN, N, BDAY, ADR1.., TEL1.., EMAIL, TITLE, ROLE, ORG,
 * NOTE, URL, the counts NoOfAddressEntry and NoOfPhoneEntry), or the whole card already encoded
 * under "EncodedVCard".
 */
public class VCard extends Hashtable
{
}
