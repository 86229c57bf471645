package application_repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An application: a .wpk archive or an application folder, that holds
 * its application.metadata and its jars.
 */
public class application {

	/**
	 * The name of the entry that describes the application.
	 */
	private static final String METADATA = "application.metadata";

	/**
	 * The application's archive.
	 */
	private final repositoryC archive;

	/**
	 * The application's name.
	 */
	private final String name;

	/**
	 * Opens an application and reads its metadata.
	 * 
	 * @param file the .wpk file or the application folder.
	 */
	public application(File file) throws IOException {
		this.archive = new repositoryC(file);
		Properties metadata = new Properties();
		// The stream is closed even when loading fails. A missing metadata entry surfaces as the
		// FileNotFoundException that repositoryC.b throws.
		try (InputStream metadataStream = this.archive.b(METADATA)) {
			metadata.load(metadataStream);
		}
		this.name = metadata.getProperty("name");
		// A metadata entry without "name" is refused. The message gives its location, such as
		// "alpha.wpk!/application.metadata" or "beta/application.metadata".
		if (this.name == null) {
			throw new IOException("Cannot found the 'name' entry in " + this.archive.a(METADATA));
		}
	}

	/**
	 * @return the application's name.
	 */
	public String a() {
		return this.name;
	}

	/**
	 * @return the application's jars, at any depth.
	 */
	public List<repositoryG> b() throws IOException {
		List<repositoryG> jars = new ArrayList<repositoryG>();
		// Entry names keep their sub folders, so "lib/x.jar" is found as well as "x.jar". Only
		// files are listed, never folders.
		for (String entryName : this.archive.a(entryName -> entryName.endsWith(".jar"))) {
			jars.add(new repositoryG(this.archive, entryName));
		}
		return jars;
	}

	/**
	 * Opens the archives of a class path; empty elements and elements that
	 * do not exist are skipped.
	 * 
	 * @param classpath the class path.
	 * @param separator the separator of its elements.
	 * 
	 * @return one archive per element.
	 */
	public static repositoryC[] a(String classpath, char separator) throws IOException {
		List<repositoryC> archives = new ArrayList<repositoryC>();
		// StringTokenizer drops empty elements, so "a::b" with ':' gives two elements. Elements
		// that do not exist are left out without an error.
		for (StringTokenizer elements = new StringTokenizer(classpath, String.valueOf(separator)); elements.hasMoreTokens();) {
			File element = new File(elements.nextToken());
			if (element.exists()) {
				archives.add(new repositoryC(element));
			}
		}
		return archives.toArray(new repositoryC[archives.size()]);
	}
}
