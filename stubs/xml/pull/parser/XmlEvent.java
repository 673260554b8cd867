/*
 * Stand-in for the outside XML pull parser's event (xml.pull.parser), which no registry serves.
 * Written from FeedLoader's calls; the parsing itself is kXML 2's, through XmlParser.
 */
package xml.pull.parser;

public class XmlEvent {
    private int type;
    private String name;
    private String text;

    XmlEvent(int type, String name, String text) {
        this.type = type;
        this.name = name;
        this.text = text;
    }

    /** 64 for a start tag, 16 for an end tag, another value for text and the rest. */
    public int getType() { return type; }

    /** A tag's name. */
    public String getName() { return name; }

    /** A text's content, entities decoded and CDATA included. */
    public String getText() { return text; }
}
