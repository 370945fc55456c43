/*
 * Command-line driver that connects to a WebDAV server, runs one operation on one resource, and
 * prints what comes back. The server URL, username and password come from system properties. The
 * first argument is the resource path, and the second picks the operation. Any remaining arguments
 * are read by position for that operation. Each href, status line and property of the returned
 * list of Response objects is printed, with multiple values joined by commas. printNode separately
 * dumps a DOM subtree as an indented outline.
 */
package com.evtavel.util.webdav;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A test program that exercises <code>WebdavConnection</code>.
 *
 * The following command calls are provided:
 * <ul>
 * <li>
 * propfindall [depth]  => propfindAll(String,int)
 * <li>
 * propfind [resource] [namespace] [propname] [depth]
 * </ul>
 *
 * Please call this program with no arguments for usage notes.
 */
public class Exerciser {

    /**
     * Prints iInsert spaces, then the node's kind and name or text, and recurses into an element's
     * children with three more spaces. For example, an element at indent 0 holding a text node
     * prints its text line at indent 3.
     */
    public static void printNode(Node node, int iInsert) {
        for(int i=0; i<iInsert; i++) System.out.print(" ");

        boolean bHasChildren = false;
        // The cases are the standard DOM node type codes: 1 element, 2 attribute, 3 text. For any
        // other type, the indentation spaces are printed with no line ending and no children are
        // visited.
        switch(node.getNodeType()) {
            case 1: // element
                System.out.println("element: " + ((Element)node).getTagName());
                bHasChildren = true;
                break;

            case 2: // attribute
                System.out.println("attribute: " + ((Attr)node).getName());
                break;

            case 3: // text
                System.out.println("text: " + ((Text)node).getData());
                break;

            // TODO: be careful with other node types!
            default:
        }

        // Only elements recurse, and DOM getChildNodes does not list attributes, so an attribute
        // line appears only when an Attr is passed in directly.
        if(bHasChildren) {
            NodeList childNodes = node.getChildNodes();
            int iNodes = childNodes.getLength();
            for(int i=0; i<iNodes; i++) {
                printNode(childNodes.item(i), iInsert+3);
            }
        }
    }

    public static void main(String args[]) {
        try {
            // With fewer than two arguments, the usage text is printed and the JVM exits with
            // status 0 before any connection is attempted.
            if(args.length < 2) {
                // usage:
                System.out.println("usage: com.evtavel.util.webdav.Exerciser <path> <command>");
                System.out.println();
                System.out.println("command usage:");
                System.out.println();
                System.out.println("   propfindall <depth>");
                System.out.println();
                System.out.println("   propfind <namespace name> <namespace> <property> <depth>");
                System.out.println();
                System.out.println("   propfindnames <depth>");
                System.out.println();
                System.out.println("   proppatch <namespace> <property> <value> ...");
                System.out.println();
                System.out.println("   mkcol <namespace> <destination>");
                System.out.println();
                System.out.println("   copy <destination>");
                System.out.println();
                System.out.println("   move <destination>");
                System.out.println();
                System.out.println("   delete");
                System.out.println();
                System.out.println("   fileexists");
                System.out.println();
                System.out.println("System properties:");
                System.out.println();
                System.out.println("   -DserverURL=<url>");
                System.out.println();
                System.out.println("   -Dusername=<username>");
                System.out.println();
                System.out.println("   -Dpassword=<password>");

                System.exit(0);
            }

            // An unset or malformed serverURL property makes this throw, and the outer catch
            // prints the trace.
            URL serverURL = new URL(System.getProperty("serverURL"));
            // The start time is taken before connecting, so both reported times include connection
            // setup.
            long lStart = System.currentTimeMillis();
            // URL.getPort() yields -1 when the URL has no explicit port, and that value is passed
            // on unchanged.
            WebdavConnection conn = WebdavConnection.getWebdavInstance(
                    serverURL.getProtocol(), serverURL.getHost(), 
                    serverURL.getPort(),
                    System.getProperty("username"), 
                    System.getProperty("password"));
            System.out.println("connect time: " + (System.currentTimeMillis() - lStart) + " ms");
            System.out.println("---");

            new File(args[0]);

            // Every command acts on args[0], and extra operands start at args[2]. A missing
            // operand throws ArrayIndexOutOfBoundsException, which the outer catch reports.
            String sCommand = args[1];
            WebdavResponse webdavResponse = null;
            if(sCommand.equals("propfindall")) {
                // args[2] must parse as an int, or NumberFormatException is thrown.
                webdavResponse = conn.propfindAll(args[0], Integer.parseInt(args[2]));
            }
            else if(sCommand.equals("propfind")) {
               // Needs six arguments in all: three strings at args[2..4] and an int depth at
               // args[5].
               webdavResponse = conn.propfind(args[0], args[2], args[3], args[4], Integer.parseInt(args[5]));
            }
            else if(sCommand.equals("propfindnames")) {
               webdavResponse = conn.propfindNames(args[0], Integer.parseInt(args[2]));
            }
            else if(sCommand.equals("proppatch")) {
                LinkedList patchProps = new LinkedList();
                HashMap map = new HashMap();

                // each property takes five arguments: prefix, namespace, name, value, remove flag
                for(int i=2; i<args.length; i+=5) {
                    // Maps prefix to namespace, so a repeated prefix keeps only its last
                    // namespace.
                    map.put(args[i], args[i+1]);

                    Property property = new Property(args[i+0], args[i+1], args[i+2], null, args[i+3]);
                    // Boolean parsing gives true only for "true" in any letter case, and false for
                    // any other text.
                    property.setRemove((new Boolean(args[i+4])).booleanValue());
                    patchProps.add(property);
                }

                webdavResponse = conn.proppatch(args[0], map, patchProps);
            }
            else if(sCommand.equals("delete")) {
                webdavResponse = conn.delete(args[0]);
            }
            else if(sCommand.equals("fileexists")) {
                // Prints the result directly and leaves webdavResponse null, so the listing below
                // prints "WebDAV response: null" and nothing more.
                boolean bFound = conn.fileExists(args[0]);
                System.out.println(bFound);
            }
            else if(sCommand.equals("mkcol")) {
                webdavResponse = conn.mkcol(args[0]);
            }
            else if(sCommand.equals("copy")) {
                webdavResponse = conn.copy(args[0], args[2]);
            }
            else if(sCommand.equals("move")) {
                webdavResponse = conn.move(args[0], args[2]);
            }
            else {
                // An unrecognised command skips the timing output because the catch below handles
                // this exception.
                throw new IllegalArgumentException("invalid command: " + sCommand);
            }

            // Taken once the operation returns, so printing time is excluded from the reported
            // figure.
            long lResponseTime = System.currentTimeMillis();

            // print out the webdavResponse:
            System.out.println("WebDAV response: " + webdavResponse);

            List responses = webdavResponse != null ? webdavResponse.getResponses() : null;
            if(responses != null) {
                Iterator responsesIt = responses.iterator();

                while(responsesIt.hasNext()) {
                    // The cast requires every element of the list to be a Response.
                    Response response = (Response) responsesIt.next();

                    System.out.println("href: " + response.getHref());
                    System.out.println("status: " + response.getStatusLine());

                    // Response keeps properties in a HashMap keyed by namespace plus name, so
                    // iteration order is unspecified and a duplicate key shows only once.
                    Collection properties = response.getProperties();

                    Iterator propertiesIt = properties.iterator();
                    while(propertiesIt.hasNext()) {
                        Property prop = (Property) propertiesIt.next();

                        String[] values = prop.getValues();
                        String sValue = null;
                        // Values are joined with commas, so {"a","b"} prints "a,b". An empty array
                        // leaves sValue null, which prints as "value=null".
                        if(values.length >= 1) {
                            StringBuffer buffer = new StringBuffer(128);
                            boolean bFirst = true;
                            for(int i=0; i<values.length; i++) {
                                if(!bFirst) buffer.append(",");
                                bFirst = false;
                                buffer.append(values[i]);
                            }
                            sValue = buffer.toString();
                        }

                        System.out.println("   name=" + prop.getName() + ", value=" + sValue
                        + ", xmlns=" + prop.getNamespace());

                    }
                }
            }

            System.out.println("---");
            // If lStart is 1000 and lResponseTime is 1350, this prints 350 ms, connect time
            // included.
            System.out.println("response+parse time: " + (lResponseTime-lStart) + " ms");
        }
        catch(Exception e) {
            // Every failure above ends here. The trace is printed and main returns normally rather
            // than exiting with an error status.
            e.printStackTrace();
        }
    }
}
