package application_repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A jar of an application.
 */
public class repositoryG {

	/**
	 * The application's archive.
	 */
	private final repositoryC archive;

	/**
	 * The name of the jar in the application.
	 */
	private final String entryName;

	repositoryG(repositoryC archive, String entryName) {
		this.archive = archive;
		this.entryName = entryName;
	}

	/**
	 * Gives the jar as a file: the jar of a packaged application is written
	 * into the application folder, the jar of an application folder stays where it stands.
	 * 
	 * @param applicationFolder the folder that receives the jars of a packaged application.
	 * 
	 * @return the jar file.
	 */
	public File a(File applicationFolder) throws IOException {
		// The jars of an application folder are used in place, and nothing is copied.
		if (this.archive.file.isDirectory()) {
			return new File(this.archive.file, this.entryName);
		}
		// Only the last name segment is kept, so "lib/x.jar" becomes "x.jar". Two jars with the
		// same file name in different sub folders end up as one file, the later copy replacing the
		// earlier.
		File jarFile = new File(applicationFolder, new File(this.entryName).getName());
		// The folder is made first because Files.copy does not create parents.
		Files.createDirectories(applicationFolder.toPath());
		try (InputStream jar = this.archive.b(this.entryName)) {
			Files.copy(jar, jarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return jarFile;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.entryName;
	}
}
