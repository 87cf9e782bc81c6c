/*
 * Shows one fixed help page made of three labelled text items. The first introduces the app, the
 * second explains its functions and the three-phase card system, and the third names the authors.
 * It is shown through the base screen's showScreen.
 */
package gui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This class shows the help screen
 */

final class HelpScreen extends BaseScreen {

	protected HelpScreen(Display display) {
		super(display);

		Form f = new Form("Anleitung");

		// Each text starts with a line break so that it begins below its label.
		StringItem introduction = new StringItem("Einleitung",
				"\n"
						+ "Mit HandyVok (v.2.1.478) können Sie überall und zwischendurch"
						+ " ihre Vokabeln lernen! Da sie ihr Handy sowieso immer dabei"
						+ " haben eignet es sich perfekt um unterwegs ein paar Vokabeln"
						+ " zu lernen.");

		// Describes managing, entering and learning cards, the 127-character limit and how answers
		// move cards between the three phases.
		StringItem additional = new StringItem("Handhabung",
				"\n"
						+ "Das Programm hat 3 grundlegende Funktionen.\n"
						+ "1.Vokabeln verwalten: Dort kann man die eingebenen Vokabeln verwalten oder"
						+ " löschen. Zum löschen einer Vokabel markieren Sie diese und wählen Sie 'Ausw. Löschen'. "
						+ "Sie können auch alle auswählen/abwählen "
						+ "und die markierten löschen.\n"
						+ "Sie können aus methodischen Gründen keine Vokabeln bearbeiten.\n"
						+ "2.Vokabeln eingeben: Dort tragen sie neue Vokabeln in die Datenbank"
						+ " ein.  Außerdem können Sie keine Vokabeln länger als 127 eingeben.\n"
						+ "3.Vokabeln lernen: Hier wird Ihnen das bekannte "
						+ "Wort angezeigt und wenn sie dann das unbekannte Wort eingeben "
						+ "wird geprüft. Falls die Eingabe falsch ist, muss der Benutzer das "
						+ "Ergebniss bestätigen, da es sich vielleicht um einen Tippfehler handelt."
						+ " Wählen Sie, ob die Vokabel in die nächste Phase kommen soll mit 'Richtig'. "
						+ "Wenn Sie 'Falsch' wählen, dann wird die Vokabel in die erste Phase verschoben.\n"
						+ "\n"
						+ "Die Vokabeln werden wie in einem Karteikasten in 3 Phasen unterteilt. "
						+ "Wenn sie die Vokabeln weiter als die dritte Phase gebracht haben, werden "
						+ "sie gelöscht. Bis dahin sollten Sie die Vokabel gelernt haben.");

		StringItem author = new StringItem("Autoren", "\n"
				+ "http://www.lernkarten.example/");

		f.append(introduction);
		f.append(additional);
		f.append(author);

		// Shows the form through the base class, which also supplies the screen's commands.
		super.showScreen(f);
	}
}
