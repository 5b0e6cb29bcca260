package util;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Static helpers for the XML documents that the servlets send and the applet reads. Every failure
 * gives null, so callers test for a missing document instead of catching exceptions.
 */
public class XmlUtil
{
    // codes of the error element
    public static final int MISSING_PARAMETER = 1;
    public static final int UNKNOWN_PARAMETER = 2;
    public static final int MISSING_SESSION_ATTRIBUTE = 3;
    public static final int SERVLET_ERROR = 4;
    public static final int EXCEPTION = 5;
    public static final int DEBUG_MESSAGE = 6;


    /**
     * Fetches the URL through the ordinary URLConnection, so the session cookie travels with it.
     * @return the parsed document, or null when the URL is null, the host does not answer or the
     * reply is not XML
     */
    public static Document urlToDom( URL url )
    {
        if( url == null )
        {
            return null;
        }
        try
        {
            InputStream in = url.openStream();
            try
            {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
            }
            finally
            {
                in.close();
            }
        }
        catch( Exception e )
        {
            System.out.println( "XmlUtil.urlToDom: " + url + " " + e );
            return null;
        }
    }


    /**
     * @return the document parsed from the string, or null if it is not XML
     */
    public static Document stringToDom( String xml )
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    new InputSource( new StringReader( xml ) ) );
        }
        catch( Exception e )
        {
            System.out.println( "XmlUtil.stringToDom: " + e );
            return null;
        }
    }


    /**
     * @return the whole document in US-ASCII, each other character as a character reference, so
     * that it parses right whatever charset the servlet writes it in; "" for a null document
     */
    public static String domToString( Document doc )
    {
        if( doc == null )
        {
            return "";
        }
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.ENCODING, "US-ASCII" );
            StringWriter writer = new StringWriter();
            transformer.transform( new DOMSource( doc ), new StreamResult( writer ) );
            return writer.toString();
        }
        catch( Exception e )
        {
            System.out.println( "XmlUtil.domToString: " + e );
            return "";
        }
    }


    /**
     * Appends <error code="type" error="message"/> to the root of the document; a null document
     * is left as it is.
     */
    public static void createErrorElement( Document doc, int type, String message )
    {
        if( doc == null )
        {
            return;
        }
        Element el = doc.createElement( "error" );
        el.setAttribute( "code", String.valueOf( type ) );
        el.setAttribute( "error", message );
        doc.getDocumentElement().appendChild( el );
    }
}
