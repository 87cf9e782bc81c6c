/*
 * Drives each job of the vocabulary trainer through the running MIDlet with Phone: tests open
 * screens from the menu, fill fields and press commands, then check both what the screens show and
 * what LanguageConfig, Language and the record stores hold. Each test creates its own language, so
 * emulator state left by other tests does not change its results. Words are put in with words,
 * which parses text in the file format as the import does. The file tests work under Phone.ROOT_C,
 * which the emulator lists as the root c/, and end by checking that no file connection stays open.
 */
package gui;

import static gui.Phone.PHASE;
import static gui.Phone.WORD;
import static gui.Phone.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.language.Language;
import app.language.LanguageConfig;
import app.language.LanguageEntry;

/**
 * One test a job of the vocabulary trainer, each through the running MIDlet's screens and with
 * its own language.
 */
public class JobsTest {
    /**
     * Phone.start launches the emulator only once per JVM, so this class shares it with other test
     * classes run in the same JVM.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Imports the phases into the language, as the import does. */
    static void words(String language, String phases) throws Exception {
        // The language's own tags are passed so that tags met in the text are added to its list.
        new Language(language, false).parseAll(phases, LanguageConfig.getTags(language));
    }

    @Test
    public void startShowsMenu() throws Exception {
        Phone.home();
        // The '+' marks of checked rows are removed, so only the labels and their order are
        // compared.
        assertEquals("Eingabe|Abfrage|Verwaltung|Einstellungen|Anleitung|Vokabeln Importieren|Vokabeln Exportieren",
                Phone.rows(Phone.menu).replace("+", ""));
        // Beenden is a command of the menu, not one of its rows.
        assertTrue(Phone.commands(Phone.menu).indexOf("Beenden") >= 0);
    }

    @Test
    public void addLanguage() throws Exception {
        Form settings = Phone.newLanguage("Job2");
        Phone.waitFor("Steuerpult");
        // Adding a language selects it: its row in the first choice group matches the index the
        // config holds.
        assertEquals(Phone.index(Phone.group(settings, 0), "Job2"), LanguageConfig.getSelectedLanguageIndex());
        // Each pair is an input and a part of the alert text it must cause.
        String[][] mistakes = {{"", "zu kurz"}, {"Job~2", "~ wurde benutzt"}};
        for (int i = 0; i < mistakes.length; i++) {
            Phone.press(settings, "S. hinzufügen");
            Phone.type("Name der Sprache", mistakes[i][0]);
            Phone.press("Speichern");
            assertEquals("Ungültige Eingabe", Phone.alert(mistakes[i][1]).getTitle());
        }
    }

    @Test
    public void choicesAreStoredAtOnce() throws Exception {
        Phone.newLanguage("Job3a");
        Form settings = Phone.newLanguage("Job3b");
        Phone.newTag(settings, "Tiere");
        // Choice group 0 holds the languages, 1 the tags of the selected language and 2 the query
        // direction.
        Phone.choose(settings, 1, "Kein Tag", false);
        Phone.choose(settings, 0, "Job3a", true);
        Phone.choose(settings, 2, "das Bekannte", true);
        // The settings are opened afresh, with no save command pressed, to show that each choice
        // was stored when it was made.
        Form again = Phone.openSettings();
        // The rows are captured before the choices below change them back, and checked afterwards.
        String shown = Phone.rows(Phone.group(again, 0)) + " / " + Phone.rows(Phone.group(again, 2));
        Phone.choose(again, 2, "das Unbekannte", true);
        Phone.choose(again, 0, "Job3b", true);
        assertTrue(shown, shown.indexOf("+Job3a") >= 0 && shown.endsWith(" / das Unbekannte|+das Bekannte"));
        // Back on Job3b the tag rows show its own flags again, with Kein Tag still unchecked.
        assertEquals("+Tiere|Kein Tag", Phone.rows(Phone.group(again, 1)));
        // With das Unbekannte chosen again, the query direction counts as not set.
        assertFalse(LanguageConfig.isQueryDirectionSet());
    }

    @Test
    public void addTag() throws Exception {
        Form settings = Phone.newLanguage("Job4");
        Phone.newTag(settings, "Tiere");
        assertEquals("+Tiere|+Kein Tag", Phone.rows(Phone.group(settings, 1)));
        // An empty name, an existing tag and the built-in Kein Tag are each refused, and the tag
        // list stays unchanged.
        String[][] mistakes = {{"", "Namen"}, {"Tiere", "belegt"}, {"Kein Tag", "belegt"}};
        for (int i = 0; i < mistakes.length; i++) {
            Phone.press(settings, "T. hinzufügen");
            Phone.type("Name des Tags", mistakes[i][0]);
            Phone.press("Speichern");
            Phone.alert(mistakes[i][1]);
        }
        assertEquals("Tiere|Kein Tag", String.join("|", LanguageConfig.getTags("Job4")));
    }

    @Test
    public void deleteTags() throws Exception {
        Form settings = Phone.newLanguage("Job5");
        Phone.newTag(settings, "Tiere");
        Phone.newTag(settings, "Farben");
        Phone.newTag(settings, "Zahlen");
        words("Job5", word("Katze", "cat", 0, "Tiere") + word("rot", "red", 0, "Farben"));
        Phone.choose(settings, 1, "Farben", false);
        // T. löschen deletes the checked tags, and it refuses while Kein Tag is among them.
        Phone.press(settings, "T. löschen");
        Phone.alert("nicht 'Kein Tag'");
        Phone.choose(settings, 1, "Kein Tag", false);
        Phone.press(settings, "T. löschen");
        Phone.press(Phone.alert("wirklich löschen"), "Löschen");
        Phone.waitFor("Steuerpult");
        // Tiere and Zahlen were checked and are gone; Farben and Kein Tag stay, both unchecked.
        assertEquals("Farben|Kein Tag", Phone.rows(Phone.group(settings, 1)));
        assertEquals("Farben|Kein Tag", Phone.rows(Phone.group(Phone.openSettings(), 1)));
        Phone.home();
        Phone.select("Verwaltung");
        Phone.waitFor("Auswahl der Phase (Job5)");
        Phone.select("Alle");
        // Katze has lost its deleted tag and shows no tag line, while rot still shows Farben.
        assertEquals("Katze <> cat|rot <> red\nTag: Farben", Phone.rows((List) Phone.waitFor("Alle Phasen")));
    }

    @Test
    public void deleteLanguage() throws Exception {
        Phone.newLanguage("Job6a");
        Form settings = Phone.newLanguage("Job6");
        new Language("Job6", false);
        Phone.press(settings, "S. löschen");
        Phone.press(Phone.alert("'Job6' wirklich"), "Löschen");
        Phone.waitFor("Steuerpult");
        // Wrapping the rows in '|' makes "|Job6|" match only a whole row, so Job6a does not count.
        assertEquals(-1, ("|" + Phone.rows(Phone.group(settings, 0)) + "|").replace("+", "").indexOf("|Job6|"));
        assertEquals(0, Phone.group(settings, 0).getSelectedIndex());
        // After the deletion the selection falls back to the first language, on screen and in the
        // config.
        assertEquals(0, LanguageConfig.getSelectedLanguageIndex());
        java.util.List stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.contains("~Job6a"));
        // Neither store of Job6 may remain, while the ~ store of Job6a does.
        assertFalse(stores.contains("Job6"));
        assertFalse(stores.contains("~Job6"));
    }

    @Test
    public void enterWords() throws Exception {
        // an index past the language list selects no language, as an empty list does
        LanguageConfig.setSelectedLanguage((byte) 120);
        try {
            Phone.home();
            Phone.select("Eingabe");
            Phone.alert("Ungültige Sprache");
        } finally {
            // The selection is set back to 0 even if the checks fail, so later tests do not start
            // on a missing language.
            LanguageConfig.setSelectedLanguage((byte) 0);
        }

        Phone.newTag(Phone.newLanguage("Job7"), "Tiere");
        Phone.home();
        Phone.select("Eingabe");
        Form form = (Form) Phone.waitFor("Vokabel (Job7)");
        String[][] words = {{"Hund", "dog", "Tiere"}, {"Haus", "house", "Kein Tag"}};
        for (int i = 0; i < words.length; i++) {
            ((TextField) form.get(0)).setString(words[i][0]);
            ((TextField) form.get(1)).setString(words[i][1]);
            ChoiceGroup tag = Phone.group(form, 0);
            // The tag is chosen by its row text, here Tiere for the first word and Kein Tag for
            // the second.
            tag.setSelectedIndex(Phone.index(tag, words[i][2]), true);
            Phone.press(form, "Eingeben");
            Phone.press(Phone.alert("Eingabe der Vokabel erfolgreich"), "Weiter");
            // Passing the old form waits for a screen other than it, so the next round does not
            // act on the form that was shown before the alert.
            form = (Form) Phone.waitFor("Vokabel (Job7)", form);
        }
        Phone.press(form, "Zurück");
        Phone.waitFor("Menü");
        Language stored = new Language("Job7", false);
        assertEquals(2, stored.countEntries((byte) 1));
        for (short i = 0; i < 2; i++) {
            LanguageEntry e = stored.getEntry((byte) 1, i);
            // The words are stored in the order entered, and a word entered with Kein Tag reports
            // Kein Tag as its tag.
            assertEquals(words[i][0] + words[i][1] + words[i][2], e.getName() + e.getValue() + e.getTag());
        }
    }

    /** Answers the shown card and returns what the quiz shows below the prompt after Prüfen. */
    private static String check(Form quiz, String prompt, String answer) throws Exception {
        // Item 0 holds the prompt and item 1 the answer field.
        assertEquals(prompt, ((StringItem) quiz.get(0)).getText());
        ((TextField) quiz.get(1)).setString(answer);
        Phone.press(quiz, "Prüfen");
        StringBuffer shown = new StringBuffer();
        // Every item after the prompt is shown as its label and text if it is a StringItem, and as
        // [Bild] otherwise.
        for (int i = 1; i < quiz.size(); i++) {
            shown.append(quiz.get(i) instanceof StringItem
                    ? quiz.get(i).getLabel() + ((StringItem) quiz.get(i)).getText() : "[Bild]").append(' ');
        }
        return shown.toString();
    }

    @Test
    public void quiz() throws Exception {
        Form settings = Phone.newLanguage("Job8");
        Phone.home();
        Phone.select("Abfrage");
        // A new language has no words, so the quiz ends at once.
        Phone.alert("alle Vokabeln durchgearbeitet");
        Phone.choose(settings, 1, "Kein Tag", false);
        Phone.home();
        Phone.select("Abfrage");
        // With Kein Tag unchecked no tag is left to ask.
        Phone.alert("keinen Tag ausgewählt");
        Phone.choose(settings, 1, "Kein Tag", true);
        // Three words start in phase 1 with count 0 and vier in phase 2 with count 2, which is
        // enough for a phase 2 word to be asked.
        words("Job8", word("eins", "one", 0, "") + word("zwei", "two", 0, "")
                + word("drei", "three", 0, "") + PHASE + word("vier", "four", 2, ""));

        Phone.home();
        Phone.select("Abfrage");
        Form quiz = (Form) Phone.waitFor("Abfrage (Job8)");
        // A right answer shows only the input and an image, a wrong one adds Richtig, and a blank
        // one shows only the right answer.
        assertEquals("Eingabe:one [Bild] ", check(quiz, "eins", "one"));
        Phone.press(quiz, "Gewusst");
        assertEquals("Eingabe:to [Bild] Richtig:two ", check(quiz, "zwei", "to"));
        Phone.press(quiz, "Nicht Gewusst");
        assertEquals("Richtig:three ", check(quiz, "drei", " "));
        Phone.press(quiz, "Nicht Gewusst");
        check(quiz, "vier", "for");
        Phone.press(quiz, "Nicht Gewusst");
        Alert status = Phone.alert("Status");
        // Gewusst moved eins to phase 2 while zwei, drei and vier stayed in phase 1, giving 3, 1
        // and 0.
        assertTrue(status.getString(), status.getString().endsWith("Phase 1: 3\n * Phase 2: 1\n * Phase 3: 0\n"));
        assertNotNull(status.getImage());
        assertEquals(3, new Language("Job8", false).countEntries((byte) 1));

        Phone.choose(settings, 2, "das Bekannte", true);
        Phone.home();
        Phone.select("Abfrage");
        quiz = (Form) Phone.waitFor("Abfrage (Job8)");
        // The direction is switched back only after the quiz is shown, and the open session still
        // asks from the English side.
        Phone.choose(settings, 2, "das Unbekannte", true);
        assertEquals("Eingabe:zwei [Bild] ", check(quiz, "two", "zwei"));
        Phone.press(quiz, "Gewusst");
        Phone.press(quiz, "Zurück");
        // Gewusst on two moves zwei up, so phases 1 and 2 now hold 2 each; Zurück ends the session
        // and still shows the status.
        assertTrue(Phone.alert("Status").getString().startsWith("Status:\n * Phase 1: 2\n * Phase 2: 2\n"));
    }

    @Test
    public void manageWords() throws Exception {
        Phone.newTag(Phone.newLanguage("Job9"), "Tiere");
        StringBuffer phase1 = new StringBuffer();
        // Twenty-two words wa to wv with values v0 to v21 fill more than one page of 20 rows.
        for (int i = 0; i < 22; i++) {
            phase1.append(word("w" + (char) ('a' + i), "v" + i, 0, ""));
        }
        words("Job9", phase1.toString() + PHASE + word("x", "y", 0, ""));
        Phone.home();
        Phone.select("Verwaltung");
        List phases = (List) Phone.waitFor("Auswahl der Phase (Job9)");
        // The row for all words counts every phase, 22 plus 1.
        assertEquals("Alle Vokabeln (23 Vokabeln)|Phase 1 (22 Vokabeln)|Phase 2 (1 Vokabeln)|Phase 3 (0 Vokabeln)",
                Phone.rows(phases).replace("+", ""));
        Phone.select("Phase 1");
        List page = (List) Phone.waitFor("Phase 1 (1-20)");
        assertEquals(20, page.size());
        Phone.press(page, "nächste");
        page = (List) Phone.waitFor("Phase 1 (21-22)");
        Phone.press(page, "vorherige");
        page = (List) Phone.waitFor("Phase 1 (1-20)");
        Phone.press(page, "ändern");
        Phone.alert("keine Vokabel ausgewählt");
        Phone.press(page, "Alle mark.");
        // getSelectedFlags returns how many rows are marked: all 20 of the page, then none.
        assertEquals(20, page.getSelectedFlags(new boolean[20]));
        Phone.press(page, "Alle abw.");
        assertEquals(0, page.getSelectedFlags(new boolean[20]));

        // Rows 1 and 2 (wb and wc) are marked; the edit form shows the first of them.
        page.setSelectedIndex(1, true);
        page.setSelectedIndex(2, true);
        Phone.press(page, "ändern");
        Form edit = (Form) Phone.waitFor("Vokabel (Job9)");
        assertEquals("wb", ((TextField) edit.get(0)).getString());
        ((TextField) edit.get(1)).setString("neu");
        Phone.press(edit, "Ändern");
        Phone.press(Phone.alert("Änderung der Vokabel erfolgreich"), "Weiter");
        page = (List) Phone.waitFor("Phase 1 (1-20)", page);
        // The changed word is stored at index 21, the end of phase 1, so wc moves up to index 1.
        LanguageEntry edited = new Language("Job9", false).getEntry((byte) 1, (short) 21);
        assertEquals("wb <> neu", edited.getName() + " <> " + edited.getValue());
        // a rejected text keeps the card it was to replace
        page.setSelectedIndex(1, true);
        Phone.press(page, "ändern");
        edit = (Form) Phone.waitFor("Vokabel (Job9)");
        ((TextField) edit.get(1)).setString("neu" + WORD);
        Phone.press(edit, "Ändern");
        Phone.alert("Ungültige Vokabel");
        Phone.press(edit, "Zurück");
        Phone.waitFor("Phase 1 (1-20)");
        // The refused change leaves wc at index 1 as it was.
        assertEquals("wc", new Language("Job9", false).getEntry((byte) 1, (short) 1).getName());

        page.setSelectedIndex(0, true);
        page.setSelectedIndex(1, true);
        // Tag zuw. gives Tiere to the marked rows wa and wc.
        Phone.press(page, "Tag zuw.");
        Phone.waitFor("Tags");
        Phone.select("Tiere");
        page = (List) Phone.waitFor("Phase 1 (1-20)", page);
        // Tag ausw. marks the rows that carry the chosen tag, so only wa and wc are checked.
        Phone.press(page, "Tag ausw.");
        Phone.waitFor("Tags");
        Phone.select("Tiere");
        Phone.waitFor("Phase 1 (1-20)");
        assertTrue(Phone.rows(page).startsWith("+wa <> v0\nTag: Tiere|+wc <> v2\nTag: Tiere|wd <> v3|"));

        // Löschen removes the two marked rows, taking phase 1 from 22 words to 20.
        Phone.press(page, "Löschen");
        Phone.press(Phone.alert("wirklich löschen"), "Löschen");
        page = (List) Phone.waitFor("Phase 1 (1-20)", page);
        assertTrue(Phone.rows(page).startsWith("wd <> v3|"));
        assertEquals(20, new Language("Job9", false).countEntries((byte) 1));
    }

    @Test
    public void help() throws Exception {
        Phone.home();
        Phone.select("Anleitung");
        Form help = (Form) Phone.waitFor("Anleitung");
        // The guide's first item is the Einleitung section.
        assertEquals("Einleitung", help.get(0).getLabel());
        Phone.press(help, "Zurück");
        Phone.waitFor("Menü");
        Phone.press(Phone.openSettings(), "Hilfe");
        // Hilfe on the settings screen shows an alert about the query settings.
        Phone.alert("Abfrage-Einstellungen bestimmen");
    }

    /** Opens the file under the first file root from the import menu entry. */
    private static String importFile(String name, String content) throws Exception {
        // The file is written on the host folder that the emulator lists as the root c/.
        Phone.ROOT_C.mkdirs();
        Files.write(new File(Phone.ROOT_C, name).toPath(), content.getBytes("UTF-8"));
        Phone.home();
        Phone.select("Vokabeln Importieren");
        Phone.waitFor("/");
        // The root list has the title / and names each root with a trailing '/'.
        Phone.select("c/");
        List folder = (List) Phone.waitFor("c/");
        folder.setSelectedIndex(Phone.index(folder, name), true);
        Phone.press(folder, "Importieren");
        // The text of the import alert is returned, so callers can check success and failure.
        return Phone.alert("Import Funkion").getString();
    }

    @Test
    public void importWords() throws Exception {
        Phone.newLanguage("Job11");
        // An empty file is reported as a problem.
        assertEquals("Es gab ein Problem beim Importieren!", importFile("job11-leer.txt", ""));
        // Two words are imported, one into each of the first two phases, and their tag Tiere joins
        // the language's tags.
        assertEquals("2 Vokabeln wurden importiert!", importFile("job11.txt",
                word("Hund", "dog", 0, "Tiere") + PHASE + word("Katze", "cat", 1, "") + PHASE));
        Language stored = new Language("Job11", false);
        assertEquals("Tiere", stored.getEntry((byte) 1, (short) 0).getTag());
        assertEquals("Katze", stored.getEntry((byte) 2, (short) 0).getName());
        assertEquals("Tiere|Kein Tag", String.join("|", LanguageConfig.getTags("Job11")));
        // Both imports closed every file connection they opened.
        assertEquals(0, Phone.openFiles());
    }

    @Test
    public void exportWords() throws Exception {
        Form settings = Phone.newLanguage("Job12");
        Phone.newTag(settings, "Tiere");
        Phone.newTag(settings, "Farben");
        Phone.choose(settings, 1, "Farben", false);
        // Hund (Tiere) and rot (Farben) are in phase 1, Haus in phase 2 and alt in phase 3, while
        // Farben is unchecked.
        words("Job12", word("Hund", "dog", 0, "Tiere") + word("rot", "red", 0, "Farben") + PHASE
                + word("Haus", "house", 2, "") + PHASE + word("alt", "old", 0, ""));
        // a second export to the same name writes nothing and says so
        String[] shown = {"Vokabeln exportiert.", "schon vorhanden"};
        for (int i = 0; i < shown.length; i++) {
            Phone.home();
            Phone.select("Vokabeln Exportieren");
            Form choice = (Form) Phone.waitFor("Auswahl der Vokabeln");
            // The first round exports phases 1 and 2; the second also checks phase 3 but writes
            // nothing, so the file keeps the first round's text.
            Phone.group(choice, 0).setSelectedFlags(new boolean[] {true, true, i > 0});
            Phone.press(choice, "Vok. Exp.");
            Phone.waitFor("/");
            Phone.select("c/");
            Phone.press(Phone.waitFor("c/"), "Exportieren");
            Form name = (Form) Phone.waitFor("Neue Datei");
            ((TextField) name.get(0)).setString("");
            Phone.press(name, "OK");
            Phone.alert("Dateiname ist leer");
            ((TextField) name.get(0)).setString("job12.hve");
            Phone.press(name, "OK");
            Phone.alert(shown[i]);
        }
        // rot is left out with its unchecked tag, and phase 3 is written as a bare PHASE with no
        // words.
        assertEquals(word("Hund", "dog", 0, "Tiere") + WORD + PHASE + word("Haus", "house", 2, "") + WORD + PHASE + PHASE,
                new String(Files.readAllBytes(new File(Phone.ROOT_C, "job12.hve").toPath()), "UTF-8"));
        assertEquals(0, Phone.openFiles());
    }

    @Test
    public void browseFiles() throws Exception {
        Phone.home();
        Phone.select("Vokabeln Importieren");
        Phone.waitFor("/");
        Phone.select("c/");
        List folder = (List) Phone.waitFor("c/");
        // N. Verzeich. makes a new folder in the directory shown, and an empty name is refused.
        Phone.press(folder, "N. Verzeich.");
        Form name = (Form) Phone.waitFor("Neues Verzeichnis");
        ((TextField) name.get(0)).setString("");
        Phone.press(name, "OK");
        Phone.alert("Ordnername ist leer");
        ((TextField) name.get(0)).setString("job13");
        Phone.press(name, "OK");
        // Once the folder exists a new list is shown, and the folder is on the host disk.
        folder = (List) Phone.waitFor("c/", folder);
        assertTrue(new File(Phone.ROOT_C, "job13").isDirectory());
        // Directories are listed with a trailing '/', as the navigator expects when it builds
        // paths.
        Phone.select("job13/");
        List sub = (List) Phone.waitFor("c/job13/");
        // Ebene höher goes from c/job13/ to c/ and then to the root list /.
        Phone.press(sub, "Ebene höher");
        folder = (List) Phone.waitFor("c/", sub);
        assertEquals("c/", folder.getTitle());
        Phone.press(folder, "Ebene höher");
        assertEquals("/", Phone.waitFor("/", folder).getTitle());
        // Exit on the root list leads back to the main menu.
        Phone.press("Exit");
        Phone.waitFor("Menü");
        // Browsing and creating the folder left no file connection open.
        assertEquals(0, Phone.openFiles());
    }
}
