/*
 * Builds the transport configuration as one Properties object from JVM system properties plus a
 * resource bundle, and caches it in the inherited mProperties field. loadProperties copies the
 * system properties first. It then reads global settings and a numbered list of driver definitions
 * from the bundle. Each enabled driver is flattened into renumbered transport.driver.N entries:
 * one per delivery type, and one per enabled instance reference for the running instance named by
 * the transport.instance system property. getString turns every bundle lookup failure into null,
 * and that null ends the numbered scans.
 */
package oracle.panama.messaging.transport.impl;

import java.net.InetAddress;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.panama.messaging.transport.util.StringUtil;
import oracle.panama.util.CommonUtils;

public class FileLoader extends CfgLoader
{
    protected FileLoader()
    {
    }
    
    /**
     * @see CfgLoader#registerListener
     */
    public void registerListener()
    {
        
    }
        
    /**
     * Returns the cached object unless force is true or nothing has been loaded yet. A rebuild
     * assigns a new Properties object rather than clearing the old one, so a caller holding the
     * earlier reference keeps the old values. Errors are logged, not thrown, and whatever was
     * filled in before a failure is still returned.
     */
    public Properties loadProperties(boolean force)
    {
        if (force || mProperties == null)
        {
            mProperties = new Properties();
            try
            {
            	//add system properties, local host name and product version into properties
            	try 
            	{
            		// System properties go in first, so later writes under the same key override
            		// them. If the host name lookup throws, the version key is skipped too,
            		// because both steps follow it in the same try.
            		mProperties.putAll(System.getProperties());            		
            		mProperties.put("transport.localhost", InetAddress.getLocalHost().getHostName());
            		put("transport.version", CommonUtils.getProductVersion());
            	}
            	catch (Throwable t){}
            	
                // The instance name is required because it prefixes the transient hook key and the
                // driver instance keys. Without it, only the system properties, host name and
                // version are returned.
                String ins = System.getProperty("transport.instance");
                if(ins==null)
                {
                    if(mLogger.enabled(Logger.L_ERROR))
                    {
                        mLogger.e("failed to load configuration data,  transport server name is not found");
                    }
                }
                else
                {
                    String flag, tk, name, p, refername;
                    String[] types, pns, pvs;
                    ResourceBundle res = null;
                    try
                    {
                        // Any failure to load the bundle, not only a missing one, is logged and
                        // leaves res null, which leads to the error message at the end of this
                        // branch.
                        res = ResourceBundle.getBundle("oracle.panama.core.admin.Transport");                        
                    }
                    catch(Throwable t)
                    {
                        if(mLogger.enabled(Logger.L_ERROR))
                        {
                            mLogger.e(t);
                        }
                    }
                    
                    if(res!=null)
                    {
                        put("transport.log_level", getString(res,"transport.log_level"));
                        
                        put("transport.thread.execution_time", getString(res, "transport.thread.execution_time"));
                        put("transport.thread.check_interval", getString(res, "transport.thread.check_interval"));
                        
                        // Unlike the other global settings, the transient hook class is looked up
                        // under the instance name: instance srv1 reads srv1.transienthook.class.
                        put("transport.transienthook.0.class", getString(res, ins + ".transienthook.class"));
                        
                        put ("transport.site.threads", getString(res, "transport.site.threads"));
                        put("transport.sending_retry", getString(res, "transport.sending_retry"));
                        put("transport.recipient_chunk", getString(res, "transport.recipient_chunk"));
                        put("transport.driver_finder.class", getString(res, "transport.driver_finder.class"));
                        put("transport.default.sending_threads", getString(res, "transport.default.sending_threads"));
                        put("transport.default.receiving_threads", getString(res, "transport.default.receiving_threads"));
                        put("transport.carrier_finder.class", getString(res, "transport.carrier_finder.class"));
                        
                        // Each single hook key from the bundle becomes entry 1 of the matching
                        // plural hook list.
                        put("transport.post_receive_hooks.1.class", getString(res, "transport.post_receive_hook.class"));
                        put("transport.pre_receive_hooks.1.class", getString(res, "transport.pre_receive_hook.class"));
                        put("transport.post_send_hooks.1.class", getString(res, "transport.post_send_hook.class"));
                        put("transport.pre_send_hooks.1.class", getString(res, "transport.pre_send_hook.class"));
                        
                        // k walks the source entries transport.driver.0, 1 and so on in the
                        // bundle, while w numbers the output entries. The two diverge because one
                        // source driver can produce several output entries and a disabled one
                        // produces none.
                        int w=0,k=0;
                        while(true)
                        {
                            tk="transport.driver."+k;
                            name = getString(res,tk+".name");
                            // The list must be contiguous: the first index with no name ends the
                            // scan, so drivers numbered after a gap are never read.
                            if (name==null)
                            {
                            	break;
                            }
                            flag = getString(res,tk+".enabled");
                            // A missing flag means enabled. Only the first character is checked,
                            // so "yes" and "True" both enable the driver. An empty value is
                            // treated like a missing one.
                            if(flag==null || flag.length()==0)flag="true";
                            char c=flag.charAt(0);
                            if (c=='t' || c=='T' || c=='y' || c=='Y')
                            {
                                types= StringUtil.toArray(getString(res,tk+".types"));
                                // A driver with no types is skipped entirely, including its
                                // instance references. k is advanced here because continue
                                // bypasses the increment at the end of the loop.
                                if(types==null || types.length==0){k++; continue;}
                                
                                p=null;
                                for(int m=0; m<types.length; m++)
                                {
                                    // Writes one output entry per delivery type, each repeating
                                    // the driver's shared settings. For example, a first enabled
                                    // driver whose types split into two values yields
                                    // transport.driver.0 and transport.driver.1, and the next
                                    // output entry is 2.
                                    p="transport.driver."+(w++);
                                    mProperties.put(p+".name", name);
                                    mProperties.put(p+".delivery_type", types[m]);
                                    put(p +".class", getString(res, tk+".class"));
                                    put(p+".carrier", getString(res, tk+".carrier"));
                                    put(p+".protocol", getString(res, tk+".protocol"));
                                    put(p+".cost", getString(res, tk+".cost"));
                                    put(p+".speed", getString(res, tk+".speed"));
                                    put(p+".locale.language", getString(res, tk+".locale.language"));
                                    put(p+".locale.country", getString(res, tk+".locale.country"));
                                    put(p+".capability", getString(res, tk+".capability"));
                                    put(p+".encoding", getString(res, tk+".encoding"));
                                }
                                int i=0;
                                while(true)
                                {
                                    // For each driver, every instance reference of the running
                                    // instance is scanned from index 0 up to the first missing
                                    // refername. Only references whose refername equals this
                                    // driver's name are kept.
                                    String sk=ins+".driver.instance."+i;
                                    refername=getString(res,sk+".refername");
                                    if(refername==null)
                                    {
                                    	break;
                                    }
                                    if(name.equals(refername))
                                    {
                                        flag = getString(res,sk+".enabled");
                                        // Instance references use the same enable rule as drivers,
                                        // applied to the instance's own enabled key.
                                        if(flag==null || flag.length()==0)flag="true";
                                        c=flag.charAt(0);
                                        if (c=='t' || c=='T' || c=='y' || c=='Y')
                                        {
                                            p="transport.driver."+(w++);
                                            mProperties.put(p+".name", name);
                                            // instance_set marks entries that carry per-instance
                                            // thread counts and parameters, as distinct from the
                                            // per-type entries written above.
                                            mProperties.put(p+".instance_set", "true");
                                            put(p+".sending_threads", getString(res,sk+".sendingthreads"));
                                            put(p+".receiving_threads", getString(res,sk+".receivingthreads"));
                                            // Here delivery_type receives the driver's whole types
                                            // string as read, not one split value as in the
                                            // per-type entries.
                                            put(p+".delivery_type", getString(res,tk+".types"));
                                            put(p+".class", getString(res, tk+".class"));
                                            put(p+".carrier", getString(res, tk+".carrier"));
                                            put(p+".protocol", getString(res, tk+".protocol"));
                                            put(p+".cost", getString(res, tk+".cost"));
                                            put(p+".speed", getString(res, tk+".speed"));
                                            put(p+".locale.language", getString(res, tk+".locale.language"));
                                            put(p+".locale.country", getString(res, tk+".locale.country"));
                                            put(p+".capability", getString(res, tk+".capability"));
                                            put(p+".encoding", getString(res, tk+".encoding"));
                                            
                                            pns=StringUtil.toArray(getString(res,sk+".paramnames"), ';');
                                            pvs=StringUtil.toArray(getString(res,sk+".paramvals"), ';');
                                            int size=0;
                                            // Parameters are kept only when both lists are present
                                            // and of equal length; otherwise size stays 0 and the
                                            // entry gets no property keys. If the names split into
                                            // a and b and the values into 1 and 2, the keys become
                                            // p.property.a=1 and p.property.b=2.
                                            if(pns!=null && pvs!=null && pns.length==pvs.length)
                                            {
                                            	size = pns.length;
                                            	p += ".property.";
                                            }
                                            for(int j=0; j<size; j++)
                                            {
                                                if(pns[j]!=null && pvs[j]!=null)
                                                {
                                                	// Names are trimmed, but values are stored as given,
                                                	// so spaces around a value are kept.
                                                	pns[j] = pns[j].trim();
                                                	put(p+pns[j], pvs[j]);
                                                }
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                            // Advances to the next source driver whether or not this one was
                            // enabled.
                            k++;
                        }
                    }
                    else if(mLogger.enabled(Logger.L_ERROR))
                    {
                        mLogger.e("failed to load configuration data,  transport may not function properly");
                    }
                }
            }
            catch(Throwable e)
            {
                if(mLogger.enabled(Logger.L_ERROR))
                {
                    // A failure anywhere in the bundle reading stops it at that point, and the
                    // entries already added stay in mProperties.
                    mLogger.e(mLogger.getMessage("transport.configuration.loadfailed"));
                    mLogger.e(e);
                }
            }
            
            // This switch can come from a system property, since those were copied in first. Only
            // the exact string true prints the whole set to standard output.
            String b = mProperties.getProperty("transport.list_properties", "false");
            if (b.equals("true"))
            {
            	mProperties.list(System.out);
            }
        }
        
        return mProperties;
    }
    
    /**
     * Returns null instead of throwing when the key is missing or its value is not a String, so
     * callers treat null as both the end-of-list and the not-configured signal.
     */
    private String getString(ResourceBundle res,String key)
    {
    	String rt = null;
    	
    	try
    	{
    		rt = res.getString(key);
    	}
    	catch(Throwable e){}
    	
        return rt;
    }
}
