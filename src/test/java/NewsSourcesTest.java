/*
 * Checks the source list: its built-in entries, adding, editing and deleting through forms, and
 * keeping the sources in the record store across an exit and a new start. The sources() helper
 * renders every row with the stored source behind it. Each assertion on it therefore also proves
 * that the list and the stored vector agree in count and order. Tests on "memory" begin with an
 * empty store and get the five built-in sources. Tests on "file" use the store kept on disk, and
 * one of them writes an unreadable record into it directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewsSourcesTest extends ReaderTestCase {

    /** Each row of the list beside its source, "description|link". */
    private String sources() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < reader.newsList.size(); i++) {
            NewsSource source = (NewsSource) reader.sources.elementAt(i);
            assertEquals(reader.newsList.getString(i), source.getDescription());
            s.append(source.getDescription()).append('|').append(source.getLink()).append('\n');
        }
        // Checked after the loop, since the loop only visits rows the list has and would miss
        // extra stored sources.
        assertEquals(reader.sources.size(), reader.newsList.size());
        return s.toString();
    }

    @Test
    public void startListsTheDefaultSourcesInOrder() throws Exception {
        start("memory");
        assertEquals("News on the Go", reader.newsList.getTitle());
        assertEquals("ECommerce Times|http://www.ecommercetimes.com/perl/syndication/rssfull.pl\n"
            + "Humorous Quotes|http://www.quotationspage.com/data/qotd.rss\n"
            + "Book Reviews|http://p.moreover.com/cgi-local/page?index_bookreviews+rss\n"
            + "Slashdot.org|http://slashdot.org/slashdot.rss\n"
            + "Web Developer|http://headlines.internet.com/internetnews/wd-news/news.rss\n", sources());
    }

    @Test
    public void addAppendsTheSourceAndBackLeavesTheList() throws Exception {
        start("memory");
        String before = sources();
        Form form = open("Add");
        assertEquals("Add News Source", form.getTitle());
        ((TextField) form.get(0)).setString("Ignored");
        // Back on the Add form discards what was typed, leaving the list unchanged.
        press(form, "Back");
        waitFor(reader.newsList);
        assertEquals(before, sources());

        addSource("Local-News", "HTTP://127.0.0.1/Feed.RSS");
        // On saving, the description's dash becomes a space and the link is lower-cased.
        assertEquals(before + "Local News|http://127.0.0.1/feed.rss\n", sources());
    }

    @Test
    public void editReplacesTheSelectedSourceAndBackChangesNothing() throws Exception {
        start("memory");
        String before = sources();
        reader.newsList.setSelectedIndex(1, true);
        Form form = open("Edit");
        assertEquals("Edit News Source", form.getTitle());
        assertEquals("Humorous Quotes", ((TextField) form.get(0)).getString());
        assertEquals("http://www.quotationspage.com/data/qotd.rss", ((TextField) form.get(1)).getString());
        ((TextField) form.get(0)).setString("Changed");
        press(form, "Back");
        waitFor(reader.newsList);
        assertEquals(before, sources());

        // Edit shows the very same form object again.
        assertEquals(form, open("Edit"));
        ((TextField) form.get(0)).setString("Quote-Day");
        ((TextField) form.get(1)).setString("http://127.0.0.1/q.rss");
        press(form, "Save");
        waitFor(reader.newsList);
        // Save puts the new values in row 1 where the old ones were, with the dash turned into a
        // space as Add does.
        assertEquals(before.replace("Humorous Quotes|http://www.quotationspage.com/data/qotd.rss",
            "Quote Day|http://127.0.0.1/q.rss"), sources());
    }

    @Test
    public void deleteRemovesTheSelectedSourceButKeepsTheLast() throws Exception {
        start("memory");
        String before = sources();
        reader.newsList.setSelectedIndex(3, true);
        press(reader.newsList, "Delete");
        assertEquals(before.replace("Slashdot.org|http://slashdot.org/slashdot.rss\n", ""), sources());
        // Deletes down to one row; the next Delete is refused with a message and that row stays.
        while (reader.newsList.size() > 1)
            press(reader.newsList, "Delete");
        press(reader.newsList, "Delete");
        waitFor(reader.infoForm);
        assertEquals("Unable to delete...", ((StringItem) reader.infoForm.get(0)).getText());
        assertEquals(1, reader.sources.size());
        press(reader.infoForm, "Back");
        waitFor(reader.newsList);
    }

    /** Both fields full: the record also holds the separator's byte. */
    @Test
    public void exitKeepsTheSourcesForTheNextStart() throws Exception {
        // "file" keeps the store on disk, so the second start reads what the first one's Exit
        // saved.
        start("file");
        reader.newsList.setSelectedIndex(0, true);
        press(reader.newsList, "Delete");
        addSource("ABCDEFGHIJKLMNO", "http://127.0.0.1/a-feed/x-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-yx-y");
        String before = sources();
        press(reader.newsList, "Exit");

        start("file");
        assertEquals(before, sources());
    }

    /** A record that does not split is shown as an error, and the program still starts. */
    @Test
    public void aBadRecordIsReportedAndTheRestLoad() throws Exception {
        start("file");
        String before = sources();
        press(reader.newsList, "Exit");
        // Cleared so that stop() after the test does not press Exit on this finished instance; the
        // next start sets it again.
        reader = null;
        // Opened without creating it, so the earlier start and Exit must have left a store under
        // this name.
        RecordStore store = RecordStore.openRecordStore("NewsSources", false);
        byte[] bad = {0, 4, 'n', 'o', 'n', 'e'};
        store.addRecord(bad, 0, bad.length);
        store.closeRecordStore();

        start("file");
        assertEquals(before, sources());
        // The bad record is left out of the list, and its error appears on the info form with a
        // "Msg: " prefix.
        assertTrue(((StringItem) reader.infoForm.get(0)).getText().startsWith("Msg: "));
    }
}
