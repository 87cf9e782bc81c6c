package app.language;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Keeps one current path under the file roots. "/" stands for the list of roots, not a real
 * directory. Root and directory names from JSR 75 end in '/', so paths are built by plain
 * concatenation with no separator added.
 */
public final class FileNavigator {
	private String currentPath;
	private String fileContent = null;

	public FileNavigator() {
		currentPath = "/";
	}

	public final String getFileContent() {
		return fileContent;
	}

	public final String getCurrentPath() {
		return currentPath;
	}

	/**
	 * Lists all files and directories in current directory
	 * 
	 * @return all file- and directorynames
	 */
	public final Enumeration listDirectory() throws IOException {
		FileConnection folder = null;
		Vector vector = new Vector();
		Enumeration e;
		try {
			// With no root chosen yet, there is nothing to open, so the roots are listed instead.
			if ("/".equals(currentPath)) {
				e = FileSystemRegistry.listRoots();
			} else {
				folder = (FileConnection) Connector.open("file://localhost/"
						+ currentPath, Connector.READ);
				e = folder.list();
			}
			// The names are copied into a Vector so the connection can be closed before the listing
			// is returned.
			while (e.hasMoreElements()) {
				vector.addElement(e.nextElement());
			}
		} finally {
			if (folder != null) {
				folder.close();
			}
		}
		return vector.elements();
	}

	public final void select(String fileName) throws IOException {
		FileConnection file = (FileConnection) Connector.open(
				"file://localhost/" + currentPath + fileName,
				Connector.READ);
		try {
			// A directory name leaves fileContent unchanged and throws nothing.
			if (file.exists()) {
				if (!file.isDirectory()) {
					ByteArrayOutputStream res = new ByteArrayOutputStream();
					InputStream is = file.openInputStream();
					int read;
					try {
						// Reads one byte at a time until end of stream.
						while (-1 != (read = is.read())) {
							res.write(read);
						}
					} finally {
						is.close();
					}
					res.close();
					byte[] bytes = res.toByteArray();
					try {
						fileContent = new String(bytes, 0, bytes.length,
								"UTF-8");
						return;
					} catch (UnsupportedEncodingException e) {
						throw new EncodingException(e);
					}
					catch (RuntimeException re) {
						throw new IOException("Datei konnte nicht eingelesen werden. Bitte überprüfen Sie, ob das Format stimmt!");
					}
				}
			} else {
				throw new IOException("Datei nicht vorhanden");
			}
		} finally {
			file.close();
		}
	}

	/**
	 * Change the directory to the given one (".." for one level up)
	 * 
	 * @param name
	 *            of the directory
	 * @return the filelist of the current directory
	 */
	public final Enumeration enter(String name) throws IOException {
		if (currentPath.equals("/")) { // on Rootlevel
			if (name.equals("..")) {
				// At root level ".." has nowhere to go, so null is returned instead of a listing.
				return null;
			} else {
				currentPath = name;
			}
		} else if (name.equals("..")) {
			// The search starts before the trailing '/', so it finds the parent's separator. For
			// example, "root1/dir/" finds index 5 and becomes "root1/", while "root1/" finds -1
			// and falls back to the root list.
			int slashPos = currentPath.lastIndexOf('/', currentPath.length()-2);
			if (slashPos != -1) {
				currentPath = currentPath.substring(0, slashPos + 1);
			} else {
				currentPath = "/";
			}
		} else {
			currentPath += name;
		}
		return listDirectory();
	}

	/**
	 * Create a directory on current path
	 * 
	 * @param name
	 *            name of the new directory
	 */
	public final void createDirectory(String name) throws IOException {
		FileConnection newDir = (FileConnection) Connector.open("file:///"
				+ currentPath + name);
		try {
			if (!newDir.exists()) {
				newDir.mkdir();
			}
		} finally {
			newDir.close();
		}
	}

	/**
	 * Delete a file or an empty directory on current path
	 * 
	 * @param name
	 *            name of the file or directory
	 */
	public final void delete(String name) throws IOException {
		FileConnection file = (FileConnection) Connector.open("file:///"
				+ currentPath + name);
		try {
			file.delete();
		} finally {
			file.close();
		}
	}

	public final void export(String fileName, String content) throws IOException {
		FileConnection file = (FileConnection) Connector.open("file:///"
				+ currentPath + fileName);
		try {
			// An existing file is left as it is: nothing is written, and this is reported.
			if (!file.exists()) {
				file.create();
				DataOutputStream dataOutputStream = file.openDataOutputStream();
				try {
					dataOutputStream.write(content.getBytes("UTF-8"));
					dataOutputStream.flush();
				} catch (UnsupportedEncodingException e) {
					throw new EncodingException(e);
				} finally {
					dataOutputStream.close();
				}
			} else {
				throw new IOException("Die Datei " + fileName + " ist schon vorhanden.");
			}
		} finally {
			file.close();
		}
	}
}
