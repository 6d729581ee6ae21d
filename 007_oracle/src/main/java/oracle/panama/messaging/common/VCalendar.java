package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * store the parts of a vCalendar: "VERSION", and the "Event" and "Todo" blocks.
 */
public class VCalendar extends Hashtable
{
}
