package oracle.panama.messaging.common;

import java.io.Serializable;

/**
 * the initiator MAY set some information, but leaving some or all services
 * undefined is possible.
 */
public class MessageInfo implements Serializable
{
	/** Defined priorities. */
	public static final int HIGHEST = 0;  // urgent
	public static final int HIGH = 1;
	public static final int NORMAL = 2;
	public static final int LOW = 3;
	public static final int LOWEST = 4;

	/** Defined reliability. */
	public static final int NOT_RELIABLE = 0;
	public static final int RELIABLE = 1;

	/** Defined tracking levels. */
	public static final int NO_TRACK = 0;
	public static final int TIGHT_NOTIFICATION = 1;
	public static final int TIGHT_FULL_TRACK = 2;
	public static final int LOOSE_NOTIFICATION = 3;
	public static final int LOOSE_FULL_TRACK = 4;

	/** Defined session levels. */
	public static final int NO_SESSION = 0;
	public static final int TIGHT_SESSION = 1; 
	public static final int LOOSE_SESSION = 2; 

	/**
	 * All fields are package-visible. Only setPriority validates, so the others hold whatever is
	 * set.
	 */
	int mExpiration;
	int mReliability;
	int mPriority;
	int mSpeed;
	int mCost;
	int mTracking;
	int mSession;
	int mDelay;

	/** Default values: not reliable, no tracking, normal priority, no session. */
	public MessageInfo()
	{
        mSession = NO_SESSION;
	    mReliability = NOT_RELIABLE;
		mTracking = NO_TRACK;
		mPriority = NORMAL;
		mSpeed = 5;
		mCost = 5;
		// Expiration, speed and cost start at fixed values that no constant names. They count in
		// equals and hashCode like every other field.
		mExpiration = -1;
		mDelay = 0;
	}

	/** API to retrieve data. */
	public int getDelay() { return( mDelay ); } 
	public int getExpiration() { return( mExpiration ); } 
	public int getPriority() { return( mPriority ); } 
	public int getSpeedLevel() { return( mSpeed ); } 
	public int getCostLevel() { return( mCost ); } 
	public int getReliability() { return( mReliability ); } 
	public int getTracking() { return( mTracking ); } 
	public int getSession() { return( mSession ); } 

	/** API to set data;
		NOTE: only the priority is validated.
	*/
	public void setDelay(int delay) { mDelay=delay; }
	public void setExpiration(int expiration) { mExpiration=expiration; }
	public void setPriority(int priority) 
	{ 
		// Afterwards mPriority lies in HIGHEST..LOWEST, so -2 is stored as 0 and 7 as 4.
		if (priority < 0)
		{
			priority = HIGHEST;
		}
		else if (priority > LOWEST)
		{
			priority = LOWEST;
		}
		mPriority=priority; 
	}
	public void setSpeedLevel(int speed) { mSpeed=speed; }
	public void setCostLevel(int cost) { mCost=cost; }
	public void setReliability(int reliable) { mReliability=reliable; }
	public void setTracking(int tracking) { mTracking=tracking; }
	public void setSession(int session) { mSession=session; }
	
	/** Sum of all fields plus one. */    
    public int hashCode()
    { 
	    // The sum may wrap on overflow, which does not matter for a hash. Different fields can
	    // collide: priority 1 with cost 6 sums the same as priority 2 with cost 5.
	    return( 1 + mExpiration + mReliability + mPriority + 
	    	mSpeed + mCost + mTracking + mSession + mDelay); 
    }
    
	/** Equal when all fields are equal. */
    public boolean equals(Object other)
    {
        if( other == this ) return( true );
        if( other == null ) return( false );
        if( getClass() != other.getClass() ) return( false );
		    
        MessageInfo data = (MessageInfo)other;
        boolean result = (mExpiration == data.mExpiration
        		&& mReliability == data.mReliability
        		&& mPriority == data.mPriority
        		&& mSpeed == data.mSpeed
        		&& mCost == data.mCost
        		&& mTracking == data.mTracking 
        		&& mSession == data.mSession 
        		&& mDelay == data.mDelay);
       
        return( result );
    }
}
