package com.evtavel.util.xml;

/**
 * Helpers for writing XML text.
 */
public class XmlUtility
{
  /**
   * Escapes the characters that XML gives a meaning: &amp; &lt; &gt; &quot; and &apos;.
   * @param sText the text to escape, may be <code>null</code>
   * @return the escaped text
   */
  public static String escape(String sText)
  {
    if (null == sText)
    {
      // Null in, null out.
      return(null);
    }
    // 16 spare characters leave room for a few entities before the buffer grows.
    StringBuffer sbEscaped = new StringBuffer(sText.length() + 16);
    for (int i = 0; i < sText.length(); i++)
    {
      char c = sText.charAt(i);
      switch (c)
      {
        // All five are escaped, so the result suits text and attribute values in either kind of
        // quote.
        case '&': sbEscaped.append("&amp;"); break;
        case '<': sbEscaped.append("&lt;"); break;
        case '>': sbEscaped.append("&gt;"); break;
        case '"': sbEscaped.append("&quot;"); break;
        case '\'': sbEscaped.append("&apos;"); break;
        default: sbEscaped.append(c);
      }
    }
    return(sbEscaped.toString());
  }
}
