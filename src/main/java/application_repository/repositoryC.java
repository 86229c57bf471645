package application_repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * An archive: a jar or zip file, or a folder.
 */
public class repositoryC {

	/**
	 * The archive file or folder.
	 */
	final File file;

	repositoryC(File file) {
		this.file = file;
	}

	/**
	 * Lists the file entries of the archive.
	 * 
	 * @param filter the filter of the entries.
	 * 
	 * @return the names, relative and '/' separated, of the entries that the filter accepts.
	 */
	public String[] a(repositoryB filter) throws IOException {
		List<String> entryNames = new ArrayList<String>();
		if (this.file.isDirectory()) {
			list(this.file, "", filter, entryNames);
		} else {
			try (ZipFile zip = new ZipFile(this.file)) {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					// Folder entries are skipped so that zips list only files, as the folder walk
					// does.
					if (!entry.isDirectory() && filter.a(entry.getName())) {
						entryNames.add(entry.getName());
					}
				}
			}
		}
		return entryNames.toArray(new String[entryNames.size()]);
	}

	/**
	 * Adds the files of a folder and of its sub folders that the filter accepts.
	 */
	private static void list(File folder, String prefix, repositoryB filter, List<String> entryNames) {
		// Entries come in listFiles order, which is not sorted.
		for (File child : folder.listFiles()) {
			String entryName = prefix + child.getName();
			if (child.isDirectory()) {
				// Sub folders add '/' whatever the platform separator, giving names such as
				// "lib/x.jar" that match zip entry names.
				list(child, entryName + "/", filter, entryNames);
			} else if (filter.a(entryName)) {
				entryNames.add(entryName);
			}
		}
	}

	/**
	 * Opens an entry of the archive.
	 * 
	 * @param entryName the name of the entry.
	 * 
	 * @return the content of the entry, to close.
	 */
	public InputStream b(String entryName) throws IOException {
		if (this.file.isDirectory()) {
			return new FileInputStream(new File(this.file, entryName));
		}
		// The zip is read sequentially until the entry is found. The stream returned is positioned
		// on that entry, so reads stop at its end, and the caller owns and closes it.
		ZipInputStream zip = new ZipInputStream(new FileInputStream(this.file));
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			if (entry.getName().equals(entryName)) {
				return zip;
			}
		}
		// The stream is closed here because no caller receives it when the entry is absent.
		zip.close();
		throw new FileNotFoundException("Cannot found " + a(entryName));
	}

	/**
	 * @param entryName the name of an entry.
	 * 
	 * @return where the entry is, for the messages.
	 */
	public String a(String entryName) {
		if (this.file.isDirectory()) {
			return new File(this.file, entryName).getPath();
		}
		// Packaged entries read as "alpha.wpk!/lib/x.jar".
		return this.file.getPath() + "!/" + entryName;
	}
}
