package com.evtavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Subclass of {@link Properties} that loads the specified resource
 * through the class loader on construction and registers it for reloading.
 */
public class ResourceProperties extends MutableProperties implements Serializable {
  protected final static String CONFIG_KEY = "ejbruntime.config";
  protected String m_sResourceName;

  /**
   * Constructor
   * @param sResourceName name of properties file
   */
  public ResourceProperties(String sResourceName) {
    super();
    init(sResourceName);
  }

  /**
   * Constructor
   * @param sResourceName name of properties file
   * @param defaults presets this custom property list with defaults
   */
  public ResourceProperties(String sResourceName, Properties defaults) {
    super(defaults);
    init(sResourceName);
  }

  private void init(String sResourceName){
    m_sResourceName = sResourceName;
    try {
      // The name is looked up through this class's loader, so it is a classpath resource path, not
      // a file-system path.
      InputStream is = getClass().getClassLoader().getResourceAsStream(m_sResourceName);
      if(null != is) {
        load(is);
        is.close();
  
        // Register for reloading
        ResourcePropertiesReloader.i().add(this, getClass().getClassLoader().getResource(m_sResourceName));
      } else {
        // A missing resource leaves only the defaults, if any, instead of throwing.
        System.out.println("ResourceProperties: ClassLoader could not find resource \""+sResourceName+"\", make sure its location is in your CLASSPATH");
      }
    } catch(IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Reloads the resource, as the reloader asks when its file changed.
   */
  public void newInstance() {
    // Clearing first stops keys deleted from the file from surviving the reload. Defaults given to
    // the constructor are kept. init registers the same file again, replacing its reloader entry.
    clear();
    init(m_sResourceName);
  }

  public static void main(String[] args) {
    try {
      ResourceProperties resourceProps = new ResourceProperties(args[0]);
      resourceProps.list(System.out);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
