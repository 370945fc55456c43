package com.evtavel.util.webdav;

import com.evtavel.util.http.HttpResponse;
import com.evtavel.util.xml.SaxParserFactoryPool;
import com.evtavel.util.xml.SaxParserPool;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

/** An HttpResponse subclass that parses an input stream into an
 * HTTP response and optional WebDAV response. WebDAV servers can
 * respond to a request with one or more individual responses. This 
 * class parses all the response data and provides access methods
 * for all data received from the server.
 * 
 * see com.evtavel.util.http.HttpResponse
 * see com.evtavel.util.webdav.IResponseHandler30
 */
public class WebdavResponse30 extends HttpResponse implements Serializable {
    
    /**
     * Both pooling flags start on. Turning off factory pooling also turns off parser pooling (see
     * setPoolParserFactories).
     */
    private boolean m_bPoolParsers = true, m_bPoolParserFactories = true;
    
    /**
     * Stays null unless the status was 207. getResponses then puts an empty list in its place.
     */
    private List m_responses = null;
    
    protected WebdavResponse30(){
        super();
    }

    /**
     * Constructor
     * @param socket socket for reading response data
     */
    public WebdavResponse30(Socket socket) throws IOException, SAXException {
        this(socket, true);
    }
    
    /**
     * Constructor
     * @param socket socket for reading response data
     * @param bCloseSocketOnClose whether to close the server socket when the response object is closed
     */
    public WebdavResponse30(Socket socket, Boolean bCloseSocketOnClose) throws IOException, SAXException {
        this(socket, bCloseSocketOnClose.booleanValue());
    }
    
    /**
     * Constructor
     * @param socket socket for reading response data
     * @param bCloseSocketOnClose whether to close the server socket when the response object is closed
     * @param bIgnoreContinue whether to ignore CONTINUE response codes
     */
    public WebdavResponse30(Socket socket, Boolean bCloseSocketOnClose, Boolean bIgnoreContinue) throws IOException, SAXException {
        this(socket, bCloseSocketOnClose.booleanValue(), bIgnoreContinue.booleanValue());
    }
    
    /**
     * Constructor
     * @param socket socket for reading response data
     * @param bCloseSocketOnClose whether to close the server socket when the response object is closed
     */
    public WebdavResponse30(Socket socket, boolean bCloseSocketOnClose) throws IOException, SAXException {
        super(socket, bCloseSocketOnClose);
        // Only a 207 Multi-Status body is parsed into responses. With any other status the list
        // stays null.
        if(getStatusCode() == 207){ // 207 = Multi-Status response
            m_responses = parseResponses();
        }
    }
    
    /**
     * Constructor
     * @param socket socket for reading response data
     * @param bCloseSocketOnClose whether to close the server socket when the response object is closed
     * @param bIgnoreContinue whether to ignore CONTINUE response codes
     */
    public WebdavResponse30(Socket socket, boolean bCloseSocketOnClose, boolean bIgnoreContinue) throws IOException, SAXException {
        super(socket, bCloseSocketOnClose, bIgnoreContinue);
        if(getStatusCode() == 207){ // 207 = Multi-Status response
            m_responses = parseResponses();
        }
    }
    
    void setPoolParsers(boolean bPool){
        m_bPoolParsers = bPool;
    }
    
    void setPoolParserFactories(boolean bPool){
        m_bPoolParserFactories = bPool;
        // Without factory pooling, the parser has to come from a factory created in
        // parseResponses, so parser pooling is turned off as well.
        if(!m_bPoolParserFactories){
            m_bPoolParsers = false;
        }
    }
    
    /** Returns all IResponse objects from the response. If a WebDAV
     * response contained only a single response, this method will
     * return a one-element List.
     * <BR><I>Externally visible</I> Returns all IResponse objects from the response.
     * @return List containing all IResponse objects from the response
     */
    public List getResponses(){
        // Responses without a 207 body get an empty list. It is stored, so later calls return the
        // same list.
        if(null == m_responses){
            m_responses = new LinkedList();
        }
        return m_responses;
    }
    
    /** Parses a stream into responses and returns all IResponse
     * objects in a List. 
     * <BR><I>Not externally visible</I> Parses a stream into responses and returns all IResponse objects 
     * in a List
     * @return List containing all IResponse objects from the response
     */
    protected List parseResponses() throws IOException, SAXException {
        // A fresh handler pair is made for each parse, because both keep state while parsing.
        IResponseHandler30 respHandler = new DefaultResponseHandler30();
        return parseResponses(respHandler, new WebdavSaxHandler30 (respHandler));
    }
    
    /** Parses a stream into responses and returns all IResponse
     * objects in a List. 
     * <BR><I>Not externally visible</I> Parses a stream into responses and returns all IResponse objects 
     * in a List
     * @return List containing all IResponse objects from the response
     */
    protected List parseResponses(IResponseHandler30 respHandler, DefaultHandler saxHandler) 
        throws IOException, SAXException {
        
        SAXParser parser = null;
        SAXParserFactory spf = null;
        
        try {
            if(m_bPoolParserFactories){
                spf = SaxParserFactoryPool.i().getParserFactory();
            }
            else{
                spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                spf.setValidating(false);
            }

            if(m_bPoolParsers){
                // The SAX handlers match on element local names, and SAX leaves those empty when
                // namespace awareness is off.
                SaxParserPool.i().setNamespaceAware(true);
                SaxParserPool.i().setValidating(false);
                parser = SaxParserPool.i().getParser();
            }
            else{
                SaxParserFactoryPool.i().setNamespaceAware(true);
                SaxParserFactoryPool.i().setValidating(false);
                parser = spf.newSAXParser();
            }
            // A pool can hand out no parser, so check before use.
            if(null == parser) {
                throw new SAXException("unable to instantiate SAX parser");
            }

            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(saxHandler);
            reader.setErrorHandler(saxHandler);
            reader.setDTDHandler(saxHandler);
            // Every external entity or DTD resolves to empty content, so nothing outside the body
            // is read while parsing.
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The parse reads the whole body. The handler's responses are returned once the
            // document ends.
            reader.parse(new InputSource(getInputStream()));
            return respHandler.getResponses();
            
        } catch(ParserConfigurationException parserError) {
            // Only configuration errors are wrapped as IOException. A SAXException from the parse
            // passes through unchanged.
            parserError.printStackTrace();
            throw new IOException(parserError.toString());
        } finally {
            // This runs on success and on failure. Only objects taken from a pool go back to it.
            if(m_bPoolParsers && null != parser){
                SaxParserPool.i().putParser(parser);
            }
            if(m_bPoolParserFactories && null != spf){
                SaxParserFactoryPool.i().putParserFactory(spf);
            }
            // The body stream is closed even after a parse error. Close failures are swallowed so
            // they do not replace the result or the original exception.
            try {
                getInputStream().close();
            } catch(Exception e){}
        }
    }
    
}
