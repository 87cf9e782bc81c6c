/*
 * Builds the export text for the phases and tags chosen on an ExportSelectScreen. It then opens a
 * FileBrowser in export mode with that text. It runs as a Runnable started through the wait
 * screen.
 */
package gui;

import app.language.InvalidLanguageException;
import app.language.LanguageConfig;
import app.language.StoreException;
import app.language.StringUtils;

final class ExportTask implements Runnable {
	private final ExportSelectScreen owner;
	
	ExportTask(final ExportSelectScreen owner) {
		this.owner = owner;
	}
	
	public final void run() {
		try {
			final String base_name    = ExportSelectScreen.getVocabBase(this.owner).getRawName();

			// Sized to the phase popup, so one flag per phase, read by getSelectedFlags.
			final boolean phases_group[]    = 
				new boolean[ExportSelectScreen.getPhaseChoice(this.owner).size()];

			ExportSelectScreen.getPhaseChoice(this.owner).getSelectedFlags(phases_group);

			// Only tags whose flag is set in the language settings are passed on, limiting each
			// phase's entries to those tags.
			final String selected_tags[] = StringUtils.filter(
				LanguageConfig.getTags(base_name), 
				LanguageConfig.getTagFlags(base_name)
			);

			final StringBuffer export_string = new StringBuffer();

			// Phases are separated by \u001D, unselected phases stay empty
			for ( byte i = 1; i <= phases_group.length; i++ ) {
				// Example: with phases 1 and 3 ticked, the result is phase 1's text, a separator,
				// an empty phase 2 followed by a separator, then phase 3's text and a final
				// separator.
				if ( phases_group[i - 1] ) {
					export_string.append(ExportSelectScreen.getVocabBase(this.owner)
							.serializeEntries(i, StringUtils.toVector(selected_tags)));
				}
				export_string.append('\u001D');
			}
			// The browser's "Exit" returns to the screen that was shown before the export
			// selection.
			new FileBrowser(this.owner.display, this.owner.getPreviousScreen()).setExportContent(export_string.toString());
		} catch (StoreException se) {
			VokTrainerMIDlet.showDbError(se);
		} catch (InvalidLanguageException ile) {
			// An unknown language becomes an unchecked exception that leaves run.
			throw new IllegalArgumentException(ile.getMessage());
		}
	}
}
