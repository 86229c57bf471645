/*
 * Runs the example's list target on class paths of temporary jars and folders and checks the
 * applications list it writes: one name per .kf entry at any depth, the append mode, and the
 * errors for a missing name, a duplicate name and a missing output.
 */
package com.fenreren.tools.application.repository.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationsListTaskTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	/**
	 * Runs the example's list target.
	 * 
	 * @param classpath the archives, each a jar when its name ends with .jar, else a folder,
	 *        followed by the names and contents of its entries.
	 */
	private File list(String append, String[]... classpath) throws IOException {
		StringBuilder elements = new StringBuilder();
		// archive[0] names the jar or folder and the rest are name and content pairs; each element
		// ends with the path separator, the last one included.
		for (String[] archive : classpath) {
			File file = new File(this.temporary.getRoot(), archive[0]);
			String[] entries = Arrays.copyOfRange(archive, 1, archive.length);
			elements.append(archive[0].endsWith(".jar") ? ExampleBuild.zip(file, entries) : ExampleBuild.write(file, entries)).append(File.pathSeparator);
		}
		File output = new File(this.temporary.getRoot(), "output");
		ExampleBuild.project("classpath", elements.toString(), "output", output.getPath(), "append", append).executeTarget("list");
		return output;
	}

	@Test
	public void exampleListsTheApplicationsOfAJarAndAFolder() throws IOException {
		File output = list("false", new String[] { "a.jar", "alpha.kf", "name=alpha", "a.txt", "name=other" },
				new String[] { "classes", "sub/beta.kf", "name=beta" });
		// a.txt also holds a name but is not listed, and sub/beta.kf is found under a sub folder;
		// the two names are expected in this order.
		assertEquals(String.format("alpha%nbeta%n"), ExampleBuild.read(new File(output, "applications.list")));
		assertEquals("applications.list", ExampleBuild.read(new File(output, "applications.resources.list")));
	}

	@Test
	public void appendAddsToTheExistingList() throws IOException {
		// The existing line zero is kept ahead of the new name when append is true.
		ExampleBuild.write(new File(this.temporary.getRoot(), "output"), "applications.list", String.format("zero%n"));
		File output = list("true", new String[] { "classes", "alpha.kf", "name=alpha" });
		assertEquals(String.format("zero%nalpha%n"), ExampleBuild.read(new File(output, "applications.list")));
	}

	@Test
	public void kfChecks() throws IOException {
		String[] jar = { "a.jar", "META-INF/alpha.kf", "version=1" };
		// The location of a jar entry is the jar path, then !/ and the entry name.
		assertEquals("Cannot found the 'name' entry in " + new File(this.temporary.getRoot(), "a.jar!/META-INF/alpha.kf"),
				assertThrows(BuildException.class, () -> list("false", jar)).getMessage());
		assertEquals("We found two applications with the name 'alpha'",
				assertThrows(BuildException.class, () -> list("false", new String[] { "classes", "alpha.kf", "name=alpha", "beta.kf", "name=alpha" })).getMessage());
		// Created without the example's attributes, so no output file is set.
		Task task = (Task) ExampleBuild.project().createTask("applicationsList");
		assertEquals("Please set the output file.", assertThrows(BuildException.class, task::execute).getMessage());
	}
}
