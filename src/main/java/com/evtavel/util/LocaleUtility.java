package com.evtavel.util;

import java.util.Locale;

/**
 *
 * This simplifies working with Locale objects.  It lets you enter a display
 * name for the Locale (e.g., English or French) rather than having to know
 * a specific language code.
 *
 */
public class LocaleUtility
{
    /**
     * Captured once when the class loads. Every method walks this array, so name order follows
     * Locale.getAvailableLocales.
     */
    private static Locale []m_locales = Locale.getAvailableLocales();

    /**
     * Return array of available locale names in current default language.
     * @return
     */
    public static String []getAvailableLocaleNames()
    {
        return getAvailableLocaleNames(Locale.getDefault());
    }

    /**
     * Returns the array of available locale names, but the language of the names
     * is that of a passed in Locale object.
     *
     * @param locale The locale whose language will be used for the returned string names.
     * @return array of names of available locales
     */
    public static String []getAvailableLocaleNames(Locale locale)
    {
        // Index i of the result names m_locales[i], so the array keeps that order and can hold
        // repeated names.
        String []localeNames = new String[m_locales.length];

        // If null, then use default locale's language.
        if (null == locale)
        {
            for (int i = 0; i < m_locales.length; i++)
            {
                localeNames[i] = m_locales[i].getDisplayName();
            }
            return localeNames;
        }

        // Otherwise, use the locale's language.
        for (int i = 0; i < m_locales.length; i++)
        {
            localeNames[i] = m_locales[i].getDisplayName(locale);
        }
        return localeNames;
    }

    /**
     * Get the locale from its display name, using the default locale to display
     * the display names.
     *
     * @param sDisplayName
     * @return
     */
    public static Locale getByDisplayName(String sDisplayName)
    {
        // Names follow the default locale at call time, so a name chosen under one default may not
        // be found after the default changes.
        return getByDisplayName(sDisplayName, Locale.getDefault());
    }

    /**
     * Get the Locale object from its display string, presented in a given language.
     *
     * @param sDisplayName The display value of the Locale in some given language
     * @param locale The Locale for the language of the display value
     * @return Locale object whose display value in given language is sDisplayName
     */
    public static Locale getByDisplayName(String sDisplayName, Locale locale)
    {
        // If given locale is null, then default language is used.
        if (null == locale)
        {
            // Both branches return the first locale, in array order, whose name matches exactly
            // and case-sensitively. sDisplayName must not be null, since equals is called on it.
            for (int i = 0; i < m_locales.length; i++)
            {
                if (sDisplayName.equals(m_locales[i].getDisplayName()))
                {
                    return m_locales[i];
                }
            }
            // not found
            return null;
        }

        // otherwise use the given locale
        for (int i = 0; i < m_locales.length; i++)
        {
            if (sDisplayName.equals(m_locales[i].getDisplayName(locale)))
            {
                return m_locales[i];
            }
        }
        // not found
        return null;
    }

    /**
     * Test.
     */
    public static void main(String []args)
    {
        try
        {
            String []localeNames = getAvailableLocaleNames();
            for (int i = 0; i < localeNames.length; i++)
            {
                System.out.println(localeNames[i]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
