/*
 * Shows a form where the user ticks which of the three learning phases to export. The export
 * command starts an ExportTask behind the wait screen. The task reads this screen's language and
 * phase choice through the static accessors.
 */
package gui;

import app.language.Language;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class is used to create a selection list.
 */

final class ExportSelectScreen extends BaseScreen {
	private static final Command exportCommand = new Command("Vok. Exp.",
			"Vokabeln exportieren", Command.OK, 2);

	private Language vocabBase;
	/**
	 * One checkbox per phase; entry i (from 0) stands for phase i + 1, the order ExportTask relies
	 * on.
	 */
	private ChoiceGroup phaseChoice = new ChoiceGroup("Phasen", Choice.MULTIPLE);

	protected ExportSelectScreen(final Display display,
			final Language vocabBase) {
		super(display);
		this.vocabBase = vocabBase;
		Form form = new Form("Auswahl der Vokabeln");

		form.append("Hier können sie einschränken, welche "
						+ "Vokabeln sie exportieren möchten. Weitere Einschränkungen "
						+ "können Sie unter den Einstellungen vornehmen.");

                ImageLoader load = new ImageLoader(display);
		for (int i  = 1; i <= 3; i++) {
			phaseChoice.append("Phase " + i, load.loadScaledImage("/view_more_text",
					(byte) 1));
		}

		form.append(phaseChoice);

		form.addCommand(exportCommand);
		super.showScreen(form);
	}

	public final void commandAction(final Command c, final Displayable d) {
		// Base handling runs first for every command; only the export command is handled here as
		// well.
		super.commandAction(c, d);

		if (c == exportCommand)
			VokTrainerMIDlet.runWithWaitScreen(new ExportTask(this));
	}

	/**
	 * Static accessors let ExportTask read the private fields of its owning screen.
	 */
	static Language getVocabBase(final ExportSelectScreen id) {
		return id.vocabBase;
	}

	static ChoiceGroup getPhaseChoice(final ExportSelectScreen id) {
		return id.phaseChoice;
	}
}
