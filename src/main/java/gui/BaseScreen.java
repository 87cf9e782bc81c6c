package gui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Base class for all screens.
 */
abstract class BaseScreen implements CommandListener {

    /** a command, which leads the user one level up */
    protected static final Command backCommand = new Command("Zurück",
            Command.BACK, 2);
    /** a command, which leads the user to the help of the current screen */
    protected static final Command helpCommand = new Command("Hilfe",
            Command.HELP, 5);
    /** the MIDlets display */
    protected Display display;
    /** the previous screen */
    private Displayable previousScreen;
    /** contains the screens helptext */
    protected String helpText = "Wählen Sie im Hauptmenü den Punkt Anleitung um Hilfe zu HandyVok zu bekommen.";

    /**
     * loads a screen to switch to
     * 
     * @param myDisplay
     *            the display (same for the whole application)
     */
    protected BaseScreen(final Display myDisplay) {
        // The previous screen is captured at construction, so a screen must be created before it
        // replaces the current one. A null display leaves both fields null.
        if (myDisplay != null) {
            display = myDisplay;
            // store the previous screen
            previousScreen = display.getCurrent();
        }
    }

    /**
     * invoked when a command is selected... should be overwritten by the
     * screens.
     * 
     * @param cmd
     *            Command that has been selected.
     * @param screen
     *            which screen the command belongs to.
     */
    public void commandAction(final Command cmd, final Displayable screen) {
        if (cmd == backCommand) { // end the topmost screen
            // Returns to whatever was current when this screen was constructed.
            display.setCurrent(previousScreen);
        }
        // Checked separately from back. showScreen adds only back, so help works only where a
        // subclass adds helpCommand.
        if (cmd == helpCommand) { // show the help for the current screen
            Alerts.show("Hilfe", AlertType.INFO, helpText, display, null, null,
                    0, null);
        }
    }

    /**
     * shows the given screen using the display of this class.
     * 
     * @param pScreen
     *            the screen to show.
     */
    protected final void showScreen(final Displayable pScreen) {
        // add standard commands
        pScreen.addCommand(BaseScreen.backCommand);
        // A Displayable has one listener, so this replaces any earlier one. Overriding subclasses
        // need super.commandAction for back and help.
        pScreen.setCommandListener(this);
        // and switch to the screen
        display.setCurrent(pScreen);
    }

    /**
     * @return the previous screen.
     */
    protected final Displayable getPreviousScreen() {
        return previousScreen;
    }

}
