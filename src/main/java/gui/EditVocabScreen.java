/*
 * Provides the form for typing a new vocabulary card or changing an existing one. The form has two
 * text fields and a tag popup and is stored in a Language. showNew and showEdit record the display
 * and the screen to return to, then build the form with either the enter or the change command.
 * commandAction then writes to the store and confirms with an alert carrying a "Weiter" command.
 * That command loops back into this listener, to open a fresh entry form or to hand control to the
 * caller's listener.
 */
package gui;

import app.language.ForbiddenCharException;
import app.language.InvalidLanguageException;
import app.language.Language;
import app.language.LanguageConfig;
import app.language.LanguageEntry;
import app.language.StoreException;
import app.language.StringUtils;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * An utility class that generates new forms for editing and entering of new
 * cards.
 */

final class EditVocabScreen implements CommandListener {
	private static final Command backCommand = new Command("Zurück",
			Command.BACK, 4);

	private static final Command enterCommand = new Command("Eingeben",
			Command.OK, 1);
	
	private static final Command changeCommand = new Command("Ändern", 
			Command.OK, 1);
	
	private static final Command continueCommand = new Command("Weiter",
			Command.OK, 1);

	private Display display;
	private Displayable previous;
	private TextField knownField;
	private TextField unknownField;
	private Language vocabBase;
	/**
	 * Set by showNew and never reset, so this instance keeps offering fresh entry forms after each
	 * "Weiter".
	 */
	private boolean isNew = false;
	private byte phase;
	private short cardIndex;

	private CommandListener listener;
	private Command command;

	private ChoiceGroup tagChoice;
	/**
	 * Tag of the last entered card, used to preselect the popup on the next new-card form.
	 */
	private String defaultTag = "Kein Tag";
	/**
	 * Tag list loaded by the latest buildForm; addEntry receives it together with the chosen tag.
	 */
	private String[] tags;

	/**
	 * The entry at aPhase/aCardIndex is read from the store to prefill the form. On a
	 * StoreException only the error is shown and no form is built. Listener and command are kept
	 * so that "Weiter" after a change is forwarded to the caller.
	 */
	protected final void showEdit(final Display display,
			final Language vocabBase, final byte aPhase, final short aCardIndex, final CommandListener listener, final Command command) {
		this.listener = listener;
		this.command = command;
		this.display = display;
		this.previous = display.getCurrent();

		this.vocabBase = vocabBase;
		this.cardIndex = aCardIndex;
		this.phase     = aPhase;

		LanguageEntry entry = null;
		
		try {
			entry = this.vocabBase.getEntry(this.phase, this.cardIndex);
			this.buildForm(entry.getName(), entry.getValue(), changeCommand, entry.getTag());
		} catch (StoreException e) {
			VokTrainerMIDlet.showDbError(e);
		}
	}

	protected final void showNew(final Display display, final Language vocabBase) 
	{
		isNew = true;

		// A null display means a reopen from "Weiter": the stored display and return screen are
		// kept, so "Zurück" still leads to the screen before the first form.
		if (display != null) {
			this.display = display;
			this.previous = display.getCurrent();
		}
		this.vocabBase = vocabBase;
		this.buildForm(null, null, enterCommand, this.defaultTag);
	}

	public final void commandAction(final Command c, final Displayable d) {

		if (c == EditVocabScreen.backCommand) {
			
			// Unsaved changes to the current phase are written before leaving; a store error is
			// reported, but the previous screen is still shown.
			if ( !this.vocabBase.isUpToDate() ) {
				try {
					this.vocabBase.savePhase(this.vocabBase.getPhase());
				} catch (StoreException se2) {
					VokTrainerMIDlet.showDbError(se2);
				}
			}
			this.display.setCurrent(this.previous);
		}

		if (c == EditVocabScreen.enterCommand) {
			try {
				String tag = "";
				
				// The last choice stands for "no tag"
				if (tagChoice.getSelectedIndex() + 1 != tagChoice.size() ) {
					    tag = tagChoice.getString(tagChoice.getSelectedIndex());
				}

				// The remembered tag becomes the preselection for the next new card. Choosing the
				// last "no tag" entry resets it to the default name.
				if (tag.equals("")) {
					defaultTag = "Kein Tag";
				} else {
					defaultTag = tag;
				}

				// The last argument is false here and true when a changed card is re-added below.
				this.vocabBase.addEntry(knownField.getString(),
						unknownField.getString(), tag, tags, false);

				// With the "Weiter" command and this listener, the confirmation is answered
				// through commandAction instead of closing by itself.
				Command[] array = {EditVocabScreen.continueCommand};
				Alerts.show("Vokabel eingeben",
						AlertType.CONFIRMATION,
						"Eingabe der Vokabel erfolgreich", this.display,
						array, this, 0, null);

			} catch (StoreException se) {
				VokTrainerMIDlet.showDbError(se);
			} catch (IllegalArgumentException iae) {
				Alerts
						.show(
								"Ungültige Vokabel"
										,
								AlertType.WARNING,
								"Sie haben eine Ungültige Vokabel eingegeben: "
										+ iae.getMessage(), this.display,
								null, null, 0, null);
			}
		}

		if (c == EditVocabScreen.changeCommand) {
			try {
				final String 
				       known = this.knownField.getString(), 
				       unknown = this.unknownField.getString();
				
				final LanguageEntry entry = this.vocabBase.getEntry(this.phase, this.cardIndex);

				String tag = "";
				
				if (tagChoice.getSelectedIndex() + 1 != tagChoice.size() ) {
				    tag = tagChoice.getString(tagChoice.getSelectedIndex());
				}
				
				// Only texts that are unchanged allow an in-place tag update. The phase is then
				// saved, and only when the tag really differs.
				if (entry.getName().equals(known) && entry.getValue().equals(unknown)) {

					if (!entry.getTag().equals(tag)) {
						this.vocabBase.setEntryTag(this.cardIndex, tag);
						this.vocabBase.savePhase(this.vocabBase.getPhase());
					}
				} else {
					// Changed texts replace the card: they are checked first, so a rejected text keeps
					// the old entry; then the old entry is removed and the phase saved before the new
					// entry is added.
					if (Language.containsForbiddenChar(known) || Language.containsForbiddenChar(unknown)) {
						throw new ForbiddenCharException(known + " <> " + unknown + " enthält min. ein verbotenes Zeichen");
					}
					this.vocabBase.removeEntry(this.cardIndex);
					this.vocabBase.savePhase(this.vocabBase.getPhase());
					this.vocabBase.addEntry(known, unknown, tag, this.tags, true);
				}

				Command[] array = {EditVocabScreen.continueCommand};
				
				Alerts.show("Vokabel ändern", AlertType.CONFIRMATION,
						"Änderung der Vokabel erfolgreich", this.display,
						array, this, 0, null);
			} catch (StoreException se) {
				VokTrainerMIDlet.showDbError(se);
			} catch (IllegalArgumentException iae) {
				Alerts.show("Ungültige Vokabel", AlertType.WARNING,
						"Sie haben eine Ungültige Vokabel eingegeben: " + iae.getMessage(),
						this.display, null, null, 0, null);
			}
		}

		// Reached from the confirmation alert. New-card mode rebuilds an empty form, while edit
		// mode passes the stored command to the caller's listener.
		if (c == EditVocabScreen.continueCommand) {
			if (isNew) {
				showNew(null, this.vocabBase);
				return;
			}

			this.listener.commandAction(command, this.display.getCurrent());
		}
	}

	/**
	 * Builds and shows the form. Each text field takes at most 127 characters and is prefilled
	 * with known/unknown (null leaves it empty). The given command is the enter or change action.
	 */
	private final void buildForm(final String known, final String unknown,
			final Command command, final String tag) {
		Form form;
		form = new Form("Vokabel (" + this.vocabBase.getRawName() + ")");

		this.knownField = new TextField("Das Bekannte:", known,
				127, TextField.ANY);
		form.append(this.knownField);

		this.unknownField = new TextField("Das Unbekannte:", unknown,
				127, TextField.ANY);
		form.append(this.unknownField);
		
		try {
			try {
				// An unknown language name is rethrown as IllegalArgumentException, so it leaves
				// buildForm and the form is not shown.
				tags = LanguageConfig.getTags(this.vocabBase.getRawName());
			} catch (InvalidLanguageException ee) {
				throw new IllegalArgumentException (ee.getMessage());
			}
				
			tagChoice = new ChoiceGroup("Tag", Choice.POPUP, tags, null);
			final int index;
			// The tag is preselected only if it is found in the list and within the popup's range.
			// Otherwise the popup keeps its default selection. On a StoreException the popup is
			// left out of the form.
			if ( ( index = StringUtils.indexOf(tags, tag) ) >= 0 && index < tagChoice.size()) 
				tagChoice.setSelectedIndex(index, true);
			
			form.append(tagChoice);
		} catch (StoreException se) {
			VokTrainerMIDlet.showDbError(se);
		}

		form.append(new StringItem("Anleitung\n",
				"Geben Sie die Vokabel in den beiden Feldern ein."
						+ " Achten Sie genau auf ihre Schreibweise. \n"
						+ "Maximal 127 Zeichen pro Zeichenkette."));

		form.addCommand(EditVocabScreen.backCommand);
		form.addCommand(command);

		form.setCommandListener(this);
		this.display.setCurrent(form);
	}
}
