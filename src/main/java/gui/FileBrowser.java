package gui;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import app.language.FileNavigator;

/**
 * A simple file browser. It shows the currently selected directory in a
 * {@link javax.microedition.lcdui.List} and lets the user navigate through the
 * file system; optionally, it can also offer importing a file or exporting
 * data into a new file (see {@code showFileSelect} and {@code setExportContent}).
 */
final class FileBrowser implements CommandListener {
	// The display for this MIDlet
	private Display display;

	// Command to return to the calling screen
	private Command exitCommand = new Command("Exit", Command.EXIT, 4);

	// The file system navigator, see below
	private FileNavigator navigator;

	// Used both for file export and directory creation
	private TextField nameField;

	// Cached icons for file and directory lists
	private Image folderIcon, fileIcon;

	private Command parentCommand = new Command("Ebene höher", "auf die höhere Ebene wechseln",  Command.ITEM, 2);
	private Command viewCommand   = new Command("Anzeigen", Command.ITEM, 1);
	private Command importCommand = new Command("Importieren", Command.ITEM, 1);
	private Command exportCommand = new Command("Exportieren", Command.ITEM, 2);
	private Command newFolderCommand = new Command("N. Verzeich.", "Neues Verzeichnis",Command.ITEM, 3);
	private Command okFileCommand = new Command("OK", Command.OK, 1);
	/**
	 * A second OK command with the same label, distinct from okFileCommand, lets commandAction
	 * tell a folder name from an export name by identity.
	 */
	private Command okFolderCommand = new Command("OK", Command.OK, 1);
	private Command backCommand   = new Command("Zurück", Command.BACK, 2);

	// The displayable which gets restored when we exit
	private Displayable previous;

	/**
	 * Both flags are only ever set to true, so once set, every later listing of this browser
	 * offers import or export.
	 */
	private boolean importEnabled = false;
	private boolean exportEnabled = false;

	private CommandListener listener;
	private Command selectCommand;
	private String exportContent;

	/**
	 * Inits a new file browser for the given display.
	 * 
	 * @param display
	 *            the MIDlet's display.
	 * @param previous
	 *            the displayable to return to when the file browser exits.
	 */
	protected FileBrowser(Display display, Displayable previous) {
		this.display = display;
		this.previous = previous;
		this.navigator = new FileNavigator();
		// Icons are loaded once here and shared by every list that showList builds.
		this.folderIcon = VokTrainerMIDlet.imageLoader.loadScaledImage("/folder_classic", (byte) 0);
		this.fileIcon = VokTrainerMIDlet.imageLoader.loadScaledImage("/bullet_blue", (byte) 0);
	}

	// CommandListener interface implementation
	/**
	 * Handles the commands of the browser's lists and forms.
	 * 
	 */
	public final void commandAction(Command c, Displayable d) {

		// Open the selected entry or the parent directory
		if (c == viewCommand || c == importCommand || c == parentCommand) {
			// These commands are only attached to the directory List, so d is always that list;
			// viewCommand is its select command, so a plain selection also lands here.
			List l = (List) d;
			// The parent command ignores the selection and passes ".." as the entry name.
			String item = c != parentCommand ? l.getString(l.getSelectedIndex())
					: "..";

			// File access runs on its own thread so the event thread is not blocked by I/O or a
			// permission prompt.
			Thread t = new Thread(new FileSelectTask(this, item, c));
			t.start();
		}

		// Export file of name nameField.getString()
		else if (c == exportCommand) {
			Form f = new Form("Neue Datei");
			// The name is limited to 20 characters; the default is prefilled so OK works without
			// typing.
			nameField = new TextField("Geben Sie den Dateinamen ein:",
					"Vokabel-Export.HVE", 20, TextField.NON_PREDICTIVE);
			f.append(nameField);
			f.addCommand(okFileCommand);
			f.addCommand(backCommand);
			f.setCommandListener(this);
			display.setCurrent(f);
		}

		// Make a new directory
		else if (c == newFolderCommand) {
			Form f = new Form("Neues Verzeichnis");
			nameField = new TextField("Name", "Neues Verzeichnis", 20,
					TextField.NON_PREDICTIVE);
			f.append(nameField);
			f.addCommand(okFolderCommand);
			f.addCommand(backCommand);
			f.setCommandListener(this);
			display.setCurrent(f);
		}

		else if (c == okFolderCommand) {
			// nameField was set by whichever form was shown last, so here it holds the folder
			// name.
			final String dir = nameField.getString();

			// An empty name shows an error alert over the form and leaves the user there; nothing
			// is created.
			if (dir != null && !dir.equals("")) {
				Thread t = new Thread(new CreateFolderTask(this, dir));
				t.start();
				return;
			}
			Alerts
					.show("Fehler!", AlertType.ERROR,
							"Ordnername ist leer. Geben Sie bitte einen Ordnernamen an.",
							display, null, null, 0, null);
		}

		else if (c == okFileCommand) {
			String name = nameField.getString();

			if (name != null && !name.equals("")) {
				Thread t = new Thread(new ExportFileTask(this, name));
				t.start();
				return;
			} else
				Alerts
						.show("Fehler!", AlertType.ERROR,
								"Dateiname ist leer. Geben Sie bitte einen Dateinamen an.",
								display, null, null, 0, null);

		}

		// Go back to the previous directory
		else if (c == backCommand) {
			// Leaving a name form reloads the current directory rather than showing an old list.
			final Thread t = new Thread(new BackgroundLoader(this));
			t.start();
		}

		// Exit the file browser and return to the previous screen
		else if (c == exitCommand) {
			display.setCurrent(previous);
		}
	}

	/*
	 * Enables the import command and shows the browser.
	 */

	public final void showFileSelect(CommandListener listener, Command command) {
		// The listener and command are kept for the task classes, which read them through the
		// static accessors below.
		this.importEnabled = true;
		this.listener = listener;
		this.selectCommand = command;
		startLoad();
	}

	/*
	 * Enables the export command for the given data and shows the browser.
	 */

	public final void setExportContent(final String content) {
		this.exportEnabled = true;
		// ExportTask passes the full export text here, kept for the export step.
		this.exportContent = content;
		startLoad();
	}

	// Runs the loader in a background thread
	private final void startLoad() {
		Thread t = new Thread(new ActionRunner(this));
		t.start();
	}

	/*
	 * Delegates to the file system navigator.
	 */
	public final String getFileContent() {
		return navigator.getFileContent();
	}

	// Get the file system navigator
	/**
	 * Returns this FileBrowser's file system abstraction.
	 * 
	 * @return a FileNavigator object which was used to navigate the file
	 *         system.
	 */
	static FileNavigator getNavigator(FileBrowser bw) {
		return bw.navigator;
	}

	// Show the current directory as a list
	static void showList(FileBrowser bw) throws IOException {
		// Get the entries of the current directory
		Enumeration children = bw.navigator.listDirectory();

		// Create a new list with these items/icons
		List l = new List(bw.navigator.getCurrentPath(), List.IMPLICIT);
		
		while (children.hasMoreElements()) {
			String fileName = (String) children.nextElement();

			// Entries ending in "/" and the ".." entry get the folder icon; everything else gets
			// the file icon.
			if (fileName.endsWith("/") || fileName.equals("..")) {
				l.append(fileName, bw.folderIcon);
			} else {
				l.append(fileName, bw.fileIcon);
			}
		}

		l.setSelectCommand(bw.viewCommand);
		
		// Import is offered at every level, including the root.
		if (bw.importEnabled)
			l.addCommand(bw.importCommand);
		
		// At "/" the list offers neither parent nor export, so exporting needs a directory below
		// the root.
		if (!"/".equals(bw.navigator.getCurrentPath())) {
			// Prevent the user from making a new directory at the root level
			l.addCommand(bw.newFolderCommand);
			l.addCommand(bw.parentCommand);
			
			if (bw.exportEnabled)
				l.addCommand(bw.exportCommand);
		}

		l.addCommand(bw.exitCommand);
		l.setCommandListener(bw);


		// Display the new list
		bw.display.setCurrent(l);
	}

	// Show an I/O error message
	static void showIoError(FileBrowser bw, IOException e) {
		// The alert returns to the caller's screen, so an I/O error leaves the browser.
		Alerts.show("EA Fehler", AlertType.ERROR,
						"Es gab einen Eingabe-Ausgabe Fehler.\nFehlermeldung: "
								+ e.getMessage(), bw.display, null, null, 0,
						bw.previous);
	}

	// Show a security error message
	static void showSecurityError(FileBrowser bw, SecurityException se) {
		Alerts.show("Zugriffs-Fehler", AlertType.ERROR,
						"Sie haben nicht die Berechtigung zum Zugriff auf die eingeschränkte Anwendungsschnittstelle.\n"
								+ "Sie können diese Software nicht mit den derzeitigen Rechten ausführen. Signieren Sie diese"
								+ " Software, oder lassen Sie sie in einem anderen Sicherheitsbereich (security domain) laufen.",
						bw.display, null, null, 0, bw.previous);
	}

	/**
	 * These static accessors give the task classes in this package access to the browser's private
	 * state.
	 */
	static Command getImportCommand(FileBrowser bw) {
		return bw.importCommand;
	}

	static Command getSelectCommand(FileBrowser bw) {
		return bw.selectCommand;
	}

	static Displayable getPrevious(FileBrowser bw) {
		return bw.previous;
	}

	static CommandListener getListener(FileBrowser bw) {
		return bw.listener;
	}

	static String getExportContent(FileBrowser bw) {
		return bw.exportContent;
	}

	static Display getDisplay(FileBrowser bw) {
		return bw.display;
	}
}
