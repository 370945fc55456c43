/*
 * Removes tags by splitting the input on each '<'…'>' run that holds no other angle bracket, then
 * joining the text between them. The pattern is compiled once at class load and shared by all
 * calls.
 */
package com.evtavel.jsp;

import java.util.LinkedList;
import java.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Util;

/**
 * Converts HTML to plain text.
 */
public class HtmlToTextConverter11
{
  private static Pattern s_processHtmlPattern;

  static {
    // regular expression matcher for HTML start and end tags
    String sRegExp = "(<[^<>]*>)|(</[^<>]*>)";

    PatternCompiler compiler = new Perl5Compiler();
    try {
      s_processHtmlPattern = compiler.compile(sRegExp, Perl5Compiler.READ_ONLY_MASK);
    } catch (MalformedPatternException mpe) {}
  }

  public static String convertHtmlToText(String sHtmlForm)
  {
    List list = new LinkedList();
    // Limit 0 splits at every match; the matcher is created per call since it keeps match state.
    Util.split(list, new Perl5Matcher(), s_processHtmlPattern, sHtmlForm, 0);

    StringBuffer textForm = new StringBuffer();
    for (int i = 0; i < list.size(); ++i)
    {
      // Example: "<p>Hi</p> there" splits into "Hi" and " there", giving "Hi there"; a lone '<'
      // with no '>' stays in the text.
      textForm.append((String)list.get(i));
    }
    return textForm.toString();
  }

  /**
   * Prints "testkdksls ckss vlfl" for the sample string.
   */
  public static void main(String[] args)
  {
    String testString = "<html><new>test</new>kdksl</html>s ckss vlfl<jnkek>";
    System.out.println(HtmlToTextConverter11.convertHtmlToText(testString));
  }
}
