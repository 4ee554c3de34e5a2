package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 * Used to iterate over files in a given directory for the first level (non-recursive) or
 * through a complete file system hierarchy (restricted by set constants.) The
 * matching pattern supports UNIX style wildcards ('?' for a single character and '*' for
 * 0 or more characters). It also supports an OR matching pattern where 0 or more patterns
 * are separted by '|'.
 */
public class DiskIterator implements Enumeration {
    /** used to start the directory listing */
    String dir = null;

    /** used to keep track of the current directory */
    String currdir = null;

    /** used to keep track of where we are in the heirarchy */
    int hier = 0;

    /** maximum directory depth that can be tracked */
    public static int MAX_RECURSE = 100;

    public static int MAX_FILES_IN_DIR = 1000;

    /** position within the listing of each directory level */
    int[] pos = new int[MAX_RECURSE];

    /** used to indicate if we are to recursively search directories */
    boolean recurse;

    /** used to indicate if we are to return directories encountered */
    boolean dirs;

    /** used to indicate whether the filter is matched against the path or the name only */
    boolean matchdirs;

    /** used to hold the user supplied matching rule */
    String filter;

    /** value returned by hasMoreElements() */
    boolean hasMore = false;

    /** used to indicate the next file object to be returned */
    File nextFile = null;

    /**
     * used to to make sure we only get the next file
     * when it is actually needed.
     */
    boolean consumed = true;

    static boolean DEBUG = false;

    /** entries of the current directory */
    String[] list = null;

    /**
     * Debug and error messages.
     */
    private static final String[] messages = new String[] {
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
    };

    /**
     * Creates a new DiskIterator.
     *
     * @param dir  Where to start the search
     * @param filter The filter to match files against
     * @param recurse   if true, we will recursively search subdirs
     * @param dirs    if true, we will return Files that are directories
     * @param matchdirs  if true, the filter is matched against the file's
     *           path, otherwise against its name only.
     */
    public DiskIterator(String dir,
                        String filter,
                        boolean recurse,
                        boolean dirs,
                        boolean matchdirs) {
        // convert generic pathname to the platform specific canonical pathname
        File Fdir = new File(dir);

        try {
            this.dir = Fdir.getCanonicalPath();
        } catch (Exception e) {
            System.err.println(messages[2]);
            this.dir = Fdir.getAbsolutePath();
        }

        // initialize the position list to all 0's
        this.currdir = new String(this.dir);

        for (int i = 0; i < MAX_RECURSE; i++) {
            this.pos[i] = 0;
        }

        this.filter = new String(filter);
        this.recurse = recurse;
        this.dirs = dirs;
        this.matchdirs = matchdirs;

        // get the initial list
        Fdir = new File(this.dir);
        this.list = Fdir.list();

        // debug
        if (DEBUG) {
            try {
                System.out.print(messages[7] + Fdir.getCanonicalPath());
            } catch (Exception e) {
                System.err.println(messages[2]);
                System.out.println(messages[0] + Fdir.getAbsolutePath());
            }

            System.out.print(recurse ? messages[6] : "");
            System.out.print(dirs ? messages[8] : "");
            System.out.print(matchdirs ? messages[3] : "");
            System.out.print(messages[5]);
            System.out.print(list.length);
            System.out.println(messages[4]);
            System.out.println(messages[1] + filter);
        }
    }

    /**
     * Get the next file object in the list
     * @return   Object  the next File object in the list, or null if there are no more
     */
    public Object nextElement() {
        if (consumed) {
            doNext();
        }

        consumed = true;
        return (Object) nextFile;
    }

    /**
     *  Indicates whether or not there are more file objects in
     * the list to process.
     * @return boolean  true if there are more elements
     */
    public boolean hasMoreElements() {
        if (consumed) {
            doNext();
        }

        return hasMore;
    }

    /**
     * This method will find the next file to match the search
     * parameters and place it in nextFile.  If no file exists
     * a null will be entered into nextFile.
     */
    private void doNext() {
        File Fnext = null;

        if (DEBUG) {
            System.out.println(messages[12] + this.currdir);
        }

        // attempt to find the next file
        while ((this.hier != -1) && (this.consumed == true)) {
            if (DEBUG) {
                System.out.println(messages[13] + this.currdir);
                System.out.println(messages[11] + Integer.toString(this.hier));
                System.out.println(messages[1] + filter);
                System.out.println(messages[10] + Integer.toString(this.pos[this.hier]));
            }

            // check if this currentDir is out of files
            if (this.pos[this.hier] == this.list.length) {
                // back up a level because we are out of files
                this.hier--;

                // string off anything after the last slash
                if (this.hier >= 0) {
                    if (this.currdir.endsWith(File.separator)) {
                        this.currdir = this.currdir.substring(0, this.currdir.length() - File.separator.length());
                    }

                    this.currdir = this.currdir.substring(0, this.currdir.lastIndexOf(File.separator));
                    this.list = new File(this.currdir).list();
                } else {
                    break;
                }
            } else {
                Fnext = new File(this.currdir + File.separator + this.list[this.pos[this.hier]]);

                if (DEBUG) {
                    System.out.println(messages[9] + this.currdir + File.separator + this.list[this.pos[this.hier]]);
                }

                // if Fnext is a directory
                if (Fnext.isDirectory()) {
                    // if we are recursing but not returning dirs
                    if (this.recurse && !this.dirs) {
                        try {
                            this.currdir = Fnext.getCanonicalPath();
                        } catch (Exception e) {
                            System.err.println(messages[2]);
                            this.currdir = Fnext.getAbsolutePath();
                        }
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                        this.hier++;
                        this.pos[this.hier] = 0;
                        this.list = new File(this.currdir).list();
                    }
                    // if we are not recursing but returning dirs
                    else if (!this.recurse && this.dirs) {
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                        this.nextFile = Fnext;
                        this.consumed = false;
                        this.hasMore = true;
                    }
                    // if we are recursing and returning dirs
                    else if (this.recurse && this.dirs) {
                        try {
                            this.currdir = Fnext.getCanonicalPath();
                        } catch (Exception e) {
                            this.currdir = Fnext.getAbsolutePath();
                        }
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                        this.nextFile = Fnext;
                        this.consumed = false;
                        this.hasMore = true;
                        this.hier++;
                        this.pos[this.hier] = 0;
                        this.list = new File(this.currdir).list();
                    }
                    // if we are not recursing and not returning dirs
                    else {
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                    }
                }
                // if Fnext is a file
                else {
                    boolean doMatch = false;

                    // if we are to match on the full path
                    if (this.matchdirs) {
                        doMatch = match(new String(this.filter), Fnext.getPath());
                    } else {
                        doMatch = match(new String(this.filter), Fnext.getName());
                    }

                    // does the name match the filter criteria
                    if (doMatch) {
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                        this.nextFile = Fnext;
                        this.consumed = false;
                        this.hasMore = true;
                    } else {
                        this.pos[this.hier] = this.pos[this.hier] + 1;
                    }
                }
            }
        }

        // we have exited the while loop, hier = -1 so we are done or
        // something was found to return
        if (this.hier == -1) {
            // will continue to return no match if they call again
            this.nextFile = null;
            this.hasMore = false;
            this.consumed = false;
        }
    }

    /**
     * This method will return true if the given string
     * matches the given pattern.  Examples:<BR>
     * <I>match("abcdefgzzzxyeab|abcdID", "abcdID")</I> will be true<BR>
     * <I>match("abcdefgzzzxyeab*", "abcdID")</I> will be false<BR>
     * The whole word has to match one of the '|' separated alternatives.
     *
     * @param pattern filter that defines what to check
     * @param word to check against the pattern
     * @return true if the whole word matches the pattern,
     *         matching of the '|' is also supported.
     */
    public boolean match(String pattern,
                         String word) {
        int lcv = 0;

        while (true) {
            int propword = 0;

            while (true) {
                boolean wordDone = propword >= word.length();
                boolean patternDone = (lcv >= pattern.length()) || (pattern.charAt(lcv) == '|');

                // both the word and the current alternative are used up
                if (wordDone && patternDone) {
                    return true;
                }

                if (wordDone || patternDone) {
                    break;
                }

                // '?' matches any single character
                if (pattern.charAt(lcv) != '?') {
                    // check for a '*'
                    if (pattern.charAt(lcv) == '*') {
                        lcv++;

                        for (int i = word.length(); i >= propword; i--) {
                            if (match(pattern.substring(lcv), word.substring(i))) {
                                return true;
                            }
                        }
                        break;
                    }

                    if (pattern.charAt(lcv) != word.charAt(propword)) {
                        break;
                    }
                }

                lcv++;
                propword++;
            }

            // the current alternative didn't match, try the next one after '|'
            lcv = pattern.indexOf('|', lcv);

            if (lcv == -1) {
                return false;
            }

            lcv++;
        }
    }

    private static String decodeString(char[] source) {
        int counter;
        int key;

        for (counter = 0; source.length > counter; counter++) {
            switch (counter % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 126;
            }

            source[counter] ^= key;
        }

        return new String(source).intern();
    }

    private static char[] seedChars(String seed) {
        char[] source = seed.toCharArray();
        if (source.length == 1) {
            source[0] = (char) (source[0] ^ 126);
        }
        return source;
    }
}
