package gui;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;

final class ExportFileTask implements Runnable {
    
    private final String          fileName;
    private final FileBrowser    owner;

    ExportFileTask(FileBrowser owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    public final void run() {
        try {
            // The navigator writes the export text to the file of this name. The confirmation alert
            // then returns to the owner's previous screen, while errors show an error screen instead.
            FileBrowser.getNavigator(owner).export(fileName, FileBrowser.getExportContent(owner));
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
