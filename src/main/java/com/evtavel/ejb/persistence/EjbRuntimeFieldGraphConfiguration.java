/*
 * Supplies four field filters, held as static singletons shared by every instance. For each
 * reflected field they decide whether it joins the graph, is lazy loaded, is split into child
 * fields, or belongs to the primary key. Each filter first reads a runtime property keyed by the
 * field's declaring class name. That property holds a comma list of field names, or one name for
 * the key filter. If it is absent, the filter falls back to rules on modifiers, name patterns or
 * type.
 */
package com.evtavel.ejb.persistence;

import com.evtavel.ejb.EjbRuntimeProperties;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

/**
 * The EJB run time's implementation of <code>IFieldGraphConfiguration</code>.
 *
 * @see IFieldFilter
 */
public class EjbRuntimeFieldGraphConfiguration implements IFieldGraphConfiguration, Serializable
{
	/**
	 * Include filter: a field named in "rejectfields.<declaring class>" is rejected. Any other
	 * field is accepted if it is neither static nor final and its name does not start with
	 * "__WL_".
	 */
	private static final IFieldFilter s_includeFilter =
		new IFieldFilter()
			{
				public boolean acceptsField(Field javaField)
				{
					String sClassName = javaField.getDeclaringClass().getName();
					String sRejectsFields = EjbRuntimeProperties.i().getString("rejectfields." + sClassName);

					boolean bAccept = true;

					if (null != sRejectsFields)
					{
						StringTokenizer tokenizer =
							new StringTokenizer(sRejectsFields, ",");
						// Tokens must equal the field name exactly, so in "a, b" the second token
						// is " b" and will not match a field named b.
						do
						{
							if (!tokenizer.hasMoreTokens())
								break;
							String sNextToken = tokenizer.nextToken();
							if (javaField.getName().equals(sNextToken))
							{
								bAccept = false;
								break;
							}
						}
						while (true);
					}
					// The property can only exclude fields; static or final fields stay out
					// whether or not they are listed.
					return
						bAccept
						&& 0 == (javaField.getModifiers() & Modifier.STATIC)
						&& 0 == (javaField.getModifiers() & Modifier.FINAL)
						&& !javaField.getName().startsWith("__WL_");
				}
			};

	/**
	 * Lazy-load filter: a field is accepted if it is listed in "lazyloadfields.<declaring class>",
	 * if its name starts with "m_abmpLazyLoad", or if it is transient. The property can therefore
	 * only add fields.
	 */
	private static final IFieldFilter s_lazyLoadFilter =
		new IFieldFilter()
			{
				public boolean acceptsField(Field javaField)
				{
					String sClassName = javaField.getDeclaringClass().getName();
					String sTransientFields = EjbRuntimeProperties.i().getString("lazyloadfields." + sClassName);
					boolean bAccept = false;

					if (null != sTransientFields)
					{
						StringTokenizer tokenizer =
							new StringTokenizer(sTransientFields, ",");
						do
						{
							if (!tokenizer.hasMoreTokens())
								break;
							String sNextToken = tokenizer.nextToken();
							if (javaField.getName().equals(sNextToken))
							{
								bAccept = true;
								break;
							}
						}
						while (true);
					}
					return
						bAccept
						|| javaField.getName().startsWith("m_abmpLazyLoad")
						|| 0 != (javaField.getModifiers() & Modifier.TRANSIENT);
				}
			};

	private static final IFieldFilter s_decomposableFilter =
		new IFieldFilter()
			{
				// Resolved on the first call, then reused for every later field.
				static Class persistableClass;

				public boolean acceptsField(Field javaField)
				{
					String sClassName = javaField.getDeclaringClass().getName();
					String sPersistableFields = EjbRuntimeProperties.i().getString("persistablefields." + sClassName);
					boolean bAccept = false;

					if (null != sPersistableFields)
					{
						StringTokenizer tokenizer =
							new StringTokenizer(sPersistableFields, ",");
						do
						{
							if (!tokenizer.hasMoreTokens())
								break;
							String sNextToken = tokenizer.nextToken();
							if (javaField.getName().equals(sNextToken))
							{
								bAccept = true;
								break;
							}
						}
						while (true);
					}
					// Decomposable if listed in "persistablefields.<declaring class>", or if the
					// field's declared type is assignable to IPersistable, e.g. a field whose type
					// implements it.
					return
						bAccept
						|| (
							(persistableClass == null
							 ? (persistableClass = loadClass("com.evtavel.ejb.IPersistable"))
							 : persistableClass
							  ).isAssignableFrom(javaField.getType()));
				}
				
				// A missing interface surfaces as NoClassDefFoundError, an unchecked Error, so
				// acceptsField declares no checked exception.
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
			};

	/**
	 * Primary-key filter: when "pkfield.<declaring class>" is set, only the field with exactly
	 * that name matches. Otherwise any field whose name ends in "PK" matches, e.g. "orderPK".
	 */
	private static final IFieldFilter s_pkFilter =
		new IFieldFilter()
			{
				public boolean acceptsField(Field javaField)
				{
					String sClassName = javaField.getDeclaringClass().getName();
					String sPKFieldName = EjbRuntimeProperties.i().getString("pkfield." + sClassName);

					if (null != sPKFieldName)
					{
						return javaField.getName().equals(sPKFieldName);
					}
					else
					{
						return javaField.getName().endsWith("PK");
					}
				}
			};

	public IFieldFilter getIncludeFilter() { return s_includeFilter; }
	public IFieldFilter getLazyLoadFilter() { return s_lazyLoadFilter; }
	public IFieldFilter getDecomposableFilter() { return s_decomposableFilter; }
	public IFieldFilter getPrimaryKeyFilter() { return s_pkFilter; }
}
