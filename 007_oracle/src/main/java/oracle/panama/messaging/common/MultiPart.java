package oracle.panama.messaging.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * <code>MultiPart</code> represents a collection of <code>MessagePart </code>s.
 *
 * @see MessagePart
 */
public class MultiPart
    implements Externalizable
{
    /**
     * Parts keep insertion order. Null entries can be added; writeExternal, readExternal and
     * toString all handle them.
     */
    Vector mParts = new Vector();


    /**
     * Add a <code>MessagePart</code>.
     *
     * @param part  <code>MessagePart</code> to be added.
     *
     * @see #getMessagePart
     * @see #getPartCount
     * @see #removeMessagePart(MessagePart)
     * @see #removeMessagePart(int)
     */
    public void addMessagePart(MessagePart part)
    {
        mParts.add(part);
    }


    /**
     * Add a <code>MessagePart</code> at the specified position.
     *
     * @param part  <code>MessagePart</code> to be added.
     * @param index  position of the <code>MessagePart</code>. It must be in the range of 0 ... (the number of parts).
     *
     * @see #getMessagePart
     * @see #getPartCount
     * @see #removeMessagePart(MessagePart)
     * @see #removeMessagePart(int)
     */
    public void addMessagePart(MessagePart part, int index)
    {
        // Index may equal getPartCount() to append; parts at or after index shift up by one.
        mParts.add(index,part);
    }


    /**
     * Return the number of parts this <code>MultiPart</code> object has.
     *
     * @return  number of parts.
     *
     * @see #addMessagePart(MessagePart)
     * @see #addMessagePart(MessagePart, int)
     */
    public int getPartCount()
    {
        return mParts.size();
    }


    /**
     * Return the <code>MessagePart</code> at the speficied position.
     *
     * @param index  position of the part. It must be in the range of 0 ... (the number of parts - 1).
     *
     * @return  <code>MessagePart</code> at the speficied position.
     *
     * @see #addMessagePart(MessagePart)
     * @see #getPartCount
     * @see #removeMessagePart(MessagePart)
     * @see #removeMessagePart(int)
     */
    public MessagePart getMessagePart(int index)
    {
        return (MessagePart)(mParts.elementAt(index));
    }


    /**
     * Remove the first <code>MessagePart</code> that matches.
     *
     * @param part  <code>MessagePart</code> to be removed.
     *
     * @see #addMessagePart(MessagePart)
     * @see #getPartCount
     * @see #removeMessagePart(int)
     */
    public void removeMessagePart(MessagePart part)
    {
        // Only the first part equal to the argument is removed; nothing happens if none matches.
        mParts.remove(part);
    }


    /**
     * Remove the <code>MessagePart</code> at the specified position.
     *
     * @param index  position of the <code>MessagePart</code>. It must be in the range of 0 ... (the number of parts - 1).
     *
     * @see #addMessagePart(MessagePart)
     * @see #getPartCount
     * @see #removeMessagePart(MessagePart)
     */
    public  void removeMessagePart(int index)
    {
        // Later parts shift down by one, so indexes held by callers become stale.
        mParts.remove(index);
    }



    //----------------------------------------------------
    // Externalizable implementations
    //----------------------------------------------------

    public void readExternal(ObjectInput oi)
        throws IOException, ClassNotFoundException
    {
        // The stream layout is an int count, then for each part a boolean presence flag and, only
        // when true, the object. It must stay in step with writeExternal. A negative count makes
        // the Vector constructor throw IllegalArgumentException.
        int count = oi.readInt();
        // The whole part list is replaced, not appended to.
        for(mParts = new Vector(count); count > 0; count--)
        {
            Object part = null;
            // The flag lets null parts survive a round trip as nulls in the same position.
            boolean b = oi.readBoolean();
            if(true == b)  // non-null object follows
                part = oi.readObject();
            mParts.add(part);
        }
    }


    public void writeExternal(ObjectOutput oo)
        throws IOException
    {
        int count = mParts.size();
        oo.writeInt(count);
        for(int i=0; i<count; ++i)
        {
            Object part = mParts.elementAt(i);
            // A null part is written as a false flag with no object after it.
            boolean b = (part != null);
            oo.writeBoolean(b);
            if(true == b)
                oo.writeObject(part);
        }
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        int count = mParts.size();
        for(int i=0; i<count; ++i)
        {
            if(0 != i)
                sb.append('\n');
            MessagePart p = (MessagePart)(mParts.elementAt(i));
            // Headers are 1-based, e.g. the second of three parts gets "------ part 2 of 3
            // ------".
            sb.append(new StringBuffer().append("------ part ").append(i+1).append(" of ").append(count).append(" ------\n").toString());
            if(null == p)
                sb.append("this part is null");
            else
                sb.append(p.toString());
        }
        return sb.toString();
    }


    public int hashCode()
    {
        // mParts is assigned from decoded data in MultiPartSerializer, so it is not guaranteed
        // non-null here.
        return ((null != mParts) ? mParts.hashCode() : 0x43);
    }


    public boolean equals(Object other)
    {
        if (other == this)  return true;
        if (other == null)  return false;
        if (getClass() != other.getClass())  return false;
        MultiPart data = (MultiPart)other;
        // Comparison is element by element and order matters. Two null part lists compare equal.
        boolean result = (   (mParts == data.mParts)
                          || ((null != mParts) && mParts.equals(data.mParts)));
        return result;
    }


}
