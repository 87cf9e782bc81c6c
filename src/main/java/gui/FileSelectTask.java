package gui;

import java.io.IOException;

import javax.microedition.lcdui.Command;

/**
 * Background action for file list selection.
 * Selects files for import and delegates to <code>owner.listener</code>.
 */
final class FileSelectTask implements Runnable {

    private final FileBrowser          owner;

    private final String           path;

    private final Command        command;

    FileSelectTask(FileBrowser owner, String path, Command command) {
        this.owner = owner;
        this.path = path;
        this.command = command;
    }

    public final void run() {
        // A trailing "/" or ".." denotes a directory, which is entered and listed. This applies
        // whichever command triggered the task.
        if (path.endsWith("/") || path.equals("..")) {
            // Folder has been selected.
            try {
                FileBrowser.getNavigator(owner).enter(path);
                FileBrowser.showList(owner);
            } catch (final IOException ex) {
                FileBrowser.showIoError(owner, ex);
            } catch (final SecurityException ex) {
                FileBrowser.showSecurityError(owner, ex);
            }
        } else if (command == FileBrowser.getImportCommand(owner)) {
            // File has been selected.
            try {
                VokTrainerMIDlet.runWithWaitScreen(null);
                FileBrowser.getNavigator(owner).select(path);
                // Tell the listener that the file has been selected.
                FileBrowser.getListener(owner).commandAction(FileBrowser.getSelectCommand(owner), FileBrowser.getPrevious(owner));
            } catch (final IOException ex) {
                FileBrowser.showIoError(owner, ex);
            } catch (final SecurityException ex) {
                FileBrowser.showSecurityError(owner, ex);
            }
        }
    }
}
