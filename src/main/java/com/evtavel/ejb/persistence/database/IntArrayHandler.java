/*
 * Persists int[] fields through the Base64 object handler it extends. It accepts only the int[]
 * class, and it reports a change when AbstractFieldHandler.objectsAreEqual finds the current field
 * value differs from the last stored value.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.AbstractFieldHandler;

import java.io.Serializable;
import java.lang.reflect.Field;

public class IntArrayHandler extends ObjectBase64Handler implements IJdbcFieldHandler, Serializable {

	// lazily loaded class object for int[]
	static Class intArrayClass;

	public boolean handlesClass(Class classObj) {
		// "[I" is the JVM name for int[]. The Class is loaded on the first call and cached in the
		// static field after that.
		return classObj == (intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass);
	}

	public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
		return !AbstractFieldHandler.objectsAreEqual(javaField.get(instance), lastStoredValue);
	}

	static Class loadClass(String sClassName) {
		try {
			return Class.forName(sClassName);
		} catch (ClassNotFoundException e) {
			// Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so callers
			// declare no checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
