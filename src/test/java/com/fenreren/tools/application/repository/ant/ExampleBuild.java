package com.fenreren.tools.application.repository.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Loads example/build.xml as the ant command does, and makes the files that the tests read.
 */
final class ExampleBuild {

	/**
	 * @param properties the names and values of the user properties, as -D gives them.
	 */
	static Project project(String... properties) {
		Project project = new Project();
		project.init();
		// Arguments come in name-value pairs, so an odd count runs past the array.
		for (int i = 0; i < properties.length; i += 2) {
			// User properties are set before the build file is read, so its property tasks cannot
			// override them.
			project.setUserProperty(properties[i], properties[i + 1]);
		}
		// The relative path resolves against the working directory, so the tests must run from the
		// project root.
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		return project;
	}

	/**
	 * Writes files into a folder.
	 * 
	 * @param entries the names and contents of the files.
	 */
	static File write(File folder, String... entries) throws IOException {
		for (int i = 0; i < entries.length; i += 2) {
			File file = new File(folder, entries[i]);
			// Parent folders are made for nested names such as "lib/y.jar".
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), entries[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	/**
	 * Writes a zip archive.
	 * 
	 * @param entries the names and contents of the entries.
	 */
	static File zip(File file, String... entries) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				// Names are used as given, so "lib/x.jar" is a nested entry. No folder entries are
				// written.
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
