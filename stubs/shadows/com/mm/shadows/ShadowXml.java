// Stand-in for the native Expat parser behind android.util.Xml.parse, which Robolectric's host
// doesn't have: the same SAX events come from the JDK's parser, so the help lists read their XML.
package com.mm.shadows;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        if (encoding != null) {
            source.setEncoding(encoding.name().replace('_', '-'));
        }
        reader.parse(source);
    }
}
