package com.evtavel.util;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * ObjectProperties extends Properties and abstracts out all the cast-calls
 * required to extract the different primitives (booleans, ints, etc).
 */
public class ObjectProperties extends Properties implements Serializable {

    /**
     * Empty constructor.
     */
    public ObjectProperties() {
        super();
    }

    /**
     * Constructor creating this object with default properties.
     */
    public ObjectProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * Get the boolean associated with this key.
     */
    public boolean getBoolean(String sKey) {
        // This is true only for the text "true" in any case. A missing key or any other text gives
        // false.
        return Boolean.valueOf(getProperty(sKey)).booleanValue();
    }

    /**
     * Get the boolean associated with this key, using a default boolean value.
     */
    public boolean getBoolean(String sKey, boolean bDefault) {
        // The default is used only when the key is absent. A present key holding text other than
        // "true" gives false, not bDefault.
        return Boolean.valueOf(getProperty(sKey, new Boolean(bDefault).toString()))
                .booleanValue();
    }

    /**
     * Get the byte associated with this key.
     */
    public byte getByte(String sKey) {
        // A missing key passes null to the parser, which throws NumberFormatException. Text that
        // is malformed or out of range throws too, for example "200" for a byte.
        return Byte.parseByte(getProperty(sKey));
    }

    /**
     * Get the byte associated with this key, using a default byte value.
     */
    public byte getByte(String sKey, byte yDefault) {
        // As with the other defaulted numeric getters, a present but malformed value throws and
        // never falls back to the default.
        return Byte.parseByte(getProperty(sKey, new Byte(yDefault).toString()));
    }

    /**
     * Get the short associated with this key.
     */
    public short getShort(String sKey) {
        return Short.parseShort(getProperty(sKey));
    }

    /**
     * Get the short associated with this key, using a default short value.
     */
    public short getShort(String sKey, short sDefault) {
        return Short.parseShort(getProperty(sKey, new Short(sDefault).toString()));
    }

    /**
     * Get the int associated with this key.
     */
    public int getInt(String sKey) {
        return Integer.parseInt(getProperty(sKey));
    }

    /**
     * Get the int associated with this key, using a default int value.
     */
    public int getInt(String sKey, int iDefault) {
        return Integer.parseInt(getProperty(sKey, new Integer(iDefault).toString()));
    }

    /**
     * Get the long associated with this key.
     */
    public long getLong(String sKey) {
        return Long.parseLong(getProperty(sKey));
    }

    /**
     * Get the long associated with this key, using a default long value.
     */
    public long getLong(String sKey, long lDefault) {
        return Long.parseLong(getProperty(sKey, new Long(lDefault).toString()));
    }

    /**
     * Get the float associated with this key.
     */
    public float getFloat(String sKey) {
        return Float.parseFloat(getProperty(sKey));
    }

    /**
     * Get the float associated with this key, using a default float value.
     */
    public float getFloat(String sKey, float fDefault) {
        return Float.parseFloat(getProperty(sKey, new Float(fDefault).toString()));
    }

    /**
     * Get the double associated with this key.
     */
    public double getDouble(String sKey) {
        return Double.parseDouble(getProperty(sKey));
    }

    /**
     * Get the double associated with this key, using a default double value.
     */
    public double getDouble(String sKey, double dDefault) {
        return Double.parseDouble(getProperty(sKey, new Double(dDefault).toString()));
    }

    /**
     * Get the String associated with this key.  This is just a wrapper around
     * the Properties.getProperty method that matches the other method names.
     */
    public String getString(String sKey) {
        return getProperty(sKey);
    }

    /**
     * Get the String associated with this key, using a default String value.
     * This is also a wrapper around the Properties.getProperty method that
     * matches the other method names.
     */
    public String getString(String sKey, String sDefault) {
        return getProperty(sKey, sDefault);
    }

    /**
     * Get the String[] associated with this key by splitting it around a comma.
     */
    public String[] getStringArray(String sKey) {
        return getStringArray(sKey, ",");
    }

    /**
     * Get the String[] associated with this key by splitting it around a
     * specified delimiter string.
     */
    public String[] getStringArray(String sKey, String sDelimiter) {
        // Returns null when the key is missing. Each character of sDelimiter is a separator on its
        // own, and empty tokens are dropped, so "a,,b" gives {"a", "b"}.
        String sValue = getProperty(sKey);
        String[] array = null;
        if (null != sValue) {
            StringTokenizer tokenizer = new StringTokenizer(sValue, sDelimiter);
            int iTokenCount = tokenizer.countTokens();
            array = new String[iTokenCount];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                array[i++] = tokenizer.nextToken();
            }
            return array;
        }
        return array;
    }

    /**
     * Get the String[] associated with this key by splitting it around a
     * specified delimiter string.  This takes a default string value as well,
     * that will get split up if necessary.
     */
    public String[] getStringArray(String sKey, String sDelimiter, String sDefault) {
        // A default is split with the same rules as a stored value.
        String sValue = getProperty(sKey, sDefault);
        String[] array = null;
        if (null != sValue) {
            StringTokenizer tokenizer = new StringTokenizer(sValue, sDelimiter);
            int iTokenCount = tokenizer.countTokens();
            array = new String[iTokenCount];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                array[i++] = tokenizer.nextToken();
            }
            return array;
        }
        return array;
    }

    /**
     * As per super class, with property substitution
     */
    public String getProperty(String sKey) {
        // Substitution happens on every read, so the stored raw value keeps its ${...} markers.
        String sRawValue = super.getProperty(sKey);
        return (null == sRawValue) ? (null) : (replaceSubstitutions(sRawValue));
    }

    /**
     * As per super class, with property substitution
     */
    public String getProperty(String sKey, String sDefault) {
        // A default passed in here is substituted too, so it may itself contain ${key} fields.
        String sRawValue = super.getProperty(sKey, sDefault);
        return (null == sRawValue) ? (null) : (replaceSubstitutions(sRawValue));
    }

    /**
     * If the raw value contains any fields of the form ${key} then replace them
     * with the properties value assigned to the key "key". If there are no
     * substitutions, then we get the original raw unprocessed value back.
     */
    public String replaceSubstitutions(String sRawValue) {
        // Lookups come from this same object, so one value can refer to other keys.
        return StringUtility.mapReplaceFully(sRawValue, this, "${", "}", true);
    }
}
