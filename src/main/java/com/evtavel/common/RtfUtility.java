package com.evtavel.common;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

import de.telrera.scroogexhtml.ScroogeXHTML;
import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.events.AfterTextConversionEvent;
import de.telrera.scroogexhtml.events.AfterTextConversionListener;
import de.telrera.scroogexhtml.events.HyperlinkEvent;
import de.telrera.scroogexhtml.events.HyperlinkListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class RtfUtility
{
  // Maps HTML header tags <h1> ... <h6> to corresponding RTF class
  private static Map s_headerStyles = new HashMap();

  // Common Rtf Header definition
  private static StringBuffer s_sRtfHeader = new StringBuffer();

  // Static initialisation of class mappings and commen Rtf header
  static
  {
    // Common Rtf Header definition
    s_sRtfHeader.append("{\\rtf1\\ansi\\ansicpg1252\\fromhtml1 \\deff0{\\fonttbl\n");
    s_sRtfHeader.append("{\\f0\\fswiss\\fcharset0 Arial;}\n");
    s_sRtfHeader.append("{\\f1\\fmodern Courier New;}\n");
    s_sRtfHeader.append("{\\f2\\fnil\\fcharset2 Symbol;}\n");
    s_sRtfHeader.append("{\\f3\\fmodern\\fcharset0 Courier New;}\n");
    s_sRtfHeader.append("{\\f4\\fswiss Arial;}\n");
    // The doubled brace closes both this font entry and the \fonttbl group. The \rtf1 group stays
    // open until htmlToRtf appends its final "}".
    s_sRtfHeader.append("{\\f5\\fswiss Verdana;}}\n");

    // HTML to RTF class mapping
    s_headerStyles = new HashMap();
    // Each backslash is doubled twice because this text becomes part of a Perl5Util substitution
    // expression, where a backslash escapes the next character. "\\\\par" in Java is "\\par" in
    // the expression and "\par" in the output. The leading "{" opens a group that the matching
    // closing-header pass closes with "}".
    s_headerStyles.put("h1", "{\\\\par\\\\pard\\\\fs48 \\\\b");
    s_headerStyles.put("h2", "{\\\\par\\\\pard\\\\fs36 \\\\b");
    s_headerStyles.put("h3", "{\\\\par\\\\pard\\\\fs28 \\\\b");
    s_headerStyles.put("h4", "{\\\\par\\\\pard\\\\fs24 \\\\b");
    s_headerStyles.put("h5", "{\\\\par\\\\pard\\\\fs20 \\\\b");
    s_headerStyles.put("h6", "{\\\\par\\\\pard\\\\fs16 \\\\b");
  }

  /**  Converts rtf to html.
   *
   *   This is done using the ScroogeXHTML parser.
   *
   *   This parser treats all supplied text as Rtf and converts to HTML.
   *
   *   @param sRtf String containing RTF.
   *   @return desired HTML.
  **/
  public static String rtfToHtml(String sRtf)
  {
    ScroogeXHTML xhtml = new ScroogeXHTML();
    // Zero paragraph margins keep the generated HTML from adding space between lines that the RTF
    // does not have.
    xhtml.setTagStyle("p", "margin-bottom: 0pt;margin-top: 0pt");
    xhtml.setConvertHyperlinks(true);
    xhtml.setConvertSpaces(true);
    xhtml.addHyperlinkListener(new LinkListener());
    xhtml.addAfterTextConversionListener(new ParagraphTextConversionListener());

    String sHtml = xhtml.convert(sRtf);

    return sHtml;
  }

  /**  Converts html to rtf.
   *
   *   This is done using oro regular expressions.
   *
   *   @param sHtml String containing html to convert.
   *   @return desired RTF.
  **/
  public static String htmlToRtf(String sHtml) throws Exception
  {
    /*
     *  The following function, besides it's length, is used to convert the passed in HTML
     *  to RTF.  The basic idea behind the algorithm is that we use regular expressions to convert
     *  the HTML into RTF.
     *
     *    1.  <br> & <p>: Used to simulate paragraphes.
     *          Assume that matches of "</p>" map to "\par".
     *
     *    2.  <pre>: Not sure what this one is for, so I think I'll map it to paragraph tags, too.
     *
     *    3.  <u></u> to underline.
     *
     *    4.  <b> | <strong> | <defn> to bold.
     *
     *    5.  <address> | <em> | <i> | <cite> | <var> to italic.
     *
     *    6.  <font size="(1-7)"> to fontsize conversion.
     *
     *    7.  <font color="#RRGGBB"> to color conversion.
     *
     *    8.  <ol> and <ul> to listbox conversion.
     *
     *  The color map and the tokenizer are helper functions used in the actual conversion
     *  and are described in detail below.
    **/
    String input = escapeRtf(sHtml);

    Perl5Util perl5Util = new Perl5Util();
    PatternMatcherInput pmInput = new PatternMatcherInput(input);

    //
    // Create a color table based on the colors used in the html.
    //
    // The color map defined here will map html hex triplets to their
    //   corresponding RTF color mapping.
    //
    Map colorMap = new HashMap();
    StringBuffer colorBuf = new StringBuffer();

    colorBuf.append("{\\colortbl\\red0\\green0\\blue0;\\red0\\green0\\blue255;");

    colorMap.put("000000", "0");      // Add "Black" to map.
    colorMap.put("0000FF", "1");      // Add "Blue" to map.

    // Indices 0 and 1 are the black and blue entries written into the table prefix above. The
    // first new color, e.g. "FF0000", is appended as \red255\green0\blue0; and mapped to "2".
    int iColorCount = 2;              // Color counter; start at 2.

    // Every run of six hex digits in the text gets a table entry, not only those in color
    // attributes. Matching ignores case but the map keys do not, so "ff0000" and "FF0000" become
    // two entries.
    while (perl5Util.match("/[0-9A-Fa-f]{6}/i", pmInput))
    {
      String sColor = perl5Util.getMatch().toString();

      if (colorMap.get(sColor) == null)
      {
        int iRed = Integer.parseInt(sColor.substring(0, 2), 16);
        int iGreen = Integer.parseInt(sColor.substring(2, 4), 16);
        int iBlue = Integer.parseInt(sColor.substring(4, 6), 16);
        colorBuf.append("\\red");
        colorBuf.append(iRed);
        colorBuf.append("\\green");
        colorBuf.append(iGreen);
        colorBuf.append("\\blue");
        colorBuf.append(iBlue);
        colorBuf.append(';');

        colorMap.put(sColor, new StringBuffer().append("").append(iColorCount++).toString());
      }
    }

    colorBuf.append('}');

    //
    // Main conversion of html to rtf.
    //
    StringBuffer buf = new StringBuffer();
    // Perl5Util.substitute appends its result to buf, so buf is cleared before every pass and the
    // previous result is read back from input.
    buf.delete(0, buf.length());
    // The character class keeps <PRE> out of this pass, since R cannot follow the P. <PRE> gets
    // its own pattern below.
    perl5Util.substitute(buf, "s/<(BR|P)[^(RE|>)]*>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\par } \\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<\\/P>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\par }\\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<PRE>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\par\\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<U>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\ul \\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<(B|STRONG|DEFN)>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\b \\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<(ADDRESS|EM|I|CITE|VAR)>/\n{\\\\*\\\\htmltag0 $&}\\\\htmlrtf {\\\\i \\\\htmlrtf0 /ig", input);

    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<\\/(PRE|U|B|STRONG|DEFN|EM|I|CITE|VAR|ADDRESS)>/\n{\\\\*\\\\htmltag8 $&}\\\\htmlrtf }\\\\htmlrtf0 /ig", input);

    // Handle <!DOCTYPE>'s
    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<!DOCTYPE[^>]*>/\n{\\\\*\\\\htmltag243 $&}\n/ig", input);

    // Handle <head>, <html>, <body>
    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<(HEAD|HTML|BODY|META)[^>]*>/\n{\\\\*\\\\htmltag0 $&}\n/ig", input);

    // Handle </head>, </html>, </body>
    input = buf.toString();
    buf.delete(0, buf.length());
    perl5Util.substitute(buf, "s/<\\/(HEAD|HTML|BODY|META)[^>]*>/\n{\\\\*\\\\htmltag0 $&}\n/ig", input);

    // <a> tag, headers, fonts
    input = buf.toString();
    // parseSpecialTag reads and rewrites buf itself and returns buf's contents, so buf carries the
    // text from pass to pass. "a" is in the permitted list but has no branch, so it leaves buf
    // unchanged.
    input = parseSpecialTag(perl5Util, buf, "a", null);
    input = parseSpecialTag(perl5Util, buf, "h1", null);
    input = parseSpecialTag(perl5Util, buf, "h2", null);
    input = parseSpecialTag(perl5Util, buf, "h3", null);
    input = parseSpecialTag(perl5Util, buf, "h4", null);
    input = parseSpecialTag(perl5Util, buf, "h5", null);
    input = parseSpecialTag(perl5Util, buf, "h6", null);
    // Font handling must follow the color scan, because \cf and \cb indices come from colorMap.
    input = parseSpecialTag(perl5Util, buf, "font", colorMap);
    input = parseSpecialTag(perl5Util, buf, "div", null);
    parseStructure(perl5Util, buf);

    //
    // Finally, close the RTF statement.
    //
    buf.append("}");

    //
    // Prepend default info...
    //
    buf.insert(0, "\\uc1\\pard\\plain\\deftab360 \\f0\\fs20\n");

    //
    // Prepend the colour table...
    //
    buf.insert(0, colorBuf);

    //
    // Prepend the RTF header...
    //
    buf.insert(0, s_sRtfHeader);

    //
    // Return the constructed RTF string...
    //
    return buf.toString();
  }

  /*
   *  Escapes the characters that have a special meaning in rtf.
   */
  private static String escapeRtf(String s)
  {
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\\' || c == '{' || c == '}')
      {
        out.append('\\');
      }
      out.append(c);
    }
    return out.toString();
  }

  /*
   *  This is the string replacement method used by htmlToRtf so that headers, fonts and divs may be mapped to rtf.
   */
  private static String parseSpecialTag(Perl5Util perl5Util, StringBuffer buf, String sCasedTag, Map colorMap) throws Exception
  {
    // Replacement Permitted Tags...
    String[] tags =
       { "h1", "h2", "h3", "h4", "h5", "h6", "font", "div", "a" };

    String sTag = null;
    for (int i = 0; i < tags.length; i++)
    {
      if (tags[i].equalsIgnoreCase(sCasedTag))
      {
        sTag = tags[i];
        break;
      }
    }

    String sInput = buf.toString();

    //
    // Make sure we are permitted to process the specified tag...
    //
    if (sTag == null)
    {
      return sInput;
    }

    if (sTag.equals("h1") || sTag.equals("h2") || sTag.equals("h3") || sTag.equals("h4") || sTag.equals("h5") || sTag.equals("h6"))
    // Headers...
    {
      buf.delete(0, buf.length());
      // sTag is the lower-case entry from the permitted list, so any casing of the argument finds
      // its style in s_headerStyles.
      perl5Util.substitute(buf, new StringBuffer().append("s/<").append(sTag).append("[^>]*>/\n{\\\\*\\\\htmltag64 $&}\\\\htmlrtf ").
         append((String) s_headerStyles.get(sTag)).append("\\\\htmlrtf0 /ig").toString(), sInput);
      sInput = buf.toString();
      buf.delete(0, buf.length());
      perl5Util.substitute(buf, new StringBuffer().append("s/<\\/").append(sTag).append(">/\n{\\\\*\\\\htmltag72 $&}\\\\htmlrtf }\\\\par\\\\htmlrtf0 /ig").toString(), sInput);

    }
    else if (sTag.equals("font"))
    // Fonts...
    {
      buf.delete(0, buf.length());
      perl5Util.substitute(buf, "s/<FONT[^>]*>/\n{\\\\*\\\\htmltag148 $&}\\\\htmlrtf %%FONT_FORMAT%%\\\\htmlrtf0 /ig", sInput);

      //
      // Hunt for the temporary format replacement marker...
      //
      StringBuffer sFormat = new StringBuffer("{");
      int iStart = buf.toString().indexOf("\\*\\htmltag148");

      while (iStart != -1)
      {
        // The offset 13 is the length of "\*\htmltag148". The marker "%%FONT_FORMAT%%" is 15
        // characters long.
        int iSubStart = buf.toString().indexOf("%%FONT_FORMAT%%", iStart + 13);
        int iSubEnd = iSubStart + 15;
        int iDataStart;

        // -- get the <font ...> data --
        int iTagStart = buf.toString().indexOf("<", iStart);
        int iTagEnd = buf.toString().indexOf(">", iTagStart + 1);
        String sTagData = buf.toString().substring(iTagStart, iTagEnd + 1);

        // find color attribute: color=#xxxxxx
        iDataStart = sTagData.indexOf("color=#");
        if (iDataStart == -1)
        {
          iDataStart = sTagData.indexOf("color=\"#");
          if (iDataStart != -1)
          {
            iDataStart += 8;
          }
        }
        else
        {
          iDataStart += 7;
        }
        if (iDataStart > -1)
        {
          // get the color abbreviation from the color table
          String sColor = sTagData.substring(iDataStart, iDataStart + 6);

          // found the color code
          sFormat.append("\\cf");
          sFormat.append(colorMap.get(sColor));
          sFormat.append(' ');
        }

        // find background color attribute; style="BACKGROUND-COLOR: #FFFFFF"
        iDataStart = sTagData.indexOf("BACKGROUND-COLOR: #");
        if (iDataStart > -1)
        {
          // get the color abbreviation from the color table
          String sColor = sTagData.substring(iDataStart + 19, iDataStart + 19 + 6);

          //found the color code
          sFormat.append("\\cb");
          sFormat.append(colorMap.get(sColor));
          sFormat.append(' ');
        }

        // find font size: size=x
        iDataStart = sTagData.indexOf("size=");
        if (iDataStart > -1)
        {
          int iSizeStart = iDataStart + 5;
          if (sTagData.charAt(iSizeStart) == '"' || sTagData.charAt(iSizeStart) == '\'')
          {
            iSizeStart++;
          }
          // Only one character of the size is read, and a non-digit keeps the default of 3.
          // size="5" gives \fs36, 18pt in RTF half-points. size=10 reads "1" and gives \fs16.
          String sSize = sTagData.substring(iSizeStart, iSizeStart + 1);
          int iSize = 3;
          try
          {
            iSize = Integer.parseInt(sSize);
          }
          catch (Exception ignore)
          {
          }
          switch (iSize)
          {
            case 1:
              sFormat.append("\\fs16 ");
              break;
            case 2:
              sFormat.append("\\fs20 ");
              break;
            case 4:
              sFormat.append("\\fs28 ");
              break;
            case 5:
              sFormat.append("\\fs36 ");
              break;
            case 6:
              sFormat.append("\\fs48 ");
              break;
            case 7:
              sFormat.append("\\fs72 ");
              break;
            default:
              sFormat.append("\\fs24 ");
              break;
          }
        }


        //
        // Replace the temporary format replacement marker with the appropriate font format...
        //
        buf.replace(iSubStart, iSubEnd, sFormat.toString());

        sFormat.delete(1, sFormat.length());
        // After the replacement the current marker still sits at iStart, so the search resumes 14
        // characters on to reach the next font tag.
        iStart = buf.toString().indexOf("\\*\\htmltag148", iStart + 14);
      }

      sInput = buf.toString();
      buf.delete(0, buf.length());
      perl5Util.substitute(buf, "s/<\\/FONT>/\n{\\\\*\\\\htmltag156 $&}\\\\htmlrtf }\\\\htmlrtf0 /ig", sInput);
    }
    else if (sTag.equals("div"))
    {
      //
      // We want to handle the div tages by atributes...
      //   - Polulate a tokenlizer hash and then use this hash to replace the appropriate tokens.
      //
      Map tokenMap = new HashMap();
      // StringSubstitution inserts its text literally, so the div and structure replacements use
      // single RTF backslashes. The Perl5Util passes elsewhere need them doubled.
      StringSubstitution substitution = new StringSubstitution("");

      // Setup the pattern matcher...
      PatternMatcherInput input = new PatternMatcherInput(sInput);
      PatternCompiler compiler = new Perl5Compiler();
      Pattern pattern = compiler.compile("<(DIV|\\/DIV)[^>]*>", Perl5Compiler.CASE_INSENSITIVE_MASK);
      PatternMatcher matcher = new Perl5Matcher();

      //
      // Initialize some variables...
      //
      int iTokenKey = 0;
      int iJustified = 0;
      boolean bJustified = false;
      Stack justifiedStack = new Stack();
      String sSub = null;
      String sTokenKey = null;

      // need this flag to see if we've actually found anything to substitute
      boolean bFound = false;

      // iterate through tags...
      StringBuffer tmpBuf = new StringBuffer();
      // Each found tag is replaced by a token key, not by its own text, before the next search.
      // Util.substitute with a limit of 1 rewrites the first remaining match in sInput. If the tag
      // text stayed, the same tag would be matched and rewritten again. The keys are swapped back
      // for the tag text after the loop.
      while (matcher.contains(input, pattern))
      {
        //
        // Re-initialize the substitution...
        //
        sSub = null;
        substitution.setSubstitution("");

        // Extract the current tag and coresponding sub...
        String sMatch = matcher.getMatch().toString().toUpperCase();
        sTokenKey = new StringBuffer().append("%%DIV_TOKEN%%").append(iTokenKey++).toString();
        tokenMap.put(sTokenKey, sMatch);

        // Compute style...
        if (sMatch.startsWith("<DIV"))
        {
          // -- Handle opening tag --
          iJustified = 0;
          // The whole upper-cased tag is searched, so LEFT anywhere in its attributes counts. LEFT
          // wins over CENTER, and CENTER wins over RIGHT, when several appear.
          if (sMatch.indexOf("LEFT") > -1)
          {
            // Handle "Left Justified"...
            iJustified = 1;
          }
          else if (sMatch.indexOf("CENTER") > -1)
          {
            // Handle "Center Justification"...
            iJustified = 2;
          }
          else if (sMatch.indexOf("RIGHT") > -1)
          {
            // Handle "Right Justification"...
            iJustified = 3;
          }

          switch (iJustified)
          {
            case 1:
              sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf {\\ql \\htmlrtf0 {\\*\\htmltag64}\\htmlrtf {\\htmlrtf0").toString();
              break;

            case 2:
              sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf {\\qc \\htmlrtf0 {\\*\\htmltag64}\\htmlrtf {\\htmlrtf0").toString();
              break;

            case 3:
              sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf {\\qr \\htmlrtf0 {\\*\\htmltag64}\\htmlrtf {\\htmlrtf0").toString();
              break;

            default:
              sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf {\\htmlrtf0").toString();
              break;

          }
          // The justification of every opening div is stacked so that its closing div knows how
          // many groups to close. A justified opening opens two groups ("{\ql" and "{\htmlrtf0")
          // and its closing emits "\par}" plus "}". An unjustified one opens and closes one group.
          justifiedStack.push(new Integer(iJustified));
        }
        else if (sMatch.startsWith("</DIV"))
        {
          // -- Handle closing tag --
          sSub = "";
          // A closing div with nothing on the stack is treated as unjustified and closes a single
          // group.
          iJustified = justifiedStack.isEmpty() ? 0 : ((Integer) justifiedStack.pop()).intValue();
          if (iJustified != 0)
          {
            sSub = new StringBuffer().append(sSub).append("{\\*\\htmltag72}\\htmlrtf\\par}\\htmlrtf0").toString();
          }

          sSub = new StringBuffer().append(sSub).append("\n{\\*\\htmltag104 ").append(sTokenKey).append("}\\htmlrtf }\\htmlrtf0").toString();
          // Finally, intialize the local variables...
          iJustified = 0;
        }

        if (sSub != null)
        {
          if (!bFound)
          {
            bFound = true;
          }
          substitution.setSubstitution(sSub);
          tmpBuf.delete(0, tmpBuf.length());

          // replace only the first remaining tag
          Util.substitute(tmpBuf, matcher, pattern, substitution, sInput, 1);

          sInput = tmpBuf.toString();
        }
      }

      // Remove the token place-holders...
      if (bFound)
      {
        buf.delete(0, buf.length());
        buf.append(sInput);
      }

      Iterator it = tokenMap.keySet().iterator();
      while (it.hasNext())
      {
        String sKey = (String) it.next();
        String sValue = (String) tokenMap.get(sKey);

        int iStart = buf.toString().indexOf(sKey);
        int iEnd = iStart + sKey.length();
        buf.replace(iStart, iEnd, sValue);
      }
    }

    return buf.toString();
  }

  /*
   *  This method converts structural HTML such as lists (<ol> and <ul>) to rtf.
   *
   *  The conversion is done using the replcement mechanisim of the oro RegExp library.
   */
  private static void parseStructure(Perl5Util perl5Util, StringBuffer buf) throws Exception
  {
    String sInput = buf.toString();

    // Set up the replacement bits
    StringSubstitution substitution = new StringSubstitution("");
    PatternMatcherInput input = new PatternMatcherInput(sInput);
    PatternCompiler compiler = new Perl5Compiler();
    // The \b keeps longer tag names such as <LINK> from matching LI.
    Pattern pattern = compiler.compile("<(SPAN|\\/SPAN|BLOCKQUOTE|\\/BLOCKQUOTE|OL|\\/OL|UL|\\/UL|LI|\\/LI)\\b[^>]*>", Perl5Compiler.CASE_INSENSITIVE_MASK);
    PatternMatcher matcher = new Perl5Matcher();

    // need this flag to see if we've actually found anything to substitute
    boolean bFound = false;

    Stack stack = new Stack();
    int iLevel = 0;

    // create a token map
    int iTokenKey = 0;
    Map tokenMap = new HashMap();

    // iterate through tags...
    while (matcher.contains(input, pattern))
    {
      String sSub = null;
      substitution.setSubstitution("");

      // Extract the current tag and coresponding sub...
      String sMatch = matcher.getMatch().toString().toUpperCase();
      String sTokenKey = new StringBuffer().append("%%STRUCTURE_TOKEN%%").append(iTokenKey++).toString();
      tokenMap.put(sTokenKey, sMatch);

      if (sMatch.startsWith("<OL"))
      {
        stack.push("OL");
        sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf \\par{\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("</OL"))
      {
        iLevel = 0;
        // Closing list tags must follow matching opening tags. A pop on an empty Stack throws
        // EmptyStackException out of htmlToRtf.
        stack.pop();
        sSub = new StringBuffer().append("\n{\\*\\htmltag104 ").append(sTokenKey).append("}\\htmlrtf }\\par\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("<UL"))
      {
        stack.push("UL");
        sSub = new StringBuffer().append("\n{\\*\\htmltag96 ").append(sTokenKey).append("}\\htmlrtf \\par{\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("</UL"))
      {
        stack.pop();
        sSub = new StringBuffer().append("\n{\\*\\htmltag104 ").append(sTokenKey).append("}\\htmlrtf }\\par\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("<BLOCKQUOTE"))
      {
        sSub = new StringBuffer().append("\n{\\*\\htmltag0 ").append(sTokenKey).append("}").toString();
      }
      else if (sMatch.startsWith("</BLOCKQUOTE"))
      {
        sSub = new StringBuffer().append("\n{\\*\\htmltag0 ").append(sTokenKey).append("}").toString();
      }
      else if (sMatch.startsWith("<SPAN"))
      {
        sSub = new StringBuffer().append("\n{\\*\\htmltag0 ").append(sTokenKey).append("}\\htmlrtf {\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("</SPAN"))
      {
        sSub = new StringBuffer().append("\n{\\*\\htmltag0 ").append(sTokenKey).append("}\\htmlrtf }\\htmlrtf0").toString();
      }
      else if (sMatch.startsWith("<LI"))
      {
        String sBullet = "";
        // Only the innermost open list decides the bullet. An <LI> outside any list gets its tag
        // group but no numbering.
        if (!stack.isEmpty() && "OL".equals((String) stack.peek()))
        {
          // iLevel counts items since the last </OL> and is written both as the start number and
          // as the item text. The third item gives \pnstart3 and "3.".
          iLevel++;
          // \li360 \fi-360 indents the item 360 twips (a quarter inch) and hangs the first line
          // back by the same amount, so the number sits to the left of the text.
          sBullet = new StringBuffer().append("\\htmlrtf {{\\*\\pn\\pnlvlbody\\pndec\\pnstart").append(iLevel).append("\\pnindent360{\\pntxta .}}\\htmlrtf0 \\li360 \\fi-360 {\\pntext ").append(iLevel).append(".\\tab}").toString();
        }
        else if (!stack.isEmpty() && "UL".equals((String) stack.peek()))
        {
          // \pnf2 refers to the Symbol font declared as \f2 in the shared header.
          sBullet = "\\htmlrtf {{\\*\\pn\\pnlvlblt\\pnf2\\pnindent360{\\pntxtb\\'b7}}\\htmlrtf0 \\li360 \\fi-360 {\\pntext *\\tab}";
        }
        sSub = new StringBuffer().append("\n{\\*\\htmltag64 ").append(sTokenKey).append("}").append(sBullet).toString();
      }
      else if (sMatch.startsWith("</LI"))
      {
        sSub = new StringBuffer().append("\\htmlrtf\\par}\\htmlrtf0\n{\\*\\htmltag72 ").append(sTokenKey).append("}").toString();
      }

      if (sSub != null)
      {
        if (!bFound)
        {
          bFound = true;
        }
        substitution.setSubstitution(sSub);

        // replace only the first remaining tag
        StringBuffer tmp = new StringBuffer();
        Util.substitute(tmp, matcher, pattern, substitution, sInput, 1);

        sInput = tmp.toString();
      }
    }

    // Remove the token place-holders...
    if (bFound)
    {
      buf.delete(0, buf.length());
      buf.append(sInput);
    }

    Iterator it = tokenMap.keySet().iterator();
    while (it.hasNext())
    {
      String sKey = (String) it.next();
      String sValue = (String) tokenMap.get(sKey);

      int iStart = buf.toString().indexOf(sKey);
      int iEnd = iStart + sKey.length();
      buf.replace(iStart, iEnd, sValue);
    }
  }

  /**  The LinkListener is used as a feature of ScroogeXHTML.
   *
   *   It wraps hyperlink text in html anchor tags (<a></a>) in the generated HTML.
   *   This is so that the clients may simply handle the anchored data versus programatically doing
   *   the anchoring.
  **/
  public static class LinkListener implements HyperlinkListener
  {
    public void hyperlink(HyperlinkEvent e)
    {
      ScroogeXHTMLDocText textElement = e.getTextElement();
      // The link text is escaped before it is placed in both the href attribute and the anchor
      // body. A quote in the text therefore cannot end the attribute.
      String sText = escapeHtml(textElement.getText());

      StringBuffer buf = new StringBuffer();
      buf.append("<a href=\"");
      buf.append(sText);
      buf.append("\" target=\"_blank\">");
      buf.append(sText);
      buf.append("</a>");

      textElement.setText(buf.toString());
    }

    private static String escapeHtml(String s)
    {
      // A null text becomes an empty string, giving an anchor with an empty href.
      if (s == null)
      {
        return "";
      }
      StringBuffer out = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
        {
          case '&': out.append("&amp;"); break;
          case '<': out.append("&lt;"); break;
          case '>': out.append("&gt;"); break;
          case '"': out.append("&quot;"); break;
          case '\'': out.append("&#39;"); break;
          default: out.append(c); break;
        }
      }
      return out.toString();
    }
  }

  /**  Listener registered with ScroogeXHTML; it takes no action after text conversion.
  **/
  public static class ParagraphTextConversionListener implements AfterTextConversionListener
  {
    public void afterTextConversion(AfterTextConversionEvent e)
    {
    }
  }

  /*
   * This just serves to test the above stuff.
   */
  public static void main(String[] args)
  {
    StringBuffer sRtf = new StringBuffer(2048);
    sRtf.append("{\\rtf1\\ansi\\ansicpg1252\\deff0\\deflang1033{\\fonttbl{\\f0\\fswiss\\fcharset0 Arial;}{\\f1\\froman\\fprq2\\fcharset0 Times New Roman;}{\\f2\\fnil\\fcharset2 Symbol;}}");
    sRtf.append("{\\colortbl ;\\red255\\green0\\blue0;\\red0\\green0\\blue255;\\red0\\green128\\blue0;\\red0\\green255\\blue255;}");
    sRtf.append("\\viewkind4\\uc1\\pard\\b\\f0\\fs20 bold\\par");
    sRtf.append("\\b0\\i italic\\par");
    sRtf.append("\\ul\\i0 underline\\par");
    sRtf.append("\\cf1\\ulnone red\\par");
    sRtf.append("\\cf2 blue\\par");
    sRtf.append("\\cf3 green\\par");
    sRtf.append("\\cf4 aqua\\cf3\\par");
    sRtf.append("\\cf0 arial 10\\par");
    sRtf.append("\\f1 times new roman 10\\par");
    sRtf.append("\\fs24 times new roman  12\\par");
    sRtf.append("\\f0\\fs20 left justified\\par");
    sRtf.append("\\pard\\qr right justified\\par");
    sRtf.append("\\pard\\qc center justified\\par");
    sRtf.append("\\pard{\\pntext\\f2\\'B7\\tab}{\\*\\pn\\pnlvlblt\\pnf2\\pnindent0{\\pntxtb\\'B7}}\\fi-720\\li720 bullet list 1\\par");
    sRtf.append("{\\pntext\\f2\\'B7\\tab}bullet list 2\\par");
    sRtf.append("{\\pntext\\f2\\'B7\\tab}bullet list 3\\par");
    sRtf.append("\\pard paragraph between ticks\\par");
    sRtf.append("'\\par");
    sRtf.append("'\\par");
    sRtf.append("\\'e4 (a umlat)\\par");
    sRtf.append("}");

    long lstart = System.currentTimeMillis();
    System.out.println(rtfToHtml(sRtf.toString()));

    long lend = System.currentTimeMillis();
    System.out.println(new StringBuffer().append("TIME: ").append(lend - lstart).toString());
  }
}
