package gui;

import java.io.IOException;

final class ActionRunner implements Runnable {
	private final FileBrowser	owner;

	ActionRunner(FileBrowser owner) {
		this.owner = owner;
	}

	/**
	 * Shows the owner's list and passes I/O or security failures back to it.
	 */
	public final void run() {
		try {
			FileBrowser.showList(owner);
		}
		catch (IOException iox) {
			FileBrowser.showIoError(owner, iox);
		}
		catch (SecurityException sx) {
			FileBrowser.showSecurityError(owner, sx);
		}
	}

}
