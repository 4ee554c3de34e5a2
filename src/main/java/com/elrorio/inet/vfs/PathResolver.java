package com.elrorio.inet.vfs;

/**
 * <p>Navigates File System paths and processes them.</p>
 * <p/>
 * Methods that take a path throw PathException if a path segment is invalid.
 */
public interface PathResolver {

	public String getEmpty();

	/** Empty path and separator are root. */
	public boolean isRoot(String path);

	public String getCurrent();

	public boolean isCurrent(String path);

	public String getParent();

	public boolean isParent(String path);

	public String getSeparator();

	public boolean isValidName(String path);

	public boolean isValidPath(String path);

	/**
	 *  Joins parent and node and normalizes the result.
	 *  Joining with an absolute node results in that node.
	 */
	public String join(String parent, String node)
		throws PathException;

	/** Cleans up path and returns the new path. */
	public String normalize(String path)
		throws PathException;

	public String getBaseName(String path)
		throws PathException;

	public String getParentOf(String fileOrSubDirPath)
		throws PathException;

	public boolean isDescendantOf(String path, String childOrGrandchildPath)
		throws PathException;
}
