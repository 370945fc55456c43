/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: it converts RTF to XHTML
 * with the settings and tags of the base. The JDK's RTFEditorKit parses the RTF; HYPERLINK
 * fields, which that parser drops, are first marked in the RTF and handed to the hyperlink
 * listeners.
 */
package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.events.AfterTextConversionEvent;
import de.telrera.scroogexhtml.events.AfterTextConversionListener;
import de.telrera.scroogexhtml.events.HyperlinkEvent;
import de.telrera.scroogexhtml.events.HyperlinkListener;

import java.awt.Color;
import java.io.StringReader;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Converts RTF documents to XHTML.
 */
public class ScroogeXHTML extends ScroogeXHTMLBase
{
  /** Private-use characters that mark the display text of a hyperlink field in the parsed text. */
  private static final char LINK_START = '\uE000';
  private static final char LINK_END = '\uE001';

  /**
   * Converts an RTF document.
   *
   * @param sRtf the RTF document
   * @return the XHTML: the body's paragraphs, or a whole document if addOuterHTML is set
   */
  public String convert(String sRtf)
  {
    DefaultStyledDocument document = new DefaultStyledDocument();
    try
    {
      new RTFEditorKit().read(new StringReader(markHyperlinks(sRtf)), document, 0);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("not an RTF document: " + e);
    }

    StringBuffer sbBody = new StringBuffer();
    StringBuffer sbLink = null;
    AttributeSet linkAttributes = null;
    Element root = document.getDefaultRootElement();
    // the parser always ends the document with an empty paragraph
    int iParagraphs = root.getElementCount() - 1;
    for (int i = 0; i < iParagraphs && !getAbortConversion(); i++)
    {
      Element paragraph = root.getElement(i);
      StringBuffer sbParagraph = new StringBuffer();
      for (int j = 0; j < paragraph.getElementCount(); j++)
      {
        Element run = paragraph.getElement(j);
        String sText = getText(document, run);
        int iStart = 0;
        for (int k = 0; k <= sText.length(); k++)
        {
          char c = (k < sText.length()) ? sText.charAt(k) : 0;
          if (LINK_START != c && LINK_END != c && k < sText.length())
          {
            continue;
          }
          String sPiece = sText.substring(iStart, k);
          iStart = k + 1;
          if (null != sbLink)
          {
            sbLink.append(sPiece);
          }
          else if (0 < sPiece.length())
          {
            sbParagraph.append(convertText(new ScroogeXHTMLDocText(sPiece, run.getAttributes())));
          }
          if (LINK_START == c)
          {
            sbLink = new StringBuffer();
            linkAttributes = run.getAttributes();
          }
          else if (LINK_END == c && null != sbLink)
          {
            ScroogeXHTMLDocText link = new ScroogeXHTMLDocText(sbLink.toString(), linkAttributes);
            if (getConvertHyperlinks())
            {
              replaceHyperlink(link);
              sbParagraph.append(link.getText());
            }
            else
            {
              sbParagraph.append(convertText(link));
            }
            sbLink = null;
          }
        }
      }
      if (0 == sbParagraph.length() && !getConvertEmptyParagraphs())
      {
        sbBody.append(getEmptyParagraph());
      }
      else
      {
        sbBody.append(getParOpen()).append(getTagClassParam("p")).append(getParagraphStyle(paragraph.getAttributes())).append(">")
          .append(sbParagraph).append(getParClose()).append("\r\n");
      }
      if (hasProgressListeners())
      {
        notifyProgress();
      }
    }
    return getAddOuterHTML() ? wrapInDocument(sbBody.toString()) : sbBody.toString();
  }

  /**
   * Writes a text element: its text escaped, in a span with its font, size, colours and style.
   */
  public String textElementToXHTML(ScroogeXHTMLDocText docText)
  {
    String sText = escape(docText.getText());
    AttributeSet attributes = docText.getAttributes();
    StringBuffer sbStyle = new StringBuffer();
    if (getConvertFontName() && attributes.isDefined(StyleConstants.FontFamily))
    {
      String sFamily = StyleConstants.getFontFamily(attributes);
      sbStyle.append("font-family:").append(getReplaceFonts().getProperty(sFamily, sFamily)).append(";");
    }
    if (getConvertFontSize() && attributes.isDefined(StyleConstants.FontSize))
    {
      sbStyle.append("font-size:").append(StyleConstants.getFontSize(attributes)).append("pt;");
    }
    if (getConvertFontColor() && attributes.isDefined(StyleConstants.Foreground))
    {
      String sColor = toHex(StyleConstants.getForeground(attributes));
      if (!sColor.equalsIgnoreCase(getDefaultFontColor()))
      {
        sbStyle.append("color:").append(sColor).append(";");
      }
    }
    if (getConvertFontBGColor() && attributes.isDefined(StyleConstants.Background))
    {
      // colour 0 of the colour table, "auto", comes back black
      String sColor = toHex(StyleConstants.getBackground(attributes));
      if (!sColor.equals("#000000"))
      {
        sbStyle.append("background-color:").append(sColor).append(";");
      }
    }
    if (getConvertFontStyle())
    {
      if (StyleConstants.isBold(attributes))
      {
        sbStyle.append("font-weight:bold;");
      }
      if (StyleConstants.isItalic(attributes))
      {
        sbStyle.append("font-style:italic;");
      }
      if (StyleConstants.isUnderline(attributes))
      {
        sbStyle.append("text-decoration:underline;");
      }
    }
    return 0 == sbStyle.length() ? sText : "<span style=\"" + sbStyle + "\">" + sText + "</span>";
  }

  /**
   * Hands the text element of a hyperlink to the hyperlink listeners, which may replace its
   * text with the link's markup; without listeners the link is written as text.
   */
  protected void replaceHyperlink(ScroogeXHTMLDocText docText)
  {
    HyperlinkListener[] listeners = getHyperlinkListeners();
    if (0 == listeners.length)
    {
      docText.setText(textElementToXHTML(docText));
    }
    for (int i = 0; i < listeners.length; i++)
    {
      listeners[i].hyperlink(new HyperlinkEvent(this, docText));
    }
  }

  /** Converts a text element and tells the after-conversion listeners. */
  private String convertText(ScroogeXHTMLDocText docText)
  {
    String sXhtml = textElementToXHTML(docText);
    for (Enumeration e = getAfterTextConversionListenerVector().elements(); e.hasMoreElements();)
    {
      ((AfterTextConversionListener) e.nextElement()).afterTextConversion(new AfterTextConversionEvent(this));
    }
    return sXhtml;
  }

  /** The style attribute of a paragraph: the tag style of "p" and the alignment. */
  private String getParagraphStyle(AttributeSet attributes)
  {
    String sStyle = getTagStyle("p");
    if (attributes.isDefined(StyleConstants.Alignment))
    {
      String[] sAlignments = {"left", "center", "right", "justify"};
      int iAlignment = StyleConstants.getAlignment(attributes);
      if (StyleConstants.ALIGN_LEFT != iAlignment)
      {
        sStyle += (0 < sStyle.length() ? ";" : "") + "text-align:" + sAlignments[iAlignment];
      }
    }
    return 0 == sStyle.length() ? "" : " style=\"" + sStyle + "\"";
  }

  /** Escapes the text; tabs become the tab string, and with convertSpaces runs of spaces non-breaking ones. */
  private String escape(String sText)
  {
    StringBuffer sbEscaped = new StringBuffer(sText.length() + 16);
    for (int i = 0; i < sText.length(); i++)
    {
      char c = sText.charAt(i);
      switch (c)
      {
        case '&': sbEscaped.append("&amp;"); break;
        case '<': sbEscaped.append("&lt;"); break;
        case '>': sbEscaped.append("&gt;"); break;
        case '"': sbEscaped.append("&quot;"); break;
        case '\t': sbEscaped.append(getTabString()); break;
        case ' ':
          boolean bInRun = (0 < i && ' ' == sText.charAt(i - 1)) || (i + 1 < sText.length() && ' ' == sText.charAt(i + 1));
          sbEscaped.append(getConvertSpaces() && bInRun ? NBSP_TAG : " ");
          break;
        default: sbEscaped.append(c);
      }
    }
    return sbEscaped.toString();
  }

  private String wrapInDocument(String sBody)
  {
    StringBuffer sbDocument = new StringBuffer();
    if (getIncludeXMLDeclaration() && " />".equals(getTranslator().getCloseEmptyElement()))
    {
      sbDocument.append(XML_DECLARATION).append("\r\n");
    }
    if (getIncludeDocType())
    {
      sbDocument.append(getDocType()).append("\r\n");
    }
    sbDocument.append("<html>\r\n<head>\r\n<title>").append(escape(getDocumentTitle())).append("</title>\r\n");
    sbDocument.append("<meta http-equiv=\"Content-Type\" content=\"").append(getMetaContentType()).append("\"")
      .append(getTranslator().getCloseEmptyElement()).append("\r\n");
    if (getIncludeDefaultFontStyle())
    {
      sbDocument.append("<style type=\"text/css\">\r\n").append(getDefaultFontStyleDefinition()).append("</style>\r\n");
    }
    sbDocument.append(getHeadTags()).append("</head>\r\n<body>\r\n").append(sBody).append("</body>\r\n</html>\r\n");
    return sbDocument.toString();
  }

  private static String getText(DefaultStyledDocument document, Element run)
  {
    try
    {
      return document.getText(run.getStartOffset(), run.getEndOffset() - run.getStartOffset()).replace("\n", "");
    }
    catch (javax.swing.text.BadLocationException ble)
    {
      throw new IllegalStateException(ble.toString());
    }
  }

  private static String toHex(Color color)
  {
    return "#" + String.format("%06x", Integer.valueOf(color.getRGB() & 0xFFFFFF));
  }

  /**
   * Replaces each HYPERLINK field group with its display text between the link markers;
   * other fields stay as they are.
   */
  static String markHyperlinks(String sRtf)
  {
    StringBuffer sbMarked = new StringBuffer(sRtf.length());
    int iFrom = 0;
    int iField;
    while (-1 != (iField = sRtf.indexOf("{\\field", iFrom)))
    {
      int iFieldEnd = matchingBrace(sRtf, iField);
      String sField = sRtf.substring(iField, iFieldEnd + 1);
      int iInstruction = sField.indexOf("\\fldinst");
      int iResult = sField.indexOf("\\fldrslt");
      sbMarked.append(sRtf, iFrom, iField);
      if (-1 != iInstruction && -1 != iResult && -1 != sField.indexOf("HYPERLINK", iInstruction))
      {
        int iResultEnd = matchingBrace(sField, sField.lastIndexOf('{', iResult));
        String sDisplay = sField.substring(iResult + "\\fldrslt".length(), iResultEnd);
        if (sDisplay.startsWith(" "))
        {
          sDisplay = sDisplay.substring(1);
        }
        sbMarked.append("{\\uc1\\u-8192?").append(sDisplay).append("\\u-8191?}");
      }
      else
      {
        sbMarked.append(sField);
      }
      iFrom = iFieldEnd + 1;
    }
    return sbMarked.append(sRtf.substring(iFrom)).toString();
  }

  /** The index of the brace that closes the group opened at the given index. */
  private static int matchingBrace(String sRtf, int iOpen)
  {
    int iDepth = 0;
    for (int i = iOpen; i < sRtf.length(); i++)
    {
      char c = sRtf.charAt(i);
      if ('\\' == c)
      {
        i++;
      }
      else if ('{' == c)
      {
        iDepth++;
      }
      else if ('}' == c && 0 == --iDepth)
      {
        return i;
      }
    }
    return sRtf.length() - 1;
  }
}
