/*
 * Runs the applications classpath task through the example build and directly on a temporary
 * folder that holds a packaged application, an application folder and a plain file. The assertions
 * expect the jars of a packaged application to be copied into output/<application name>, the jars
 * of a folder to be used where they stand, the resulting class path to be stored under the
 * reference the task is given, and bad attributes or metadata to end in a BuildException.
 */
package com.fenreren.tools.application.repository.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.resources.Resources;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationsClasspathTaskTest {

	@Rule
	public TemporaryFolder temporary = new TemporaryFolder();

	private File applications;

	private File wpk;

	private File folder;

	private File output;

	/**
	 * Each test gets alpha.wpk with lib/x.jar, the folder beta with lib/y.jar, and notes.txt,
	 * which has no metadata; output is only named here, not created.
	 */
	@Before
	public void makeApplications() throws IOException {
		this.applications = this.temporary.newFolder("applications");
		this.wpk = ExampleBuild.zip(new File(this.applications, "alpha.wpk"), "application.metadata", "name=alpha", "release.properties", "", "lib/x.jar", "x");
		this.folder = ExampleBuild.write(new File(this.applications, "beta"), "application.metadata", "name=beta", "release.properties", "", "lib/y.jar", "y");
		ExampleBuild.write(this.applications, "notes.txt", "not an application");
		this.output = new File(this.temporary.getRoot(), "output");
	}

	@Test
	public void exampleExtractsTheJarsOfTheApplicationsOfAFolder() {
		Project project = ExampleBuild.project("applications", this.applications.getPath(), "output", this.output.getPath());
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		// Verbose level, with the stream sent to the byte buffer, lets the last two assertions
		// search the messages of the build.
		logger.setMessageOutputLevel(Project.MSG_VERBOSE);
		logger.setOutputPrintStream(new PrintStream(log, true));
		project.addBuildListener(logger);
		project.executeTarget("classpath");

		File alpha = new File(this.output, "alpha");
		// The jar's folder is dropped: lib/x.jar of alpha lands at output/alpha/x.jar.
		File extracted = new File(alpha, "x.jar");
		assertTrue(extracted.isFile());
		// beta is a folder, so its jar is referenced in place and nothing is written for it.
		assertFalse(new File(this.output, "beta").exists());
		String classpath = project.getReference("applications.classpath").toString();
		// Compared as sets, since the order of the class path elements is not asserted; notes.txt
		// must not add an element.
		assertEquals(new HashSet<String>(Arrays.asList(extracted.getPath(), new File(this.folder, "lib/y.jar").getPath())),
				new HashSet<String>(Arrays.asList(classpath.split(File.pathSeparator))));
		assertTrue(log.toString().contains("Extract jar 'lib/x.jar' to '" + alpha + "'"));
		assertTrue(log.toString().contains("[echo] " + classpath));
	}

	@Test
	public void inputPathRefLeavesOutTheExcludedApplications() {
		ApplicationsClasspathTask task = task(ExampleBuild.project());
		// The path lists both applications and notes.txt; with alpha excluded, only beta's jar
		// remains.
		task.getProject().addReference("applications", new Path(task.getProject(),
				this.wpk + File.pathSeparator + this.folder + File.pathSeparator + new File(this.applications, "notes.txt")));
		task.setInputPathRef("applications");
		task.setExcludedApplications("alpha");
		task.execute();

		assertEquals(new File(this.folder, "lib/y.jar").getPath(), task.getProject().getReference("classpath").toString());
		assertFalse(new File(this.output, "alpha").exists());
	}

	@Test
	public void attributeChecks() {
		ApplicationsClasspathTask task = task(ExampleBuild.project());
		// The same task is reused, so each step builds on the attributes set before it: none, then
		// both, then basedir alone with an id that has no reference.
		assertEquals("Please set the basedir or the inputPathRef attribute.", assertThrows(BuildException.class, task::execute).getMessage());
		task.setBasedir(this.applications.getPath());
		task.setInputPathRef("applications");
		assertEquals("Please use one of the basedir or the inputPathRef attribute.", assertThrows(BuildException.class, task::execute).getMessage());
		task.setInputPathRef(null);
		task.setApplicationsClasspathId("missing");
		assertEquals("Cannot found reosurces missing", assertThrows(BuildException.class, task::execute).getMessage());
	}

	@Test
	public void applicationWithoutNameFails() throws IOException {
		File gamma = ExampleBuild.write(new File(this.applications, "gamma"), "application.metadata", "version=1", "release.properties", "");
		ApplicationsClasspathTask task = task(ExampleBuild.project());
		task.setBasedir(this.applications.getPath());
		String message = assertThrows(BuildException.class, task::execute).getMessage();
		// Only the end is checked, since the message may carry a prefix; the location is the
		// metadata file inside the gamma folder.
		assertTrue(message, message.endsWith("Cannot found the 'name' entry in " + new File(gamma, "application.metadata")));
	}

	/**
	 * @return the task as the example declares it, writing to the output folder
	 *         and adding to the resources "classpath".
	 */
	private ApplicationsClasspathTask task(Project project) {
		// The reference must exist before the task runs, as attributeChecks shows an unknown id
		// failing.
		project.addReference("classpath", new Resources(project));
		ApplicationsClasspathTask task = (ApplicationsClasspathTask) project.createTask("applicationsClasspath");
		task.setOutput(this.output.getPath());
		task.setApplicationsClasspathId("classpath");
		return task;
	}
}
