/*
 * Edits one stored news source: the MIDlet fills in its description, link and list position before
 * showing the form, and Save replaces the source at that position in both the sources vector and
 * the on-screen list. Back leaves both as they were.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form for editing a news source.
 */
public class EditSourceForm extends Form implements CommandListener {
    private Command backCommand;
    private Command saveCommand;
	private TextField descriptionField;
	private TextField linkField;
    private NokiaReader reader;
    /**
     * Same position in sources and newsList; setIndex must run before Save is used.
     */
    private int index;

	/**
	 * Creates the edit form with a description and a link field.
	 */
	public EditSourceForm(NokiaReader reader) {
		super("Edit News Source");
        this.reader = reader;
    
		saveCommand = new Command("Save", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.BACK, 2);
        descriptionField = new TextField(null, null, NokiaReader.DESCRIPTION_MAX_LENGTH, TextField.ANY);
        linkField = new TextField(null, null, NokiaReader.LINK_MAX_LENGTH, TextField.ANY);
    
		addCommand(saveCommand);
		addCommand(backCommand);

		append(descriptionField);
		append(linkField);

		setCommandListener(this);
	}
	
	protected void setDescription(String description) {
		descriptionField.setString(description);
	}
	
	protected void setLink(String link) {
		linkField.setString(link);
	}

	protected void setIndex(int index) {
		this.index = index;
	}	

	public void commandAction(Command c, Displayable s) {
		if (c == saveCommand) {
			// Separators in the description turn into spaces, since loading splits each record at
			// its first one.
			descriptionField.setString(descriptionField.getString().replace(NokiaReader.SEPARATOR, ' '));	
      		// Replace the edited news source
	  		NewsSource source = new NewsSource(descriptionField.getString() , linkField.getString());
	 		// The link is stored as typed here, whereas the add path lowercases it.
	 		reader.sources.setElementAt(source, index);
	  		reader.newsList.set(index, descriptionField.getString(), null);
		}
		// Go back to the list
		reader.display.setCurrent(reader.newsList);
	}
}
