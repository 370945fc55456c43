package com.evtavel.jsp;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Substitution;
import org.apache.oro.text.regex.Util;
import com.evtavel.util.StringUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Common JSP utility methods.
 */
public class JspUtility
{
  private static Pattern s_processLinksPattern;
  private static Substitution s_processLinksSubstitution;
  private static Substitution s_processLinksNewWindowSubstitution;

  static
  {
    // regular expression matcher for email/web address
    String sRegExp = "((http|https|mailto|ftp|news|snews)\\:\\S*?)([\\s<>]|$)";
    PatternCompiler compiler = new Perl5Compiler();

    try
    {
      // Group 1 is the scheme, a colon and the shortest non-space run. Group 3 is the terminator
      // (whitespace, '<', '>' or the end of input), which is put back after the link.
      s_processLinksPattern = compiler.compile(sRegExp, Perl5Compiler.READ_ONLY_MASK);
      s_processLinksSubstitution = new Perl5Substitution("<a href=\"$1\">$1</a>$3", Perl5Substitution.INTERPOLATE_ALL);
      s_processLinksNewWindowSubstitution = new Perl5Substitution("<a href=\"$1\" target=_blank>$1</a>$3", Perl5Substitution.INTERPOLATE_ALL);

    } catch (MalformedPatternException mpe)
    {
      // If compilation fails, the link fields stay null.
      mpe.printStackTrace();
    }
  }


  /**
   * A null object is escaped as a null string and returns "".
   */
  public static String htmlEscape(Object obj)
  {
    return JspUtility.htmlEscape(obj == null ? null : obj.toString());
  }

  public static String htmlEscape(String sUnescapedString)
  {
    String sReturn = null;
    // Null and empty input both yield a new empty string, never null.
    if (sUnescapedString != null && sUnescapedString.length() > 0)
    {
      sReturn = StringUtility.htmlEscape(sUnescapedString);
    } else
    {
      sReturn = new String("");
    }
    return sReturn;
  }


  public static String htmlEscape(String sUnescapedString, String sEncoding) throws UnsupportedEncodingException
  {
    String sReturn = null;
    if (sUnescapedString != null && sUnescapedString.length() > 0)
    {
      sReturn = StringUtility.htmlEscape(sUnescapedString, sEncoding);
    } else
    {
      sReturn = new String("");
    }
    return sReturn;
  }


  /**
   * Version of htmlEscape which allows certain HTML elements to be
   * unfiltered.
   */
  public static String htmlEscapeUnformatted(String sUnescapedString)
  {
    // These are the default tags that are passed through unescaped, in both opening and closing
    // form.
    return htmlEscapeUnformatted(sUnescapedString, new String[] { "br", "pre", "code", "b", "i", "u", "font", "ol", "ul", "li" });
  }


  /**
   * Version of htmlEscape which allows certain HTML elements to be
   * unfiltered.
   */
  public static String htmlEscapeUnformatted(String sUnescapedString, String[] sTags)
  {
    try
    {
      CharArrayReader reader = new CharArrayReader(sUnescapedString.toCharArray());

      StringBuffer buf = new StringBuffer(4096);
      StringBuffer tmp = new StringBuffer(512);

      int iVal = -1;
      while ((iVal = reader.read()) != -1)
      {
        char achar = (char) iVal;

        boolean bStartTag = false;
        if (achar == '<')
        {
          bStartTag = true;
        }

        if (bStartTag)
        {
          // A second '<' before '>' does not start a new tag; it becomes part of this one.
          StringBuffer fulltag = new StringBuffer();
          String tag = null;
          boolean bClosed = false;
          for ( ; ; )
          {
            int iNext = reader.read();
            if (iNext == -1)
            {
              break;
            }
            char newchar = (char) iNext;
            if (newchar == '>')
            {
              bClosed = true;
              break;
            } else if (newchar == ' ')
            {
              // tag holds the text before the last space seen, so "<br />" is compared and written
              // as "<br>". Attributes after that space are dropped from passed tags.
              tag = fulltag.toString();
            }
            fulltag.append(newchar);
          }

          // an unterminated tag is kept as plain text
          if (!bClosed)
          {
            tmp.append(achar);
            tmp.append(fulltag);
            continue;
          }

          if (tag == null)
          {
            tag = fulltag.toString();
          }

          boolean bFound = false;
          for (int i = 0; i < sTags.length; i++)
          {
            // Matching is case-insensitive, and "/name" also matches, so closing tags pass too.
            if (tag.equalsIgnoreCase(sTags[i]) ||
              tag.equalsIgnoreCase("/" + sTags[i]))
            {
              bFound = true;
              break;
            }
          }

          if (bFound)
          {
            // Text gathered since the last passed tag is escaped as one block before the tag is
            // written.
            buf.append(StringUtility.htmlEscape(tmp.toString()));

            buf.append(achar);
            buf.append(tag);
            buf.append('>');

            tmp.delete(0, tmp.length());
          } else
          {
            // A tag that is not allowed goes into tmp with its brackets, so it is escaped along
            // with the text around it.
            tmp.append(achar);
            tmp.append(fulltag);
            tmp.append('>');
          }
        } else
        {
          tmp.append(achar);
        }
      }

      // Any trailing text after the last passed tag is escaped here.
      if (tmp.length() > 0)
      {
        buf.append(StringUtility.htmlEscape(tmp.toString()));
      }

      try
      {
        reader.close();
      } catch (Exception e)
      {
        // just eat it
      } finally
      {
        reader = null;
      }
      return buf.toString();

    } catch (IOException e)
    {
      // just return the unescaped string as a fallback strategy
      return sUnescapedString;
    }
  }


  /**
   * Converts a string containing URLs into a string with HTML tags around the
   * URLs so that they may be clicked on.
   *
   *@param sUnprocessed String that needs to have its URLs parsed
   *@param bNewWindow boolean flag indicating if the link should be opened
   *using _blank (i.e. new window).
   *@return String with hyperlinks embedded
   */
  public static String processLinks(String sUnprocessed, boolean bNewWindow)
  {
    if (bNewWindow)
    {
      // A fresh matcher is needed per call because matchers hold match state, while the pattern is
      // shared.
      return Util.substitute(new Perl5Matcher(), s_processLinksPattern, s_processLinksNewWindowSubstitution, sUnprocessed, Util.SUBSTITUTE_ALL);
    } else
    {
      return Util.substitute(new Perl5Matcher(), s_processLinksPattern, s_processLinksSubstitution, sUnprocessed, Util.SUBSTITUTE_ALL);
    }
  }


  /**
   * Converts a string containing URLs into a string with HTML tags around the
   * URLs so that they may be clicked on.
   *
   *@param sUnprocessed String that needs to have its URLs parsed
   *@return String with hyperlinks embedded
   */
  public static String processLinks(String sUnprocessed)
  {
    return Util.substitute(new Perl5Matcher(), s_processLinksPattern, s_processLinksSubstitution, sUnprocessed, Util.SUBSTITUTE_ALL);
  }


  /**
   * Converts a string containing URLs into a string with HTML tags around the
   * URLs so that they may be clicked on. This method escapes the incoming string
   * and then processes the links.
   *
   *@param sUnprocessed String that needs to have its URLs parsed
   *@return String with hyperlinks embedded
   */
  public static String escapeAndProcessLinks(String sUnprocessed)
  {
    // Escaping must come first; otherwise the anchor tags added by processLinks would be escaped
    // too.
    return processLinks(htmlEscape(sUnprocessed));
  }

  /**
   * Converts a string containing URLs into a string with HTML tags around the
   * URLs so that they may be clicked on. This method escapes the incoming string
   * and then processes the links.
   *
   *@param sUnprocessed String that needs to have its URLs parsed
   *@param bNewWindow boolean flag indicating if the link should be opened
   *using _blank (i.e. new window).
   *@return String with hyperlinks embedded
   */
  public static String escapeAndProcessLinks(String sUnprocessed, boolean bNewWindow)
  {
    return processLinks(htmlEscape(sUnprocessed), bNewWindow);
  }


  /**
   * Inserts a URL's contents into a writer.
   *
   *@param url URL to the web page
   *@param writer writer to dump the contents into
   */
  public static void insertURLContents(URL url, Writer writer)
    throws IOException
  {
    insertURLContents(url, writer, false);
  }


  /**
   * Inserts a URL's contents into a writer.
   *
   *@param url URL to the web page
   *@param writer writer to dump the contents into
   *@param bWriteBaseHref if true then write the HTML base href tag to the writer
   */
  public static void insertURLContents(URL url, Writer writer, boolean bWriteBaseHref)
    throws IOException
  {
    char[] cbuf = new char[ 4096 ];

    URLConnection conn = url.openConnection();
    // This uses the platform default charset, whatever the page declares.
    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    // The caller's writer is flushed but not closed, so the caller keeps ownership of it.
    BufferedWriter buffWriter = new BufferedWriter(writer);

    if (bWriteBaseHref)
    {
      // The base tag is written ahead of the content so relative links in it resolve against url.
      String sHead = "<base href=" + url.toString() + ">";
      buffWriter.write(sHead, 0, sHead.length());
      buffWriter.newLine();
    }

    int read;
    while (-1 != (read = reader.read(cbuf, 0, 4096)))
    {
      buffWriter.write(cbuf, 0, read);
    }
    buffWriter.flush();

    reader.close();
  }


  /**
   * Checks which passed in parameters are blank (not filled out).
   *
   *@param parameters names of parameters to test
   *@param sSeparator separator to use (goes after each parameter name)
   *@return String containing all blank parameters, null if no parameters were blank
   */
  public static String getBlankParameters(HttpServletRequest request, String[] parameters, String sSeparator)
  {
    StringBuffer parameterList = new StringBuffer();

    // This stays true until a blank parameter is found; if it is still true at the end, null is
    // returned.
    boolean bFirstParameter = true;
    for (int i = 0; i < parameters.length; i++ )
    {
      String sParameter = request.getParameter(parameters[ i ]);
      // Missing and empty values count as blank, but whitespace-only values do not.
      if (null == sParameter ||
        sParameter.equals("")
        )
      {
        parameterList.append(parameters[ i ]);
        // The separator follows every name, including the last, e.g. "a, b, " for two blanks with
        // ", ".
        parameterList.append(sSeparator);

        bFirstParameter = false;
      }
    }
    // detect if we found any blank parameters - if none were found, return null
    return bFirstParameter ? null : parameterList.toString();
  }


  /**
   * Returns a parameter into a Vector, using the specified delimiter to split values
   */
  public static Vector getParameterAsVector(HttpServletRequest request, String sParameter, String sSeparator)
  {
    Vector list = new Vector();
    String sValue = request.getParameter(sParameter);

    // A missing parameter gives an empty Vector, never null.
    if (null != sValue)
    {
      // Each character of sSeparator is a delimiter and empty tokens are skipped, so "a,,b" with
      // "," gives [a, b].
      StringTokenizer tokenizer = new StringTokenizer(sValue, sSeparator);
      while (tokenizer.hasMoreTokens())
      {
        list.addElement(tokenizer.nextToken());
      }
    }

    return list;
  }


  /**
   * Returns an empty string if passed in string is null.  Else returns the in string.
   */
  public static String convertNullString(String string)
  {
    String resultString = "";
    if (string != null)
    {
      resultString = string;
    }
    return resultString;
  }


  /**
   * Simple test method.
   *
   *@param args command line arguments
   */
  public static void main(String[] args)
  {
    try
    {
      System.out.println("Process links and escape string:");
      // args[0] is required; without it the exception is caught and printed.
      System.out.println(escapeAndProcessLinks(args[ 0 ], true));

      System.out.println("HTML escape string:");
      System.out.println(htmlEscape(args[ 0 ]));

    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
