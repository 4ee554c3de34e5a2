/*
 * Static helpers for slash-separated virtual paths. resolve is the core: it normalizes the parent
 * by calling itself, then starts from an empty list for an absolute node or from the parent's
 * segments otherwise. normalizeInto applies the node's segments to that list, and joinSegments
 * rebuilds a path with a leading separator for each segment. parentOf and baseName build on
 * resolve with an empty parent, while join only concatenates.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class PathUtils
{
	//==============================================================================
	//          Constants
	//==============================================================================

	private static final String CURRENT_DIR  = ".", PARENT_DIR  = decodeString(decodeChars("")),  SEPARATOR  ="/";
	private static final char   SEPARATOR_CHAR   = '/', BACKSLASH_CHAR   = '\\';
	private static final String BACKSLASH        = "\\", EMPTY_STRING  = "";


	//==============================================================================
	//           Methods : public
	//==============================================================================


	/**  Returns empty string. */
	public static String  empty  ()   {   return EMPTY_STRING;   }

	// true if string is "" or '/'
	public static boolean isRoot(final String path)
	{
		// Both forms count as root because joinSegments returns "" for an empty list, while
		// callers may also pass "/".
		return  EMPTY_STRING.equals(path) ||  SEPARATOR.equals(path);
	}

	/** Returns '.'. */
	public static String   currentDir   ()   {   return CURRENT_DIR;   }

	/** Returns the parent directory name. */
	public static String   parentDir    ()   {   return PARENT_DIR;   }

	/** Returns '/'. */
	public static String   separator    ()   {   return SEPARATOR;    }

	public static char     separatorChar()   {   return SEPARATOR_CHAR;
	}



	/**
	*   Returns path with last entry removed; "" for "".
	*   @param fileOrSubDirPath - path to parent of this file
	*   @return parent path
	*/
	public static String parentOf(String fileOrSubDirPath)
	{
		if(fileOrSubDirPath.equals(EMPTY_STRING))  return fileOrSubDirPath;

		// The list is copied into an ArrayList because Arrays.asList is fixed-size and would
		// reject remove.
		final List list = new ArrayList(Arrays.asList(splitPath(resolve(empty(), fileOrSubDirPath))));
		// Drops the last segment if there is one, so segments [a, b] become [a] and the result
		// "/a"; a single segment leaves an empty list and therefore "".
		if(list.size() > 0)   list.remove(list.size()-1);

		return joinSegments(list);
	}
	

    /**
     *
     * @param path
     * 		can be relative to directory or absolute to vfs file system tree
     * @return last name in path, or "" for "" and root
     */
    public static String baseName(String path)
    {
		if(path.equals(EMPTY_STRING) || path.equals(separator()))   return EMPTY_STRING;

        final String[] segments = splitPath(resolve("", path));
        // Takes the name left last after resolve has applied the current-directory and
        // parent-directory steps.
        return segments[segments.length - 1];
    }


	/** Tests whether file name doesn't contain Unix-style or Windows-style directory separator. */
	public static boolean isValidName(String name)
	{
		// The name must pass StringTools.isValidString and contain neither '/' nor '\\', so "a/b"
		// and "a\\b" are both rejected.
		return StringTools.isValidString(name) && name.indexOf(separator()) < 0 &&  name.indexOf(BACKSLASH) < 0;
	}

	/** Joins name fragments. */
	public static String join(String parent, String child)
	{
		// Adds a separator only when needed, so ("a/", "b") and ("a", "b") both give "a/b"; no
		// normalization happens here.
		return parent.endsWith(separator()) ?   parent + child :   parent + separator() + child;
	}


	/**
	*  Joins parent and node and normalizes; returns null if a segment is invalid
	*/
	public static String resolve(String parent, String node)
	{
		// This short-circuit is what ends the recursion below: resolving a non-empty parent calls
		// resolve("", parent), which in turn calls resolve("", "").
		if(parent.equals(EMPTY_STRING) && node.equals(EMPTY_STRING))   return EMPTY_STRING;

		parent = resolve("", parent);

		// An empty node yields "" whatever the parent was.
		if(node.length() == 0)      return EMPTY_STRING;

		node = node.replace(BACKSLASH_CHAR, separatorChar());
		// An absolute node discards the parent entirely. A LinkedList is used because
		// normalizeInto removes and appends at its end.
		List parentSegments = isAbsolute(node) ?  new LinkedList(): new LinkedList(Arrays.asList(splitPath(parent))) ;
		parentSegments = normalizeInto(parentSegments, node);
		// The result is null when any node segment fails isValidName.
		return parentSegments == null ?   null : joinSegments(parentSegments);
	}


	//==============================================================================
	//           Methods : private
	//==============================================================================

	private static boolean isAbsolute(String path)
	{
		return path.startsWith(separator());
	}

	private static String[] splitPath(String path)
	{
		return StringTools.split(path, separator(), false);
	}

	private static List normalizeInto(List segments, String node)
	{
		String[] nodeSegments = splitPath(node);

		for (int i = 0; i < nodeSegments.length; i++)
		{
			String segment = nodeSegments[i];

			// The first invalid segment aborts the whole resolution with null.
			if(!isValidName(segment))   return null;

			else if(parentDir().equals(segment))
			{
				// A parent-directory segment pops the last collected name and is ignored at the
				// top, so [a] followed by two parent segments and then b becomes [b].
				if(segments.size() > 0)   segments.remove(segments.size()-1);
			}
			else if(!currentDir().equals(segment))
			{
				// The current-directory segment is dropped, and every other name is appended.
				segments.add(segment);
			}
		}
		// The list passed in is modified in place and also returned.
		return segments;
	}


	private static String joinSegments(List segments)
	{
		final StringBuffer buffer = new StringBuffer(EMPTY_STRING);

		for (int i = 0, size = segments.size(); i < size; i++)
		{
			// Each segment gets a leading separator, so [a, c] becomes "/a/c" and an empty list
			// becomes "".
			buffer.append(separator()).append(segments.get(i));
		}
		return buffer.toString();
	}


	/**
	 * Private, so the class cannot be instantiated; final on the class blocks subclassing.
	 */
	private PathUtils()		{		}

	private static char[] decodeChars(String ordinals) {
		char[] chars = ordinals.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 43);
		}

		return chars;
	}

	private static String decodeString(char[] chars) {
    	for (int i = 0, n = chars.length; i < n; i++) {
	    	// The key cycles through five fixed values by index modulo 5, and edits are made in
	    	// place on the array from decodeChars.
	    	chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 89 : (i % 5 == 1) ? 100 : (i % 5 == 2) ? 17 : (i % 5 == 3) ? 25 : 43));
		}

		return new String(chars).intern();
	}

}
