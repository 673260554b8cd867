/*
 * Collects a description and a link for a new news source and, on Save, passes them to the MIDlet,
 * which stores the source and appends its description to the sources list. Save and Back both
 * return to that list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form for adding a news source.
 */
public class AddSourceForm extends Form implements CommandListener {
  private Command backCommand;
  private Command saveCommand;
  protected TextField descriptionField;
  protected TextField linkField;
  private NokiaReader reader;

  /**
   * Creates the add form with a description and a link field.
   */
  public AddSourceForm(NokiaReader reader) {
    super("Add News Source");
    this.reader = reader;
    saveCommand = new Command("Save", Command.SCREEN, 1);
    backCommand = new Command("Back", Command.BACK, 2);
    // Both field limits come from the MIDlet's constants, which also size the buffer it reads
    // stored records into.
    descriptionField = new TextField("Description", null, NokiaReader.DESCRIPTION_MAX_LENGTH, TextField.ANY);
    linkField = new TextField("Link", null, NokiaReader.LINK_MAX_LENGTH, TextField.ANY);

    addCommand(saveCommand);
    addCommand(backCommand);

    append(descriptionField);
    append(linkField);

    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
    if (c == saveCommand) {
      // Separator characters in the description become spaces, because a stored record is split
      // into description and link at its first separator.
      descriptionField.setString(descriptionField.getString().replace(NokiaReader.SEPARATOR, ' '));
      reader.addSource(descriptionField.getString(), linkField.getString());
      reader.newsList.append(descriptionField.getString(), null);                  
    }
    // Go back to the list
    reader.display.setCurrent(reader.newsList);
  }
}
