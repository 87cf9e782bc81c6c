/*
 * Enters one word through the input form, presses Beenden on the menu, then checks that the MIDlet
 * has stopped and that the word was written to phase 1 of the store.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.language.Language;

/** Job 14, in a JVM of its own since it ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitWritesUnsavedWords() throws Exception {
        Phone.newLanguage("Job14");
        Phone.home();
        Phone.select("Eingabe");
        Form form = (Form) Phone.waitFor("Vokabel (Job14)");
        ((TextField) form.get(0)).setString("Baum");
        ((TextField) form.get(1)).setString("tree");
        Phone.press(form, "Eingeben");
        Phone.alert("Eingabe der Vokabel erfolgreich");
        Phone.home();
        Phone.press(Phone.menu, "Beenden");
        // Polls at most 100 times every 50 ms, about five seconds, until the emulator no longer
        // reports the started MIDlet as current.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(1, new Language("Job14", false).countEntries((byte) 1));
    }
}
