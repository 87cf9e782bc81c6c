/*
 * Runs the vocabulary trainer as a MIDlet. startApp builds the shared display, image loader, error
 * alert, wait form and a seven-entry main menu, and commandAction turns each menu choice into the
 * input, quiz, phase, settings, help, import or export screen. Most menu actions reload the
 * selected language from the record stores into vocabList, which the import branch and destroyApp
 * later reuse. Store failures go through showDbError, whose alert offers only the exit command,
 * and bad language names go through showInvalidLanguage. The static display, errorAlert and
 * imageLoader are set in the first startApp run and must exist before any static helper here is
 * called.
 */
package gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import app.language.InvalidLanguageException;
import app.language.Language;
import app.language.LanguageConfig;
import app.language.LanguageLoadException;
import app.language.QuizSession;
import app.language.StoreException;
import app.language.StringUtils;

/**
 * The MIDlet of HandyVok
 */
public final class VokTrainerMIDlet extends MIDlet implements CommandListener {

    /** The error alert to display when a critical internal error occurs. */
    private static Alert errorAlert;
    /** The mainmenu */
    private final List menuList = new List("HandyVok v.2.1.478 - Menü",
            Choice.IMPLICIT);
    /** used to exit HandyVok */
    private static final Command exitCommand = new Command("Beenden",
            "HandyVok beenden", Command.EXIT, 2);
    /** used to start a menu action */
    private static final Command selectCommand = new Command("Wählen",
            "Menüpunkt aufrufen", Command.OK, 1);
    /** used to start the import procedure */
    private static final Command importCommand = new Command("Importieren",
            Command.OK, 3);
    /** used to start the file-select screen */
    private FileBrowser fileChooser;
    /** the languages */
    public static LanguageConfig languages;

    /** the Display of the application */
    private static Display display;
    /** the Imageloader used for loading the images */
    protected static ImageLoader imageLoader;
    /** The language whose vocabularies are being edited */
    private Language vocabList;
    /** true if and only if this MIDlet has been started and initialised. */
    private boolean started = false;

    /**
     * the maximum length of a languagename
     */
    protected static final byte maxLength = (byte) (32 - "~"
            .length());

    /** The busy-Form */
    private static final Form waitForm = new Form("Bitte warten");
    /** Progressbar/Gauge for {@link #waitForm waitForm} */
    private static final Gauge waitGauge = new Gauge("Bitte warten...", false,
            Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

    /**
     * entry point for the MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected final void startApp() {
        // if not already done, initialize this MIDlet
        if (!started) {
            // Setup runs only while started is false. started becomes true only after the language
            // config loads without a store error, so a failed start repeats this whole block on
            // the next startApp call.
            Display myDisplay = Display.getDisplay(this);
            display = myDisplay;
            imageLoader = new ImageLoader(myDisplay);
            // The alert carries only exitCommand, with this MIDlet as listener. Once a database
            // error is shown, the user's only way on is quitting through commandAction and
            // destroyApp.
            errorAlert = Alerts.createAlert("kritischer Fehler",
                    AlertType.WARNING,
                    "Ein kritischer Fehler ist aufgetreten. HandyVok muss beendet werden.",
                    new Command[] { VokTrainerMIDlet.exitCommand }, this, 0);
            // initialize waitform and -gauge; a setup run again after a store error fills the wait
            // form and the menu anew
            waitGauge.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND);
            waitForm.deleteAll();
            waitForm.append(waitGauge);

            Form splashScreen = new Form("HandyVok startet");
            // The splash form is made current before the record stores are read, so the
            // StringItems appended below report each step while it runs.
            myDisplay.setCurrent(splashScreen);
            splashScreen.append(new ImageItem("demo-studio",
                    ImageLoader.loadImage("/screen.png"), Item.LAYOUT_CENTER,
                    "Vokabeln lernen in 3 Schritten"));

            // show splash image until everything is loaded
            boolean errorOcurred = false;
            imageLoader = new ImageLoader(myDisplay);
            try {
                splashScreen.append(new StringItem(null, "\nLade Einstellungen..."));
                // LanguageConfig's constructor seeds the config store's first three records when
                // fewer exist. A StoreException here sets errorOcurred, so the menu is built but
                // never shown, and showDbError's alert stays on screen.
                languages = new LanguageConfig();
            } catch (StoreException ex) {
                errorOcurred = true;
                showDbError(ex);
            }
            splashScreen.append(new StringItem(null, "\nErstelle Menü..."));
            // Erstellen des Hauptmenues
            menuList.deleteAll();
            // The order of these seven appends fixes the indices 0 to 6 that the switch in
            // commandAction matches, so inserting or moving an entry means renumbering those cases
            // too. Size 0 selects the list-element height, which picks the _12 or _16 icon
            // variant.
            menuList.append("Eingabe", imageLoader.loadScaledImage(
                    "/Pencil", (byte) 0));
            menuList.append("Abfrage", imageLoader.loadScaledImage(
                    "/refresh", (byte) 0));
            menuList.append("Verwaltung", imageLoader.loadScaledImage(
                    "/view_list", (byte) 0));
            menuList.append("Einstellungen", imageLoader.loadScaledImage(
                    "/sprocket_dark", (byte) 0));
            menuList.append("Anleitung", imageLoader.loadScaledImage("/help",
                    (byte) 0));
            menuList.append("Vokabeln Importieren", imageLoader.loadScaledImage(
                    "/folder_classic_down", (byte) 0));
            menuList.append("Vokabeln Exportieren", imageLoader.loadScaledImage(
                    "/folder_classic_up", (byte) 0));

            // Commands and the listener are attached only on success; after an error the menu has
            // no exit or select command and is not made current.
            if (!errorOcurred) {
                menuList.addCommand(VokTrainerMIDlet.exitCommand);
                menuList.setSelectCommand(VokTrainerMIDlet.selectCommand);
                menuList.setCommandListener(this);
                myDisplay.setCurrent(menuList);
                AlertType.INFO.playSound(myDisplay);
                this.started = true;
            }
        } else {
            display.setCurrent(menuList);
        }
    }

    /**
     * invoked by the command handler.
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(final Command cmd,
            final Displayable itsLcd) {
        if (cmd == VokTrainerMIDlet.exitCommand) {
            // destroyApp flushes vocabList before the MIDlet ends.
            destroyApp(false);
            notifyDestroyed();
        } else if (cmd == importCommand) {
            // importCommand is handed only to the file browser created in case 5, which also loads
            // vocabList first, so both fields are set whenever this branch runs.
            String content = this.fileChooser.getFileContent();

            short entries = 0;
            boolean failed = false;
            try {
                // parseAll gets the tag list from getTags, which always ends with the reserved
                // Kein Tag entry, and returns how many entries were imported. A result of 0 is
                // reported below as a failed import.
                entries = this.vocabList.parseAll(
                        content,
                        LanguageConfig.getTags(vocabList.getRawName()));
            }
            catch (StoreException ex) {
                failed = true;
                showDbError(ex);
            } catch (InvalidLanguageException e) {
            	failed = true;
                showInvalidLanguage(e);
            }
            if (!failed) {
            	final Alert myAlert=new Alert("Import Funkion");
            	
                String message;
                if (entries > 0) {
                	message = entries + " Vokabeln wurden importiert!";
                	myAlert.setImage(imageLoader.loadScaledImage("/okay", (byte) 2));
                	myAlert.setString(message);
                	myAlert.setType(AlertType.CONFIRMATION);
                } else {
                	message = "Es gab ein Problem beim Importieren!";
                	myAlert.setImage(imageLoader.loadScaledImage("/error", (byte) 2));
                	myAlert.setString(message);
                	myAlert.setType(AlertType.ERROR);
                	// A failed import stays on screen until dismissed, while the success alert
                	// keeps its default timeout.
                	myAlert.setTimeout(Alert.FOREVER);
                }
                
                // Passing itsLcd brings back the screen that fired importCommand once the alert
                // closes.
                display.setCurrent(myAlert, itsLcd);
            }
        // handles calls when selecting a mainmenu item
        } else if (cmd == VokTrainerMIDlet.selectCommand) {
            switch (menuList.getSelectedIndex()) {
            case 0: // Eingabe neuer Vokabeln
                EditVocabScreen evs = new EditVocabScreen();
                try {
                    // getSelectedLanguage returns null when no language exists or the stored index
                    // lies past the end of the language list.
                    vocabList = new Language(languages.getSelectedLanguage(),
                            false);
                    evs.showNew(display, vocabList);
                } catch (StoreException ex) {
                    showDbError(ex);
                } catch (InvalidLanguageException e) {
                    showInvalidLanguage(e);
                }
                break;

            // Ansicht für die Abfrage starten
            case 1:
                try {

                    String language = languages.getSelectedLanguage();
                    vocabList = new Language(language, false);
                    // getTags appends Kein Tag as the last element, and getTagFlags sizes its
                    // array to that same length, so each flag belongs to the tag at the same
                    // index. For a stored tag record A;B there are three tags, A, B and Kein Tag,
                    // and three flags.
                    String[] myTags = StringUtils.filter(LanguageConfig
                            .getTags(language), LanguageConfig
                            .getTagFlags(language));
                    // When filtering by the flags leaves no tag, there is nothing to ask, so no
                    // session is started.
                    if (myTags.length <= 0) {
                        Alerts
                         .show("Vokabel Abfrage", AlertType.ERROR,
                                 "Sie haben keinen Tag ausgewählt.", display,
                                 null, null, 0, null);
                    } else {
                        // The QuizSession constructor already searches for the first entry due for
                        // asking, so an empty result surfaces here as an exception rather than
                        // inside the quiz screen.
                        new QuizScreen(
                                display,
                                new QuizSession(vocabList, myTags),
                                LanguageConfig.isQueryDirectionSet());
                    }
                } catch (StoreException ex) {
                    showDbError(ex);
                } catch (LanguageLoadException ex) {
                	// findNextEntry throws LanguageLoadException when its search passes the last
                	// entry without finding one due for asking or matching the chosen tags. Here
                	// that means every vocabulary has been worked through.
                	ex.printStackTrace();
                    Alerts.show("Vokabel Abfrage", AlertType.INFO,
                            "Sie haben alle Vokabeln durchgearbeitet.", display,
                            null, null, 0, null);
                } catch (InvalidLanguageException e) {
                    showInvalidLanguage(e);
                }
                break;

            // Ansicht für die Verwaltung
            case 2:
                try {
                    vocabList = new Language(languages.getSelectedLanguage(), false);
                    new PhaseScreen(display, vocabList);
                } catch (StoreException ex) {
                    showDbError(ex);
                } catch (InvalidLanguageException e) {
                    showInvalidLanguage(e);
                }
                break;
            
            // Ansicht für die Einstellungen
            case 3:
                // The settings screen gets the shared static config object, not a new one.
                new SettingsScreen(VokTrainerMIDlet.languages, display);
                break;

            // Ansicht für Anleitung
            case 4:
                new HelpScreen(display);
                break;

            // Import
            case 5:
                try {
                    String language = languages.getSelectedLanguage();
                    vocabList = new Language(language, false);
                    // display.getCurrent() is the menu that fired selectCommand. importCommand is
                    // passed along so that choosing a file routes back into the import branch
                    // above.
                    fileChooser = new FileBrowser(display, display.getCurrent());
                    fileChooser.showFileSelect(this, importCommand);
                } catch (StoreException ex) {
                    showDbError(ex);
                } catch (InvalidLanguageException e) {
                    showInvalidLanguage(e);
                }
                break;
                
            // Export
            case 6:
                try {
                    // Export builds its own Language instance, so vocabList keeps its previous
                    // value and destroyApp will not flush this one.
                    new ExportSelectScreen(
                    		display,
                            new Language(languages.getSelectedLanguage(), false));
                } catch (StoreException ex) {
                	showDbError(ex);
                } catch (InvalidLanguageException e) {
                    showInvalidLanguage(e);
                }
                break;
            }
        }
    }


    /**
     * Flushes the edited language and exits the MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    protected final void destroyApp(final boolean unconditional) {
        try {
            if (vocabList != null) {
                // Flushing writes out the last language loaded by a menu action. On failure the
                // error alert is shown, but shutdown still continues.
                vocabList.flush();
            }
        } catch (StoreException ex) {
            showDbError(ex);
        }
        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Pausiert das MIDlet.
     * 
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected final void pauseApp() {
    }

    /**
     * shows a database-error to the user and prints the stack trace of the
     * exception.
     * 
     * @param ex
     *            the exception
     */
    protected static final void showDbError(final StoreException ex) {
        ex.printStackTrace();
        String st = ex.getMessage() + "\n Ursache dafür ist: "
                + ex.getRootCause().getMessage();

        errorAlert.setTitle("Datenbank-Fehler");
        // Each call appends the new message to the alert's current text, so repeated store errors
        // pile up in the one shared errorAlert.
        errorAlert.setString(errorAlert.getString() + " \nFehlermeldung: " + st);
        display.setCurrent(errorAlert);
    }

    /**
     * infrorms the user that he has selected an invalid language
     * 
     * @param e
     *            the exception showing the specific problem.
     */
    private static final void showInvalidLanguage(
            final InvalidLanguageException e) {
        // The alert is shown over the current screen with no next screen given, so the user
        // returns to where the action was chosen.
        Alerts.show("Ungültige Sprache", AlertType.ERROR,
                "Sie haben keine gültige Sprache ausgewählt. Wählen Sie eine "
                        + "Sprache unter 'Einstellungen'. Ggf müssen Sie erst eine "
                        + "Sprache erstellen.\nFehlermeldung: " + e.getMessage(),
                display, null, null, 0, null);
    }

    /**
     * Validates the given language name
     * 
     * @param name
     *            name of the language
     */
    protected static final void validateName(final String name)
            throws InvalidLanguageException {

        // The bare name is checked first. checkLanguageName then prefixes ~, which is why
        // maxLength is 31 rather than the 32 characters allowed for a record store name. It also
        // throws InvalidLanguageException for null, empty or ~-containing names and for ones that
        // are not a valid record store name.
        Language.validateName(name);
        LanguageConfig.checkLanguageName(name);
    }
    
    /**
     * makes sure the waitscreen is displayed, then invokes the runnablepassed
     * \in.
     * 
     * @param runnable
     *            the one to run.
     */
    public static final void runWithWaitScreen(final Runnable runnable) {
        // The wait form is made current only if it is not already showing, so back-to-back calls
        // leave the screen as it is.
        if (waitForm != display.getCurrent()) {
            display.setCurrent(waitForm);
        }
        if (null != runnable) {
            // callSerially queues the runnable on the event thread after pending repaints, which
            // lets the wait form appear before the work starts. With a null runnable, only the
            // wait form is shown.
            display.callSerially(runnable);
        }
    }
}
