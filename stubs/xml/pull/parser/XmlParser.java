/*
 * Stand-in for the outside XML pull parser (xml.pull.parser), which no registry serves.
 * Written from FeedLoader's calls; it hands the parsing on to kXML 2.
 */
package xml.pull.parser;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
    private XmlPullParser parser = new KXmlParser();

    public XmlParser(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns the next start tag, end tag or text. A document that ends is an error, since the
     * caller reads until the end tag it waits for.
     */
    public XmlEvent nextEvent() throws IOException {
        try {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT)
                throw new IOException("unexpected end of document");
            if (type == XmlPullParser.START_TAG)
                type = 64;
            else if (type == XmlPullParser.END_TAG)
                type = 16;
            return new XmlEvent(type, parser.getName(), parser.getText());
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }
}
