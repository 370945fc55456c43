/*
 * Turns SAX events from a WebDAV multistatus XML body into calls on an IResponseHandler. Response
 * elements start and end a response, href and status text set its href and status, and each child
 * of a prop element becomes a property whose text is passed on as one or more values. One integer
 * state decides which start tags are acted on and which character data is kept. Text is gathered
 * in a growable char buffer and flushed on the matching end tag, after which the buffer index
 * resets to 0. Status text equal to a known status line is replaced by a shared constant string.
 */
package com.evtavel.util.webdav;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A SAX handler to convert XML WebDAV responses into IResponse
 * objects by firing IResponseHandler events. 
 *
 * see com.evtavel.util.webdav.IResponse
 * see com.evtavel.util.webdav.IResponseHandler
 */
public class WebdavSaxHandler extends DefaultHandler {

    /**
     * Local name of the property element now open; endElement matches end tags against it to flush
     * that property's text. It starts empty, so no element name matches it before a property
     * opens.
     */
    private String m_sCurrentProperty = new String();
    /**
     * Shared buffer for text between a start and end tag; m_iDataIndex counts the filled chars and
     * goes back to 0 whenever a value is flushed.
     */
    private char m_data[] = new char[INITIAL_BUFSIZE];
    private int m_iDataIndex;
    /**
     * One of the state constants below; startElement acts only in UNDEFINED and EXPECT_PROPS, and
     * new start tags are ignored in every other state.
     */
    private int m_iParserState = UNDEFINED;
    
    // parser states
    private static final int UNDEFINED            = 0;
    private static final int EXPECT_HREF          = 1;
    private static final int EXPECT_STATUS        = 2;
    private static final int EXPECT_PROPS         = 3;
    private static final int EXPECT_PROP_DATA     = 4;
    /**
     * Set after a closing v element, so the enclosing property's end tag does not resend text
     * already flushed value by value.
     */
    private static final int EXPECT_MULTI_VALUES  = 5;

    private static final boolean DISABLED  = false;
    
    private static final int INITIAL_BUFSIZE = 256;
    
    private IResponseHandler m_respHandler;

    /**
     * Known status lines; each row pairs with the same index in STATUS_STRINGS, so both arrays
     * must keep the same order and length.
     */
    private static final char[][] STATUS_CHARS = {
        new String("HTTP/1.1 200 OK").toCharArray(),
        new String("HTTP/1.1 201 Created").toCharArray(),
        new String("HTTP/1.1 204 No Content").toCharArray(),
        new String("HTTP/1.1 404 Resource Not Found").toCharArray(),
        new String("HTTP/1.1 415 Unsupported Media Type").toCharArray(),
    };

    private static final String[] STATUS_STRINGS = {
        "HTTP/1.1 200 OK",
        "HTTP/1.1 201 Created",
        "HTTP/1.1 204 No Content",
        "HTTP/1.1 404 Resource Not Found",
        "HTTP/1.1 415 Unsupported Media Type",
    };
    
    /** Constructs SAX handler that takes an IResponseHandler object, 
     * which fires when it receives StartResponse, EndResponse, StartProp,
     * AddValue, EndProp and EndResponse events. 
     * @param respHandler IResponseHandler to handle events
     */
    public WebdavSaxHandler(IResponseHandler respHandler)
    {
        m_respHandler = respHandler;
    }
    
    /** Handler method called when SAX parser encounters a new element
     */
    public void startElement (String uri, String sLocalName, String sQName, 
                              Attributes attrs) { 
        switch (m_iParserState) {
        case UNDEFINED:
            // Elements are matched by local name only, so any namespace prefix is accepted.
            if (sLocalName.equals("prop")) {
                // enter property mode
                m_iParserState = EXPECT_PROPS;
            } else if (sLocalName.equals("v")) {
                // enter multi-value property data mode
                m_iParserState = EXPECT_MULTI_VALUES;
            } else if (sLocalName.equals("response")) {
                m_respHandler.startResponse();
            } else if (sLocalName.equals("href")) {
                // enter href mode
                m_iParserState = EXPECT_HREF;
            } else if (sLocalName.equals("status")) {
                // enter status mode
                m_iParserState = EXPECT_STATUS;
            }
            break;
        // Any element opened directly inside prop is taken as a property, whatever its namespace;
        // its URI and local name go to startProperty.
        case EXPECT_PROPS:
            // start-prop event
            m_sCurrentProperty = sLocalName;
            m_respHandler.startProperty(uri, sLocalName);
            m_iParserState = EXPECT_PROP_DATA;
            break;
        }
    }
    
    /** Handler method called when SAX parser encounters data
     */
    public void characters (char data[], int iStart, int iLength) {
        // Only the four text-collecting states keep characters; in UNDEFINED and EXPECT_PROPS,
        // text such as whitespace between elements is dropped. SAX may split one element's text
        // across several calls, so chunks are appended rather than replaced.
        switch (m_iParserState) {
        case EXPECT_PROP_DATA:
        case EXPECT_HREF:
        case EXPECT_STATUS:
        case EXPECT_MULTI_VALUES:
            // data will be aggregated and sent upon endElement
            if(m_iDataIndex + iLength > m_data.length){
                // resize buf
                char[] newBuf = new char[Math.max(m_data.length + iLength, m_data.length * 2)];
                // The new size is the larger of old length plus chunk and double the old length.
                // For example, capacity 256 with 250 used and a 10-char chunk gives max(266, 512)
                // = 512. Used chars never exceed the old length, so the chunk always fits.
                System.arraycopy(m_data, 0, newBuf, 0, m_data.length);
                m_data = newBuf;
            }
            
            // Both branches advance m_iDataIndex by iLength; a one-char chunk is stored without
            // arraycopy.
            if(1 == iLength){
                m_data[m_iDataIndex++] = data[iStart];
            } else {
                System.arraycopy(data, iStart, m_data, m_iDataIndex, iLength);
                m_iDataIndex += iLength; 
            }
            break;
        }
    }
    
    /** Handler method called when SAX parser encounters an end-element
     * tag
     */
    public void endElement (String nsURI, String sLocalName, String name) {
        // End tags are tested by name in this fixed order, whatever the state; v is tested first
        // so a value closes before the property check.
        if(sLocalName.equals("v")){
            // An empty v element sends no value.
            if(m_iDataIndex > 0){
                m_respHandler.addValue(new String(m_data, 0, m_iDataIndex));
                m_iDataIndex = 0;
            }
            m_iParserState = EXPECT_MULTI_VALUES;
        } else if(sLocalName.equals(m_sCurrentProperty)) {
            // After v values, the text was already sent one value at a time, so only a plain
            // single-value property flushes here. The index is still cleared to drop any text
            // gathered between values.
            if (m_iParserState != EXPECT_MULTI_VALUES) {
                if(m_iDataIndex > 0){
                    m_respHandler.addValue(new String(m_data, 0, m_iDataIndex));
                    m_iDataIndex = 0;
                }
            }
            m_iDataIndex = 0;
            m_iParserState = EXPECT_PROPS;
        } else if(sLocalName.equals("prop")) {
            // endProperty fires once when the prop container closes, not once per property
            // element.
            m_respHandler.endProperty();
            m_iParserState = UNDEFINED;
        } else if(sLocalName.equals("response")) {
            m_respHandler.endResponse();
        } else if(sLocalName.equals("href")) {
            if(m_iDataIndex > 0){
                m_respHandler.setHref(new String(m_data, 0, m_iDataIndex));
                m_iDataIndex = 0;
            }
            m_iParserState = UNDEFINED;
        } else if(sLocalName.equals("status")) {
            if(m_iDataIndex > 0){
                // Text is compared char by char with the known lines; "HTTP/1.1 404 Resource Not
                // Found" returns the shared constant, and any other text becomes a new String.
                m_respHandler.setStatus(
                    getStaticValue(STATUS_CHARS, STATUS_STRINGS, m_data, 0, m_iDataIndex));
                m_iDataIndex = 0;
            }
            m_iParserState = UNDEFINED;
        }
    }
    
    /**
     * SAX warnings are printed to standard output and parsing continues.
     */
    public void warning(SAXException se) {
        System.out.println(se);
    }
    
    /**
     * Linear scan over the known entries; the first match wins.
     */
    private static String getStaticValue(char[][] chars, String[] strings, char[] data, int iOffset, int iLength) {
        for(int i = 0; i < chars.length; i++){
            if(compareCharArrays(chars[i], 0, chars[i].length, data, iOffset, iLength)){
                return strings[i];
            }
        }
        
        // if there is no match, return a dynamically-allocated string
        return new String(data, iOffset, iLength);
    }
    
    private static boolean compareCharArrays(char[] arr1, int iOffset1, int iLength1, char[] arr2, int iOffset2, int iLength2){
        // Different lengths cannot match; this also keeps the end-index checks below within the
        // same span.
        if(iLength1 != iLength2) return false;
        
        // quick test for inequality on the first and last char
        int iEnd1 = iOffset1 + iLength1 - 1;
        int iEnd2 = iOffset2 + iLength2 - 1;
        
        if(arr1[iOffset1] != arr2[iOffset2] ||
           arr1[iEnd1] != arr2[iEnd2]){
           return false;
        }
        
        // Walks inward from both ends at once; for 15 chars, indices 1 and 13 are compared first,
        // and the loop ends after index 7 is checked against itself.
        int i1 = iOffset1+1;
        int j1 = iEnd1-1;
        
        int i2 = iOffset2+1;
        int j2 = iEnd2-1;
        
        while(i1<=j1){
            if(arr1[i1] != arr2[i2] ||
               arr1[j1] != arr2[j2]) return false;
            i1++; i2++; j1--; j2--;
        }
        return true;
    }
    
}
