/*
 * Shows an article's headline and description as justified, word-wrapped pages with a scrollbar.
 * setHeadline prepends the headline and a marker; setDescription appends the description with
 * "<br" tags turned into newlines, and paint skips other tags. paint lays out one screen from
 * scrollPos and records where each line starts, which scrollToLine uses to jump a page forward,
 * while scrollLines walks backwards by measured widths. Back clears the text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ui.text.wrap.canvas.WrapCanvas;

/**
 * Canvas to display an article's description text.
 */
public class ArticleCanvas extends WrapCanvas implements CommandListener {

    private NokiaReader reader;
    private Command backCommand;
    private String text;
    int width, height, lineHeight, linesPerPage, pageLineCount;
    /**
     * Indexed by screen line, with one extra slot that paint fills with the offset just past the
     * last line it drew.
     */
    int[] lineOffsets;
    /**
     * Parallel to lineOffsets: the character a line follows, '\n' for a paragraph start, which
     * decides whether its leading spaces become an indent or are dropped.
     */
    char[] lineBreakChars;
    char lastChar;
    Font font;
    int spaceWidth, dashWidth;
    int scrollPos = 0, textLength;    
    boolean horizontalBar;

    static final int TRACK_COLOR = 0x8080ff; // scrollbar track color
    static final int THUMB_COLOR = 0xff0000; // scrollbar thumb color
    static final int MIN_THUMB_LENGTH = 3; // minimum thumb length

    static final int WHITE = 0xffffff;
    static final int BLACK = 0x000000;
    static final int INDENT_LIMIT = 3;
    static final int SCROLL_STEP = 1;
    static final String SEPARATOR_TEXT = "# ";

    public ArticleCanvas(NokiaReader reader) {
        this.reader = reader;
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        width = getWidth();
        height =  getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One pixel less than the font height packs lines closer; e.g. a 13-pixel font gives
        // 12-pixel lines, and a 160-pixel screen holds 13 of them.
        lineHeight = font.getHeight() - 1; // line spacing
        linesPerPage = height / lineHeight;
        spaceWidth = font.charWidth(' ');
        dashWidth = font.charWidth('-');

        lineOffsets = new int[linesPerPage + 1];
        lineBreakChars =  new char[linesPerPage + 1];
        lastChar = '\n';
        // Leftover pixels below the last full line put the scrollbar along the bottom row,
        // otherwise it runs down the right edge; in the example above 4 pixels remain, so the bar
        // is horizontal.
        horizontalBar = ((height % lineHeight) != 0);
        text = "";       
    }

    protected void appendText(String t) {
        scrollPos = 0;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<t.length(); i++) {
            // A '<' is only tested when three more characters follow; "a<br>b" becomes "a\nb"
            // because i jumps past "<br" and the loop step skips the '>'.
            if (t.charAt(i)=='<' && i+3<t.length()) {               
                if (t.charAt(i+1)=='b' && t.charAt(i+2)=='r') {
                    i+=3;
                    // skip "<br"; the loop increment skips one more character
                    sb.append('\n');
                }
                else
                    sb.append('<'); // other tags stay whole for paint to skip
            }
            else
                sb.append(t.charAt(i));
        }
        // Appending keeps a headline prepended before, so it shows first, and scrollPos was reset
        // so the view starts at the top.
        text = text + sb.toString();
        textLength = text.length();
        repaint();       
    }

    protected void prependText(String t) {
        text = t + SEPARATOR_TEXT + text;
    }

    /**
     * HeadlinesList sets the item's title here, then its description through setDescription.
     */
    protected void setHeadline(String headline) {
        prependText(headline);
    }

    protected void setDescription(String description) {
        appendText(description);
    }

    public void commandAction(Command c, Displayable s) {
        reader.display.setCurrent(reader.headlinesList);
        text = "";        
    }

    /**
     * Spreads spaces extra blanks over the gaps, where each space after the leading indent counts
     * as a gap; a line with no gap is left as is. Example: 5 over 2 gaps gives extra 2 and rem 1,
     * so the right gap gains 3 and the left gap 2.
     */
    static void justifyLine(StringBuffer line, int spaces) {
        int i;
        if (spaces > 0) {
            // skip all preceding spaces
            for (i=0; line.charAt(i) == ' '; i++);
            
            // count words (= number of following spaces)
            int words=0, len = line.length(); i++;
            for (; i < len; i++) {
                if (line.charAt(i) == ' ') 
                	words++;
            }
            
            if (words != 0) {
                int extra = spaces / words;
                int rem = spaces % words;
                
                // Walking leftwards from the end, each insert at i shifts only characters at i and
                // after, so the positions still to be visited stay valid.
                do {                    
                    if (line.charAt(--i) == ' ') {
                        for (int j=0; j<extra; j++) 
                            line.insert(i, ' ');
                        
                        if (rem != 0) {
                            line.insert(i, ' ');
                            rem--;
                        }
                        words--;                        
                    }
                } 
                while (words != 0);             
            }
        }
    }

    private static boolean isBreakChar(char ch) {
        return (ch==' ' || ch=='!' || ch=='.' || ch==',' || ch==';' || ch=='?'|| ch=='-' || ch=='+' || ch=='=' || ch==')' || ch=='}' || ch==']' || ch=='\\' || ch=='/' || ch==':');
    }

    /**
     * The last character of line is the one that overflowed. paint passes its measured width as
     * lineWidth. Returns how many characters to give back to the text offset so the next line
     * reads them again.
     */
    int breakLine(StringBuffer line, int lineWidth) {
        // Tries, in order, a break right after a break character, a hyphen inside a word, then a
        // hard cut before the overflowing character; the first two justify what stays, the cut
        // does not.
        int lastIndex = line.length()-1;
        
        char after = 0;
        char before = line.charAt(lastIndex);
        char here = line.charAt(lastIndex-1);
        int breakWidth = lineWidth;
        int len = line.length();

        // A space before the overflowing character is dropped together with it; other punctuation
        // stays. Either way only the overflowing character is reread.
        if (isBreakChar(here)) {  
            if (here == ' ') {
                line.delete(lastIndex-1, len);
                breakWidth -= (spaceWidth + font.charWidth(before));
            } else {
                line.delete(lastIndex, len);
                breakWidth -= font.charWidth(before);
            }
            justifyLine(line, (width - breakWidth)/spaceWidth);
            return 1;
        }

        // the following loop basically tries to break between Number,Letter,Nuber-hyphenated-mixes, and continues on to other punctuation breaks
        for (int i=lastIndex; i>1; i--) {
            after = before;
            before = line.charAt(i-1);
            breakWidth -= font.charWidth(after);                 
            if (isBreakChar(line.charAt(i-2))) { // break right after a break character
                if (line.charAt(i-2) == ' ') {
                    line.delete(i-2, len);
                    breakWidth -= (spaceWidth + font.charWidth(before));
                } else {
                    line.delete(i-1, len);
                    breakWidth -= font.charWidth(before);
                }
                justifyLine(line, (width - breakWidth)/spaceWidth);
                // Counts characters from index i-1 to the end, so the next line starts at before;
                // a deleted space is not reread. Example: "ab cd" overflowing at 'd' keeps "ab"
                // and returns 2.
                return len - i + 1;                       
            }
            // A dash goes between two letters, between a letter and a digit not followed by
            // another digit, or between two digits, and only when CharTypes.isHyphenatable accepts
            // the character at i+1, so at least two characters carry over.
            if (i+1 < len && CharTypes.isHyphenatable(line.charAt(i+1)) && ( (CharTypes.isLetter(before) && (CharTypes.isLetter(after) || (CharTypes.isDigit(after) && !CharTypes.isDigit(line.charAt(i+1)))) ) || (CharTypes.isDigit(before) && CharTypes.isDigit(after)) ))  {
                line.delete(i, len);
                line.insert(i, '-');
                breakWidth +=  dashWidth;
                justifyLine(line, (width - breakWidth)/spaceWidth);
                return len - i;
            }
        }

        // With no break point the overflowing character alone is cut and reread, splitting the
        // word without a dash.
        line.deleteCharAt(len-1);
        return 1;
    }

    protected void keyPressed(int keyCode) {
        // Raw key codes and game actions are both checked; the number keys the first switch takes
        // are not read again as game actions. Down jumps to the next-page offset recorded by
        // paint; up walks back a page.
        switch (keyCode) {
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                scrollToLine(this.linesPerPage);
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                scrollLines(this.linesPerPage);
                break;
        }
        switch ((keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8) ? 0 : getGameAction(keyCode)) {
            case Canvas.UP:
                scrollLines(this.linesPerPage);
                break;
            case Canvas.DOWN:
                scrollToLine(this.linesPerPage);
                break;
        }
        repaint();
    }

    protected void paint(Graphics g) {

        boolean complete = false;
        // Painting works on copies of scrollPos and lastChar, so redrawing does not move the view.
        int ofs = scrollPos;
        char lbc = lastChar; 

        g.setColor( WHITE );
        g.fillRect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
        g.setColor(BLACK);
        g.setFont( font );
        pageLineCount = 0; 
        for (int line=0; !complete && line < linesPerPage; line++) { 
            lineOffsets[line] = ofs;
            lineBreakChars[line] = lbc;
            pageLineCount++;
            int lineWidth = 0;            
            StringBuffer sb = new StringBuffer();

            do { 
                char ch = text.charAt(ofs++);                
                if (ch == '<') {
                    while(ofs < textLength && text.charAt(ofs++) != '>');
                    continue;
                }
             
                if (ch == ' ') { 
                    if (lbc == '\n') { 
                        // Up to INDENT_LIMIT spaces after a paragraph break are kept as an indent;
                        // elsewhere a space after a space or at a line start is dropped.
                        if (sb.length() < INDENT_LIMIT) {
                            sb.append(ch);
                            lineWidth += spaceWidth;
                        }
                        continue; 
                    } 
                    if (lbc == ' ' || sb.length() == 0)
                        continue;
                } 
                else {
                    // A single newline flows on as a space. A newline followed by a space or
                    // another newline, or ending the text, ends the line as a paragraph break.
                    if (ch == '\n') { 
                        char nch = (ofs < textLength) ? text.charAt(ofs) : '\n';
                        if (nch==' ' || nch=='\n') {
                            lbc = '\n';
                            break; 
                        } 
                        ch = ' ';
                    } 
                }
                sb.append(ch);
                lineWidth += font.charWidth(ch);
                lbc = ch;              
            } 
            while (lineWidth <= width && ofs < textLength);              
          
            // An overflowing space is simply removed before justifying; otherwise breakLine trims
            // the line and its return value steps ofs back so the cut characters start the next
            // line.
            if (lineWidth > width) {
                if (lbc == ' ' || lbc == '\n') { 
                    sb.deleteCharAt(sb.length()-1);                    
                    lineWidth -= spaceWidth;                  
                    justifyLine(sb, (width - lineWidth)/spaceWidth);
                }
                else
                    ofs -= breakLine(sb, lineWidth);                
            }
            complete = (ofs == textLength);
          
            g.drawString(sb.toString(), 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        lineOffsets[pageLineCount] = ofs;
        lineBreakChars[pageLineCount] = lbc;

        if(textLength != 0) {
            if( horizontalBar ) {
                // Thumb length is the shown share of the text scaled to the bar: 300 of 1200
                // characters on a 176-pixel bar gives 44 pixels.
                int length = ((ofs - scrollPos) * width) / textLength;
                if(length < MIN_THUMB_LENGTH)  length = MIN_THUMB_LENGTH;
                int start = (scrollPos * width) / textLength;
                g.setColor(TRACK_COLOR);
                g.drawLine(0, height - 1, width, height - 1);
                g.setColor(THUMB_COLOR);
                g.drawLine(start, height - 1, start + length, height - 1);
            }
            else {
                int length = ((ofs - scrollPos) * height) / textLength;
                if(length < MIN_THUMB_LENGTH)  length = MIN_THUMB_LENGTH;
                int start = (scrollPos * height) / textLength;
                g.setColor(TRACK_COLOR);
                g.drawLine(width - 1, 0, width - 1, height);
                g.setColor(THUMB_COLOR);
                g.drawLine(width - 1, start, width - 1, start + length);
            }
        }   
    } 
    
    /**
     * Moves scrollPos back by the given count of lines, counting a line at each newline or
     * whenever summed raw widths pass the screen width, without paint's tag skipping or space
     * collapsing.
     */
    void scrollLines(int lines) {        
        int ofs = scrollPos, lineWidth = 0; 
        lastChar = '\n';
        
        while(--ofs >= 0 && lines > 0) {
            char ch = text.charAt(ofs);
            if(ch == '\n') {
                lineWidth = 0;
                lines--;
                lastChar = '\n';
            }
            else {
                lineWidth += font.charWidth(ch);
                if(lineWidth > width) {
                    lineWidth = 0;
                    lines--;
                    lastChar = ' ';
                }
            }
        }
        // The pre-decrement leaves ofs one before where counting finished, so scrollPos lands on
        // the character that completed the last line, or 0 at the text start.
        scrollPos = ofs+1;
    }
    
    void scrollToLine(int line) {
        // Pages forward only when the last paint filled every line, since only then is lineOffsets
        // complete, and did not reach the end of the text.
        if (pageLineCount == linesPerPage && lineOffsets[linesPerPage] < textLength) {
            if (line>this.linesPerPage) line=this.linesPerPage;
            scrollPos = lineOffsets[line];
            lastChar = lineBreakChars[line];
        }   
    }
}
