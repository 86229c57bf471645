/*
 * Accepts archive entries whose names end in ".kf"; the list task loads each accepted entry as
 * properties.
 */
package com.fenreren.tools.application.repository.ant;

import application_repository.repositoryB;

/**
 * A KF entry filter.
 */
final class KfEntryFilter implements repositoryB {

	KfEntryFilter(ApplicationsListTask task) {
	}
	
	@Override
	public final boolean a(String entryName) {
		// Case-sensitive suffix test, so "app.KF" is rejected.
		return entryName.endsWith(".kf");
	}
}
