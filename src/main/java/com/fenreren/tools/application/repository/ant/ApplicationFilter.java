package com.fenreren.tools.application.repository.ant;

import java.io.File;
import java.io.FileFilter;

/**
 * A simple class that filter the application for the ANT task.
 */
final class ApplicationFilter implements FileFilter{
	
	private ApplicationsClasspathTask task;
	
	/**
	 * Constructor
	 */
	ApplicationFilter(ApplicationsClasspathTask task) {
		this.task = task;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File fileOrFolder) {
		// Delegates to the task so folder listing and inputPathRef scanning apply the same
		// application rule.
		return this.task.isApplication(fileOrFolder);
	}
}
