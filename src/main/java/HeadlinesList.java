/*
 * Shows a feed's headlines as an implicit-select list and opens the chosen one on the reader's
 * article canvas. loadFeed empties the list and both vectors, then starts a FeedLoader that
 * refills them through addItem. Selecting an entry hands its title and description to the canvas,
 * and any other command returns to the news list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HeadlinesList extends List
    implements CommandListener {
    
    private NokiaReader reader;
    
    private Command backCommand;
    /**
     * Kept index-aligned with the list entries; addItem appends to titles, descriptions and the
     * list together, so one selected index reads both vectors.
     */
    private Vector titles;
    private Vector descriptions;
    
    public HeadlinesList(NokiaReader reader) {
        super("Headlines", List.IMPLICIT);
        this.reader = reader;
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        
        titles = new Vector();
        descriptions = new Vector();
    }
    
    protected void clear() {
        titles.removeAllElements();
        descriptions.removeAllElements();
        // Removes entry 0 until none remain, so the list ends as empty as the two vectors cleared
        // above.
        while(size() > 0) {delete(0);}
    }
    
    protected void loadFeed(String url) {
        clear();
        // The loader fills this list back through addItem
        new FeedLoader(reader, url, reader.infoForm, this).start();
    }
    
    public void addItem(String title, String description) {
        titles.addElement(title);
        descriptions.addElement(description);
        append(title, null);
    }
    
    public void commandAction(Command c, Displayable d) {
        if(c == List.SELECT_COMMAND) {
            // The selected index reads both vectors because addItem keeps them aligned with the
            // list entries.
            String title = (String)titles.elementAt(getSelectedIndex());
            reader.articleCanvas.setHeadline(title);
            
            String description = (String)descriptions.elementAt(getSelectedIndex());
            reader.articleCanvas.setDescription(description);
            
            reader.display.setCurrent(reader.articleCanvas);
        } else {
            reader.display.setCurrent(reader.newsList);
        }
    }
}
