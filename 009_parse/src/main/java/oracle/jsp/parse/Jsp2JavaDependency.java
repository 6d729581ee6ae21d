/*
 * Records what one translated page depends on: each included file with its last-modified time, and
 * each bean class name. Both are kept in hash tables keyed by name, so adding the same name again
 * replaces the earlier entry instead of adding a second one. Callers fill the object with
 * addIncludedFile and addBeanClass, then read it back as key enumerations or, for includes, as an
 * array pairing each file name with its stored timestamp.
 */
package oracle.jsp.parse;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  class Jsp2JavaDependency 
 *  Records the included files and bean classes a translated page depends on.
 *  This class implements the Serializable iterface and not Externalizable.
 */
public class Jsp2JavaDependency implements Serializable
{
    protected Hashtable  includedFiles;
    protected Hashtable  beanClasses;
    
    /**
     * Constructs a empty Jsp2JavaDependency object
     **/    
    public Jsp2JavaDependency()
    {
	this.includedFiles  = new Hashtable();
	this.beanClasses    = new Hashtable();
    } 

    public void addIncludedFile (String filename, long lastMod )
    {
	// A repeated filename overwrites its earlier timestamp, so the last call wins.
	this.includedFiles.put (filename, new Long(lastMod));
    } 

    public void addBeanClass (String classname)
    {
	// The name is also stored as the value, so the table serves only as a set of class names.
	this.beanClasses.put (classname, classname);
    } 

    public Enumeration getIncludeDependents() 
    {
        return includedFiles.keys();
    }

    public DependencyFile[] getIncludeDependencyInfo() 
    {
        int count = 0;
        
        // The array is sized from the table's current count, and the loop fills every slot in the
        // table's enumeration order, which need not match the order of the add calls.
        DependencyFile[] depArray = new DependencyFile[this.includedFiles.size()];

        Enumeration includes = includedFiles.keys();
        while(includes.hasMoreElements()) 
        {
            String filename = (String)includes.nextElement();
            Long  lastMod   = (Long)this.includedFiles.get (filename);
            DependencyFile  depFile = new DependencyFile();
            depFile.fileName = filename;
            depFile.lastModified = lastMod;
            depArray[count++] = depFile;
        }
        return depArray;

    }

    public Enumeration getBeanDependents() 
    {
        return beanClasses.keys();
    }
}
