import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This form displays a single text under a title.
 */
public class DetailForm extends Form implements CommandListener {
  private NokiaReader reader;
  private Command backCommand;
  private StringItem textItem;

  public DetailForm(NokiaReader reader) {
    // The title is set later through showTitle.
    super("");
    this.reader = reader;
    backCommand = new Command("Back", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);    

    textItem = new StringItem("", "");
          
    append(textItem);
  }

  protected void setText(String s) {
    textItem.setText(s);
  }

  /**
   * Sets the title of the form.
   */
  protected void showTitle(String title) {
    setTitle(title);
  }

  /**
   * Every command, Back included, returns to the headlines list.
   */
  public void commandAction(Command c, Displayable s) {
    // Back to the list
    reader.display.setCurrent(reader.headlinesList);
  }
}
