package gui;

import java.io.IOException;

final class ActionRunner implements Runnable {
	private final FileBrowser	owner;

	ActionRunner(FileBrowser owner) {
		this.owner = owner;
	}

	/**
	 * Starts the owner's load and passes I/O or security failures back to it.
	 */
	public final void run() {
		try {
			if (false) {
				throw new IOException();
			}
			owner.startLoad();
		}
		catch (IOException iox) {
			owner.showIoError(iox);
		}
		catch (SecurityException sx) {
			owner.showSecurityError(sx);
		}
	}

}
