/*
 * Resolves three services, the field graph configuration, the graph persistence and the graph
 * finders, by asking the service registry for the singleton registered under each interface. If a
 * lookup throws, a built-in implementation is returned instead. Each fallback is kept in a static
 * field, created and logged only on the first failure, and reused afterwards. The dirty-check
 * method name and the exclusive-access flag are read straight from runtime properties on each
 * call.
 */
package com.evtavel.ejb.persistence;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.EjbServiceRegistry;
import com.evtavel.ejb.persistence.database.DatabaseGraphFinders;
import com.evtavel.ejb.persistence.database.DatabaseGraphPersistence;

import java.io.Serializable;

/**
 * The EJB run time's implementation of <code>IPersistenceConfiguration</code>.
 * The registered instance is available via
 * {@link #getRegisteredInstance}.
 *
 * @see IPersistenceConfiguration
 */
public class EjbRuntimePersistenceConfiguration implements IPersistenceConfiguration, Serializable
{
	private static FixedFieldGraphConfiguration s_fieldGraphConfig;
	private static DatabaseGraphPersistence s_persistence;
	private static DatabaseGraphFinders s_finders;

	public EjbRuntimePersistenceConfiguration()
	{
	}

	public IFieldGraphConfiguration getFieldGraphConfiguration()
	{
		try
		{
			// The interface Class is loaded once and cached in the static field declared below the
			// method.
			return (IFieldGraphConfiguration)EjbServiceRegistry.i().getSingletonInstance(
				fieldGraphConfigurationClass == null
				? (fieldGraphConfigurationClass = loadClass("com.evtavel.ejb.persistence.IFieldGraphConfiguration"))
				: fieldGraphConfigurationClass);
		}
		catch (Exception e)
		{
			// Any Exception from the registry selects the fallback; the cause is logged only when
			// the fallback is first created, and later failures return it silently.
			if (null == s_fieldGraphConfig)
			{
				s_fieldGraphConfig = new FixedFieldGraphConfiguration();
				EjbLog.i().println(1, "returning FixedFieldGraphConfiguration because:");
				EjbLog.i().printStackTrace(e);
			}
			return s_fieldGraphConfig;
		}
	}
	static Class fieldGraphConfigurationClass;

	public IGraphPersistence getGraphPersistence() throws PersistenceException
	{
		try
		{
			return (IGraphPersistence)EjbServiceRegistry.i().getSingletonInstance(
				graphPersistenceClass == null
				? (graphPersistenceClass = loadClass("com.evtavel.ejb.persistence.IGraphPersistence"))
				: graphPersistenceClass);
		}
		catch (Exception e)
		{
			// Same pattern as above: the first failure creates and logs the fallback, and later
			// failures reuse it.
			if (null == s_persistence)
			{
				EjbLog.i().println(1, "returning DatabaseGraphPersistence because:");
				EjbLog.i().printStackTrace(e);
				s_persistence = new DatabaseGraphPersistence();
			}
			return s_persistence;
		}
	}
	static Class graphPersistenceClass;

	public String getIsDirtyMethodName()
	{
		return EjbRuntimeProperties.i().getString("persistence.dirtycheckmethod");
	}

	public IGraphFinders getGraphFinders() throws PersistenceException
	{
		try
		{
			return (IGraphFinders)EjbServiceRegistry.i().getSingletonInstance(
				graphFindersClass == null
				? (graphFindersClass = loadClass("com.evtavel.ejb.persistence.IGraphFinders"))
				: graphFindersClass);
		}
		catch (Exception e)
		{
			// Same pattern as above: the first failure creates and logs the fallback, and later
			// failures reuse it.
			if (null == s_finders)
			{
				s_finders = new DatabaseGraphFinders();
				EjbLog.i().println(1, "returning DatabaseGraphFinders because:");
				EjbLog.i().printStackTrace(e);
			}
			return s_finders;
		}
	}
	static Class graphFindersClass;

	public boolean isExclusiveAccess()
	{
		// Boolean.valueOf(String) is true only for "true" in any letter case; an unset property or
		// any other text gives false.
		return Boolean.valueOf(EjbRuntimeProperties.i().getString("persistence.exclusiveaccess")).booleanValue();
	}

	public static IPersistenceConfiguration getRegisteredInstance()
		throws PersistenceException
	{
		try
		{
			// Unlike the service getters, this has no fallback: the failure is logged and rethrown
			// as a PersistenceException, so the caller fails too.
			return (IPersistenceConfiguration)EjbServiceRegistry.i().getSingletonInstance(
				persistenceConfigurationClass == null
				? (persistenceConfigurationClass = loadClass("com.evtavel.ejb.persistence.IPersistenceConfiguration"))
				: persistenceConfigurationClass);
		}
		catch (Exception e)
		{
			EjbLog.i().printStackTrace(e);
			throw new PersistenceException(e);
		}
	}
	static Class persistenceConfigurationClass;
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the inline cached
	 * lookups need no checked handling; the catch blocks above do not catch it because they catch
	 * Exception only.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
