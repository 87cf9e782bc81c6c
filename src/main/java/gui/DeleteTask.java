/*
 * Deletes one path through the owner's navigator, then redraws the owner's list; I/O and security
 * failures go to the owner's error screens instead.
 */
package gui;

import java.io.IOException;

/**
 * Deletes a path with the navigator of {@link #owner} in background.
 */
final class DeleteTask implements Runnable {

    private final FileBrowser         owner;

    private final String         path;

    DeleteTask(FileBrowser owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        try {
            FileBrowser.getNavigator(owner).delete(path);
            // Skipped when delete throws, so the list is only redrawn after a successful delete.
            FileBrowser.showList(owner);
        } catch (final IOException ex) {
            FileBrowser.showIoError(owner, ex);
        } catch (final SecurityException ex) {
            FileBrowser.showSecurityError(owner, ex);
        }
    }

}
