package gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.language.InvalidLanguageException;
import app.language.Language;
import app.language.LanguageConfig;
import app.language.LanguageEntry;
import app.language.StoreException;

/**
 * Benutzeroberfläche für das Bearbeiten von Vokabeln nach Phasen.
 */
final class PhaseScreen extends BaseScreen {

	private static final Command	selectAllCommand		= new Command(
																	"Alle mark.",
																	"Alle markieren",
																	Command.OK, 2);

	private static final Command	deleteSelectionCommand	= new Command(
																	"L\u00f6schen",
																	"Auswahl L\u00f6schen", Command.ITEM,
																	4);

	private static final Command	deselectAllCommand		= new Command(
																	"Alle abw.",
																	"Alle abw\u00e4hlen",
																	Command.CANCEL, 2);
	private static final Command	selectPhaseCommand		= new Command(
																	"Phase w.",
																	"eine Phase ausw\u00e4hlen", Command.OK, 1);

	private static final Command	backToPhaseCommand		= new Command(
																	"Zur\u00fcck",
																	"Zur\u00fcck zur Phasen-Wahl",
																	Command.BACK, 1);
	private static final Command	editCommand				= new Command(
																	"\u00e4ndern",
																	"Vokabel \u00e4ndern",
																	Command.ITEM, 3);
	// nur zum Rücksprung nach Vokabeländern
	private static final Command	returnFromEditCommand	= new Command("", Command.OK, 1);
	private static final Command	assignTagCommand		= new Command("Tag zuw.",
																	"Tag zuweisen", Command.ITEM,
																	3);
	private static final Command	chooseTagCommand		= new Command("Tag ausw.",
															"Tag ausw\u00e4hlen", Command.ITEM, 2);
	private static final Command	cancelCommand			= new Command("Abbruch", "Abbrechen",
																	Command.CANCEL, 2);
	private static final Command	applyTagCommand			= new Command("Tag ausw.",
															"Tag ausw\u00e4hlen", Command.OK,
															2);
	private static final Command	filterTagCommand		= new Command("Tag ausw.",
															"Tag ausw\u00e4hlen", Command.OK,
															2);
	private static final Command	previousPageCommand		= new Command("vorherige",
																	"vorherige Vokabeln anzeigen",
																	Command.ITEM, 1);
	private static final Command	nextPageCommand			= new Command("n\u00e4chste",
																	"n\u00e4chste Vokabeln anzeigen",
																	Command.ITEM, 1);
	/**
	 * Page size is 20 entries. For example, the second page covers absolute indices 20 to 39.
	 */
	private static final int		VOC_NUM					= 20;
	private static final Font	listFont				= Font
																.getFont(Font.FACE_PROPORTIONAL,
																		Font.STYLE_PLAIN,
																		Font.SIZE_SMALL);

	private static final Command		confirmDeleteCommand	= new Command(
			"L\u00f6schen", "Auswahl L\u00f6schen",
			Command.OK, 1);

	// ..........................................................................
	// widgets
	/** Liste der Phasen. */
	private List					phaseList;
	/** Liste der Vokabeln. */
	private List					vocabList;
	private List					tagAssignList;
	private List					tagFilterList;
	// component state
	private Language				vocabStore;
	/** Aktuelle Phase. */
	private byte					phase;
	/** Offset beim Blättern durch die Liste. */
	private short					offset					= 0;
	/** Zeigt an, ob das entsprechende Item ausgewählt wurde. */
	private boolean[]				selected;

	/**
	 * Erstellt den Bildschirm und zeigt die Auswahl der Phasen an.
	 * 
	 * @param display
	 *            <code>javax.microedition.lcdui.Display</code> Objekt
	 * @param vocabStore
	 *            Datenbank der Vokabeln
	 */
	protected PhaseScreen(final Display display, final Language vocabStore) {
		super(display);
		this.vocabStore = vocabStore;
		showPhases();
	}

	/**
	 * Stellt die Auswahl der Phasen dar.
	 */
	private final void showPhases() {
		final Image questionView = VokTrainerMIDlet.imageLoader.loadScaledImage("/view_more_text",
				(byte) 0);
		final String title = "Auswahl der Phase (" + vocabStore.getRawName() + ")";
		phaseList = new List(title, List.IMPLICIT);
		phaseList.setSelectCommand(selectPhaseCommand);
		super.showScreen(phaseList);
		try {
			// Row 0 means all phases, and rows 1 to 3 are phases 1 to 3. The row index is
			// therefore used directly as the phase on selectPhaseCommand.
			phaseList.append("Alle Vokabeln (" + vocabStore.countEntries((byte) 0) + " Vokabeln)",
					questionView);
			for (byte i = 1; i <= 3; ++i) {
				phaseList.append("Phase " + i + " (" + vocabStore.countEntries(i) + " Vokabeln)",
						questionView);
			}
		} catch (final StoreException stex) {
			VokTrainerMIDlet.showDbError(stex);
		}
	}

	/**
	 * Behandelt die ausgeloesten Commands.
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(final Command c, final Displayable d) {
		// Markierungen vor Behandlung der Command abgleichen.
		if (d == vocabList) {
			// The checkmarks on the visible page are copied into selected before any command
			// changes offset or rebuilds the list. Without this, page changes would lose the
			// user's marks.
			for (int i = 0; i < vocabList.size(); ++i) {
				selected[i + offset] = vocabList.isSelected(i);
			}
		}
		if (c == nextPageCommand) {
			offset += VOC_NUM;
			showVocabPage();
		}
		if (c == previousPageCommand) {
			// A negative offset is clamped to 0 in showVocabPage.
			offset -= VOC_NUM;
			showVocabPage();
		}
		if (c == selectPhaseCommand) {
			// Stelle Vokabelliste entsprechend der Phase zusammen.
			phase = (byte) phaseList.getSelectedIndex();
			offset = 0;
			// Switching phase discards the old selection, since its length and indices belong to
			// the previous phase.
			resetSelection();
			showVocabPage();
		}
		// Shared base commands are handled only after the paging and phase commands above.
		super.commandAction(c, d);
		// assignTagCommand opens tagAssignList, whose select command, applyTagCommand, assigns
		// the chosen tag to the marked entries.
		if (c == assignTagCommand) {
			try {
				final String[] tags;
				try {
					tags = LanguageConfig.getTags(vocabStore.getRawName());
				} catch (final InvalidLanguageException ilex) {
					throw new IllegalArgumentException(ilex.getMessage());
				}
				tagAssignList = new List("Tags", List.IMPLICIT, tags, null);
				tagAssignList.addCommand(cancelCommand);
				tagAssignList.setSelectCommand(applyTagCommand);
				tagAssignList.setCommandListener(this);
				display.setCurrent(tagAssignList);
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		if (c == cancelCommand) {
			display.setCurrent(vocabList);
		}
		// chooseTagCommand opens tagFilterList, whose select command, filterTagCommand, marks every
		// entry that carries the chosen tag.
		if (c == chooseTagCommand) {
			try {
				final String[] tags;
				try {
					tags = LanguageConfig.getTags(vocabStore.getRawName());
				} catch (final InvalidLanguageException ilex) {
					throw new IllegalArgumentException(ilex.getMessage());
				}
				tagFilterList = new List("Tags", List.IMPLICIT, tags, null);
				tagFilterList.addCommand(cancelCommand);
				tagFilterList.setSelectCommand(filterTagCommand);
				tagFilterList.setCommandListener(this);
				display.setCurrent(tagFilterList);
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		if (c == filterTagCommand) {
			display.setCurrent(vocabList);
			try {
				// Nun sollen die Vokabeln mit dem Tag markiert werden.
				selectByTag(tagFilterList.getString(tagFilterList.getSelectedIndex()));
				syncSelection();
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
		if (c == editCommand) {
			final EditVocabScreen editScreen = new EditVocabScreen();
			final boolean[] selectedVocabs = new boolean[vocabList.size()];
			final int numSelected = vocabList.getSelectedFlags(selectedVocabs);
			// Mindestens eine Vokabel muss ausgewaehlt werden.
			if (numSelected < 1) {
				Alerts.show("Vokabel bearbeiten", AlertType.ERROR,
						"Sie haben keine Vokabel ausgew\u00e4hlt",
						display, null, null, 0, null);
			} else {
				// numSelected is at least 1, so the loop finds a checked row. The absolute entry
				// is row + offset; for example, row 3 on offset 20 gives entry 23.
				short index = 0;
				while (!selectedVocabs[index]) {
					++index;
				}
				editScreen.showEdit(display, vocabStore, phase, (short) (index + offset), this,
						returnFromEditCommand);
			}
		}
		if (c == returnFromEditCommand) {
			resetSelection();
			showVocabPage();
		}
		if (c == selectAllCommand) {
			for (int i = 0; i < selected.length; ++i) {
				selected[i] = true;
			}
			syncSelection();
		}
		if (c == deleteSelectionCommand) {
			// Alert.FOREVER keeps the warning open until the user chooses cancel or confirm.
			final Command[] options = { cancelCommand, confirmDeleteCommand };
			Alerts.show("Vokabeln l\u00f6schen", AlertType.WARNING,
					"Wollen Sie die ausgew\u00e4hlten Vokabeln wirklich l\u00f6schen?",
					display, options, this, Alert.FOREVER, null);
		}
		if (c == confirmDeleteCommand) {
			deleteSelected();
			resetSelection();
			showVocabPage();
		}
		if (c == applyTagCommand) {
			// Der letzte Eintrag steht für 'Kein Tag'.
			String tag = "";
			// When the last entry ("Kein Tag") is picked, an empty string is assigned.
			if ((tagAssignList.getSelectedIndex() + 1) != tagAssignList.size()) {
				tag = tagAssignList.getString(tagAssignList.getSelectedIndex());
			}
			assignTag(tag);
			resetSelection();
			showVocabPage();
		}
		if (c == deselectAllCommand) {
			resetSelection();
			syncSelection();
		}
		if (c == backToPhaseCommand) {
			showPhases();
		}
	}

	/**
	 * Loescht die ausgewaehlten Vokabeln.
	 */
	private final void deleteSelected() {
		try {
			// Entries are removed from the highest index down, so the indices of entries still to
			// be removed do not shift. The phase is saved once after all removals.
			for (short i = (short) (selected.length - 1); i >= 0; --i) {
				if (selected[i]) {
					vocabStore.removeEntry(i);
				}
			}
			vocabStore.savePhase(vocabStore.getPhase());
		} catch (final StoreException stex) {
			VokTrainerMIDlet.showDbError(stex);
		}
	}

	/**
	 * Weist den selektierten Vokabeln den Tag zu.
	 */
	private final void assignTag(final String str) {
		// Überprüfe ob eine Vokabel in der Liste steht.
		if (vocabList.size() > 0) {
			try {
				// Weise den ausgewählten Vokabeln den neuen Tag zu und
				// speichere die Änderungen.
				for (short i = (short) (selected.length - 1); i >= 0; --i) {
					if (selected[i]) {
						vocabStore.setEntryTag(i, str);
					}
				}
				vocabStore.savePhase(vocabStore.getPhase());
			} catch (final StoreException stex) {
				VokTrainerMIDlet.showDbError(stex);
			}
		}
	}

	/**
	 * Stellt die aktuelle Vokabelliste dar.
	 */
	private final void showVocabPage() {
		// Zeigt eine Seite von Vokabeln an.
		short total = 0;
		// Ist der Offset negativ?
		if (0 > offset) {
			offset = 0;
		}
		// Zeigt die Liste der Vokabeln der Phase an.
		String title = "Phase " + phase;
		if (0 == phase) {
			title = "Alle Phasen";
		}
		short upperBound = 0;
		try {
			total = vocabStore.countEntries(phase);
			// Example: with 45 entries and offset 40, upperBound is 45 and the title ends with
			// "(41-45)".
			upperBound = (short) Math.min(total, offset + VOC_NUM);
			final StringBuffer buf = new StringBuffer();
			buf.append(title);
			buf.append(" (").append(offset + 1);
			buf.append('-').append(upperBound).append(')');
			vocabList = new List(buf.toString(), List.MULTIPLE);
			// The new list is shown before it is filled. It replaces the previous page list
			// object.
			display.setCurrent(vocabList);
			String tag;
			String strTag;
			LanguageEntry langEntry;
			// Füge die Vokabeln der Seite in die Liste ein.
			for (short i = offset; i < upperBound; ++i) {
				langEntry = vocabStore.getEntry(phase, i);
				tag = langEntry.getTag();
				// Entries tagged "Kein Tag" get no tag line.
				strTag = !"Kein Tag".equals(tag) ? ("\nTag: " + tag) : "";
				vocabList.append(langEntry.getName() + " <> " + langEntry.getValue() + strTag, null);
			}
			// Setze Auswahlflags fuer die Vokabelliste entsprechend der
			// momentanen Auswahl.
			syncSelection();
		} catch (final StoreException stex) {
			VokTrainerMIDlet.showDbError(stex);
		}
		// Einstellen Extrafont für Zeilen der List
		for (short i = 0; i < ((upperBound - offset)); ++i) {
			vocabList.setFont(i, listFont);
		}
		// "Previous" appears only after the first page. "Next" appears only when entries exist
		// beyond upperBound.
		if (0 < offset) {
			vocabList.addCommand(previousPageCommand);
		}
		if (total > upperBound) {
			vocabList.addCommand(nextPageCommand);
		}
		vocabList.addCommand(backToPhaseCommand);
		vocabList.addCommand(selectAllCommand);
		vocabList.addCommand(deleteSelectionCommand);
		vocabList.addCommand(deselectAllCommand);
		vocabList.addCommand(editCommand);
		vocabList.addCommand(assignTagCommand);
		vocabList.addCommand(chooseTagCommand);
		vocabList.setCommandListener(this);
		// Objekte freigeben.
		System.gc();

	}

	/**
	 * F&uuml;llt die {@link #vocabList} abh&auml;ngig von der Auswahl der
	 * {@link #selected}-Elemente (nur f&uuml;r sichtbare Vokabeln).
	 */
	private final void syncSelection() {
		// Bereite Auswahl für {@link #vocabList} vor.
		final boolean[] validSel = new boolean[vocabList.size()];
		// The limit is bounded by both the visible rows and the remaining selection length, so
		// neither array is read past its end.
		final short validBoundary = (short) Math
				.min(validSel.length, selected.length - offset);
		for (int i = 0; i < validBoundary; ++i) {
			if (selected[i + offset]) {
				validSel[i] = true;
			}
		}
		vocabList.setSelectedFlags(validSel);
	}

	/**
	 * F&uuml;llt das {@link #selected}-Array neu, sodass alle Vokabeln mit dem
	 * entsprechenden Tag markiert sind.
	 * 
	 * @param tag
	 */
	private final void selectByTag(final String tag) {
		// A StoreException is not caught here; it reaches the caller's handler.
		selected = new boolean[vocabStore.countEntries(phase)];
		for (int i = 0; i < selected.length; ++i) {
			if (vocabStore.getEntry(phase, (short) i).getTag().equals(tag)) {
				selected[i] = true;
			}
		}
	}

	/**
	 * Setzt das {@link #selected}-Array zur&uuml;ck, sodass keine Vokabel der
	 * aktuellen {@link #phase} markiert ist.
	 */
	private final void resetSelection() {
		try {
			// Alle Einträge sind nicht ausgewählt.
			selected = new boolean[vocabStore.countEntries(phase)];
		} catch (final StoreException stex) {
			VokTrainerMIDlet.showDbError(stex);
		}
	}
}
