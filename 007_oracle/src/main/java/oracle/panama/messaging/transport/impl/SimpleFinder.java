package oracle.panama.messaging.transport.impl;

import java.util.Properties;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.DriverFinder;
import oracle.panama.messaging.transport.DriverInfo;
import oracle.panama.messaging.transport.util.StringUtil;
import oracle.panama.util.CommonUtils;

/**
 * SimpleFinder implements the DriverFinder for finding out the 
 * best driver.
 */
public class SimpleFinder implements DriverFinder {

    /**
     * mDriverInfos, mProtocols and mCarriers are parallel arrays indexed 0..mCount-1 and are
     * filled together in setDriverInfos.
     */
    private DriverInfo mDriverInfos[];
    private int mCount;
    private String mProtocols[];
    private String mCarriers[];
    private String mAny;
    private Cache mCache;

    public SimpleFinder() {
	mCache = Cache.getInstance();
    }

    public void init(Properties configs){
    }
    
    public void destroy(){
    }

    public String getVersion () {
	return CommonUtils.getProductVersion();
    }

    /**
     * Normalizes the given DriverInfo objects in place and builds the comma-wrapped protocol and
     * carrier strings that getDriver matches against.
     */
    public void setDriverInfos(DriverInfo[] infos){
	mDriverInfos = infos;

	mCount = infos.length;
	mProtocols = new String[mCount];
	mCarriers = new String[mCount];
	String tmp;
	StringBuffer sb = mCache.getStringBuffer();
	// Names and delivery types are rewritten on the caller's objects, so a second call on the same
	// array wraps names again, e.g. "a" becomes ":a:" and then "::a::".
	for (int i = 0; i < mCount; i ++) {
	    
	    // make sure each driver name starts and ends with a :
	    mDriverInfos[i].setName(new StringBuffer().append(":").append(mDriverInfos[i].getName()).append(':').toString());

	    // make delivery type uppercase
	    String type = infos[i].getDeliveryType();
	    // getDriver uppercases the device's type too, so the comparison ignores case.
	    mDriverInfos[i].setDeliveryType(type.toUpperCase());

	    // Each list is wrapped in commas so that indexOf(",X,") matches only a whole entry; ",X,"
	    // is not found in ",XY,".
	    sb.append(',');
	    tmp = StringUtil.toString(infos[i].getProtocols());
	    // A driver with no protocols becomes "*", which makes its string equal mAny (",*,").
	    if (tmp == null || tmp.length() == 0)
		tmp = "*";
	    sb.append(tmp.toUpperCase());
	    sb.append(',');
	    mProtocols[i] = sb.toString();
	    // Truncating to one character keeps the leading comma, so the carrier string gets the same
	    // wrapping.
	    sb.setLength(1);

	    tmp = StringUtil.toString(infos[i].getCarriers());
	    if (tmp == null || tmp.length() == 0)
		tmp = "*";
	    sb.append(tmp.toUpperCase());
	    sb.append(',');
	    mCarriers[i] = sb.toString();
	    // Cleared so that the next driver starts from an empty buffer.
	    sb.setLength(0);
	}
	sb.append(',');
	sb.append('*');
	sb.append(',');
	// mAny is ",*,", the form of a driver that accepts any protocol or carrier.
	mAny = sb.toString().toUpperCase();
	mCache.releaseStringBuffer(sb);

	ControllerImpl c = ControllerImpl.getInstance();
	if ("true".equalsIgnoreCase(c.getStringProperty("transport.dump_driverinfos", "false")))
	    dumpDriverInfos();
    }

    public String getDriver(DeviceInfo d, MessageInfo mi, Message msg){
	// find out three parameters first: delivery type, protocol
	// and carrier
	String driver = null;
	String type = d.getDeliveryType();
	String protocol = d.getProtocol();
	StringBuffer sb;
	// A null protocol means the device did not specify one; otherwise it is wrapped like the
	// driver lists, e.g. "smtp" becomes ",SMTP,".
	if (protocol != null) {
	    sb = mCache.getStringBuffer();
	    sb.append(',');
	    sb.append(protocol.toUpperCase());
	    sb.append(',');
	    protocol = sb.toString();
	    mCache.releaseStringBuffer(sb);
	}

	String carrier = d.getCarrier();
	if (carrier != null) {
	    sb = mCache.getStringBuffer();
	    sb.append(',');
	    sb.append(carrier.toUpperCase());
	    sb.append(',');
	    carrier = sb.toString();
	    mCache.releaseStringBuffer(sb);
	}

	// find out the searching criteria
	int criteria = 3; // 1 means by cost level, 2 means by speed level, 3 means by the 
	// combination of speed and cost
	int speed = mi.getSpeedLevel();
	// Valid levels are 0..10. An invalid speed ranks by cost alone and an invalid cost ranks by
	// speed alone. If both are invalid, the cost check runs last, so criteria ends as 2.
	if (speed < 0 || speed > 10) {
	    // no valid speed level requested
	    criteria = 1;
	}
	int cost = mi.getCostLevel();
	if (cost < 0 || cost > 10) {
	    // no valid cost level requested
	    criteria = 2;
	}
	
	// find out the best one by comparing the distant from expected
	// speed/cost level
	int distance = 8000;
	// distance, match and diff describe the best driver so far. A driver whose r exceeds distance
	// is never chosen.
	int match = 0;
	int diff = 20;
	type = type.toUpperCase();
	for (int i = 0; i < mCount; i ++) {
	    DriverInfo di = mDriverInfos[i];
	    if (type.equals(di.getDeliveryType())) {
		
		String dp = mProtocols[i];
		if ((protocol == null) || dp.equals(mAny)) {
		    // if protocol is not specified, it matches anything
		    // with "any"
		} else if (dp.indexOf(protocol) < 0) {
		    // if protocol is specified and not equal to "any",
		    // then they can't match
		    continue;
		}
		// Match score: a protocol hit counts 2 and a carrier hit counts 1, so protocol outweighs
		// carrier. When the device leaves one unspecified, only a "*" driver scores for it.
		int m = 0;
		if (protocol == null) {
		    if (dp.equals(mAny))
			m = 2;
		} else {
		    if (dp.indexOf(protocol) >= 0)
			m = 2;
		}

		String dc = mCarriers[i];
		if ((carrier == null) || dc.equals(mAny)) {
		} else if (dc.indexOf(carrier) < 0) {
		    continue;
		}
		if (carrier == null) {
		    if (dc.equals(mAny))
			m ++;
		} else {
		    if (dc.indexOf(carrier) >= 0)
			m ++;
		}

		// now let's see if this driver should be qualified
		int s = di.getSpeedLevel();
		int c = di.getCostLevel();
		int r;
		// Example for the combination: requested speed 5 and cost 3, driver speed 7 and cost 2,
		// gives r = 2*2 + 1*1 = 5.
		switch (criteria) {
		case 1:
		    // cost
		    c -= cost;
		    r = (c > 0) ? c : -c;
		    break;
		case 2:
		    // speed
		    s -= speed;
		    r = (s > 0) ? s : -s;
		    break;
		default:
		    // combination
		    s -= speed;
		    c -= cost;
		    r = s * s + c * c;
		    break;
		}

		if (r <= distance) {
		    // if more replications or same diff is found, add it
		    // if it is less than original driver or same diff has
		    // different match, use the new driver

		    // now let's get the diff as well
		    int x;
		    // x breaks ties between drivers with equal r and equal match score; a lower x wins.
		    switch (criteria) {
		    case 1:
			// speed
			x = -s;
			break;
		    case 2:
			// cost
			x = c;
			break;
		    default:
			// combination
			x = (c > 0) ? c : -c;
			break;
		    }

		    // An exact tie on r, match and x appends the driver to the result. Otherwise a smaller
		    // r, a higher match, or a lower x at the same match replaces the result.
		    if (r == distance && m == match && x == diff) {
			
			// should be two similar drivers, add it rather
			// replace it

			String nm = di.getName();
			
			// The leading ':' is dropped before appending, so ":a:" plus ":b:" gives ":a:b:".
			// Nothing more is appended once the result would exceed 129 characters.
			if ((driver.length() + nm.length()) <= 129)
			    driver = new StringBuffer().append(driver).append(nm.substring(1)).toString();
		    } else if ((r < distance) || (m > match) || (x < diff && m == match)) {
			// this is a better fit, use it to replace
			// because this is better fit, we don't add
			// previous
			driver = di.getName();
			distance = r;
			match = m;
			diff = x;
		    }
		} 
	    }
	}

	// Null when no driver of the requested delivery type passes the protocol and carrier filters.
	return driver;
    }

    public void getDriver(Destination d, Message m){
	String driver = d.getDriver();
	// A driver already set on the destination is kept and only wrapped in ':' if needed; the
	// search runs only when none is set.
	if (driver == null)
	    driver = getDriver(d.getDeviceInfo(), d.getMessageInfo(), m);
	// make sure the name is wrapped in ':'
	else if (driver.charAt(0) != ':')
	    driver = new StringBuffer().append(":").append(driver).append(':').toString();
	d.setDriver(driver);
    }

    public void getDriver(Destination[] d, Message m){
	int count = d.length;
	for (int i = 0; i < count; i ++)
	    getDriver(d[i], m);
    }
    
    private void dumpDriverInfos() {
	// List driver information for debugging
	System.out.print("There are total: ");
	System.out.println(new StringBuffer().append(mCount).append(" driver entries").toString());
	for (int i=0; i<mCount; i++) {
	    System.out.print(i);
	    String p = mProtocols[i];
	    String c = mCarriers[i];

	    String n = mDriverInfos[i].getName();
	    // The substrings strip the ':' and ',' wrapping added in setDriverInfos.
	    System.out.print(new StringBuffer().append(", n: ").append(n.substring(1, n.length() - 1)).toString());
	    System.out.print(new StringBuffer().append(", t: ").append(mDriverInfos[i].getDeliveryType()).toString());
	    System.out.print(new StringBuffer().append(", s: ").append(mDriverInfos[i].getSpeedLevel()).toString());
	    System.out.print(new StringBuffer().append(", c: ").append(mDriverInfos[i].getCostLevel()).toString());
	    String protocol = p.substring(1, p.length() - 1);
	    String carrier = c.substring(1, c.length() - 1);
	    System.out.print(new StringBuffer().append(", p: ").append(protocol).toString());
	    System.out.println(new StringBuffer().append(", c: ").append(carrier).toString());
	}
    }
    
}
