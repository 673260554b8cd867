package javax.microedition.lcdui;

/**
 * Test helper: fires a screen's commands as the phone's keys would.
 */
public class Commands {

    /** Fires the command with this label, as its soft key would. */
    public static void press(Displayable screen, String label) {
        for (int i = 0; i < screen.getCommands().size(); i++) {
            Command c = (Command) screen.getCommands().elementAt(i);
            if (c.getLabel().equals(label)) {
                screen.getCommandListener().commandAction(c, screen);
                return;
            }
        }
        throw new IllegalArgumentException("no command " + label + " on " + screen.getTitle());
    }

    /** Selects row index of an implicit list, as the select key would. */
    public static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
    }
}
