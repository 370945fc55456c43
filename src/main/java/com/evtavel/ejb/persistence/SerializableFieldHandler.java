/*
 * Decides whether a Serializable field has changed since its last load or store. It serializes the
 * last stored value and the current value separately and compares the XOR checksums of the two
 * byte streams.
 */
package com.evtavel.ejb.persistence;

import com.evtavel.ejb.EjbLog;
import com.evtavel.util.XorChecksumOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

/**
 * Uses Java serialization of field to determine whether fields have changed.
 *
 * @see AbstractFieldHandler
 * @see PersistableFieldHandler
 */

public
class SerializableFieldHandler
    extends AbstractFieldHandler
{
  /**
   * The class lookup runs on the first handlesClass call and is reused afterwards.
   */
  static private Class serializableClass = null;

  public boolean handlesClass(Class classObj) {
    if (null == serializableClass)
      serializableClass = classForName("java.io.Serializable");

    return serializableClass.isAssignableFrom(classObj);
  }

  /**
   * Returns true if the serialized checksums of the current and last stored values differ,
   * or when one or the other is null.
   */
  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    boolean bChanged = true;
    Object current = javaField.get(instance);

    // If both values are null, the field is unchanged. If exactly one is null, it has changed.
    // Serialization therefore only runs when both values are non-null.
    if (null == lastStoredValue && null == current) {
      return false;
    }

    if (null == lastStoredValue || null == current) {
      return true;
    }

    try {
      XorChecksumOutputStream xos1 = new XorChecksumOutputStream();
      BufferedOutputStream bos1 = new BufferedOutputStream(xos1);
      ObjectOutputStream oos1 = new ObjectOutputStream(bos1);

      oos1.writeObject(lastStoredValue);
      oos1.flush();
      // Flushing and closing pushes every buffered byte into the checksum stream before
      // getChecksum reads it.
      oos1.close();

      long lChecksum1 = xos1.getChecksum();

      XorChecksumOutputStream xos2 = new XorChecksumOutputStream();
      BufferedOutputStream bos2 = new BufferedOutputStream(xos2);
      ObjectOutputStream oos2 = new ObjectOutputStream(bos2);

      oos2.writeObject(current);
      oos2.flush();
      oos2.close();

      long lChecksum2 = xos2.getChecksum();

      // Only differing checksums mark the field as changed.
      bChanged = lChecksum1 != lChecksum2;

    } catch (IOException ioe) {
      // An IOException while serializing leaves bChanged true, so the field is treated as changed.
      EjbLog.i().printStackTrace(ioe);
    }

    return bChanged;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
   * handlesClass needs no throws clause.
   */
  static Class classForName(String sClassName) {
    try {
      return Class.forName(sClassName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
