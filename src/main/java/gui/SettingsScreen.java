/*
 * Builds the settings form where the user picks the working language, the tags to be queried and
 * the query direction, and where languages and tags are added or deleted. Choice changes arrive
 * through itemStateChanged and are stored at once through LanguageConfig. commandAction drives the
 * add and delete flows: an add command opens a name text box whose save command stores the name, a
 * delete command shows a confirmation alert whose confirm command does the removal, and the back
 * command returns to the form. refreshTags rebuilds the tag rows after each change of the selected
 * language, so they follow the tags of config's selected language.
 */
package gui;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import app.language.EncodingException;
import app.language.InvalidLanguageException;
import app.language.Language;
import app.language.LanguageConfig;
import app.language.RecordStoreHelper;
import app.language.StoreException;
import app.language.StringUtils;

/**
 * Benutzeroberfläche für die allgemeinen Einstellungen der Abfrage.
 */
final class SettingsScreen extends BaseScreen implements ItemStateListener {
	private static final Command		addLanguageCommand				= new Command(
																				"S. hinzuf\u00fcgen",
																				"Sprache hinzuf\u00fcgen",
																				Command.ITEM, 4);
	private static final Command		deleteLanguageCommand			= new Command(
																				"S. l\u00f6schen",
																				"Sprache l\u00f6schen",
																				Command.ITEM, 5);
	/**
	 * saveLanguageCommand and saveTagCommand are added only to the name boxes, never to the form,
	 * so they arrive from languageNameBox or tagNameBox.
	 */
	private static final Command		saveLanguageCommand				= new Command(
																				"Speichern",
																				Command.OK, 2);
	private static final Command		addTagCommand					= new Command(
																				"T. hinzuf\u00fcgen",
																				"Tag hinzuf\u00fcgen",
																				Command.ITEM, 4);
	private static final Command		deleteTagCommand				= new Command(
																				"T. l\u00f6schen",
																				"Tag l\u00f6schen",
																				Command.ITEM, 5);
	private static final Command		saveTagCommand					= new Command(
																				"Speichern",
																				Command.OK, 2);
	/**
	 * Shared by both name boxes and both delete alerts; handling it just makes this screen the
	 * form's listener again and shows the form.
	 */
	private static final Command		backToFormCommand				= new Command(
																				"Zur\u00fcck",
																				Command.CANCEL, 2);
	/**
	 * Offered only as an option of the tag-delete alert, which is given this screen as its
	 * listener argument, so the actual deletion runs in commandAction.
	 */
	private static final Command		confirmDeleteTagCommand			= new Command(
																				"L\u00f6schen",
																				Command.OK, 4);
	private static final Command		confirmDeleteLanguageCommand	= new Command(
																				"L\u00f6schen",
																				Command.OK, 4);
	// ..........................................................................
	// component state
	private LanguageConfig				config;
	// widgets
	/** Eingabefeld für den Namen einer neuen Sprache. */
	private final TextBox				languageNameBox					= new TextBox(
																				"Name der Sprache",
																				null,
																				VokTrainerMIDlet.maxLength,
																				TextField.ANY);
	/** Eingabefeld für den Namen eines neuen Tags. */
	private final TextBox				tagNameBox						= new TextBox(
																				"Name des Tags",
																				null,
																				20,
																				TextField.ANY);
	/** Wahl der Sprache für die Abfrage. */
	private final ChoiceGroup			languageGroup					= new ChoiceGroup(
																				"W\u00e4hlen Sie eine Sprache:",
																				ChoiceGroup.EXCLUSIVE);
	/** Wahl der Tags, die abgefragt werden sollen. */
	private ChoiceGroup					tagGroup;
	private ChoiceGroup					questionModeGroup;
	// screens
	/** Steuerpultbildschirm. Stellt Sprach/Tag/Abfragewahl-Widgets bereit. */
	private final Form					controlForm						= new Form(
																				"Steuerpult");

	/**
	 * Erstellt das Steuerpult und zeigt es an.
	 * 
	 * @param config
	 *            Konfigurationsklasse
	 * @param display
	 *            <code>javax.microedition.lcdui.Display</code> Objekt
	 */
	protected SettingsScreen(LanguageConfig config, final Display display) {
		super(display);
		// config supplies the selected language name and removeTag, while the language list,
		// selection index, tags, tag flags and query direction go through LanguageConfig's static
		// methods.
		this.config = config;

		// Initialize the form.
		controlForm.append(languageGroup);
		// Choice changes on the form are reported to itemStateChanged, which persists them
		// immediately instead of waiting for a save command.
		controlForm.setItemStateListener(this);
		try {
			// Sprachen initialisieren.
			final String[] langs = LanguageConfig.getLanguages();
			// tagGroup must exist before refreshTags is called below, because refreshTags clears
			// and refills it.
			tagGroup = new ChoiceGroup("W\u00e4hlen Sie die Tags die abgefragt werden sollen:",
					ChoiceGroup.MULTIPLE);
			// With no stored languages the language group stays empty and no tags are loaded, so
			// later commands see getSelectedIndex() return -1.
			if (langs.length > 0) {
				for (int i = 0; i < langs.length; ++i) {
					languageGroup.append(langs[i], null);
				}
				// The stored selection is applied first and the tags are loaded afterwards, so
				// tagGroup is filled before it is appended to the form.
				languageGroup.setSelectedIndex(LanguageConfig.getSelectedLanguageIndex(), true);
				refreshTags();
			}
			controlForm.append(tagGroup);
		} catch (final StoreException stex) {
			VokTrainerMIDlet.showDbError(stex);
		}

		// Entfernen oder Hinzufügen von Sprachen.
		controlForm.addCommand(addLanguageCommand);
		controlForm.addCommand(deleteLanguageCommand);
		// Entfernen oder Hinzufügen von Tags.
		controlForm.addCommand(addTagCommand);
		controlForm.addCommand(deleteTagCommand);

		// Erstellt das ChoiceGroup-Objekt für die Wahl der Abfrage-Richtung.
		questionModeGroup = new ChoiceGroup("Was soll abgefragt werden?",
				ChoiceGroup.EXCLUSIVE);
		// Was soll abgefragt werden
		questionModeGroup.append("das Unbekannte", null);
		// The append order fixes the index mapping: 0 means "das Unbekannte" (false) and 1 means
		// "das Bekannte" (true). The selection below and itemStateChanged rely on this mapping.
		questionModeGroup.append("das Bekannte", null);
		controlForm.append(questionModeGroup);

		// Item von ChoiceGroup wählen.
		try {
			// Maps the stored query direction onto the choice index: true selects 1, false selects
			// 0.
			questionModeGroup.setSelectedIndex(LanguageConfig.isQueryDirectionSet() ? 1 : 0, true);
		} catch (StoreException ex) {
			VokTrainerMIDlet.showDbError(ex);
		}

		helpText = "Hier k\u00F6nnen Sie die Abfrage-Einstellungen bestimmen. Sie k\u00F6nnen au\u00DFerdem Sprachen hinzuf\u00FCgen und ausw\u00E4hlen mit welcher der Sprachen sie arbeiten m\u00F6chten. Die Sprache die Sie hier ausw\u00E4hlen wird in den anderen Teilen von HandyVok verwendet. \nDie Tags die Sie hier ausw\u00E4hlen werden in den anderen Teilen von HandyVok verwendet.";
		controlForm.addCommand(helpCommand);
		super.showScreen(controlForm);
	}

	/**
	 * Behandelt die ausgeloesten Commands.
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(final Command c, final Displayable d) {
		// The base class handles shared commands first; the branches below are separate ifs, so
		// each command is checked against every branch.
		super.commandAction(c, d);

		if (c == saveLanguageCommand) {
			// Speichern Sie den Sprachennamen und zeigen Sie das
			// Einstellungsanzeigeobjekt an.
			final String name = languageNameBox.getString();
			// validateName reports an invalid name by throwing, so valid becomes true only if it
			// returns, and nothing is stored for an invalid name.
			boolean valid = false;
			try {
				VokTrainerMIDlet.validateName(name);
				valid = true;
			} catch (final InvalidLanguageException ilex) {
				Alerts
						.show(
								"Ung\u00fcltige Eingabe",
								AlertType.ERROR,
								"Ihre Eingabe ist ung\u00fcltig. "
										+ ilex.getMessage(), display, null, null, 0,
								null);
			}
			if (valid) {
				try {
					// The name is stored first, then appended at the end of languageGroup, and its
					// new index is saved as the selected language. For example, with two languages
					// the new one gets index 2 and selection 2 is saved.
					LanguageConfig.addLanguage(name);
					final int i = languageGroup.append(name, null);
					languageGroup.setSelectedIndex(i, true);
					LanguageConfig.setSelectedLanguage((byte) languageGroup.getSelectedIndex());
					// Tags are reloaded for the new language, and the box is cleared so the next
					// add starts empty.
					refreshTags();
					languageNameBox.setString("");
					controlForm.setCommandListener(this);
					display.setCurrent(controlForm);
				} catch (final StoreException stex) {
					VokTrainerMIDlet.showDbError(stex);
				}
			}
		}
		if (c == saveTagCommand) {

			try {
				String tagStr = tagNameBox.getString();
				boolean valid = false;
				try {
					// addTag reports a rejected tag with IllegalArgumentException, which is shown
					// as an error alert; an InvalidLanguageException is rethrown as
					// IllegalArgumentException from inside a catch clause and escapes
					// commandAction.
					LanguageConfig.addTag(config.getSelectedLanguage(), tagStr);
					valid = true;
				} catch (final IllegalArgumentException ilex) {
					Alerts.show("Ung\u00fcltige Eingabe", AlertType.ERROR,
							"Ihre Eingabe ist ung\u00fcltig. "
									+ ilex.getMessage(), display, null, null, 0, null);
				} catch (final InvalidLanguageException ilex) {
					throw new IllegalArgumentException(ilex.getMessage());
				}
				// The text box is cleared and the form shown only after a successful add; a
				// rejected tag leaves the entered text in place.
				if (valid) {
					refreshTags();
					tagNameBox.setString("");
					controlForm.setCommandListener(this);
					display.setCurrent(controlForm);
				}
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		if (c == addLanguageCommand) {
			// Commands are added on each request; Displayable.addCommand does nothing for a
			// command already present, so repeated adds do not duplicate them.
			languageNameBox.addCommand(backToFormCommand);
			languageNameBox.addCommand(saveLanguageCommand);
			languageNameBox.setCommandListener(this);
			display.setCurrent(languageNameBox);
		}
		if (c == addTagCommand) {
			// Make sure at least one language has been selected.
			if (languageGroup.getSelectedIndex() < 0) {
				Alerts.show("Ung\u00fcltige Wahl", AlertType.ERROR,
						"Sie m\u00fcssen mindestens eine Sprache ausw\u00e4hlen.", display, null, null,
						0, null);
			} else {
				tagNameBox.addCommand(backToFormCommand);
				tagNameBox.addCommand(saveTagCommand);
				tagNameBox.setCommandListener(this);
				display.setCurrent(tagNameBox);
			}
		}
		if (c == deleteLanguageCommand) {
			if (languageGroup.getSelectedIndex() < 0) {
				Alerts.show("Ung\u00fcltige Wahl", AlertType.ERROR,
						"Sie m\u00fcssen mindestens eine Sprache ausw\u00e4hlen.", display, null, null,
						0, null);
			} else {
				final Command[] options = { confirmDeleteLanguageCommand, backToFormCommand };
				try {
					// The alert names the language by looking up its index in the stored list,
					// which relies on languageGroup holding the languages in stored order.
					Alerts.show("Sprache l\u00f6schen", AlertType.WARNING,
							"Wollen Sie die Sprache '"
									+ LanguageConfig.getLanguages()[languageGroup.getSelectedIndex()]
									+ "' wirklich l\u00f6schen?", display,
							options, this, 0, null);
				} catch (final StoreException stex) {
					VokTrainerMIDlet.showDbError(stex);
				}
			}
		}
		if (c == deleteTagCommand) {
			// is there a tag to delete?
			final boolean[] selectedTags = new boolean[tagGroup.size()];
			// getSelectedFlags sets one flag per tag row and returns how many are set, so zero
			// means nothing is marked.
			final int numSelected = tagGroup.getSelectedFlags(selectedTags);
			if (numSelected < 1) {
				Alerts.show("Ung\u00fcltige Wahl", AlertType.ERROR,
						"Sie m\u00fcssen mindestens ein Tag ausw\u00e4hlen.", display, null, null,
						0, null);
			} else if (selectedTags[selectedTags.length - 1]) {
				// Der letzte Eintrag ist 'Kein Tag'.
				Alerts
						.show("Ung\u00fcltige Wahl", AlertType.ERROR,
								"Sie d\u00fcrfen nicht 'Kein Tag' l\u00f6schen.", display, null, null,
								0, null);
			} else {
				final Command[] options = { confirmDeleteTagCommand, backToFormCommand };
				Alerts
						.show(
								"Tag l\u00f6schen",
								AlertType.WARNING,
								"Wollen Sie die gew\u00e4hlten Tags wirklich l\u00f6schen? Dies l\u00f6scht nicht die zugeh\u00f6rigen Vokabeln sondern nur den Tag.",
								display, options, this, 0, null);
			}
		}
		// Weitere Behandlung von Bestätigung
		if (c == confirmDeleteLanguageCommand) {
			try {
				// The stored language list is rewritten without the deleted name: its slot is
				// blanked, the array is joined with ';' and written to record 2 of HV-Config. For
				// example, languages A, B, C with index 1 become A, empty, C before joining.
				final byte selectedLang = (byte) languageGroup.getSelectedIndex();
				final String[] langs = LanguageConfig.getLanguages();
				final String langName = langs[selectedLang];
				langs[selectedLang] = "";
				String langList = StringUtils.join(";", langs,
						false);
				// A null join result is stored as an empty string so getBytes below always has a
				// string to encode.
				if (null == langList) {
					langList = "";
				}
				try {
					// The list is stored as UTF-8 bytes; a platform without UTF-8 ends in
					// EncodingException.
					RecordStoreHelper.updateRecord("HV-Config", 2, langList
							.getBytes("UTF-8"), true);
				} catch (UnsupportedEncodingException ex) {
					throw new EncodingException(ex);
				}
				try {
					// Remove the language files.
					RecordStoreHelper.deleteStore(Language.validateName(langName));
					RecordStoreHelper.deleteStore(LanguageConfig.checkLanguageName(langName));
				} catch (InvalidLanguageException ex) {
					throw new IllegalArgumentException(
							"Die \u00fcbergebene Sprache ist ung\u00fcltig: " + langName);
				}
				// Remove entries from languageGroup.
				languageGroup.delete(languageGroup.getSelectedIndex());
				// The first remaining language becomes selected both in the widget and in storage;
				// with none left no selection is stored, and refreshTags still clears tagGroup.
				if (languageGroup.size() > 0) {
					languageGroup.setSelectedIndex(0, true);
					LanguageConfig.setSelectedLanguage((byte) 0);
				}
				refreshTags();
				display.setCurrent(controlForm);
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		if (c == confirmDeleteTagCommand) {
			try {
				// Flags are read again at confirmation time; the 'Kein Tag' row was already
				// excluded when the alert was offered.
				final boolean[] selectedTags = new boolean[tagGroup.size()];
				tagGroup.getSelectedFlags(selectedTags);
				final String langName = config.getSelectedLanguage();

				// Rückwärts löschen, damit die Indizes der Liste gültig bleiben.
				for (byte i = (byte) (selectedTags.length - 1); i >= 0; --i) {
					if (selectedTags[i]) {
						// removeTag and tagGroup.delete take the same index, keeping stored tags
						// and widget rows aligned. For example, with rows 0 to 3 and rows 1 and 3
						// marked, row 3 goes first and row 1 still points at the same tag.
						config.removeTag(langName, i);
						tagGroup.delete(i);
					}
				}

				display.setCurrent(controlForm);

			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			} catch (InvalidLanguageException ilex) {
				throw new IllegalArgumentException(ilex.getMessage());
			}
		}
		// Weitere Behandlung von Zurück
		if (c == backToFormCommand) {
			controlForm.setCommandListener(this);
			display.setCurrent(controlForm);
		}
	}

	// aus ItemStateListener, um on-the-fly wechsel der Abfrage-Einstellung
	// durchzuführen.
	public final void itemStateChanged(final Item item) {
		if (item == languageGroup) {
			try {
				// A new language choice is saved at once and the tag rows are reloaded for it.
				LanguageConfig.setSelectedLanguage((byte) languageGroup.getSelectedIndex());
				refreshTags();
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		// Wechsel Abfrage-Richtung (Unbekanntes/Bekanntes)
		if (item == questionModeGroup) {
			try {
				// Index 1 (das Bekannte) stores true and index 0 stores false, matching the order
				// of the appends in the constructor.
				LanguageConfig.setQueryDirectionSet(questionModeGroup.getSelectedIndex() == 1);
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		// Speichert die gewählten Tag-Flags.
		if (item == tagGroup) {
			// Each change saves the whole flag array for the selected language, one flag per tag
			// row, including the last row.
			final boolean[] tagFlags = new boolean[tagGroup.size()];
			tagGroup.getSelectedFlags(tagFlags);
			try {
				LanguageConfig.setTagFlags(config.getSelectedLanguage(), tagFlags);
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			} catch (final InvalidLanguageException ilex) {
				throw new IllegalArgumentException(ilex.getMessage());
			}
		}
	}

	/**
	 * Aktualisiert die Anzeige der gew&auml;hlten Tags von
	 * <code>config</code>, indem die angezeigten Eintr&auml;ge neu geladen
	 * werden.
	 */
	private final void refreshTags() {
		// tagGroup is cleared before the null checks, so it ends up empty when there is no
		// selected language or no tag list.
		final String langName = config.getSelectedLanguage();
		try {
			tagGroup.deleteAll();
			if (null == langName) { return; }
			final String[] tags = LanguageConfig.getTags(langName);
			if (null == tags) { return; }
			// One scaled tag icon is loaded per tag, then rows are appended in stored order, so
			// row i is tag i.
			final Image[] images = new Image[tags.length];
			for (int i = 0; i < images.length; ++i) {
				images[i] = VokTrainerMIDlet.imageLoader.loadScaledImage("/tag", (byte) 1);
			}
			for (int i = 0; i < tags.length; ++i) {
				tagGroup.append(tags[i], images[i]);
			}
			// getTagFlags may return null; in that case every tag starts unmarked.
			boolean[] flags = LanguageConfig.getTagFlags(langName);
			// Make sure that flags is not null.
			if (null == flags) {
				flags = new boolean[tagGroup.size()];
			}
			// A flag count that differs from the tag count throws instead of applying a partial
			// selection; for example, 4 tags with 3 stored flags throws.
			if (flags.length != tagGroup.size()) { throw new RuntimeException(
					"Anzahl der Flags stimmt nicht mit der Anzahl der Tags \u00fcberein!"); }
			tagGroup.setSelectedFlags(flags);
		} catch (final InvalidLanguageException ilex) {
			// An InvalidLanguageException from getTags or getTagFlags reaches the caller as
			// IllegalArgumentException.
			throw new IllegalArgumentException(ilex.getMessage());
		}
	}
}
