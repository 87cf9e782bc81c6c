/*
 * Checks the rules of the language, config, string and file classes by calling them directly, with
 * no screens involved, on the record stores of the emulator that Phone.start launches. Each test
 * keeps to its own language name, so stores left by other tests do not change its results. Stored
 * state is compared through exported, which rebuilds the text the export writes.
 */
package app.language;

import static gui.Phone.PHASE;
import static gui.Phone.WORD;
import static gui.Phone.word;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import gui.Phone;

/** The rules that the jobs rest on, on the record stores of the running emulator. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** The phases of the language as the export writes them. */
    private static String exported(String language, String[] tags) throws Exception {
        String file = "";
        // Each of the three phases is serialized with the given tags and closed by PHASE, so the
        // result always ends with PHASE.
        for (byte phase = 1; phase <= 3; phase++) {
            file += new Language(language, false).serializeEntries(phase, StringUtils.toVector(tags)) + PHASE;
        }
        return file;
    }

    @Test
    public void quizAsksByPhaseAndCount() throws Exception {
        String[] tags = {"Fremd", "Kein Tag"};
        new Language("Rule1", false).parseAll(word("a", "x", 0, "Fremd") + word("b", "x", 0, "") + PHASE
                + word("c", "x", 1, "") + word("d", "x", 2, "") + PHASE
                + word("e", "x", 3, "") + word("f", "x", 4, ""), tags);
        // The queue follows the rule below with numbers: phase 2 asks from count 2, so c (1) waits
        // and d (2) is asked; phase 3 asks from count 4, so e (3) waits and f (4) is asked.
        QuizSession quiz = new QuizSession(new Language("Rule1", false), new String[] {"Kein Tag"});
        // a carries a tag that is not asked; c and e have been skipped fewer than 2(p-1) times
        assertEquals("b", quiz.firstEntry().getName());
        assertEquals("d", quiz.answer(false).getName());
        assertEquals("f", quiz.answer(false).getName());
        try {
            quiz.answer(true);
            fail("the session goes on past the last word");
        } catch (LanguageLoadException end) {
            // the end of the session saves the answers: d back to phase 1, f known in phase 3 gone
        }
        // After the session d is back in phase 1 with count 0, and the waiting c and e have each
        // gained one, from 1 to 2 and from 3 to 4.
        assertEquals(word("a", "x", 0, "Fremd") + word("b", "x", 0, "") + word("d", "x", 0, "") + WORD + PHASE
                + word("c", "x", 2, "") + WORD + PHASE + word("e", "x", 4, "") + WORD + PHASE, exported("Rule1", tags));

        // with one phase loaded, a word moved out of it is kept in its new phase
        Language single = new Language("Rule1", false);
        // Loads phase 1 and moves its entry 1 (b) on, then loads phase 2 and sends its entry 0 (c)
        // back; only phase 2 is saved, yet the export shows both moves.
        single.countEntries((byte) 1);
        single.advanceEntry((short) 1);
        single.countEntries((byte) 2);
        single.restartEntry((short) 0);
        single.savePhase((byte) 2);
        assertEquals(word("a", "x", 0, "Fremd") + word("d", "x", 0, "") + word("c", "x", 0, "") + WORD + PHASE
                + word("b", "x", 0, "") + WORD + PHASE + word("e", "x", 4, "") + WORD + PHASE, exported("Rule1", tags));
    }

    @Test
    public void storeSavesAndLoadsPhasesInTheFileFormat() throws Exception {
        LanguageConfig.addLanguage("Rule2");
        String file = word("Hund", "dog", 0, "Tiere") + WORD + PHASE + WORD + PHASE
                + word("Baum", "tree", 3, "") + word("Haus", "house", 1, "Orte") + WORD + PHASE;
        Language language = new Language("Rule2", false);
        assertEquals(3, language.parseAll(file, LanguageConfig.getTags("Rule2")));
        String[] tags = LanguageConfig.getTags("Rule2");
        // The file's tags are added in the order they first appear, with Kein Tag kept last.
        assertEquals("Tiere|Orte|Kein Tag", String.join("|", tags));
        assertEquals(file, exported("Rule2", tags));
        try {
            // A name holding the WORD separator is refused and leaves the stored text as it was.
            language.addEntry("Rad" + WORD, "wheel", null, tags, true);
            fail("a separator is stored in a word");
        } catch (ForbiddenCharException expected) {
            assertEquals(file, exported("Rule2", tags));
        }
    }

    @Test
    public void tagFlagsFollowTheirTags() throws Exception {
        LanguageConfig.addLanguage("Rule3");
        LanguageConfig.setTagFlags("Rule3", new boolean[] {false});
        LanguageConfig.addTag("Rule3", "A");
        LanguageConfig.addTag("Rule3", "B");
        // tags added after the flags were stored are checked; Kein Tag keeps its flag
        assertArrayEquals(new boolean[] {true, true, false}, LanguageConfig.getTagFlags("Rule3"));
        LanguageConfig.setTagFlags("Rule3", new boolean[] {true, false, true});
        // Removing tag 1 (B) drops its flag as well, so A and Kein Tag both keep true.
        new LanguageConfig().removeTag("Rule3", (byte) 1);
        assertEquals("A|Kein Tag", String.join("|", LanguageConfig.getTags("Rule3")));
        assertArrayEquals(new boolean[] {true, true}, LanguageConfig.getTagFlags("Rule3"));
    }

    @Test
    public void splitKeepsOrDropsEmptyPieces() {
        // With empty pieces kept, four commas give five pieces; without them only a and b remain.
        assertArrayEquals(new String[] {"", "a", "", "b", ""}, StringUtils.split(",", ",a,,b,", true));
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split(",", ",a,,b,", false));
        assertArrayEquals(new String[0], StringUtils.split(";", "", false));
    }

    @Test
    public void navigatorGoesUpToTheRoots() throws Exception {
        new File(Phone.ROOT_C, "rule5/sub").mkdirs();
        FileNavigator navigator = new FileNavigator();
        // Root and directory names end in '/', so these three calls build c/rule5/sub/.
        navigator.enter("c/");
        navigator.enter("rule5/");
        navigator.enter("sub/");
        navigator.enter("..");
        assertEquals("c/rule5/", navigator.getCurrentPath());
        navigator.enter("..");
        // From c/ the search for a parent '/' starts at index 0 and finds none, so the path falls
        // back to the root list.
        navigator.enter("..");
        assertEquals("/", navigator.getCurrentPath());
        // At the root list .. returns null instead of a listing.
        assertNull(navigator.enter(".."));
    }
}
