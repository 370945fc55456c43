package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.AbstractFieldHandler;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
* Field handler for fields of type <code>java.util.BitSet</code>.
*
*/

public class BitSetHandler extends ObjectBase64Handler implements IJdbcFieldHandler, Serializable {
static Class bitSetClass;
/**
* Checks whether <code>classObj</code> is <code>java.util.BitSet</code>.
*
* @param classObj the <code>Class</code> to check
* @return <code>true</code> if the class is handled by this handler
*/
public boolean handlesClass(Class classObj) {
// The Class is looked up once and then cached. The check uses identity, so subclasses of BitSet
// are not handled.
return (classObj == ((null == bitSetClass) ? bitSetClass = classForName("java.util.BitSet") : bitSetClass));
}

/**
* Checks to see if the field has a difference.
*
* @param javaField the checked <code>Field</code>
* @param instance the <code>Object</code> instance to check
* @param lastStoredValue the last stored value retrieved from the
* database.
* @return <code>true</code> if the field has changed.
*/
public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue)
throws IllegalAccessException {
return !AbstractFieldHandler.objectsAreEqual(javaField.get(instance), lastStoredValue);
}
static Class classForName(String className) {
try {
return Class.forName(className);
}
catch (ClassNotFoundException e) {
// A missing class is turned into an unchecked NoClassDefFoundError, so handlesClass declares no
// checked exception.
throw new NoClassDefFoundError(e.getMessage());
}
}

}
