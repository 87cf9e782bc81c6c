package gui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;

/**
 * Starts the vocabulary trainer in MicroEmulator's headless launcher once per JVM and drives its
 * screens as a user does: selecting rows, filling fields and pressing the screens' commands.
 */
public final class Phone {
    /** the folder the emulator takes as user.home; its file roots lie below it */
    static final File HOME = new File("target/phone-home").getAbsoluteFile();
    public static final File ROOT_C = new File(HOME, ".microemulator/filesystem/c");
    /** the separators of the store and file format */
    public static final char PHASE = 29, WORD = 30, FIELD = 31;

    static MIDlet midlet;
    static Display display;
    static List menu;

    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        if (HOME.exists()) {
            // files written by an earlier run are cleared, as on a clean checkout
            Files.walk(HOME.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", HOME.getPath());
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "gui.VokTrainerMIDlet"});
        for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof VokTrainerMIDlet); i++) {
            Thread.sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        menu = (List) waitFor("Menü");
    }

    /** Shows the main menu again, as after leaving any screen. */
    static void home() throws Exception {
        start();
        display.setCurrent(menu);
        waitFor("Menü");
    }

    /** Waits until a screen (not an alert) whose title contains the given text is current. */
    static Displayable waitFor(String title) throws Exception {
        return waitFor(title, null);
    }

    /** Waits until a screen other than old is current whose title contains the given text. */
    static Displayable waitFor(String title, Displayable old) throws Exception {
        return await(title, old, false);
    }

    /** Waits for an alert whose title or text contains the given text. */
    static Alert alert(String text) throws Exception {
        return (Alert) await(text, null, true);
    }

    private static Displayable await(String text, Displayable old, boolean alert) throws Exception {
        Displayable d = null;
        for (int i = 0; i < 400; i++) {
            d = display.getCurrent();
            if (d != old && d != null && d instanceof Alert == alert && d.getTitle() != null
                    && (d.getTitle() + (alert ? ": " + ((Alert) d).getString() : "")).indexOf(text) >= 0) {
                return d;
            }
            Thread.sleep(25);
        }
        fail("expected '" + text + "', shown: " + (d == null ? null : d.getTitle()));
        return null;
    }

    /** Presses the command with the given label on the given screen. */
    static void press(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                ((CommandListener) call(d, Displayable.class, "getCommandListener")).commandAction(c, d);
                return;
            }
        }
        fail("no command '" + label + "' on " + d.getTitle());
    }

    /** The labels of the screen's commands. */
    static String commands(Displayable d) throws Exception {
        Vector commands = (Vector) call(d, Displayable.class, "getCommands");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            b.append(i == 0 ? "" : "|").append(((Command) commands.elementAt(i)).getLabel());
        }
        return b.toString();
    }

    static void press(String label) throws Exception {
        press(display.getCurrent(), label);
    }

    /** Selects the first row of the current list that starts with the text, with its select command. */
    static void select(String row) throws Exception {
        List l = (List) display.getCurrent();
        l.setSelectedIndex(index(l, row), true);
        Field f = List.class.getDeclaredField("selCommand");
        f.setAccessible(true);
        ((CommandListener) call(l, Displayable.class, "getCommandListener")).commandAction((Command) f.get(l), l);
    }

    /** Types the text into the text box with the given title. */
    static void type(String title, String text) throws Exception {
        ((TextBox) waitFor(title)).setString(text);
    }

    /** Changes a row of the form's n-th choice group and tells the form's listener. */
    static void choose(Form form, int group, String row, boolean selected) throws Exception {
        ChoiceGroup g = group(form, group);
        g.setSelectedIndex(index(g, row), selected);
        Field f = Form.class.getDeclaredField("itemStateListener");
        f.setAccessible(true);
        ((ItemStateListener) f.get(form)).itemStateChanged(g);
    }

    /** The n-th choice group of the form. */
    static ChoiceGroup group(Form form, int n) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof ChoiceGroup && n-- == 0) {
                return (ChoiceGroup) item;
            }
        }
        fail("no choice group " + n);
        return null;
    }

    /** The rows of a list or choice group, checked ones marked with a leading '+'. */
    static String rows(Choice c) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < c.size(); i++) {
            b.append(i == 0 ? "" : "|").append(c.isSelected(i) ? "+" : "").append(c.getString(i));
        }
        return b.toString();
    }

    static int index(Choice c, String row) {
        for (int i = 0; i < c.size(); i++) {
            if (c.getString(i).startsWith(row)) {
                return i;
            }
        }
        fail("no row '" + row + "' in " + rows(c));
        return -1;
    }

    /** One word in the store and file format: name, value, count and tag. */
    public static String word(String name, String value, int count, String tag) {
        return "" + WORD + name + FIELD + value + FIELD + count + FIELD + tag;
    }

    /** Adds a language in Einstellungen, which also selects it, and returns to the menu. */
    static Form newLanguage(String name) throws Exception {
        Form settings = openSettings();
        press("S. hinzufügen");
        type("Name der Sprache", name);
        press("Speichern");
        assertTrue(rows(group(settings, 0)).indexOf("+" + name) >= 0);
        return settings;
    }

    /** Adds a tag to the selected language in Einstellungen. */
    static void newTag(Form settings, String tag) throws Exception {
        press(settings, "T. hinzufügen");
        type("Name des Tags", tag);
        press("Speichern");
        waitFor("Steuerpult");
    }

    static Form openSettings() throws Exception {
        home();
        select("Einstellungen");
        return (Form) waitFor("Steuerpult");
    }

    /** The number of file connections that the emulator's file system holds open. */
    static int openFiles() throws Exception {
        Object files = ImplFactory.getCGFImplementation("file:///");
        Field f = files.getClass().getDeclaredField("openConnection");
        f.setAccessible(true);
        return ((java.util.List) f.get(files)).size();
    }

    private static Object call(Object target, Class type, String method) throws Exception {
        Method m = type.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
