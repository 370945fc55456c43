package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * A base class which acts as a helper mechanism for IFieldHandler implementations
 * providing default implementations for some IFieldHandler methods.
 * <p>In general a sub-class need only implement {@link #handlesClass} and {@link #fieldHasChanged}.
 * @see #handlesClass
 * @see #fieldHasChanged
 * @see #handlesField
 * @see #objectsAreEqual(Object,Object)
 */
public abstract class AbstractFieldHandler implements IFieldHandler, Serializable
{
	/**
	 * AbstractFieldHandler's default implementation simply returns {@link #handlesClass}(field.getType()).
	 * @param field whose type should be inspected to determine whether it is handled or not
	 * @return <code>true</code> if the specified field is handled
	 * @see #handlesClass
	 */
	public boolean handlesField(Field field)
	{
		// Uses the declared type of the field, not the runtime class of its current value as
		// handlesObject does.
		return handlesClass(field.getType());
	}

	/**
	 * AbstractFieldHandler's default implementation simply returns {@link #handlesClass}(object.getClass()).
	 * @param object whose class should be inspected to determine whether it is handled or not
	 * @return <code>true</code> if the specified object is handled
	 * @see #handlesClass
	 */
	public boolean handlesObject(Object object)
	{
		// object must not be null; getClass on null throws NullPointerException.
		return handlesClass(object.getClass());
	}

	/**
	 * Determine whether this field handler is responsible for persisting the given type of field.
	 * @param fieldType ..the class of an individual member of the graph's node to inspect
	 * @return <code>true</code> if this field handler supports persistence functionality for
	 * the given field type
	 * @see #handlesField
	 */
	public abstract boolean handlesClass(Class fieldType);

	/**
	 * Determine whether the field node handled by this field handler has changed.
	 * A node whose last stored value is not valid is always considered changed.
	 * @param pGraph ..the current state of the object graph
	 * @param iNodeIndex ..the index within the given graph of the node to check for changes
	 * @return <code>true</code> if the value in the given graph is different since last check
	 * @see #fieldHasChanged
	 * @see #objectsAreEqual
	 */
	public boolean hasChanged(PersistableFieldGraph pGraph, int iNodeIndex) throws IllegalAccessException
	{
		// && binds tighter than ||. A node is changed if its last stored value is invalid, or if
		// its instance is non-null and the subclass reports a difference. A null instance with a
		// valid stored value counts as unchanged, so this method never passes a null instance to
		// fieldHasChanged.
		return ! pGraph.m_lastStoredValid[ iNodeIndex ]
				|| null != pGraph.m_instances[ iNodeIndex ]
					&& fieldHasChanged(
						pGraph.m_fieldGraph.m_fields[ iNodeIndex ],
						pGraph.m_instances[ iNodeIndex ],
						pGraph.m_lastStored[ iNodeIndex ] );
	}

	/**
	 * Determine whether the value representing the given field node has changed.
	 * @param field used to extract the field's value from its instance
	 * @param instance of a class which inherits from <code>field</code>'s declaring class
	 * @param lastStoredValue the value extracted from <code>instance</code> during a load or store
	 * @return <code>true</code> if the value is different since last check
	 * @see #hasChanged
	 * @see #handlesField
	 * @see #objectsAreEqual
	 */
	public abstract boolean fieldHasChanged(
		Field field,
		Object instance,
		Object lastStoredValue ) throws IllegalAccessException;

	/**
	 * A <code>null</code> safe <tt>equals</tt> check.
	 * If <tt>o1 == o2</tt> then <tt>true</tt> is returned immediately. Else if
	 * either object is <tt>null</tt>, <tt>false</tt> is returned. Otherwise,
	 * the value of <tt>o1.equals(o2)</tt> is returned.
	 * @param o1 first object to compare
	 * @param o2 second object to compare
	 * @return true iff <tt>o1 == o2</tt> or <tt>o1.equals(o2)</tt>, other wise <tt>false</tt>
	 */
	protected static boolean objectsAreEqual(Object o1, Object o2)
	{
		// Identity is checked first, so two nulls compare equal and equals is skipped for the same
		// reference.
		if (o1 == o2)
		{
			return true;
		}
		else if (null == o1 || null == o2)
		{
			// Exactly one side is null here, so equals is never called on null.
			return false;
		}
		else
		{
			return o1.equals(o2);
		}
	}
}
