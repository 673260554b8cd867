/*
 * Drives the article screen through the running program and checks its text layout, scrolling and
 * drawing. Each test starts the program and takes its article canvas. The article text comes
 * either from a served feed picked through the source and headline lists, or is set directly with
 * setHeadline and setDescription after pressing Back. Painting and key presses run on the event
 * thread through paint and press. Pixels are compared as a width-by-height RGB array whose
 * right-most column holds the scrollbar. The static justifyLine and the breakLine method are also
 * checked on their own with worked strings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArticleCanvasTest extends ReaderTestCase {

    private ArticleCanvas canvas;

    /**
     * Paints the canvas once into an offscreen image of its size and returns the pixels row by
     * row, so pixel (x, y) sits at y * width + x; the alpha byte is kept, so callers mask it off
     * before comparing colours.
     */
    private int[] paint() throws Exception {
        int[] rgb = new int[canvas.width * canvas.height];
        onEventThread(() -> {
            Image image = Image.createImage(canvas.width, canvas.height);
            canvas.paint(image.getGraphics());
            image.getRGB(rgb, 0, canvas.width, 0, 0, canvas.width, canvas.height);
        });
        return rgb;
    }

    private void press(int keyCode) throws Exception {
        onEventThread(() -> canvas.keyPressed(keyCode));
    }

    /** The right-most x with ink in the first line, the scrollbar's column left out. */
    private int inkEnd(int[] rgb) {
        // Stays -1 when the first line has no ink at all, so a caller's >= check against a text
        // width then fails.
        int end = -1;
        for (int y = 0; y < canvas.lineHeight; y++)
            for (int x = 0; x < canvas.width - 1; x++)
                if ((rgb[y * canvas.width + x] & 0xffffff) != ArticleCanvas.WHITE)
                    end = Math.max(end, x);
        return end;
    }

    private void show(String headline, String description) throws Exception {
        press(canvas, "Back");
        canvas.setHeadline(headline);
        canvas.setDescription(description);
    }

    @Test
    public void selectingAHeadlineShowsItsArticle() throws Exception {
        // Forty sentences, each on its own indented line, make the article run past one page, so
        // the scrollbar and the paging keys have something to act on.
        StringBuilder description = new StringBuilder("\n      ");
        for (int i = 0; i < 40; i++)
            description.append("Sentence number ").append(i).append(" is followed by some words.\n      ");
        description.append("It ends here.\n    ");
        start("memory");
        canvas = reader.articleCanvas;
        addSource("Local", serve("/feed.rss", "<rss><channel><item><title>Long</title>\n    <description>"
            + description + "</description></item>\n<item><title>Short</title><description>Two words</description></item></channel></rss>"));
        // Row 5 is the source just added, after the five built-in ones.
        select(reader.newsList, 5);
        waitUntil(() -> reader.headlinesList.size() == 2);
        select(reader.headlinesList, 0);
        waitFor(canvas);
        // The text is the headline, the two characters "# " and the description with its
        // whitespace counted as it stands; for the second item, "Short" and "Two words" give 16.
        assertEquals(("Long# " + description).length(), canvas.textLength);

        int[] first = paint();
        // Read on the event thread: the repaint that showing the canvas asks for may come after ours.
        onEventThread(() -> assertEquals(canvas.linesPerPage, canvas.pageLineCount));
        // The scrollbar is drawn in the right-most column, and the thumb colour must appear
        // somewhere in it.
        boolean thumb = false;
        for (int y = 0; y < canvas.height; y++)
            thumb |= (first[y * canvas.width + canvas.width - 1] & 0xffffff) == ArticleCanvas.THUMB_COLOR;
        assertTrue(thumb);

        // Offset of the first line of the second page: the down key moves one whole page, so the
        // scroll position must land exactly there.
        int next = canvas.lineOffsets[canvas.linesPerPage];
        press(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(next, canvas.scrollPos);
        paint();
        // Key 8 must move further down and key 2 back up; only the direction of each move is
        // checked, not its size.
        press(Canvas.KEY_NUM8);
        assertTrue(canvas.scrollPos > next);
        // Read before the key: the repaint it asks for may run while the test reads.
        next = canvas.scrollPos;
        paint();
        press(Canvas.KEY_NUM2);
        assertTrue(canvas.scrollPos < next);
        next = canvas.scrollPos;
        paint();
        press(canvas.getKeyCode(Canvas.UP));
        assertTrue(canvas.scrollPos < next);

        press(canvas, "Back");
        waitFor(reader.headlinesList);
        select(reader.headlinesList, 1);
        waitFor(canvas);
        assertEquals("Short# Two words".length(), canvas.textLength);
    }

    /** 5 spaces over 2 gaps: 3 to the right gap, 2 to the left; an indent is kept. */
    @Test
    public void justifyLineSpreadsSpacesFromTheRight() {
        StringBuffer line = new StringBuffer("ab cd ef");
        ArticleCanvas.justifyLine(line, 5);
        assertEquals("ab   cd    ef", line.toString());
        // The leading indent is not a gap, so the one gap between the words takes both extra
        // spaces: 1 plus 2 gives 3.
        line = new StringBuffer("  ab cd");
        ArticleCanvas.justifyLine(line, 2);
        assertEquals("  ab   cd", line.toString());
    }

    /** The last character is the one that overflowed; returns how many go to the next line. */
    @Test
    public void breakLineSplitsAfterSpaceOrPunctuationOrWithADash() throws Exception {
        start("memory");
        canvas = reader.articleCanvas;
        // Each case is the input, the line left behind and the count of characters moved on. "one
        // two" drops the space and moves "two", 3 characters. "abcdefgh" keeps six letters and a
        // dash and moves "gh". "%%%%%%%%" offers no break point and nothing to dash, so only the
        // last "%" moves.
        String[][] cases = {
            {"word x", "word", "1"}, {"word,x", "word,", "1"}, {"one two", "one", "3"},
            {"abcdefgh", "abcdef-", "2"}, {"12345678", "123456-", "2"}, {"abcdefg.", "abcde-", "3"},
            {"%%%%%%%%", "%%%%%%%", "1"}};
        for (int i = 0; i < cases.length; i++) {
            StringBuffer line = new StringBuffer(cases[i][0]);
            // The input string labels the assertion, so a failure names its case.
            assertEquals(cases[i][0], Integer.parseInt(cases[i][2]), canvas.breakLine(line, canvas.width));
            assertEquals(cases[i][1], line.toString());
        }
    }

    @Test
    public void theEndOfTheTextEndsThePage() throws Exception {
        start("memory");
        canvas = reader.articleCanvas;
        // The last character is drawn, whatever follows it.
        show("Title", "follows the break.");
        // Pixels of the plain text, which the markup cases below must match exactly.
        int[] plain = paint();
        // Ink at or past the width of everything before the full stop shows that the full stop,
        // the last character, was painted.
        assertTrue(inkEnd(plain) >= canvas.font.stringWidth("Title# follows the break"));
        // Markup is not drawn, also where it ends the text.
        show("Title", "<p>follows the break.</p>");
        assertArrayEquals(plain, paint());
        // A lone "<" at the very end counts as markup too and leaves the pixels unchanged.
        show("Title", "follows the break.<");
        assertArrayEquals(plain, paint());
        show("Title", "follows the break.   \n   ");
        assertTrue(inkEnd(paint()) >= canvas.font.stringWidth("Title# follows the break"));

        // A text whose end falls on the page's last line has no next page.
        StringBuilder lines = new StringBuilder();
        // For example, 10 lines per page gives nine copies of "a\n\n" and then one "a"; the test
        // expects this to fill exactly one page.
        for (int i = 1; i < canvas.linesPerPage; i++)
            lines.append("a\n\n");
        show("T", lines + "a");
        paint();
        // The page is full, yet key 8 must not scroll, since nothing lies past the last line.
        assertEquals(canvas.linesPerPage, canvas.pageLineCount);
        press(Canvas.KEY_NUM8);
        assertEquals(0, canvas.scrollPos);
        paint();
    }
}
