/*
 * Lists the application files in the SDK apps directory, which is fixed at construction from
 * SdkTranscoder.getAppsDir(). getApplications keeps entries whose names end in .jsp, .xml or
 * .mxml, ignoring case, and returns the bare file names.
 */
package oracle.wireless.sdk.util;

import java.io.File;
import java.io.FilenameFilter;

import oracle.wireless.sdk.SdkTranscoder;

/**
 * A utility for SDK's embedded servlets.
 *
 */

public class AppsBrowser
{
    // location of device mode apps jsps.
    // at present we only allow apps to be stored in a default directory.
    private File appsDir;

    public AppsBrowser()
    {
        this.appsDir = SdkTranscoder.getAppsDir();
    } 

    public String getAbsolutePath()
    {
        return appsDir.getAbsolutePath();
    }

    
    public String[] getApplications()
    {
        File[] jspFiles = appsDir.listFiles(
            new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    String lowerName = name.toLowerCase();
                    // Besides the suffix test, the entry must come from appsDir itself.
                    return appsDir.equals(dir)
                               && name != null
                               && (  lowerName.endsWith(".jsp")
                                  || lowerName.endsWith(".xml")
                                  || lowerName.endsWith(".mxml")
                                  );
                }
            }
        );
        // listFiles returns null when appsDir is not a directory or cannot be read; an empty array
        // is returned instead. Name order follows listFiles and is not sorted.
        if (jspFiles == null)
        {
            return new String[0];
        }
        String[] names = new String[jspFiles.length];
        for (int i=0; i < jspFiles.length; i++)
        {
            String fileName = jspFiles[i].getName();
            names[i] = fileName;
        }

        return names;
    }
}
