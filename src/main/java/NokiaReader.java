/*
 * Keeps a list of news sources, each a description and a link, in memory and in a record store.
 * The constructor loads them from the store, or from built-in defaults when the store is empty,
 * and lists their descriptions in an implicit list whose positions match the sources vector.
 * Selecting an entry loads that source's feed into a shared headlines list, while Add, Edit and
 * Delete go through forms or change the vector and list together. On exit the store is deleted and
 * each source is written back as one record of description, separator and link.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * An RSS reader MIDlet that keeps a list of news sources.
 */  
public class NokiaReader extends MIDlet implements CommandListener {
    protected Display display;
    /**
     * Entries line up by index with sources; adding, editing and deleting change both.
     */
    protected List newsList;
    private Command exitCommand;
    private Command addCommand;
    private Command editCommand;
    private Command deleteCommand;

    protected static final int DESCRIPTION_MAX_LENGTH = 15;
    protected static final int LINK_MAX_LENGTH = 75;   
    protected static final String defaultTitles[] = {"ECommerce Times", "Humorous Quotes", "Book Reviews", "Slashdot.org", "Web Developer"};
    protected static final String defaultLinks[] = {"http://www.ecommercetimes.com/perl/syndication/rssfull.pl", "http://www.quotationspage.com/data/qotd.rss", "http://p.moreover.com/cgi-local/page?index_bookreviews+rss", "http://slashdot.org/slashdot.rss", "http://headlines.internet.com/internetnews/wd-news/news.rss"};
    protected Vector sources;           // contains all the news sources 
    private RecordStore recordStore;
    private static final String recordStoreName = "NewsSources";
    /**
     * Joins description and link in each stored record; both forms replace it with spaces in
     * descriptions, so the first one found marks the split.
     */
    protected static final char SEPARATOR='-';
    /**
     * Beyond the field limits, two bytes hold the length prefix that writeUTF puts before each
     * record's text and one holds the separator.
     */
    byte[] recordBuffer = new byte[DESCRIPTION_MAX_LENGTH + LINK_MAX_LENGTH + 3];

    private AddSourceForm addSourceForm;
    private EditSourceForm editSourceForm;
    /**
     * Built on the first selection and reused after that.
     */
    protected HeadlinesList headlinesList=null;
    protected ArticleCanvas articleCanvas;
    protected InfoForm infoForm;

    public NokiaReader()
    {
        display = Display.getDisplay(this);

        // Create menu commands
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand = new Command("Add", Command.SCREEN, 2);
        editCommand = new Command("Edit", Command.SCREEN, 3);
        deleteCommand = new Command("Delete", Command.SCREEN, 4);

        sources = new Vector();
        // Created before loading, which reports its errors on this form.
        infoForm = new InfoForm(this);

        // The store stays open only while loading; sources live in memory until exit.
        recordStore = openStore(recordStoreName);
        loadSources();
        closeStore(recordStore);

        // Create news list
        newsList = new List("News on the Go", List.IMPLICIT);
        // Appending in vector order makes each list index match its source's index.
        populateList();

        newsList.addCommand(exitCommand); 
        newsList.addCommand(addCommand);
        newsList.addCommand(editCommand);
        newsList.addCommand(deleteCommand);

        newsList.setCommandListener(this);

        // Create forms
        addSourceForm = new AddSourceForm(this);
        editSourceForm = new EditSourceForm(this);
        articleCanvas = new ArticleCanvas(this);
    }

    public void startApp() { display.setCurrent(newsList); }

    public void pauseApp() {}

    /**
     * Rewrites the store from scratch: deleting it first gives the new records IDs from 1 upward,
     * the range loadSources reads on the next start.
     */
    public void destroyApp(boolean unconditional) {

        deleteStore(recordStoreName);
        recordStore = openStore(recordStoreName);
        saveSources();
        closeStore(recordStore);
    }

    public void commandAction(Command c, Displayable s) {
        // Only the list's select action opens a feed; the headlines list is built once and reused,
        // taking the chosen source's link and its description as title.
        if (s == newsList && c == List.SELECT_COMMAND) {
            if (headlinesList == null)
                headlinesList = new HeadlinesList(this);               
            NewsSource source = (NewsSource)sources.elementAt(newsList.getSelectedIndex());
            headlinesList.loadFeed(source.getLink());
            headlinesList.setTitle(source.getDescription());
            display.setCurrent(headlinesList);
        }
        else if (c == addCommand) {
            display.setCurrent(addSourceForm);
        }
        else if (c == editCommand) {
            // An empty list leaves nothing to edit, so the command does nothing.
            if (newsList.size()>0) {
                int index = newsList.getSelectedIndex();
                NewsSource source = (NewsSource)sources.elementAt(index);
                editSourceForm.setDescription(source.getDescription());
                editSourceForm.setLink(source.getLink());
                editSourceForm.setIndex(index);

                display.setCurrent(editSourceForm);
            }
        }
        else if (c == deleteCommand) {
            // The last source cannot be deleted, which an info message reports; removing the same
            // index from both collections keeps them aligned.
            if (newsList.size() > 1) {
                    int i = newsList.getSelectedIndex();           
                    newsList.delete(i);
                    sources.removeElementAt(i);
            }
            else {
                infoForm.showMessage("Unable to delete...");
            }

        }
        else if (c == exitCommand) {
            // Sources are saved here because the platform does not call destroyApp after
            // notifyDestroyed.
            destroyApp(false);
            notifyDestroyed();
        }
    }

    /********** Private methods ***********/

    private RecordStore openStore(String storeName) {
        try {
            // Passing true creates the store when missing; on failure the error is shown and null
            // returned.
            return RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e) {
            showError(e.toString());
            return null;
        }
    }

    private void closeStore(RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
            showError(e.toString());
        }
    }

    private void deleteStore(String storeName){
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e){
            showError(e.toString());
        }
    }

    private void loadSources() { 
        try {
            // An empty store is seeded with the default sources, in order.
            if (recordStore.getNumRecords() < 1) {
                for (int i=0, n=defaultTitles.length; i < n; i++)                   
                    addSource(defaultTitles[i], defaultLinks[i]);               
            }
            else {
                // One stream pair reads every record: each is copied to the start of recordBuffer,
                // decoded, and reset rewinds the stream to position 0 for the next.
                ByteArrayInputStream bais = new ByteArrayInputStream(recordBuffer);
                DataInputStream dais = new DataInputStream(bais);
                for (int i = 1; i <= recordStore.getNumRecords(); ++i) { 
                    recordStore.getRecord(i, recordBuffer, 0);
                    // readUTF reads its two-byte length first, so bytes left in the buffer from a
                    // longer earlier record are ignored.
                    String feed = dais.readUTF();          
                    // Splits at the first separator: "News-abc" gives description "News" and link
                    // "abc".
                    int j = feed.indexOf(NokiaReader.SEPARATOR);
                    NewsSource source = new NewsSource(feed.substring(0, j), feed.substring(j+1, feed.length()));
                    sources.addElement(source);
                    bais.reset();
                }
                bais.close();          
                dais.close();
            } 
        } 
        catch (Exception e) {            
            showError(e.toString());          
        }  

    }          
   
    protected void addSource(String description, String link) {
        // Links are lowercased, and the source goes to the end of the vector.
        NewsSource source = new NewsSource(description, link.toLowerCase());
        sources.insertElementAt(source, sources.size());              
    }
    
    private void populateList() {
        for (int i=0; i<sources.size(); i++) {
            NewsSource source = (NewsSource)sources.elementAt(i);
            newsList.append(source.getDescription(), null);         
        }
    }

    private void saveSources() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i=0; i<sources.size(); i++) {
                NewsSource source = (NewsSource)sources.elementAt(i);
                // Each source becomes one writeUTF string of description, separator and link, the
                // layout loadSources splits.
                dos.writeUTF(source.getDescription()+NokiaReader.SEPARATOR + source.getLink());
                dos.flush();
                byte[] orecord= baos.toByteArray();
                recordStore.addRecord(orecord, 0, orecord.length);
                // Resetting after copying the bytes leaves each record holding only its own
                // source.
                baos.reset();              
            }
            baos.close();          
            dos.close();      
        }
        catch (Exception e) {
            showError(e.toString());
        }          
    }

    private void showError(String msg) {
        infoForm.showMessage("Msg: " + msg);
    } 

}
