package oracle.wireless.sdk.rt;

import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.Cookie;

import oracle.panama.http.UserCookies;
import oracle.panama.rt.RequestParameterNames;
import oracle.panama.rt.ResultType;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.xml.xforms.doc.XFormsDocument;

/**
 * The state the SDK keeps for one device between requests: its device, the back end's cookies,
 * the XForms documents it was sent and the query strings of the URLs it was given (the URL
 * cache). Sessions are found by the PAsid parameter that every rewritten URL carries, so devices
 * without cookies keep theirs; they end after 30 idle minutes (SdkSessionMonitor).
 */
public class SdkSession
{
    static final long MAX_IDLE_MILLIS = 30L * 60 * 1000;

    private static final Hashtable s_sessions = new Hashtable();
    private static long s_nextId = System.currentTimeMillis();
    private static final SecureRandom s_random = new SecureRandom();

    private final String m_id;
    private long m_lastAccessed = System.currentTimeMillis();
    private SdkDeviceV2 m_device;
    private UserCookies m_userCookies;
    private Cookie[] m_cookies;
    private final HashMap m_attributes = new HashMap();
    private final HashMap m_urlCache = new HashMap();
    private final HashMap m_cacheKeys = new HashMap();
    private int m_nextCacheKey = 1;
    private final HashMap m_xformsDocuments = new HashMap();
    private int m_nextDocumentId = 1;

    private SdkSession(String id)
    {
        m_id = id;
    }

    /** The session of the id, or (with create) a new one when the id is unknown. */
    public static SdkSession findSession(String id, boolean create)
    {
        synchronized (s_sessions)
        {
            SdkSession session = id == null ? null : (SdkSession) s_sessions.get(id);
            if (session == null && create)
            {
                session = new SdkSession(Long.toString(s_nextId++, 36) + new BigInteger(128, s_random).toString(36));
                s_sessions.put(session.m_id, session);
            }
            if (session != null)
            {
                session.m_lastAccessed = System.currentTimeMillis();
            }
            return session;
        }
    }

    /** Ends the sessions idle for longer than maxIdleMillis. */
    static void expireSessions(long maxIdleMillis)
    {
        long now = System.currentTimeMillis();
        synchronized (s_sessions)
        {
            for (Iterator it = s_sessions.values().iterator(); it.hasNext();)
            {
                if (now - ((SdkSession) it.next()).m_lastAccessed > maxIdleMillis)
                {
                    it.remove();
                }
            }
        }
    }

    public String getId()
    {
        return m_id;
    }

    /** The query parameter that names this session in rewritten URLs. */
    public String getSessionURL()
    {
        return RequestParameterNames.SESSION_ID + "=" + m_id;
    }

    public SdkDeviceV2 getDevice()
    {
        return m_device;
    }

    public void setDevice(SdkDeviceV2 device)
    {
        m_device = device;
    }

    public UserCookies getUserCookies()
    {
        return m_userCookies;
    }

    public void setUserCookies(UserCookies userCookies)
    {
        m_userCookies = userCookies;
    }

    public Cookie[] getCookies()
    {
        return m_cookies;
    }

    public void setCookies(Cookie[] cookies)
    {
        m_cookies = cookies;
    }

    public synchronized Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public synchronized void setAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
    }

    // URL cache ///////////////////////////////////////////////////////////////////

    /** The key of a cached query string: the same string keeps its key. */
    public synchronized String getNewCacheKey(String paramURL)
    {
        String key = (String) m_cacheKeys.get(paramURL);
        if (key == null)
        {
            key = Integer.toString(m_nextCacheKey++);
            m_cacheKeys.put(paramURL, key);
        }
        return key;
    }

    public synchronized void cacheURL(String key, String paramURL)
    {
        m_urlCache.put(key, paramURL);
    }

    public synchronized String getCachedURL(String key)
    {
        return (String) m_urlCache.get(key);
    }

    // XForms documents ////////////////////////////////////////////////////////////

    private static class StoredDocument
    {
        XFormsDocument doc;
        ResultType resultType;
        URL baseURL;
        boolean filterMode;
    }

    /** Keeps a document with its result type and base URL and returns its new id. */
    public synchronized String setXFormsDocument(XFormsDocument doc, ResultType resultType, URL baseURL)
    {
        StoredDocument stored = new StoredDocument();
        stored.doc = doc;
        stored.resultType = resultType;
        stored.baseURL = baseURL;
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        stored.filterMode = sc != null && sc.isFilterMode();
        String id = Integer.toString(m_nextDocumentId++);
        m_xformsDocuments.put(id, stored);
        return id;
    }

    private synchronized StoredDocument stored(String id)
    {
        return (StoredDocument) m_xformsDocuments.get(id);
    }

    public XFormsDocument getXFormsDocument(String id)
    {
        StoredDocument stored = stored(id);
        return stored == null ? null : stored.doc;
    }

    public ResultType getXFormsResultType(String id)
    {
        StoredDocument stored = stored(id);
        return stored == null ? null : stored.resultType;
    }

    public URL getXFormsBaseURL(String id)
    {
        StoredDocument stored = stored(id);
        return stored == null ? null : stored.baseURL;
    }

    public boolean isXFormsRetrievedInFilterMode(String id)
    {
        StoredDocument stored = stored(id);
        return stored != null && stored.filterMode;
    }

    public synchronized void invalidateXFormsDocument(String id)
    {
        m_xformsDocuments.remove(id);
    }

    public String toString()
    {
        return "SdkSession[" + m_id + ", device=" + (m_device == null ? null : m_device.getName()) + "]";
    }
}
