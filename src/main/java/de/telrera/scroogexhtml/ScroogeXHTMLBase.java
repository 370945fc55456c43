package de.telrera.scroogexhtml;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;
import de.telrera.scroogexhtml.events.AfterTextConversionListener;
import de.telrera.scroogexhtml.events.BeforeTextConversionListener;
import de.telrera.scroogexhtml.events.DebugInterface;
import de.telrera.scroogexhtml.events.DefaultDebugger;
import de.telrera.scroogexhtml.events.DefaultLogger;
import de.telrera.scroogexhtml.events.EmptyDebugger;
import de.telrera.scroogexhtml.events.EmptyLogger;
import de.telrera.scroogexhtml.events.HyperlinkListener;
import de.telrera.scroogexhtml.events.LogInterface;
import de.telrera.scroogexhtml.events.LogListener;
import de.telrera.scroogexhtml.events.ProgressListener;
import de.telrera.scroogexhtml.rtf.RTFKeywords;
import de.telrera.scroogexhtml.translator.HTML401Strict;
import de.telrera.scroogexhtml.translator.HTML401Transitional;
import de.telrera.scroogexhtml.translator.Translator;
import de.telrera.scroogexhtml.translator.W3CDocument;
import de.telrera.scroogexhtml.translator.XHTML10Strict;
import de.telrera.scroogexhtml.translator.XHTML10Transitional;
import de.telrera.scroogexhtml.translator.XHTMLBasic10;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** The abstract base class for the <code>ScroogeXHTML</code> class.<br>
 *  Mainly used as a fascade to the internal variables and to allow polymorphic behaviour.<br>
 *  
 *  <b>Warning: </b> Do not make any changes here unless you know what you are doing!<br>
 *  Changes done here may affect the overall functionality of the class.<br>
 *  Better use class inheritance and the protected methods of the <code>ScroogeXHTML</code> class<br>
 *  to write your own behaviour.
 *
 *  @see ScroogeXHTML
 *  @see de.telrera.scroogexhtml.events.ProgressEvent
 *  @see de.telrera.scroogexhtml.events.ProgressListener
 *  @see de.telrera.scroogexhtml.events.LogEvent
 *  @see de.telrera.scroogexhtml.events.LogInterface
 *  @see de.telrera.scroogexhtml.events.LogListener
 *  @see de.telrera.scroogexhtml.events.DebugInterface
 *  @see de.telrera.scroogexhtml.events.AfterTextConversionEvent
 *  @see de.telrera.scroogexhtml.events.AfterTextConversionListener
 *  @see de.telrera.scroogexhtml.events.BeforeTextConversionEvent
 *  @see de.telrera.scroogexhtml.events.BeforeTextConversionListener
 *  @see de.telrera.scroogexhtml.events.HyperlinkEvent
 *  @see de.telrera.scroogexhtml.events.HyperlinkListener
 */

public abstract class ScroogeXHTMLBase
{

  /* ___________________________________________________ */
  //
  // Nested static class
  //
  // ___________________________________________________ */

  /** Container for all global constants.
   */

  static class ConstantCollector implements W3CDocument {}

  /* ___________________________________________________ */
  //
  // Constants
  //
  // ___________________________________________________ */

  /** The vendor URL */
  protected static final String TELRERA_URL = "http://www.vendor.example";

  /** The content type declaration */
  protected static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  /** The name of the default font */
  protected static final String DEFAULT_FONT_NAME = "Times,serif";

  /** The size of the default font in pt */
  protected static final int DEFAULT_FONT_SIZE = 12;

  /** The color of the default font in RGB */
  protected static final String DEFAULT_FONT_COLOR = "#000000";

  /** Constant for XHTML to display non-breaking spaces */
  protected static final String NBSP_TAG = "&nbsp;";

  /** The name string displayed in the meta tags */
  protected static final String SCROOGEXHTML_NAME = "ScroogeXHTML for the Java(tm) platform";

  /** The version constant */
  protected static final String SCROOGEXHTML_VERSION = "2.6";

  /** The XML declaration header */
  protected static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";

  /* ___________________________________________________ */
  //
  // Variables
  //
  // ___________________________________________________ */

  /** Holder for the global constants */
  private static ConstantCollector constants;

  /** Parameter to check whether the conversion should be aborted */
  private boolean abortConversion = false;

  /** Outer HTML tags */
  private boolean addOuterHTML = false;

  /** Collects additional Listeners */
  private Vector afterTextConversionListeners = new Vector();

  /** Collects additional Listeners */
  private Vector beforeTextConversionListeners = new Vector();

  /** Converting empty paragraphs */
  private boolean convertEmptyParagraphs = false;

  /** Whether text background color will be written */
  private boolean convertFontBGColor = true;

  /** Whether text color will be written */
  private boolean convertFontColor = true;

  /** Whether text highlighting color will be written */
  private boolean convertFontHLColor = true;

  /** Whether text font name will be written */
  private boolean convertFontName = true;

  /** Whether text size will be written */
  private boolean convertFontSize = true;

  /** Whether text style will be written */
  private boolean convertFontStyle = true;

  /** Converting of Hyperlinks */
  private boolean convertHyperlinks = false;

  /** Converting of whitespaces */
  private boolean convertSpaces = false;

  /** The current font character set constant */
  private int curFontCSet = 0;

  /** The current font's name */
  private StringBuffer curFontName = new StringBuffer();

  /** The number of the current font */
  private int curFontNr = 0;

  /** The current font's type string */
  private String curFontType = "";

  /** The debug interface */
  private DebugInterface debugger = new EmptyDebugger();

  /** The default font color for the document */
  private String defaultFontColor = DEFAULT_FONT_COLOR;

  /** The default font name for the document */
  private String defaultFontName = DEFAULT_FONT_NAME;

  /** The default font number */
  private int defaultFontNr = 0;

  /** The default font size for the document */
  private int defaultFontSize = DEFAULT_FONT_SIZE;

  /** The document type declaration */
  private String docType =
    "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
    + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";

  /** The document title permanent storage */
  private String documentTitle = "Untitled document";

  /** Contains the tags for the <head></head> environment */
  private String headTags = "";

  /** Collects additional Listeners */
  private Vector hyperlinkListeners = new Vector();

  /** Whether the default font style will be written to <head></head> */
  private boolean includeDefaultFontStyle = false;

  /** Whether a document type declaration will be written */
  private boolean includeDocType = false;

  /** Whether to output the XML-meta tag on the top of the document */
  private boolean includeXMLDeclaration = true;

  /** The default log level */
  private short logLevel = 1;

  /** Collects additional Listeners */
  private Vector logListeners = new Vector();

  /** The log interface */
  private LogInterface logger = new EmptyLogger(this);

  /** Enable/disable logging */
  private boolean loggingEnabled = false;

  /** The author name */
  private String metaAuthor = "";

  /** The content type metatag */
  private String metaContentType = CONTENT_TYPE;

  /** The date string for the meta generator tag */
  private String metaDate = "";

  /** Whether to include the current date automatically */
  private boolean metaDateAuto = false;

  /** The document description */
  private String metaDescription = "";

  /** Whether to include SorceXHTML meta tag */
  private boolean metaGenerator = false;

  /** The document keywords */
  private String metaKeywords = "";

  /** Additional minor meta tags */
  private String metaTags = "";

  /** The parser for this document */
  private RTFKeywords parser;

  /** Collects additional Listeners */
  private Vector progressListeners = new Vector();

  /** The reader for this document */
  private ScroogeXHTMLReader reader;

  /** Font substitutes */
  private Properties replaceFonts = new Properties(getDefaultReplaceFonts());

  /** Linking external stylesheets */
  private String styleSheetInclude = "";

  /** Linking external stylesheets */
  private String styleSheetLink = "";

  /** Tag Classes */
  private Properties tagClasses = new Properties();

  /** Tag Styles */
  private Properties tagStyles = new Properties();

  /** The document translator */
  private Translator translator = new XHTML10Strict();

  /** The writer for this document */
  private ScroogeXHTMLWriter writer;
  
  /** The index number aof the current render image marker */
  private int iRenderingPosition = 0;
  
  /* ___________________________________________________ */
  //
  // Public methods
  //
  // ___________________________________________________ */

  /** Returns the name and version of the library */
  public static final String nameAndVersion()
  {
    // This yields "ScroogeXHTML for the Java(tm) platform 2.6".
    return SCROOGEXHTML_NAME + " " + SCROOGEXHTML_VERSION;
  }

  /** Parameter to check whether the conversion should be aborted */
  public void setAbortConversion(boolean newValue)
  {
    abortConversion = newValue;

  }

  /** Outer HTML tags */
  public void setAddOuterHTML(boolean newValue)
  {
    addOuterHTML = newValue;

  }

  /** Converting empty paragraphs */
  public void setConvertEmptyParagraphs(boolean newValue)
  {
    convertEmptyParagraphs = newValue;

  }

  /** Whether text background color will be written */
  public void setConvertFontBGColor(boolean newValue)
  {
    convertFontBGColor = newValue;

  }

  /** Whether text color will be written */
  public void setConvertFontColor(boolean newValue)
  {
    convertFontColor = newValue;

  }

  /** Whether text highlighting color will be written */
  public void setConvertFontHLColor(boolean newValue)
  {
    convertFontHLColor = newValue;

  }

  /** Whether text font name will be written */
  public void setConvertFontName(boolean newValue)
  {
    convertFontName = newValue;

  }

  /** Whether text size will be written */
  public void setConvertFontSize(boolean newValue)
  {
    convertFontSize = newValue;

  }

  /** Whether text style will be written */
  public void setConvertFontStyle(boolean newValue)
  {
    convertFontStyle = newValue;

  }

  /** Converting of Hyperlinks */
  public void setConvertHyperlinks(boolean newValue)
  {
    convertHyperlinks = newValue;

  }

  /** Converting of whitespaces */
  public void setConvertSpaces(boolean newValue)
  {
    convertSpaces = newValue;

  }

  /** Enable/disable debug Messages via System.out.println */
  public void setDebugMode(boolean newValue)
  {
    // The debugger object is replaced rather than toggled, so any state held by the previous
    // debugger is lost.
    if (newValue) {
      debugger = new DefaultDebugger();
    }
    else {
      debugger = new EmptyDebugger();
    }

    // The mode is also set on the new instance, so that isDebugMode, which asks the debugger,
    // reports the value just passed in.
    debugger.setDebugMode(newValue);
  }

  /** The default font color for the document */
  public void setDefaultFontColor(String newValue)
  {
    defaultFontColor = newValue;

  }

  /** The default font name for the document */
  public void setDefaultFontName(String newValue)
  {
    defaultFontName = newValue;

  }

  /** The default font size for the document */
  public void setDefaultFontSize(int newValue)
  {
    defaultFontSize = newValue;

  }

  /** The document type declaration */
  public void setDocType(String s)
  {
    docType = s;

    // The translator is picked only by an exact, whole-string match against one of these five
    // declarations. Any difference in spacing or case counts as no match, and then the previous
    // translator stays in place while docType holds the new text. A null argument throws at this
    // equals call. The field initializers already pair the XHTML 1.0 Strict declaration with
    // XHTML10Strict, so the defaults agree.
    if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">")) {
      translator = new XHTML10Strict();
    }
    else if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">")) {
      translator = new XHTML10Transitional();
    }

    else if (docType.equals("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.0//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd\">")) {
      translator = new XHTMLBasic10();
    }

    else if (docType.equals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">")) {
      translator = new HTML401Strict();
    }

    else if (docType.equals("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">")) {
      translator = new HTML401Transitional();
    }
  }

  /** The document title permanent storage */
  public void setDocumentTitle(String newValue)
  {
    documentTitle = newValue;

  }

  /** Contains the tags for the <head></head> environment */
  public void setHeadTags(String newValue)
  {
    headTags = newValue;

  }

  /** Whether the default font style will be written to <head></head> */
  public void setIncludeDefaultFontStyle(boolean newValue)
  {
    includeDefaultFontStyle = newValue;

  }

  /** Whether a document type declaration will be written */
  public void setIncludeDocType(boolean newValue)
  {
    includeDocType = newValue;

  }

  /** Whether to output the XML meta-tag on the top of the document */
  public void setIncludeXMLDeclaration(boolean newValue)
  {
    includeXMLDeclaration = newValue;

  }

  /** Set the log level */
  public void setLogLevel(short newValue)
  {
    logLevel = newValue;

  }

  /** The log interface */
  public void setLogger(LogInterface aLogger)
  {
    logger = aLogger;

    // Only an EmptyLogger switches the flag off. Any other logger leaves loggingEnabled as it was,
    // so installing a custom logger does not turn it on.
    if (aLogger instanceof EmptyLogger) {
      loggingEnabled = false;
    }
  }

  /** Logging on/off */
  public void setLoggingEnabled(boolean value)
  {
    // This always builds a new logger, so a custom logger passed to setLogger is discarded. Call
    // setLoggingEnabled before setLogger, not after, if a custom logger must survive.
    loggingEnabled = value;
    if (value) {
      logger = new DefaultLogger(this);
    }
    else {
      logger = new EmptyLogger(this);
    }
  }

  /** The author name */
  public void setMetaAuthor(String newValue)
  {
    metaAuthor = newValue;

  }

  /** The content type metatag */
  public void setMetaContentType(String newValue)
  {
    metaContentType = newValue;

  }

  /** The date string for the meta generator tag */
  public void setMetaDate(String newValue)
  {
    metaDate = newValue;

  }

  /** Whether to include the current date automatically */
  public void setMetaDateAuto(boolean newValue)
  {
    metaDateAuto = newValue;
  }

  /** The document description */
  public void setMetaDescription(String newValue)
  {
    metaDescription = newValue;

  }

  /** Whether to include SorceXHTML meta tag */
  public void setMetaGenerator(boolean newValue)
  {
    metaGenerator = newValue;

  }

  /** The document keywords */
  public void setMetaKeywords(String newValue)
  {
    metaKeywords = newValue;

  }

  /** Additional minor meta tags */
  public void setMetaTags(String newValue)
  {
    metaTags = newValue;

  }

  /** Font substitutes */
  public void setReplaceFonts(Properties newValue)
  {
    // The whole object is replaced, so the built-in substitutions from getDefaultReplaceFonts are
    // lost unless newValue carries them itself, for example as its own defaults.
    replaceFonts = newValue;

  }

  /** Linking external StyleSheets into document */
  public void setStyleSheetInclude(String newValue)
  {
    styleSheetInclude = newValue;

  }

  /** Linking external StyleSheets into document */
  public void setStyleSheetLink(String newValue)
  {
    styleSheetLink = newValue;

  }

  /**
   * Specify the CSS class of the tags of the specified type
   * 
   * @param tagName
   *          The XHMTL tag name (without brackets) that is addressed
   * @param className
   *          The CSS class name that is applied to all tags of the specified type
   */
  public void setTagClass(String tagName, String className)
  {
    // Properties rejects null keys and values, so a null tagName or className throws here. A later
    // call for the same tag overwrites the earlier class.
    tagClasses.setProperty(tagName, className);

  }

  /**
   * Specify the CSS style of the tags of the specified type
   * 
   * @param tagName
   *          The XHMTL tag name (without brackets) that is addressed
   * @param tagStyle
   *          The CSS styyle that is applied to all tags of the specified type
   */
  public void setTagStyle(String tagName, String tagStyle)
  {
    tagStyles.setProperty(tagName, tagStyle);

  }

  /** The document translator */
  public void setTranslator(Translator t)
  {
    // Only the translator changes here; docType keeps its old value. Calling setDocType afterwards
    // with one of the five known declarations replaces this translator again.
    translator = t;
  }

  /** Don't do anything - use getVersion() to specify */
  public void setVersion(String value)
  {
    // Don't do anything - use getVersion() to specify

  }

  /** The current font character set constant */
  protected void setCurFontCSet(int cs)
  {
    curFontCSet = cs;
  }

  /** The current font's name */
  protected void setCurFontName(StringBuffer n)
  {
    // The buffer is stored by reference, and the caller's later edits to it show up here.
    curFontName = n;
  }

  /** The number of the current font */
  protected void setCurFontNr(int n)
  {
    curFontNr = n;
  }

  /** The current font's type string */
  protected void setCurFontType(String t)
  {
    curFontType = t;
  }

  /** The default font number */
  protected void setDefaultFontNr(int n)
  {
    defaultFontNr = n;
  }

  /** The parser for this document */
  protected void setParser(RTFKeywords p)
  {
    parser = p;
  }

  /** The reader for this document */
  protected void setReader(ScroogeXHTMLReader r)
  {
    reader = r;
  }

  /** The writer for this document */
  protected void setWriter(ScroogeXHTMLWriter w)
  {
    writer = w;
  }

  /** Parameter to check whether the conversion should be aborted */
  public boolean getAbortConversion()
  {
    return abortConversion;
  }

  /** Outer HTML tags */
  public boolean getAddOuterHTML()
  {
    return addOuterHTML;
  }

  /** Collects additional Listeners */
  public AfterTextConversionListener[] getAfterTextConversionListeners()
  {
    // toArray returns a new array in registration order. Changing that array does not alter the
    // registered listeners.
    return (AfterTextConversionListener[]) afterTextConversionListeners.toArray(new AfterTextConversionListener[0]);
  }

  /** Collects additional Listeners */
  public BeforeTextConversionListener[] getBeforeTextConversionListeners()
  {
    return (BeforeTextConversionListener[]) beforeTextConversionListeners.toArray(new BeforeTextConversionListener[0]);
  }

  /** Converting empty paragraphs */
  public boolean getConvertEmptyParagraphs()
  {
    return convertEmptyParagraphs;
  }

  /** Whether text background color will be written */
  public boolean getConvertFontBGColor()
  {
    return convertFontBGColor;
  }

  /** Whether text color will be written */
  public boolean getConvertFontColor()
  {
    return convertFontColor;
  }

  /** Whether text highlighting color will be written */
  public boolean getConvertFontHLColor()
  {
    return convertFontHLColor;
  }

  /** Whether text font name will be written */
  public boolean getConvertFontName()
  {
    return convertFontName;
  }

  /** Whether text size will be written */
  public boolean getConvertFontSize()
  {
    return convertFontSize;
  }

  /** Whether text style will be written */
  public boolean getConvertFontStyle()
  {
    return convertFontStyle;
  }

  /** Converting of Hyperlinks */
  public boolean getConvertHyperlinks()
  {
    return convertHyperlinks;
  }

  /** Converting of whitespaces */
  public boolean getConvertSpaces()
  {
    return convertSpaces;
  }

  /** Enable/disable debug Messages via System.out.println */
  public boolean isDebugMode()
  {
    // The answer comes from the current debugger, which setDebugMode replaces on every call.
    return debugger.isDebugMode();
  }

  /** The default font color for the document */
  public String getDefaultFontColor()
  {
    return defaultFontColor;
  }

  /** The default font name for the document */
  public String getDefaultFontName()
  {
    return defaultFontName;
  }

  /** The default font size for the document */
  public int getDefaultFontSize()
  {
    return defaultFontSize;
  }

  /** The document type declaration */
  public String getDocType()
  {
    return docType;
  }

  /** The document title permanent storage */
  public String getDocumentTitle()
  {
    return documentTitle;
  }

  /** The HTML tag for an empty paragraph */
  public String getEmptyParagraph()
  {
    // This always uses four spaces of indentation and a CRLF ending, and ignores any class or
    // style configured for br.
    return "    <br" + getTranslator().getCloseEmptyElement() + "\r\n";
  }

  /** Contains the tags for the <head></head> environment */
  public String getHeadTags()
  {
    return headTags;
  }

  /** Collects additional Listeners */
  public HyperlinkListener[] getHyperlinkListeners()
  {
    return (HyperlinkListener[]) hyperlinkListeners.toArray(new HyperlinkListener[0]);
  }

  /** Whether the default font style will be written to <head></head> */
  public boolean getIncludeDefaultFontStyle()
  {
    return includeDefaultFontStyle;
  }

  /** Whether a document type declaration will be written */
  public boolean getIncludeDocType()
  {
    return includeDocType;
  }

  /** Whether to output the XML meta-tag on the top of the document */
  public boolean getIncludeXMLDeclaration()
  {
    return includeXMLDeclaration;
  }

  /**
   * The HTML tag for a forced line break
   * 
   * @return The HTML tag for a forced line break
   */
  public String getLinebreakTag()
  {
    // With no class or style set this is "<br" plus the translator's empty-element closing string.
    // Configured br class and style are applied here, unlike in getEmptyParagraph.
    return "<br" + getTagClassParam("br") + getTagStyleParam("br") + getTranslator().getCloseEmptyElement();
  }

  /**
   * The HTML tag for a list item
   * 
   * @return The HTML tag for a list item
   */
  public String getListItemTag()
  {
    // Unlike getParOpen, this tag is already closed with ">", so attributes beyond the configured
    // class and style cannot be appended.
    return "<li" + getTagClassParam("li") + getTagStyleParam("li") + ">";
  }
  
  /**
   * The HTML tag that signals the render dummy and the position of the
   * image embedded anywhere in the content
   * 
   * @return The HTML tag that signals the render dummy
   */
  public String getInlineImageTag()
  {
    // Each call returns the current marker index and then increments it. The first tag is
    // render:0, the next render:1, and so on. Calling this only to inspect the tag still uses up
    // an index. Nothing here resets the counter, so numbering continues across every tag this
    // instance produces.
    return "<img src=\"render:" + iRenderingPosition++ + "\">";
  }
  
  /** Set the log level */
  public short getLogLevel()
  {
    return logLevel;
  }

  /** Access the Listener Vector */
  public java.util.Vector getLogListenerVector()
  {
    // This returns the live Vector, so adding to or removing from it changes the registered log
    // listeners directly, unlike getLogListeners.
    return logListeners;
  }

  /** Collects additional listeners */
  public LogListener[] getLogListeners()
  {
    return (LogListener[]) logListeners.toArray(new LogListener[0]);
  }

  /** The log interface */
  public LogInterface getLogger()
  {
    return logger;
  }

  /** Logging on/off */
  public boolean isLoggingEnabled()
  {
    return loggingEnabled;
  }

  /** The author name */
  public String getMetaAuthor()
  {
    return metaAuthor;
  }

  /** The content type metatag */
  public String getMetaContentType()
  {
    return metaContentType;
  }

  /** The date string for the meta generator tag */
  public String getMetaDate()
  {
    return metaDate;
  }

  /** Whether to include the current date automatically */
  public boolean getMetaDateAuto()
  {
    return metaDateAuto;
  }

  /** The document description */
  public String getMetaDescription()
  {
    return metaDescription;
  }

  /** Whether to include SorceXHTML meta tag */
  public boolean getMetaGenerator()
  {
    return metaGenerator;
  }

  /** The document keywords */
  public String getMetaKeywords()
  {
    return metaKeywords;
  }

  /** Additional minor meta tags */
  public String getMetaTags()
  {
    return metaTags;
  }

  /** The HTML paragraph closing tag */
  public String getParClose()
  {
    return "</p>";
  }

  /** The HTML tag for a new paragraph */
  public String getParOpen()
  {
    // The returned "<p" has no closing bracket, so callers can append attributes; the caller must
    // supply the ">".
    return "<p";
  }

  /** Retrieving Listeners */
  public ProgressListener[] getProgressListeners()
  {
    return (ProgressListener[]) progressListeners.toArray(new ProgressListener[0]);
  }

  /** Font substitutes */
  public Properties getReplaceFonts()
  {
    return replaceFonts;
  }

  /** Linking external StyleSheets into document */
  public String getStyleSheetInclude()
  {
    return styleSheetInclude;
  }

  /** Linking external StyleSheets into document */
  public String getStyleSheetLink()
  {
    return styleSheetLink;
  }

  public String getTagClass(String tagName)
  {
    // The "" default is what lets getTagClassParam test with equals without a null check. Setting
    // a class to "" has the same effect as never setting it.
    return tagClasses.getProperty(tagName, "");

  }

  public String getTagStyle(String tagName)
  {
    return tagStyles.getProperty(tagName, "");

  }

  /** The document translator */
  public Translator getTranslator()
  {
    return translator;
  }

  /** Returns the version of the project */
  public String getVersion()
  {
    // The value comes from the constant, and setVersion does not change it.
    return SCROOGEXHTML_VERSION;
  }

  /* ___________________________________________________ */
  //
  // Protected methods
  //
  // ___________________________________________________ */

  /** Access the Listener Vector */
  protected java.util.Vector getAfterTextConversionListenerVector()
  {
    return afterTextConversionListeners;
  }

  /** Access the Listener Vector */
  protected java.util.Vector getBeforeTextConversionListenerVector()
  {
    return beforeTextConversionListeners;
  }

  /** The current font character set constant */
  protected int getCurFontCSet()
  {
    return curFontCSet;
  }

  /** The current font's name */
  protected StringBuffer getCurFontName()
  {
    // The same buffer instance is returned, so appending to it changes the current font name held
    // here.
    return curFontName;
  }

  /** The number of the current font */
  protected int getCurFontNr()
  {
    return curFontNr;
  }

  /** The current font type String */
  protected String getCurFontType()
  {
    return curFontType;
  }

  /** Enable/disable debug Messages via System.out.println */
  protected de.telrera.scroogexhtml.events.DebugInterface getDebugger()
  {
    return debugger;
  }

  /** The default font number */
  protected int getDefaultFontNr()
  {
    return defaultFontNr;
  }

  /** Creates the definition for the default font style */
  protected String getDefaultFontStyleDefinition()
  {
    // With the defaults this yields "BODY {font-family:Times,serif;font-size:12pt;color:#000000;
    // }" followed by CRLF. Each property is left out independently when its value is empty, or 0
    // for the size. A null font name or color throws at equals. Values are inserted without any
    // escaping.
    String result = "BODY {";

    if (!getDefaultFontName().equals(""))
    {
      result += "font-family:" + getDefaultFontName() + ";";
    }

    // A size of 0 means no font-size is written. A negative size is still written, e.g. -2 becomes
    // "font-size:-2pt;".
    if (getDefaultFontSize() != 0)
    {
      result += "font-size:" + getDefaultFontSize() + "pt;";
    }

    if (!getDefaultFontColor().equals(""))
    {
      result += "color:" + getDefaultFontColor() + ";";
    }

    // The space before the closing brace is always added, even when all three properties were
    // omitted, giving "BODY { }".
    result += " }\r\n";

    return result;
  }

  /** Access the Listener Vector */
  protected java.util.Vector getHyperlinkListenerVector()
  {
    return hyperlinkListeners;
  }

  /** The parser for this document */
  protected RTFKeywords getParser()
  {
    return parser;
  }

  /** The reader for this document */
  protected ScroogeXHTMLReader getReader()
  {
    return reader;
  }

  /** Returns the tab-string */
  protected String getTabString()
  {
    // One tab is rendered as eight non-breaking space entities.
    return "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
  }
  
  /**
   * Returns the HTML parameter for the class name with a leading space
   * 
   * @param tagName
   *          The XHMTL tag name (without brackets)
   * @return The HTML parameter for the class name if there is one defined, otherwise an empty string.
   */
  protected String getTagClassParam(String tagName)
  {
    String tagClass = getTagClass(tagName);

    // getTagClass returns "" for an unknown tag, so an unset or empty class adds nothing. For the
    // class "x" the result is ' class="x"' with a leading space, ready to follow the tag name.
    // Quotes inside the value are not escaped.
    if (!tagClass.equals("")) {
      return " class=\"" + tagClass + "\"";
    }
    else {
      return "";
    }
  }

  /**
   * Returns the HTML parameter for the style with a leading space
   * 
   * @param tagName
   *          The XHMTL tag name (without brackets)
   * @return The HTML parameter for the style if there is one defined, otherwise an empty string.
   */
  protected String getTagStyleParam(String tagName)
  {
    String tagStyle = getTagStyle(tagName);

    // Same rule as for the class: the style "color:red" gives ' style="color:red"', and an empty
    // or unset style gives "".
    if (!tagStyle.equals("")) {
      return " style=\"" + tagStyle + "\"";
    }
    else {
      return "";
    }
  }

  /** The writer for this document */
  protected ScroogeXHTMLWriter getWriter()
  {
    return writer;
  }

  /* ___________________________________________________ */
  //
  // Private methods
  //
  // ___________________________________________________ */

  /** Returns a Properties object with some default font substitutions */
  private java.util.Properties getDefaultReplaceFonts()
  {
    // These entries sit behind replaceFonts as Properties defaults. getProperty falls back to them
    // for a missing key, but get, keys and size do not see them. A key set directly in
    // replaceFonts takes precedence.
    Properties result = new Properties();

    // Use standard css fonts for replacement.
    result.setProperty("Arial", "Arial,Helvetica,sans-serif");
    // Matching is by exact key, so a font named e.g. "Courier New" is not replaced by this entry.
    result.setProperty("Courier", "Courier,monospace");
    result.setProperty("Symbol", "Symbol");
    result.setProperty("Times", "Times,serif");

    return result;
  }

  /** Collects additional Listeners */
  public void addAfterTextConversionListener(AfterTextConversionListener listener)
  {
    // Duplicates are not checked. A listener added twice is kept twice, and removeElement drops
    // only its first occurrence.
    afterTextConversionListeners.addElement(listener);

  }

  /** Collects additional Listeners */
  public void addBeforeTextConversionListener(BeforeTextConversionListener listener)
  {
    beforeTextConversionListeners.addElement(listener);

  }

  /** Collects additional Listeners */
  public void addHyperlinkListener(HyperlinkListener listener)
  {
    hyperlinkListeners.addElement(listener);

  }

  /** Collects additional Listeners */
  public void addLogListener(LogListener listener)
  {
    logListeners.addElement(listener);

  }

  /** Collects additional Listeners */
  public void addProgressListener(ProgressListener listener)
  {
    progressListeners.addElement(listener);

  }

  /** Collects additional Listeners */
  public void removeAfterTextConversionListener(AfterTextConversionListener listener)
  {
    afterTextConversionListeners
      .removeElement(listener);

  }

  /** Collects additional Listeners */
  public void removeBeforeTextConversionListener(BeforeTextConversionListener listener)
  {
    beforeTextConversionListeners
      .removeElement(listener);

  }

  /** Collects additional Listeners */
  public void removeHyperlinkListener(HyperlinkListener listener)
  {
    hyperlinkListeners.removeElement(listener);

  }

  /** Collects additional Listeners */
  public void removeLogListener(LogListener listener)
  {
    logListeners.removeElement(listener);

  }

  /** Collects additional Listeners */
  public void removeProgressListener(ProgressListener listener)
  {
    progressListeners.removeElement(listener);

  }

  /**
   * Returns the XHTML representation of the supplied TextElement
   * 
   * @return The XHTML representation of the supplied TextElement
   */
  public abstract String textElementToXHTML(ScroogeXHTMLDocText docText);

  /** Write debugging message */
  protected void debug(String color, String debugText)
  {
    // Output depends on the debugger in place. setDebugMode installs a DefaultDebugger when
    // enabled and an EmptyDebugger otherwise.
    debugger.write(color, debugText);

  }

  /** Write debugging message */
  protected void debug(String color, char debugText)
  {
    debugger.write(color, debugText);

  }

  /** Are there progress listeners? */
  protected boolean hasProgressListeners()
  {
    // Lets callers skip building progress information when nobody listens.
    return !progressListeners.isEmpty();
  }

  /** Send progress event to all registered listeners */
  protected void notifyProgress()
  {
    // Listeners are called in registration order, each with a new EventObject whose source is this
    // converter. An exception thrown by one listener stops delivery to the rest.
    Enumeration e = progressListeners.elements();
    while (e.hasMoreElements()) {
      ((ProgressListener) e.nextElement()).progress(new java.util.EventObject(this));
    }
  }

  /**
   * Replaces the hyperlink XHTML representation with a link anchor tag
   * 
   * @param docText
   *          Document text to be analyzed for hyperlinks.
   */
  protected abstract void replaceHyperlink(ScroogeXHTMLDocText docText);
}
