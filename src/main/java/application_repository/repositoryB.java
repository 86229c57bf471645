package application_repository;

/**
 * A filter of the entries of an archive.
 */
public interface repositoryB {

	/**
	 * @param entryName the name of an entry, relative and '/' separated.
	 * 
	 * @return true if the entry is accepted.
	 */
	boolean a(String entryName);
}
