package com.fenreren.tools.application.repository.ant;

import application_repository.application;
import application_repository.repositoryG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Path.PathElement;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.FileProvider;
import org.apache.tools.ant.types.resources.Resources;
import org.apache.tools.ant.types.resources.StringResource;

/**
 * The ApplicationClasspathTask is used to produce a set of folder that compose the resources
 * of applications.
 */
public class ApplicationsClasspathTask extends Task {

	/**
	 * The application's extension.
	 */
	private static final String APPLICATION_EXTENSION = ".wpk";

	/**
	 * The folder that contains the applications. 
	 */
	private String basedir;

	/**
	 * The output folder that contains the application's resources.
	 */
	private String output;

	/**
	 * The reference name to the applications classpath resource.
	 */
	private String applicationsClasspathId;

	/**
	 * The path that references the applications to include into the
	 * the classpath.
	 */
	private String inputPathRef;

	/**
	 * The list of excluded applications.
	 */
	private List excludedApplications = new ArrayList();

	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}

	/**
	 * @param inputPathRef the inputPathRef to set
	 */
	public void setInputPathRef(String inputPathRef) {
		this.inputPathRef = inputPathRef;
	}

	/**
	 * @param excludedApplications the comma separated names of the excluded applications
	 */
	public void setExcludedApplications(String excludedApplications) {
		// The list is split on commas only, with no trimming, so "a, b" excludes " b" rather than
		// "b". A null argument throws a NullPointerException.
		this.excludedApplications = Arrays.asList(excludedApplications.split(","));
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public void setApplicationsClasspathId(String applicationsClasspathId) {
		this.applicationsClasspathId = applicationsClasspathId;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		// Test that the base dir or the input path reference is set
		if (this.basedir == null && this.inputPathRef == null) {
			// Exactly one of basedir or inputPathRef must be set. This check and the next one
			// enforce that.
			throw new BuildException("Please set the basedir or the inputPathRef attribute.");
		}

		// Test that the base dir and the input path reference are not both set
		if (this.basedir != null && this.inputPathRef != null) {
			throw new BuildException("Please use one of the basedir or the inputPathRef attribute.");
		}

		// Test that the output folder is present
		if (this.output == null) {
			throw new BuildException("Please set the outputFolder attribute.");
		}
		
		// Test that the reference id is defined
		if (this.applicationsClasspathId == null) {
			throw new BuildException("Please set the applications classpath id attibute");
		}
		// Test that the reference was found
		if (!this.getProject().hasReference(this.applicationsClasspathId)) {
			// The reference must already be defined when the task runs. It is fetched below as a
			// Resources collection, and the extracted paths are appended to it.
			throw new BuildException("Cannot found reosurces " + this.applicationsClasspathId);
		}

		// Create the output
		File outputFolder = new File(this.output);
		// An existing directory is reused. An existing plain file fails the build.
		if (!outputFolder.exists()) {
			if (!outputFolder.mkdirs()) {
				throw new BuildException("Cannot create the output folder " + output + ".");
			}
		} else if (!outputFolder.isDirectory()) {
			throw new BuildException("The output folder " + output + " is not a directory.");
		}

		// Lookup the resources collection
		final Resources resources = this.getProject().getReference(this.applicationsClasspathId);

		final File[] files;

		// When we use the basedir attribute, we enumerates all files of the folder
		if (this.basedir != null) {
			File folder = new File(this.basedir);

			// Test that the folder exists
			if (!folder.exists()) {
				// A missing basedir is not an error. The task returns without adding resources,
				// but the output folder has already been created.
				this.log("The input folder '" + folder + "' does not exists", Project.MSG_VERBOSE);
				return;
			} else if (!folder.isDirectory()) {
				throw new BuildException("The input folder '" + folder + "' is not a directory");
			}

			// Lists all the applications file 
			files = folder.listFiles(new ApplicationFilter(this));
		}

		// When we use the inputPathRef attribute, we looks for the path then enumerates the application of the path.
		else if (this.inputPathRef != null) {

			// Test that the path reference exists
			Path inputPath = this.project.getReference(this.inputPathRef);
			// getReference returns null when no reference has that id.
			if (inputPath == null) {
				throw new BuildException("Cannot found '" + this.inputPathRef + "' reference");
			}
			List applications = new ArrayList();
			// Iterates for all the path entries
			for (Iterator iterator = inputPath.iterator(); iterator.hasNext();) {
				Resource fileOrFolder = (Resource) iterator.next();
				// If the path entries is a file then we test if it is an application
				if (fileOrFolder.isFilesystemOnly()) {
					File applicationOrFolder = ((FileProvider) fileOrFolder).getFile();
					if (this.isApplication(applicationOrFolder)) {
						applications.add(applicationOrFolder);
					}
				}
			}
			// Convert the list to an array
			files = (File[]) applications.toArray(new File[applications.size()]);
		} else {
			throw new BuildException("Cannot found applications");
		}

		// Test that we found some files, if not we do not produce the additional resources.
		if (files.length == 0) {
			// No applications found means no resources are added. This is logged, not treated as a
			// failure.
			this.log("Cannot found wpk files in the folder '" + this.basedir + "'", Project.MSG_VERBOSE);
			return;
		}

		// The applications to extract
		List<application> applicationsToExtract = new LinkedList<application>();

		// Parse all files to search for the applications in it
		try {
			for (File applicationFile : files) {
				// Open the application file
				application archive = new application(applicationFile);
				// Exclusions are matched exactly, case-sensitively, against archive.a(), not
				// against the file name.
				String applicationName = archive.a();
				if (this.excludedApplications.contains(applicationName)) {
					// Lookup if the application is excluded
					this.log("Excluded application: " + applicationName, Project.MSG_VERBOSE);
				} else {
					this.log("Found application: " + applicationName, Project.MSG_VERBOSE);
					// All archives are opened and filtered before any extraction. An IOException
					// while opening therefore stops the build before anything is extracted.
					applicationsToExtract.add(archive);
				}
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}

		// Iterates on each applications to extract the resources
		try {
			for (application archive : applicationsToExtract) {
				// Each application extracts into its own folder under output, named by
				// archive.a().
				File applicationFolder = new File(outputFolder, archive.a());
				// Create a new path to regroup jar file
				Path mbuildjars = new Path(this.getProject());
				// Extract all applications to the outputdir
				for (repositoryG jar : archive.b()) {
					final File jarFile = jar.a(applicationFolder);
					// Log the jars extracted into the application folder
					if (jarFile.getParentFile().equals(applicationFolder)) {
						this.log("Extract jar '" + jar + "' to '" + applicationFolder + "'", Project.MSG_VERBOSE);
					}
					// Add the jar to the path
					PathElement jarReference = mbuildjars.createPathElement();
					jarReference.setLocation(jarFile);
				}
				// Adds one StringResource per application, holding that application's jars joined
				// as a single path string.
				resources.add(new StringResource(mbuildjars.toString()));
			}
		} catch (IOException e) {
			throw new BuildException(e);
		}		
	}

	/**
	 * Test if a file is an application.
	 * 
	 * @param fileOrFolder is the file that we want to test.
	 * 
	 * @return true if the file or folder is an application.
	 */
	final boolean isApplication(File fileOrFolder) {
		// A directory counts only if it holds both application.metadata and release.properties as
		// regular files. Anything else counts by its ".wpk" suffix alone, so even a path that does
		// not exist can match.
		if (fileOrFolder.isDirectory()) {
			// For Folder, we test presence of the important files.
			File applicationMetadata = new File(fileOrFolder, "application.metadata");
			File releaseProperties = new File(fileOrFolder, "release.properties");
			if (applicationMetadata.isFile() && releaseProperties.isFile()) {
				return true;
			} else {
				return false;
			}
		} else {
			// Test that the file have the right extension.
			return fileOrFolder.getName().endsWith(ApplicationsClasspathTask.APPLICATION_EXTENSION);
		}
	}
}
