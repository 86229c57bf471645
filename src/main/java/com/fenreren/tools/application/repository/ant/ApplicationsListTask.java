package com.fenreren.tools.application.repository.ant;

import application_repository.application;
import application_repository.repositoryB;
import application_repository.repositoryC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * A simple Ant task to create a file that lists the
 * names of the applications.
 */
public class ApplicationsListTask extends Task {

	/** The name of the file that lists the applications resources. */
	private static final String APPLICATIONS_RESOURCE_LIST_FILE = "applications.resources.list";

	/** The name of the file that stores the applications names. */
	private static final String APPLICATIONS_LIST_FILE = "applications.list";
	
	/** The classpath that contains the applications. */
	private String classpath = "";
	
	/** The output folder that contains the list files. */
	private String output;
	
	/** An entry filter. */
	private repositoryB kfEntryFilter = new KfEntryFilter(this);
	
	/** Appending to an existing list of applications. */
	private boolean append;

	/**
	 * @param classpath the classpath to set
	 */
	public void setClasspath(String classpath) {
		// Split on File.pathSeparatorChar. The empty default yields whatever application.a returns
		// for an empty classpath.
		this.classpath = classpath;
	}

	/**
	 * @param output the output to set
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * Append the new applications to the existing applications list
	 * 
	 * @param append the append to set
	 */
	public void setAppend(boolean append) {
		this.append = append;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		// Output is the only required attribute.
		if (output == null) {
			throw new BuildException("Please set the output file.");
		}
		
		// A LinkedHashSet keeps discovery order for the written file and catches duplicate names
		// across all archives.
		Set<String> applicationNames = new LinkedHashSet<String>();
		// Read application files from classpath
		try {
			repositoryC[] archives = application.a(this.classpath, File.pathSeparatorChar);
			for (repositoryC archive : archives) {
				// Parse the content and detect kf
				String[] entryNames = archive.a(this.kfEntryFilter);
				
				for (String entryName : entryNames) {
					// Parse the content of the file
					Properties kfEntry = new Properties();
					// The stream is closed even when a BuildException is thrown for a bad entry.
					try (InputStream entryStream = archive.b(entryName)) {
						kfEntry.load(entryStream);
						// Get the application name
						String applicationName = kfEntry.getProperty("name");
						// A missing or duplicate name fails the build before either output file is
						// written.
						if (applicationName == null) {
							throw new BuildException("Cannot found the 'name' entry in " + archive.a(entryName));
						} else if (applicationNames.contains(applicationName)) {
							throw new BuildException("We found two applications with the name '" + applicationName + "'");
						} else {
							applicationNames.add(applicationName);
							log("Found an application '" + applicationName + "'", Project.MSG_VERBOSE);
						}
					}
				}
			}
			
			// Create the output folder.
			File outputFolder = new File(this.output);
			// An existing path is used as is, without checking that it is a directory.
			if (!outputFolder.exists() && !outputFolder.mkdirs()) {
				throw new BuildException("Cannot create the output folder " + outputFolder + ".");
			}
			
			// Write the application names.
			try (PrintWriter writer = new PrintWriter(new FileOutputStream(new File(outputFolder, APPLICATIONS_LIST_FILE), this.append))) {
				// With append set, names go after the existing content, without checking for names
				// already listed.
				for (String applicationName : applicationNames) {
					writer.println(applicationName);
				}
			}
            // create the resource list file
			try (FileOutputStream resourcesOut = new FileOutputStream(new File(outputFolder, APPLICATIONS_RESOURCE_LIST_FILE))) {
				// This file is always overwritten. It holds only the list file name, in the
				// platform default charset, with no trailing newline.
				resourcesOut.write(APPLICATIONS_LIST_FILE.getBytes());
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}
}
