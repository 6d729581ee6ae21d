package oracle.wireless.sdk.rt;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.model.SdkRepository;

/**
 * Finds the device of a User-Agent in the repository: the device with the longest listed user
 * agent that starts the request's User-Agent. A device listing "*" is the repository's default,
 * taken when nothing else matches. The table is rebuilt after a device profile is reloaded.
 */
public class SdkDeviceIdentification
{
    private static final SdkDeviceIdentification s_instance = new SdkDeviceIdentification();

    private ArrayList m_table;

    private SdkDeviceIdentification()
    {
    }

    public static SdkDeviceIdentification getInstance()
    {
        return s_instance;
    }

    public synchronized void reInitialize()
    {
        m_table = null;
    }

    private synchronized ArrayList table()
    {
        if (m_table == null)
        {
            ArrayList table = new ArrayList();
            m_table = table;
            SdkRepository repository = SdkTranscoder.getRepository();
            for (Iterator it = repository.getAllDeviceNames(); it.hasNext();)
            {
                SdkDeviceV2 device = repository.getDevice((String) it.next());
                String[] userAgents = device.getUserAgents();
                for (int i = 0; userAgents != null && i < userAgents.length; i++)
                {
                    table.add(new Object[] {userAgents[i], device});
                }
            }
            return table;
        }
        return m_table;
    }

    /** The device of the User-Agent, the default device, or null when there is none. */
    public SdkDeviceV2 identify(String userAgent)
    {
        SdkDeviceV2 best = null;
        SdkDeviceV2 fallback = null;
        int bestLength = -1;
        ArrayList table = table();
        for (int i = 0; i < table.size(); i++)
        {
            Object[] entry = (Object[]) table.get(i);
            String ua = (String) entry[0];
            if ("*".equals(ua))
            {
                fallback = (SdkDeviceV2) entry[1];
            }
            else if (userAgent != null && ua.length() > bestLength && userAgent.startsWith(ua))
            {
                best = (SdkDeviceV2) entry[1];
                bestLength = ua.length();
            }
        }
        return best != null ? best : fallback;
    }
}
