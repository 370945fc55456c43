/*
 * Keeps one shared watcher that reloads ResourceProperties objects when their backing files
 * change. Each ResourceProperties calls add() with its resource URL, which stores the file, its
 * modification time and the owning object in m_listeners. A daemon FileChecker thread, started
 * when the singleton is built, checks those files every five seconds and calls newInstance on any
 * whose time has advanced.
 */
package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResourcePropertiesReloader
{
	private static ResourcePropertiesReloader s_loader;
    private Map m_listeners;
	static Class s_reloaderClass;

	private ResourcePropertiesReloader()
	{
        m_listeners = new HashMap();
		new FileChecker(this);
	}

	static ResourcePropertiesReloader i()
	{
		// Locks on this class's Class object, fetched once and cached, so concurrent first callers
		// build only one instance.
		synchronized((s_reloaderClass == null)? (s_reloaderClass = classForName("com.evtavel.util.ResourcePropertiesReloader")) : s_reloaderClass)
		{
			if(s_loader == null)
				s_loader = new ResourcePropertiesReloader();
		}
		return s_loader;
	}

	void add(ResourceProperties resourceProps, URL url)
	{
		// Only file: URLs are watched; resources from other protocols, such as jar entries, are
		// never reloaded.
		if(url.getProtocol().equalsIgnoreCase("file"))
		{
            try
            {
                // Decoding turns escapes such as %20 back into spaces so the File names the real
                // path.
                String sFile = URLDecoder.decode(url.getFile());
                File f = new File(sFile);
                // Keyed by File, so registering the same file again replaces the earlier entry and
                // its resource.
                m_listeners.put(f, new ResourceDate(f.lastModified(), resourceProps));
            }
            catch(Exception e)
            {
                SystemLog.i().printError("Could not add " + url + " to reload! (" + e.getClass().getName() + ")");
            }
		}
	}

	static Class classForName(String sClassName)
	{
		try
		{
			return Class.forName(sClassName);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private static class FileChecker
			extends java.lang.Thread
	{
		private final ResourcePropertiesReloader reloader;

		FileChecker(ResourcePropertiesReloader reloader)
		{
			this.reloader = reloader;
			// As a daemon it does not keep the JVM alive.
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
			start();
		}

		public void run()
		{
			while(true)
			{
				try
				{
					Thread.currentThread().sleep(5000); //Check all files in a five seconds cycle
					synchronized(reloader.m_listeners)
					{
                        Iterator it = reloader.m_listeners.keySet().iterator();
                        while(it.hasNext())
						{
                            File f = (File)it.next();
							ResourceDate d = (ResourceDate)reloader.m_listeners.get(f);
							// With a stored time of 1000 and a file time of 2000, the entry is
							// refreshed to 2000 and the resource is reloaded once.
							if(f.lastModified() > d.p_lastModified)
							{
								//Recreate resource object by default constructor
								reloader.m_listeners.put(f, reloader.new ResourceDate(f.lastModified(), d.p_resource));
								try
								{
									Object o = d.p_resource;
		                            // Looks up the public no-argument newInstance, which
		                            // ResourceProperties defines as clear and re-read.
		                            Method method = o.getClass().getMethod("newInstance", null);
									method.invoke(o, null);
								}
								catch (Exception e)
								{
									SystemLog.i().printInfo(d.p_resource.getClass().getName()
										+ " could not be refreshed. "
										+ (e.getMessage() != null ? e.getMessage() : ""));
								}
							}
						}
					}
				}
				catch (InterruptedException ex)
				{}
				catch(Exception e)
				{
					// Any other exception leaves the loop, so no file is checked after that.
					SystemLog.i().printWarning("There was an exception in " + getClass().getName());
					break;
				}
			}
		}
	}

    private class ResourceDate
	{
		long p_lastModified;
        Object p_resource;

        ResourceDate(long lModified, Object o)
		{
			p_lastModified = lModified;
            p_resource = o;
		}
	}

}
