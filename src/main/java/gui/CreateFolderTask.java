package gui;

import java.io.IOException;

/**
 * Creates a folder with the navigator of {@link #owner} in background.
 */
final class CreateFolderTask implements Runnable {

    private final FileBrowser         owner;

    private final String         name;

    CreateFolderTask(FileBrowser owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public final void run() {
        try {
            // The list is reloaded after the folder is made, so it shows the new folder.
            FileBrowser.getNavigator(owner).createDirectory(name);
            FileBrowser.showList(owner);
        } catch (final IOException ex) {
            FileBrowser.showIoError(owner, ex);
        } catch (final SecurityException ex) {
            FileBrowser.showSecurityError(owner, ex);
        }
    }

}
