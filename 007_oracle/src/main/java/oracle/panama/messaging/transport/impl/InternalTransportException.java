/*
 * A TransportException whose text is looked up by message key through Logger, with zero to three
 * arguments; the key and arguments are kept so getLocalizedMessage can render the same message
 * again for a given Locale.
 */
package oracle.panama.messaging.transport.impl;

import java.util.Locale;

import oracle.panama.messaging.transport.TransportException;

public class InternalTransportException extends TransportException
{
    /**
     * Static so the text can be resolved inside the super call, before any instance field exists.
     */
    private static Logger mLogger = Logger.getInstance();

    /**
     * Kept for re-rendering in getLocalizedMessage; the text handed to TransportException is
     * resolved once, without a locale.
     */
    private Object mArg1;
    private Object mArg2;
    private Object mArg3;
    private String mKey;

    public InternalTransportException(int errorcode, String key)
    {
        super(errorcode, mLogger.getMessage(key));
        mKey = key;
    }

    public InternalTransportException(int errorcode, String key, Object arg1)
    {
        super(errorcode, mLogger.getMessage(key, arg1));
        mKey = key;
        mArg1 = arg1;
    }

    public InternalTransportException(int errorcode, String key, Object arg1, Object arg2)
    {
        super(errorcode, mLogger.getMessage(key, arg1, arg2));
        mKey = key;
        mArg1 = arg1;
        mArg2 = arg2;
    }

    public InternalTransportException(int errorcode, String key, Object arg1, Object arg2, Object arg3)
    {
        super(errorcode, mLogger.getMessage(key, arg1, arg2, arg3));
        mKey = key;
        mArg1 = arg1;
        mArg2 = arg2;
        mArg3 = arg3;
    }

    /**
     * The argument count is taken from the last non-null argument, so a null arg1 or arg2
     * keeps the arguments that follow it.
     */
    public String getLocalizedMessage(Locale l)
    {
        if (mArg3 != null) {
            return mLogger.getMessage(mKey, mArg1, mArg2, mArg3, l);
        }
        if (mArg2 != null) {
            return mLogger.getMessage(mKey, mArg1, mArg2, l);
        }
        if (mArg1 != null) {
            return mLogger.getMessage(mKey, mArg1, l);
        }
        return mLogger.getMessage(mKey, l);
    }
}
