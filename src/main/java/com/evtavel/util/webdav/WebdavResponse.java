package com.evtavel.util.webdav;

import com.evtavel.util.http.HttpResponse;
import com.evtavel.util.xml.SaxParserFactoryPool;
import com.evtavel.util.xml.SaxParserPool;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains a response from the server
 */
public class WebdavResponse extends HttpResponse implements Serializable {
	// tells if we should pool parsers
	private boolean m_bPoolParsers = true;

	// tells if we should pool parser factories
	private boolean m_bPoolParserFactories = true;

	// this is the list of responses
	private List m_responses = null;

	/**
	 * This constructor is present for sub-classes that want to override responses.
	 * Unless using that pattern in construction, this constructor should not be used by normal code.
	 */
	protected WebdavResponse() {
	}

	/**
	 * constructor
	 */
	public WebdavResponse(Socket socket) throws IOException, SAXException {
		this(socket, true);
	}

	/**
	 * constructor
	 */
	public WebdavResponse(Socket socket, Boolean bCloseSocketOnClose) throws IOException, SAXException {
		this(socket, bCloseSocketOnClose.booleanValue());
	}

	/**
	 * constructor
	 */
	public WebdavResponse(Socket socket, boolean bCloseSocketOnClose) throws IOException, SAXException {
		super(socket, bCloseSocketOnClose);

		// if this is a multi-status message then go parse its body
		if (WebdavConnection30.WEBDAV_MULTI_STATUS == getStatusCode()) {
			// Only a 207 body is parsed, and parsing consumes and closes the input stream. For any
			// other status the body is left unread for the caller.
			m_responses = parseResponses();
		}
	}

	/**
	 * constructor
	 * @param bIgnoreContinue whether to ignore CONTINUE response codes
	 */
	public WebdavResponse(Socket socket, Boolean bCloseSocketOnClose, Boolean bIgnoreContinue) throws IOException, SAXException {
		// The Boolean arguments must not be null; unboxing a null throws NullPointerException.
		super(socket, bCloseSocketOnClose.booleanValue(), bIgnoreContinue.booleanValue());

		// if this is a multi-status message then go parse its body
		if (WebdavConnection30.WEBDAV_MULTI_STATUS == getStatusCode()) {
			m_responses = parseResponses();
		}
	}

	/**
	 * Tells this object wether it should pool parsers (i.e. for multi-status messages) (rather than pooling, creates and discards a parser).
	 *
	 * @param bPool true/false; the default is true
	 */
	void setPoolParsers(boolean bPool) {
		m_bPoolParsers = bPool;
	}

	/**
	 * Tells this object wether it should pool parser factories (i.e. for multi-status messages) (rather than pooling, creates and discards a parser factory).
	 * Note that, if you make this false, you will implicitly make setPoolParsers false.
	 *
	 * @param bPool true/false; the default is true
	 */
	void setPoolParserFactories(boolean bPool) {
		m_bPoolParserFactories = bPool;
		// Re-enabling factory pooling later does not turn parser pooling back on.
		if (false == m_bPoolParserFactories) {
			// don't allow pooled parsers with non-pooled parser factories
			m_bPoolParsers = false;
		}
	}

	/**
	 * This returns a list of responses.  The status (e.g. 200) and description should be in the status line; each
	 * <response> block from the server will be a separate element in this list.
	 *
	 * @return a list of responses.
	 */
	public List getResponses() {
		// For a non-207 response an empty list is created once and kept, so later calls return the
		// same mutable list.
		if (null == m_responses) {
			// we didn't parse responses so give back an empty list
			m_responses = new LinkedList();
		}
		return m_responses;
	}

	/**
	 * This is used to parse a list of responses.  The status (e.g. 200) and description should be in the status line; each
	 * <response> block from the server will be a separate element in the returned list.
	 *
	 * @return the list of responses
	 * @throws IOException  on an I/O failure
	 * @throws SAXException on a SAX-related error
	 */
	private List parseResponses() throws IOException, SAXException {
		LinkedList responses = null;

		// the parse and parser factory that we may be using
		SAXParser parser = null;
		SAXParserFactory factory = null;
		try {
			// we can pool, or not pool, parsers and factories here.  It's a big management mess, but it's configurable
			// according to the configs on the object.
			if (true == m_bPoolParserFactories) {
				factory = SaxParserFactoryPool.i().getParserFactory();
			} else {
				factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setValidating(false);
			}

			if (true == m_bPoolParsers) {
				SaxParserPool.i().setNamespaceAware(true);
				SaxParserPool.i().setValidating(false);
				parser = SaxParserPool.i().getParser();
			} else {
				SaxParserFactoryPool.i().setNamespaceAware(true);
				SaxParserFactoryPool.i().setValidating(false);
				parser = factory.newSAXParser();
			}
			// if we were unable to create a parser then bail
			if (null == parser) {
				// This SAXException propagates only after the finally block has closed the stream
				// and returned any pooled objects.
				throw new SAXException("unable to instantiate SAX parser");
			}

			// the body is read without resolving external entities or loading external DTDs
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				// this feature is not offered by every parser
			}

			// hook up the handler
			DefaultResponseHandler respHandler = new DefaultResponseHandler();
			WebdavSaxHandler saxHandler = new WebdavSaxHandler(respHandler);
			parser.parse(getInputStream(), saxHandler);
			responses = respHandler.getResponses();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Rewrapped so callers only see the two declared exception types.
			throw new IOException(e.toString());
		} finally {
			// we can pool, or not pool, parsers and factories here.  It's a big management mess, but it's configurable
			// according to the configs on the object.
			if (true == m_bPoolParsers && null != parser) {
				// reset the parser and add it back in
				SaxParserPool.i().putParser(parser);
			}

			// Returned after a failed parse as well as a successful one, so a parse error does not
			// drain the pool.
			if (true == m_bPoolParserFactories && null != factory) {
				SaxParserFactoryPool.i().putParserFactory(factory);
			}

			// close the stream as we are essentially done here
			try {
				// Closed even after a failed parse, so the body cannot be read again from this
				// response. Close errors are dropped so they cannot replace a parse exception.
				getInputStream().close();
			} catch (Exception e) {
				// just ignore this
			}
		}
		return responses;
	}
}
