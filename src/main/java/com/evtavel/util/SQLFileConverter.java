package com.evtavel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

/**
 * This class generates a Collection of Strings from a BufferedReader reading
 * a PLSQL procedure.
 */
public class SQLFileConverter {

  /**
   * This method constructs and returns a collection of strings from the given reader.
   * @param reader the BufferedReader that reads lines of a PLSQL file.
   */
  public static Collection getStringsFromFile(BufferedReader reader) {
    LinkedList list = new LinkedList();
    try {
      String sSql="";
      String sLine="";
      while((sLine = reader.readLine()) != null) {
        // Lines are joined with "\n". A statement ends only where a non-empty line ends with ';',
        // and that ';' is dropped. For example, "select 1" followed by "from dual;" gives "select
        // 1\nfrom dual".
        sSql = (sSql.length() == 0) ? sLine : sSql + "\n" + sLine;
        if (sLine.length() != 0) {
          if (sSql.charAt(sSql.length()-1)==';') {
            sSql = sSql.substring(0, sSql.length()-1);
            list.add(sSql);
            sSql = "";
          }
        }
      }//end of while
      // Text after the last ';' is never added. The reader is closed only when reading succeeds.
      reader.close();
    } catch (IOException exc) {
      System.out.println("Error : "+exc.getMessage());
    }
    return list;
  }

}
