package gui;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;

final class ExportFileTask implements Runnable {
    
    private final String          path;
    private final FileBrowser    owner;

    ExportFileTask(FileBrowser owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public final void run() {
        try {
            // The store exports to path under the selected name. The confirmation alert then
            // returns to the owner's previous screen, while errors show an error screen instead.
            FileBrowser.getStore(owner).export(path, FileBrowser.getSelectedName(owner));
            Alerts.show("Exportieren", AlertType.CONFIRMATION, "Vokabeln exportiert.",
                    FileBrowser.getDisplay(owner), null, null, 0, FileBrowser.getPrevious(owner));
            return;
        } catch (final IOException ex) {
            FileBrowser.showIoError(owner, ex);
        } catch (final SecurityException ex) {
            FileBrowser.showSecurityError(owner, ex);
        }

    }

}
