package oracle.aurora.jem;

public class JEMVQue 
{
	/**
	 * Set only in the constructor, and that constructor is package-private.
	 */
	public String EXPIRATION_REASON; // reason why the tuple is being dequeued
									// because it expired
	JEMVQue(String expiration_reason)
	{
		this.EXPIRATION_REASON = expiration_reason;
	}
}
