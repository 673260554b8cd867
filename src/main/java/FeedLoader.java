import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

import xml.pull.parser.XmlEvent;
import xml.pull.parser.XmlParser;

/**
 * This class is responsible for connecting to an RSS feed and parsing
 * the XML. The RSS items are added to the headlines list.
 */
public class FeedLoader implements Runnable {
  private String url;
  private InfoForm infoForm;
  private HeadlinesList headlinesList;
  private NokiaReader reader;

  /**
   * The loader adds the items of one feed to the given headlines list.
   */
  public FeedLoader(NokiaReader reader, String url, InfoForm infoForm, HeadlinesList headlinesList) {
    this.reader = reader;
    this.url = url;
    this.infoForm = infoForm;
    this.headlinesList = headlinesList;
  }

  // Entry point for Runnable.
  public void run() {
    parseFeed();
  }

  /**
   * Starts loading the feed in a new thread.
   */
  public void start() {
    // Parsing runs on its own thread so network and parse work stay off the thread that delivered
    // the command.
    Thread th = new Thread(this);
    try {
      th.start();
    } catch (Exception e) {
      infoForm.showMessage("Fatal: Unable to start the NewsReader.");
    }
  }

  /**
   * Connects to the feed and adds the title and description of each item
   * to the headlines list.
   */
  private void parseFeed() {
    ContentConnection c = null;
    InputStreamReader in = null;
    try {
      infoForm.showMessage("trying to connect ...");
      c = (ContentConnection)Connector.open(url);
      if (c==null) {
        infoForm.showMessage("no connection to \n" + url);
        return;
      }             
      infoForm.showMessage("reading ...");
      in = new InputStreamReader(c.openInputStream());
      infoForm.showMessage("parsing ...");
      XmlParser xml = new XmlParser(in);
      infoForm.showMessage("done parsing ...");
      XmlEvent xmle = xml.nextEvent(); // root
      String title = null, description = null;
      infoForm.showMessage("building news list ...");
      // The headlines list is shown before any item arrives, and items appear as they are parsed.
      reader.display.setCurrent(headlinesList);
      // event types: 64 = start tag, 16 = end tag
      do {
        xmle = xml.nextEvent();                   
        // Title and description are not cleared between items. An item lacking one of them is
        // added with the value from the previous item.
        if (xmle.getType() == 64 && xmle.getName().equals("item")) {
          xmle = xml.nextEvent();
          do {
            if (xmle.getType() == 64 && xmle.getName().equals("title")) {
              // The element text is taken from the event right after the start tag; an empty
              // element's next event is its end tag.
              xmle = xml.nextEvent();
              title = (xmle.getType() == 16) ? "" : xmle.getText();
            }
            else if (xmle.getType() == 64 && xmle.getName().equals("description")) {
              xmle = xml.nextEvent();
              description = (xmle.getType() == 16) ? "" : xmle.getText();
            }                      
            xmle = xml.nextEvent();
          } while(!(xmle.getType() == 16 && xmle.getName().equals("item")));         
          headlinesList.addItem(title, description);
        }          
      } while(!(xmle.getType() == 16 && xmle.getName().equals("rss")));
    } catch (Exception e) {
      infoForm.showMessage("Error parsing XML!"+e.toString());
    } finally {     
      try {
        if (in != null)
          in.close();
        if (c != null)
          c.close();
      } catch (IOException e) {
        infoForm.showMessage("IO exception"+e.toString());
      }
    }
  }    
}
