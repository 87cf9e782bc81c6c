/*
 * Runs a quiz over a QuizSession. It shows one side of the current card and takes the other side
 * as typed input. After "Prüfen" it shows the result and swaps in "Gewusst" and "Nicht Gewusst",
 * and the session's answer then supplies the next card. The form keeps the prompt at index 0 and
 * the answer field at index 1. When no cards remain, or the user leaves, a status alert with
 * per-phase counts is shown and the session restarts.
 */
package gui;

import app.language.LanguageEntry;
import app.language.LanguageLoadException;
import app.language.QuizSession;
import app.language.StoreException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class QuizScreen extends BaseScreen {

	private static final Command checkCommand = new Command("Prüfen",
			Command.OK, 1);

	private static final Command knownCommand = new Command("Gewusst",
			Command.OK, 1);

	private static final Command unknownCommand = new Command("Nicht Gewusst",
			Command.STOP, 2);

	/**
	 * Recreated for every card by buildQuestion, so it always sits at form index 1.
	 */
	private TextField answerField;
	private QuizSession quiz;
	private LanguageEntry card;
	private boolean reverse;

	private Form form;
	private StringItem promptItem;
	/**
	 * These items are reused across cards; buildQuestion removes them from the form before each
	 * new question.
	 */
	private StringItem correctItem = new StringItem("Richtig:", null);
	private StringItem inputItem = new StringItem("Eingabe:", null);

	protected QuizScreen(final Display display, final QuizSession quiz,
			final boolean reverse) {
		super(display);
		this.quiz = quiz;
		this.reverse = reverse;

		// A LanguageLoadException from firstEntry means nothing is due: only the status is shown
		// and the form is never built. After a store error only the error alert is shown.
		try {
			this.card = this.quiz.firstEntry();
		} catch (LanguageLoadException llex) {
			showStatus(this.quiz.getAnsweredCount());
			return;
		} catch (StoreException se) {
			VokTrainerMIDlet.showDbError(se);
			return;
		}

		this.form = new Form("Abfrage ("
				+ this.quiz.getLanguageName() + ")");
		// The prompt stays at index 0 for the whole quiz; buildQuestion fills it in and appends
		// the answer field after it.
		this.promptItem = new StringItem(null, null);
		this.form.append(this.promptItem);

		this.form.setCommandListener(this);
		display.setCurrent(this.form);
		this.buildQuestion();
	}

	public final void commandAction(final Command c, final Displayable d) {
		// The quiz's back command shows the status alert without the "nothing left" text; every
		// other command also goes to the base handler.
		if (c == backCommand)
			showStatus((short) -1);
		else
			super.commandAction(c, d);


		// With reverse set, the user must type the known side instead of the unknown one.
		if (c == checkCommand) {

			String expected;

			if (this.reverse) {
				expected = this.card.getName();
			} else {
				expected = this.card.getValue();
			}

			// Check and back are removed so that only "Gewusst" (and "Nicht Gewusst" if wrong or
			// empty) can follow.
			this.form.removeCommand(checkCommand);
			this.form.removeCommand(backCommand);
			this.form.addCommand(knownCommand);

			// An empty or blank answer drops the answer field at index 1 and shows only the
			// correct text.
			if ( null == this.answerField.getString() 
					|| this.answerField.getString().trim().equals("") ) {
				this.form.addCommand(unknownCommand);
				this.form.delete(1);
				
				this.correctItem.setText(expected);
				this.form.append(this.correctItem);
			} else if (expected.equals(this.answerField.getString())) {
				this.inputItem.setText(this.answerField.getString());
				// The answer is shown as text in place of the field at index 1. A correct answer
				// gets only the "Gewusst" command.
				this.form.set(1, this.inputItem);
	
				this.form.append(VokTrainerMIDlet.imageLoader.loadScaledImage("/thumb_up", (byte) 2));
				AlertType.CONFIRMATION.playSound(this.display);
		    } else {
				this.form.addCommand(unknownCommand);
				
				this.inputItem.setText(this.answerField.getString());
				this.form.set(1, this.inputItem);
				
				this.form.append(VokTrainerMIDlet.imageLoader.loadScaledImage("/thumb_down", (byte) 2));
				
				this.correctItem.setText(expected);
				this.form.append(this.correctItem);

				AlertType.ERROR.playSound(display);
			}
		}

		if (c == knownCommand)
			nextCard(true);

		if (c == unknownCommand)
			nextCard(false);
	}

	/**
	 * Passes the verdict to the session and shows the next card it returns. A
	 * LanguageLoadException ends the round with the status alert. After a store error the question
	 * is rebuilt with the current card.
	 */
	private final void nextCard(boolean known) {
		try {
			this.card = this.quiz.answer(known);
		} catch (LanguageLoadException llex) {
			showStatus(this.quiz.getAnsweredCount());
			return;
		} catch (StoreException se) {
			VokTrainerMIDlet.showDbError(se);
		}
		buildQuestion();
	}

	/**
	 * Resets the form for the current card: commands go back to back/check and every item after
	 * the prompt is removed.
	 */
	private final void buildQuestion() {
		this.form.addCommand(backCommand);
		this.form.addCommand(checkCommand);
		this.form.removeCommand(unknownCommand);
		this.form.removeCommand(knownCommand);

		// Deleting from the end keeps lower indexes valid. For a form with prompt, input, image
		// and correct text (size 4), items 3, 2 and 1 are removed.
		for (int i = this.form.size() - 1; i >= 1; i--) {
			this.form.delete(i);
		}
		
		this.answerField = new TextField(null, null, 127,
				TextField.ANY | TextField.NON_PREDICTIVE);

		this.form.append(this.answerField);

		if (!this.reverse) {
			promptItem.setLabel("Das Bekannte: ");
			promptItem.setText(this.card.getName());

			this.answerField.setLabel("Das Unbekannte: ");
		} else {
			promptItem.setLabel("Das Unbekannte: ");
			promptItem.setText(this.card.getValue());

			answerField.setLabel("Das Bekannte: ");
		}

		answerField.setString("");
	}

	private final void showStatus(short last) {
		String req = "";
		Image img = null;

		// -1 is the value passed when the user leaves with back; any other value is an answered
		// count from the session.
		if (-1 != last)
			req = req
					+ "Im Moment stehen keine weiteren "
					+ "Vokabeln zur Abfrage.\n";

		// An answered count of 0 also explains that cards just moved up a phase are skipped for
		// now.
		if (0 == last)
			req = req
					+ "Um einen optimalen Lernerfolg zu haben werden gewusste Vokabeln nicht direkt "
					+ "hintereinander abgefragt. Vokabeln die eben erst in eine höhere Phase abgefragt "
					+ "gelangt sind, werden erst mal übersprungen. So steigt der Schwierigkeitsgrad die "
					+ "Vokabel noch zu können.\n";

		// Any positive answered count adds the success image to the alert.
		if (0 < last)
			img = ImageLoader.loadImage("/geschafft.png");

		req = req + "Status:\n";

		try {
			for (byte i  = 1; i <= 3; i++) {
				req = req + " * Phase " + i + ": " + this.quiz.countEntries(i) + "\n";
			}

			// After the alert, the display goes to the screen shown before the quiz. The session
			// is restarted only if counting the phases succeeded.
			this.display.setCurrent(new Alert("Vokabel Abfrage", req, img,
					AlertType.INFO), getPreviousScreen());
			this.quiz.restart();
		} catch (StoreException se) {
			VokTrainerMIDlet.showDbError(se);
		}
	}
}
