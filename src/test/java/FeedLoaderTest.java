/*
 * Checks how the program loads an RSS feed from a link and fills the headline list, and how it
 * reports a load that fails. The base class serves feeds on the loopback address. Each feed is
 * added as a source and picked from the source list. The test then waits for the headline list to
 * fill and be shown. The feed text mixes an entity, a CDATA section, an item whose title follows
 * its description, and an item with an empty title and a self-closed description.
 */
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class FeedLoaderTest extends ReaderTestCase {

    static final String FEED = "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Local</title>\n"
        + "<item><title>First &amp; foremost</title>\n  <description>\n    One line,\n    two lines.\n  </description>\n</item>\n"
        + "<item><description><![CDATA[Second <br>text]]></description><title>Second</title></item>\n"
        + "<item><title></title><description/></item>\n</channel></rss>\n";

    private String headlines() {
        String s = "";
        for (int i = 0; i < reader.headlinesList.size(); i++)
            s += reader.headlinesList.getString(i) + "|";
        return s;
    }

    /**
     * Waits both for the expected row count and for the list to be on screen before returning.
     */
    private void load(int source, int items) throws Exception {
        select(reader.newsList, source);
        waitUntil(() -> reader.headlinesList.size() == items);
        waitFor(reader.headlinesList);
    }

    @Test
    public void selectingASourceListsItsHeadlines() throws Exception {
        start("memory");
        addSource("Local", serve("/feed.rss", FEED));
        addSource("Other", serve("/other.rss", FEED.replace("First &amp; foremost", "Third")));
        // Rows 5 and 6 are the two sources added here, after the five built-in ones.
        load(5, 3);
        assertEquals("Local", reader.headlinesList.getTitle());
        // "&amp;" is decoded and each row ends with "|", so the empty third title shows as the
        // second "|" in "Second||".
        assertEquals("First & foremost|Second||", headlines());
        press(reader.headlinesList, "Back");
        waitFor(reader.newsList);

        load(6, 3);
        assertEquals("Other", reader.headlinesList.getTitle());
        assertEquals("Third|Second||", headlines());
        // An empty title and description read as empty texts.
        select(reader.headlinesList, 2);
        waitFor(reader.articleCanvas);
        // An empty headline and an empty description leave only the two-character joiner "# ".
        assertEquals("# ".length(), reader.articleCanvas.textLength);
    }

    /** A link nothing answers, then a document that ends before </rss>. */
    @Test
    public void aFailedLoadShowsTheErrorAndBackReturnsToTheSources() throws Exception {
        start("memory");
        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening, so the first link's connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        addSource("Nobody", "http://127.0.0.1:" + closed.getLocalPort() + "/feed.rss");
        // An HTML page parses, but it ends before any </rss>, which the parser reports as an early
        // end of document.
        addSource("Page", serve("/page.html", "<html><body><p>Not a feed</p></body></html>"));
        StringItem message = (StringItem) reader.infoForm.get(0);
        for (int source = 5; source <= 6; source++) {
            // The second failure must replace the first one's message, so the loop waits for text
            // that differs from what was already there.
            String before = message.getText();
            select(reader.newsList, source);
            waitUntil(() -> message.getText().startsWith("Error parsing XML!") && !message.getText().equals(before));
            waitFor(reader.infoForm);
            press(reader.infoForm, "Back");
            waitFor(reader.newsList);
        }
    }
}
