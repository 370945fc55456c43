/*
 * Stores property keys as "config-key" and resolves each lookup through the active configuration
 * prefixes before falling back to the plain key. setConfiguration fills the prefix array that
 * propertyNames and both getProperty overloads read. Until it is called, the array is null and
 * every method behaves like the parent class.
 */
package com.evtavel.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

/**
 * MutableProperties allows properties to change based on the active configurations by prefixing
 * the properties with names defined in the m_configurations array.<br>
 *
 */
public class MutableProperties extends ObjectProperties implements Serializable
{

  /**
   * Prefixes in priority order; null means no configuration has been set.
   */
  private String [] m_configurations;

  /**
   * Default constructor.
   */
  public MutableProperties()
  {
    super();
  }

  /**
   * Constructs with the given defaults.
   */
  public MutableProperties(Properties defaults)
  {
    super(defaults);
  }

  /**
   * Constructor.
   */
  public MutableProperties(LinkedList configuration)
  {
    this();
    setConfiguration(configuration);
  }

  /**
   * Constructor.
   */
  public MutableProperties(
    Properties defaults,
    LinkedList configuration)
  {
    this(defaults);
    setConfiguration(configuration);
  }

  /**
   * Returns the property names visible under the current configurations, with the
   * configuration prefixes removed.
   */
  public Enumeration propertyNames()
  {
    Enumeration propNames = super.propertyNames();
    Vector newProps = new Vector();
    while (propNames.hasMoreElements())
    {
      String sPropName = (String) propNames.nextElement();
      // Only the first dash splits the name, so "dev-db-url" gives config "dev" and key "db-url".
      int iDash = sPropName.indexOf("-");
      boolean bValid = false;
      if (-1 != iDash && null != m_configurations)
      {
        String sConfig = sPropName.substring(0, iDash);
        for(int i = 0; i < m_configurations.length; i++)
        {
          if (sConfig.equals(m_configurations[i]))
          {
            bValid = true;
            break;
          }
        }
      }
      else
      {
        // Names with no dash, and every name while no configuration is set, are kept unchanged.
        bValid = true;
      }

      if (bValid)
      {
        // The result can repeat a name, since both "dev-port" and "port" yield "port".
        newProps.add(-1 == iDash || null == m_configurations ? sPropName : sPropName.substring(iDash + 1));
      }
    }

    return newProps.elements();
  }

  /**
   * Sets the configuration.
   */
  public void setConfiguration(LinkedList configuration)
  {
    // An empty list gives an empty array, not null. Lookups then go straight to the plain key, and
    // propertyNames drops every dashed name.
    m_configurations = new String[configuration.size()];
    configuration.toArray(m_configurations);
    for(int i = 0; i < m_configurations.length; i++)
    {
      m_configurations[i] = m_configurations[i];
    }
  }

  /**
   * Returns property, most specific to least.
   */
  public String getProperty(String sKey)
  {
    String sMutableValue;
    if (null == m_configurations)
    {
      return super.getProperty(sKey);
    }
    StringBuffer finalKey = new StringBuffer();
    // With configurations {"dev","base"} and key "port", this tries "dev-port", then "base-port",
    // then falls back to "port".
    for(int i = 0; i < m_configurations.length; i++)
    {
      finalKey.setLength(0);
      finalKey.append(m_configurations[i]);
      finalKey.append("-");
      finalKey.append(sKey);
      if (null != (sMutableValue = super.getProperty(finalKey.toString())))
      {
        return sMutableValue;
      }
    }
    return super.getProperty(sKey);
  }

  /**
   * Returns property, most specific to least.
   */
  public String getProperty(String sKey, String sDefault)
  {
    String sMutableValue;
    if (null == m_configurations)
    {
      return super.getProperty(sKey, sDefault);
    }
    StringBuffer finalKey = new StringBuffer();
    for(int i = 0; i < m_configurations.length; i++)
    {
      finalKey.setLength(0);
      finalKey.append(m_configurations[i]);
      finalKey.append("-");
      finalKey.append(sKey);
      if (null != (sMutableValue = super.getProperty(finalKey.toString())))
      {
        return sMutableValue;
      }
    }
    // The default applies only after every prefixed key and the plain key are missing.
    return super.getProperty(sKey, sDefault);
  }
}
