package com.evtavel.util;

import com.evtavel.license.ProductDefinitions;

import java.util.ResourceBundle;

/**
 * The ProductInformation class is a container of Product product data.
 */
public class ProductInformation {
  /** Information for a product */
  public class Product {
    private String i_sName;
    private String i_sVersion;

    /**
     * Constructor
     * @param sProductName product name
     * @param sProductVersion product version
     */
    public Product(String sProductName, String sProductVersion) {
      i_sName = sProductName;
      i_sVersion = sProductVersion;
    }

    /**
     * Get the product name
     * @return String product name
     */
    public String getName() {return i_sName;}
    /**
     * Get the product version
     * @return String product version
     */
    public String getVersion() {return i_sVersion;}

    /**
     * Product-description-as-a-string
     * @return String product name+version
     */
    public String toString() {return(i_sName + "/" + i_sVersion);}
  }

  /**
   * Created on the first call to i() and reused afterwards.
   */
  private static ProductInformation m_instance = null;
  private ResourceBundle m_resources;
  /**
   * Holds exactly four entries, filled by the constructor. getProducts returns this array itself,
   * so a caller's changes are seen by every other caller.
   */
  private Product[] m_products = new Product[4];

  private ProductInformation() {
    // Each entry passes the same numeric key for both name and version. The order here is the
    // order getProducts lists the products.
    m_products[0] = new Product(ProductDefinitions.getProductString(65536L), ProductDefinitions.getVersion(65536L));
    m_products[1] = new Product(ProductDefinitions.getProductString(536870912L), ProductDefinitions.getVersion(536870912L));
    m_products[2] = new Product(ProductDefinitions.getProductString(1048576L), ProductDefinitions.getVersion(1048576L));
    m_products[3] = new Product(ProductDefinitions.getProductString(2097152L), ProductDefinitions.getVersion(2097152L));
  }

  /**
   * Fetch a reference to the singleton object implementing the
   * ProductInformation object
   * @return ProductInformation
   */
  public static ProductInformation i() {
    if (null == m_instance) {
      m_instance = new ProductInformation();
    }
    return m_instance;
  }

  /**
   * Get a list of the products
   * @return Product[] a product information container for each product
   */
  public Product[] getProducts() {
    return m_products;
  }

  /* Test method */
  public static void main(String[] args)
  {
    try
    {
      ProductInformation pi = ProductInformation.i();
      Product[] products = pi.getProducts();

      for (int i = 0; i < products.length; i++) {
        System.out.println(products[i]);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
