/*
 * Writes log output to standard output and filters it with a bitmask level that init reads from
 * the transport.log_level system property, defaulting to 7. The getMessage variants look no text
 * up: each returns the key alone or the key followed by its arguments, and any Locale is ignored.
 */
package oracle.panama.messaging.transport.impl;

import java.util.Locale;

/**
 * SimpleLogger is a default log recorder that writes to standard output.
 */
public class SimpleLogger extends Logger {

    private int mLogLevel;

    protected SimpleLogger() {
    }

    public boolean enabled(int level) {
	// Every bit of level must be set in the mask; with mask 7, levels 1, 2, 4 and 3 pass but 8
	// does not, and level 0 always passes.
	return (level & mLogLevel) == level;
    }

    public void init(){
	// A non-numeric property makes parseInt throw NumberFormatException; before init runs the mask
	// is 0, so only level 0 counts as enabled.
	mLogLevel = Integer.parseInt(System.getProperty("transport.log_level", "7"));
    }
    
    public void destroy(){
    }

    /**
     *Prints the stack trace to standard output.
     */
    public void e(Throwable t){
	t.printStackTrace(System.out);
    }

    /**
     *Prints the message to standard output.
     */
    public void e(String msg){
	System.out.println(msg);
    }

    /**
     *Prints the message followed by the arguments, separated by commas.
     */
    public void e(String msg, Object[] args){
	int count = 0;
	if (args != null)
	    count = args.length;
	// With msg "fail" and args {a, b} this prints "fail: a, b"; null or empty args leave msg
	// unchanged.
	if (count > 0) {
	    msg = new StringBuffer().append(msg).append(": ").append(args[0]).toString();
	    for (int i = 1; i < count; i++) {
		msg = new StringBuffer().append(msg).append(", ").append(args[i]).toString();
	    }
	}
	System.out.println(msg);
    }

    public void n(String msg){
	System.out.println(msg);
    }

    public void w(String msg){
	System.out.println(msg);
    }

    public void p(StringBuffer sb, boolean full) {
    }

    public String getMessage(String msgKey) {
	return msgKey;
    }
    
    public String getMessage(String msgKey, Object arg1) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).toString();
    }
    
    public String getMessage(String msgKey, Object arg1, Object arg2) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).append(", ").append(arg2).toString();
    }
    
    public String getMessage(String msgKey, Object arg1, Object arg2, Object arg3) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).append(", ").append(arg2).append(", ").append(arg3).toString();
    }

    public String getMessage(String msgKey, Locale locale) {
	// Same result as the key-only form, since the locale has no effect here.
	return getMessage(msgKey);
    }
    
    public String getMessage(String msgKey, Object arg1, Locale locale) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).toString();
    }
    
    public String getMessage(String msgKey, Object arg1, Object arg2, Locale locale) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).append(", ").append(arg2).toString();
    }
    
    public String getMessage(String msgKey, Object arg1, Object arg2, Object arg3, Locale locale) {
	return new StringBuffer().append(msgKey).append(": ").append(arg1).append(", ").append(arg2).append(", ").append(arg3).toString();
    }
    
}
