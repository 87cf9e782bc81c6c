package gui;

import java.io.IOException;

/**
 * Loads the directory list in background.
 */
final class BackgroundLoader implements Runnable {

    private final FileBrowser     owner;

    BackgroundLoader(FileBrowser owner) {
        this.owner = owner;
    }

    /**
     * Shows the list of the owner.
     */
    public final void run() {
        try {
            // The method returns after a successful display. I/O and security errors are shown
            // through the owner instead.
            FileBrowser.showList(owner);
            return;
        } catch (final IOException ex) {
            FileBrowser.showIoError(owner, ex);
        } catch (final SecurityException ex) {
            FileBrowser.showSecurityError(owner, ex);
        }
    }

}
