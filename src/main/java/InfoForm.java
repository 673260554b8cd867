/*
 * Shows one status or error message at a time, bringing itself to the screen with each message;
 * Back returns to the sources list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A form for generic messages.
 */
public class InfoForm extends Form implements CommandListener {
  private Command backCommand;
  private StringItem messageItem;
  private NokiaReader reader;

  public InfoForm(NokiaReader reader) {
    super("Information");
    this.reader = reader;
    backCommand = new Command("Back", Command.BACK, 2);
    messageItem = new StringItem("Please wait", "");  
    addCommand(backCommand);
    append(messageItem);
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
    reader.display.setCurrent(reader.newsList);
  }

  /**
   * Shows a message.
   * @param message Message to show.
   */
  public void showMessage(String message) {
    // Each call replaces the previous text and takes over the display, including calls made from
    // the feed loader's thread.
    messageItem.setText(message);
    reader.display.setCurrent(this);
  }
}
