package oracle.panama.messaging.common;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.ContentType;

/**
 * MessagePart represents a part (content) of a message that contains 
 * one object and a list of headers.
 */
public class MessagePart implements Externalizable {

    /**
     * Header field: content-disposition 
     */
    public final static String CONTENT_DISPOSITION_KEY = "Content-Disposition";

    /**
     * Header field: content-type 
     */
    public final static String CONTENT_TYPE_KEY        = "Content-Type";

    /**
     * Header field: content-id 
     */
    public final static String CONTENT_ID_KEY          = "Content-ID";

    /**
     * Header field: content-location 
     */
    public final static String CONTENT_LOCATION_KEY    = "Content-Location";

    /**
     * Parameter in a header field: filename 
     */
    public final static String FILENAME_KEY            = "filename";

    /**
     * Parameter in a header field: charset 
     */
    public final static String CHARSET_KEY             = "charset";


    // payload of this part
    Object mContent;

    // accessors for 'content'
    public Object getContent() {
        return mContent;
    }
    public void setContent(Object content) {
        mContent = content;
    }

    /**
     * Add a value for a header. The given header 'name' may have
     * a list of values.
     *
     * @param name the header name
     * @param value the header value
     */
    public void addHeader(String name, String value) {
        // Names are Hashtable keys, so lookup is case-sensitive: "content-type" and "Content-Type"
        // are separate headers. A null name throws NullPointerException.
        Vector header = (Vector)headers.get(name);
        if (header != null) {
            header.add(value);
            headers.put(name, header);
        }
        else {
            header = new Vector();
            header.add(value);
            headers.put(name, header);
        }
    }

    /**
     * Get an enumeration of headers. Each header is represented
     * by an instance of <code>Header</code> object. The enumeration
     * represents a snapshot of the headers for the part rather
     * than a "live view" of the headers maintained in the part.
     *
     * @return an enumeration of Header objects
     */
    public Enumeration getAllHeaders() {
        // Keys come in Hashtable order, not insertion order, and null values are skipped.
        Vector expandedHeaders = new Vector();
        String key = null;

        Enumeration keys = headers.keys();

        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            Vector values = (Vector)headers.get(key);
            if (values != null) {
                for (int i=0; i < values.size(); i++) {
                    if (values.elementAt(i) != null) {
                        expandedHeaders.add(new Header(key, (String)values.elementAt(i)));
                    }
                }
            }
        }

        return expandedHeaders.elements();
    }

    /**
     * Get a specified header field's value. If the value is
     * multi-valued, returns the first one. Returns null if
     * header 'name' has no value.
     *
     * @param name the header name
     * @return the first value found
     */
    public String getSimpleHeader(String name) {
        // A name present with no values also yields null.
        Vector values = (Vector)headers.get(name);
        String out = null;
        if (values != null && values.size() > 0) {
            out = (String)values.firstElement();
        }

        return out;
    }

    /**
     * Get an array of all values from the header given. A Message-represented
     * header may have multiple values for the same key.
     *
     * @param name the header name
     * @return value(s) in an array
     */
    public String[] getHeader(String name) {
        // The array is a copy, so changing it does not affect the part; it may hold null values.
        Vector values = (Vector)headers.get(name);
        String[] out = null;
        if (values != null) {
            out = new String[values.size()];
            values.copyInto(out);
        }

        return out;
    }

    /**
     * Get a specified multi-value header field's value. The field
     * values are separated by the the character given in
     * <code>delimiter</code> parameter. null will be returned
     * if header 'name' is not present.
     *
     * @param name the header name
     * @param delimiter the delimeter to separate values of the same field
     * @return value(s) in a string separated by the delimiter
     */
    public String getHeader(String name, String delimiter) {
        // Non-null values are joined with the delimiter, e.g. "a" and "b" with ", " give "a, b". A
        // name present with no values gives an empty string, not null.
        Vector values = (Vector)headers.get(name);

        if (values != null) {
            StringBuffer headerLine = new StringBuffer();
            for (int i=0; i < values.size(); i++) {
                if (values.elementAt(i) != null) {
                    headerLine.append((String)values.elementAt(i));
                    if (i != values.size()-1)
                        headerLine.append(delimiter);
                }
            }

            return headerLine.toString();
        } else {
            return null;
        }
    }

    /**
     * Set a header value.
     *
     * @param name the header name
     * @param value the header value
     */
    public void setHeader(String name, String value) {
        // Replaces every existing value for name with this single one.
        Vector header = new Vector();
        header.add(value);
        headers.put(name, header);
    }

    /**
     * Remove a header.
     *
     * @param name the header name
     * @return an array of the header values that are removed, or
     * null if no header value is found for the specified name
     * in the first place
     */
    public String[] removeHeader(String name) {
        // Removes all values under name at once.
        Vector values = (Vector)headers.remove(name);
        String[] out = null;
        if (values != null) {
            out = new String[values.size()];
            values.copyInto(out);
        }

        return out;
    }

    /**
     * get content disposition
     *
     * @return a String representing the disposition
     */
    public String getDisposition() {
        // Only the first value is read and everything from the first ';' on is cut, so
        // "attachment; filename=a.txt" yields "attachment".
        String[] values = getHeader(CONTENT_DISPOSITION_KEY);
        if (values != null && values[0] != null && values[0].length() > 0) {
            String disposition = values[0].trim();
            int index = disposition.indexOf(';');
            if (index > 0)
                return disposition.substring(0, index).trim();
            else
                return disposition.trim();
        } else {
            return null;
        }
    }

    /**
     * set content disposition
     *
     * @param disposition the disposition
     */
    public void setDisposition(String disposition) {
        setHeader(CONTENT_DISPOSITION_KEY, disposition);
    }

    /**
     * get content-type
     *
     * @return a String representing the content-type.
     * null if the header can't be found
     */
    public String getContentType() {
        // Unlike getDisposition, this returns the raw first value with its parameters.
        String[] values = getHeader(CONTENT_TYPE_KEY);
        if (values != null)
            return values[0];
        else
            return null;
    }

    /**
     * get content-id
     *
     * @return a String representing the content-id.
     */
    public String getContentId() {
        return getSimpleHeader(CONTENT_ID_KEY);
    }

    /**
     * get content location
     *
     * @return a String representing the content location
     */
    public String getContentLocation() {
        return getSimpleHeader(CONTENT_LOCATION_KEY);
    }

    /**
     * set content type
     *
     * @param contentType the content type
     */
    public void setContentType(String contentType) {
        setHeader(CONTENT_TYPE_KEY, contentType);
    }

    /**
     * set content id
     *
     * @param contentId the content id
     */
    public void setContentId(String contentId) {
        setHeader(CONTENT_ID_KEY, contentId);
    }

    /**
     * set content location
     *
     * @param contentLoc the content location
     */
    public void setContentLocation(String contentLoc) {
        setHeader(CONTENT_LOCATION_KEY, contentLoc);
    }

    /**
     * compares mime type of this part and do not compare its parameters
     *
     * @param mimeType the input mime type
     * @return true if matched, false otherwise
     */
    public boolean isMimeType(String mimeType) {
        String cType = getContentType();
        String primaryType = null;
        String subType = null;

        ContentType contentType;
        try {
            contentType = new ContentType(cType);
        } catch (Exception e) {
            // if it cannot parse the content type, returns false
            return false;
        }

        int index = mimeType.indexOf('/');

        if (index > 0) {
            primaryType = mimeType.substring(0, index).trim();

            if (index < mimeType.length()-1) {
                subType = mimeType.substring(index+1).trim();
            }
        }


        if (primaryType != null && subType != null) {
            if (contentType.getPrimaryType().equalsIgnoreCase(primaryType)) {
                if (subType.equals("*")) return true;
                if (contentType.getSubType().equalsIgnoreCase(subType)) return true;
            }
            return false;
        } else {
            return false; // don't match
        }
    }

    /**
     * get a part's file name
     *
     * @return the file name
     */
    public String getFileName() {
        // All Content-Disposition values are joined with ';' so a filename parameter in any of
        // them is found; the name parameter of Content-Type is used only when none has one.
        String filename = getHeaderParameter(
                    getHeader(CONTENT_DISPOSITION_KEY,";")
                    , FILENAME_KEY);
        if (filename == null)
            filename = getHeaderParameter(getContentType(), "name");

        return filename;
    }

    /**
     * Set a part's file name
     *
     * @param filename the file name
     */
    public void setFileName(String filename) {
        // Only the last path segment is kept, so "/tmp/a.txt" becomes "a.txt". The disposition
        // type is kept but getDisposition drops its parameters, so "inline; filename=x" becomes
        // "inline; filename=a.txt"; with no disposition, "attachment" is used. A null filename
        // changes nothing.
        if (filename != null) {
            File file = new File(filename);
            filename = file.getName();

            String disposition = getDisposition();
            if (disposition != null) {
                setDisposition(disposition + "; " + FILENAME_KEY + "=" + filename);
            } else {
                setDisposition( "attachment; " + FILENAME_KEY + "=" + filename);
            }
        }
    }

    /**
     * get the value specified by 'name' from a string value
     *
     * @param header the string representation of the header
     * @param name the parameter to look for
     * @return a String representing the parameter value.
     * null if the header or parameter can't be found
     */
    public String getHeaderParameter(String header, String name) {
        // Parameters are split on ';' and name is compared case-sensitively with the text before
        // the first '='. For "attachment; filename=a.txt" and "filename" this returns "a.txt".
        // Quotes around a value are kept, a space before '=' prevents a match, and an empty value
        // is skipped. Returns null when nothing matches.
        if (header != null) {
            StringTokenizer st  = new StringTokenizer(header, ";");
            String token = null;
            String value = null;

            while (st.hasMoreTokens()) {
                token = st.nextToken().trim();
                if (token != null && token.length() > 0) {
                    int i = token.indexOf("=");
                    if (i > 0 && name.equals(token.substring(0, i))) {
                        if (i < token.length()-1) {
                            value = token.substring(i+1);
                            return value.trim();
                        }
                    }
                }
            }

            return value;
        } else {
            return null;
        }
    }
    

    ///////////////////////////////////////////////////////////////////////
    //
    // serialization:  Externalizable
    //
    ///////////////////////////////////////////////////////////////////////


    /**
     * read a serialized body part
     *
     * @param oi the ObjectInput stream for a part
     */
    public void readExternal(ObjectInput oi)
    throws java.io.IOException
        , ClassNotFoundException
    {
        boolean b;

        // read content
        b = oi.readBoolean();
        if (b) {
            mContent = oi.readObject();
        }


        // read headers

        int count = oi.readInt();
        // Each entry is a presence flag followed by a Header, mirroring writeExternal. Values go
        // through addHeader, so they are appended to any headers already in this part, and values
        // under one name keep the order they were written in.
        for (int i=0; i < count; i++) {
            Header header = null;

            b = oi.readBoolean();
            if (b) {
                header = (Header)oi.readObject();
            }

            addHeader(header.getName(), header.getValue());
        }

    }

    /**
     * write a serialized body part
     *
     * @param oo the ObjectOutput stream for a part
     */
    public void writeExternal(ObjectOutput oo)
    throws java.io.IOException
    {
        boolean b;

        // write content
        b = mContent != null;
        oo.writeBoolean(b);

        if (b) {
            oo.writeObject(mContent);
        }


        // write headers
        Enumeration e = headers.keys();
        // Each header name is expanded into one Header per value, so a name with two values
        // becomes two entries; null values are written as Headers holding null.
        Vector expandedHeaders = new Vector();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String[] values = getHeader(key);

            if (values != null) {
                for (int i=0; i < values.length; i++) {
                    expandedHeaders.add(new Header(key, values[i]));
                }
            }
        }

        // The count precedes the entries so readExternal knows how many to read.
        int count = expandedHeaders.size();
        oo.writeInt(count);

        for (int i=0; i < count; i++) {
            Header header = (Header)expandedHeaders.elementAt(i);

            b = header != null;
            oo.writeBoolean(b);

            if (b) {
                oo.writeObject(header);
            }
        }

    }

    /**
     * Values of one name are joined with ';' on a single line; null values are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Enumeration e = headers.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String[] values = getHeader(key);

            sb.append(key);
            sb.append(": ");

            if (values != null) {
                for (int i=0; i < values.length; i++) {
                    if (values[i] != null) {
                        if (i != 0) sb.append(';');
                        sb.append(values[i]);
                    }
                }
            }

            sb.append('\n');
        }

        sb.append("Content: ").append(mContent);
 
        return sb.toString();
   }

    public int hashCode() {
        // A null field contributes 97; headers and content are the same fields equals compares,
        // keeping the two consistent.
        return (mContent == null ? 97 : mContent.hashCode()) 
          + (headers == null ? 97 : headers.hashCode()); 
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        // Exact classes are compared, so an instance never equals one of a subclass.
        if (getClass() != other.getClass()) return false;

        MessagePart data = (MessagePart)other;

        boolean result =
            (headers == data.headers
             || (headers != null && headers.equals(data.headers)))
            && (mContent == data.mContent
                || (mContent != null && mContent.equals(data.mContent)));

        return result;
    }
    
    Hashtable headers;

    public MessagePart () {
        // readExternal runs on an instance built by this public no-argument constructor, which
        // Externalizable requires, so headers already exists when values are added.
        headers = new java.util.Hashtable();
    }

}
