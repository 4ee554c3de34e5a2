/*
 * Implements PathResolver for '/'-separated paths, converting '\\' to '/' first. join is the core:
 * normalize is join with an empty parent, and getParentOf is join with the parent segment.
 * isValidPath and isDescendantOf both go through normalize. join builds one source path,
 * splitSegments applies the step segments and throws PathException on an invalid name, and
 * joinSegments rebuilds the result.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.List;

public class PosixPathResolver
	implements PathResolver {

	private static final String EMPTY = "";
	private static final String CURRENT = ".";
	private static final String PARENT =  decodeString(decodeChars(""));
	private static final String SEPARATOR = "/";
	private static final String BACKSLASH = "\\";

	public String getEmpty() {
		return EMPTY;
	}

	public boolean isRoot(final String path) {
		// Both forms count as root because join returns "/" for two roots but "" when steps above
		// the top leave no segments.
		return EMPTY.equals(path) || SEPARATOR.equals(path);
	}

	public String getCurrent() {
		return CURRENT;
	}

	public boolean isCurrent(String path) {
		return CURRENT.equals(path);
	}

	public String getParent() {
		return PARENT;
	}

	public boolean isParent(String path) {
		return PARENT.equals(path);
	}

	public String getSeparator() {
		return SEPARATOR;
	}

	public boolean isValidName(String path) {
		// Backslashes are converted first, so a name containing either separator is rejected.
		return StringTools.isValidString(path) && toUnixSeparators(path).indexOf(SEPARATOR) < 0;
	}

	public boolean isValidPath(String path) {
		try {
			// A path is valid exactly when normalize completes; only PathException is turned into
			// false.
			normalize(path);
			return true;
		} catch(PathException ex) {
			return false;
		}
	}

	public String join(String parent, String node)
			throws PathException
	{
		parent = toUnixSeparators(parent);
		node = toUnixSeparators(node);

		// Two roots short-circuit to "/", which also ends the recursion through normalize(parent)
		// below.
		if(isRoot(parent) && isRoot(node))	{
			return SEPARATOR;
		}

		// A relative node is appended to the normalized parent. For example, normalize("a")
		// becomes join("", "a"), which appends "a" to normalize("") = "/" to give "/a" before
		// splitting.
		String sourcePath = isAbsolutePath(node) ? node : appendSegment(normalize(parent), node);
		List<String> segments = splitSegments(sourcePath);
		return joinSegments(segments);
	}

	public String normalize(String path)
		throws PathException
	{
		return join(EMPTY, path);
	}

	public String getBaseName(String path)
		throws PathException
	{
		path = toUnixSeparators(path);
		List<String> segments = splitSegments(path);
		// There is no parent to resolve against, but splitSegments still applies steps and
		// validation; the result is EMPTY when no names remain.
		return segments.size() == 0 ? EMPTY : segments.get(segments.size()-1);
	}

	public String getParentOf(String path)
		throws PathException
	{
		// The appended parent segment makes splitSegments drop the last name, so "/a/b" gives
		// "/a".
		return join(path, PARENT);
	}

	public boolean isDescendantOf(String path, String node)
		throws PathException
	{
		String currentPath = normalize(node);
		String ancestorPath = normalize(path);
		
		// appendSegment with EMPTY adds a trailing "/" only if it is missing. "/a" thus tests the
		// prefix "/a/", so "/a/b" is a descendant while "/ab" and "/a" itself are not.
		return currentPath.startsWith(appendSegment(ancestorPath, EMPTY));
	}

	private boolean isAbsolutePath(String path) {
		return path.startsWith(SEPARATOR);
	}

	private String toUnixSeparators(String path) {
		return path.replace(BACKSLASH, SEPARATOR);
	}

	private List<String> splitSegments(String path)
		throws PathException
	{
		String[] segments = StringTools.split(path, SEPARATOR, false);
		List<String> result = CollectionTools.newLinkedList();

		for(String name : segments) {
			if(!isValidName(name)) {
				// Fails on the first invalid name, and the exception carries the whole path.
				throw new PathException(path);
			}

			if(isParent(name)) {
				if(result.size() > 0) {
					// A parent step at the top is ignored rather than failing.
					result.remove(result.size() - 1);
				}
				continue;
			} else if(isCurrent(name)) {
				continue;
			}

			result.add(name);
		}

		return result;
	}

	private String appendSegment(String path, String segment) {
		return path.endsWith(SEPARATOR) ?   path + segment : path + SEPARATOR + segment;
	}

	private String joinSegments(List<String> segments)
	{
		final StringBuilder buffer = new StringBuilder(EMPTY);

		for(String name : segments)	{
			buffer.append(SEPARATOR).append(name);
		}

		return buffer.toString();
	}
	
	private static char[] decodeChars(String ordinals) {
		char[] chars = ordinals.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 65);
		}

		return chars;
	}

	private static String decodeString(char[] chars) {
    	for (int i = 0, n = chars.length; i < n; i++) {
	    	chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 11 : (i % 5 == 1) ? 95 : (i % 5 == 2) ? 77 : (i % 5 == 3) ? 94 : 65));
		}

		return new String(chars).intern();
	}

}
