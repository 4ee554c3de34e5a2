/*
 * Finds class files inside archives at runtime and returns the classes a ClassFilter accepts. The
 * static loadClasses(File, ClassFilter) lists the matching files in one directory, builds one
 * loader per file and merges what each instance's loadClasses(ClassFilter) returns. That instance
 * method opens its archive through a JarURLConnection, turns the matching entry names into class
 * names and loads them through itself. Exceptions are logged and skipped per file and per entry,
 * so one bad archive or class does not stop the rest.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

/**
 * Implements a <code>URLClassLoader</code> to dynamically load classes from
 * JARs at runtime.
 */
public final class JarClassLoader
	extends URLClassLoader {

    protected static final String EXTENSION = decodeString(toXorChars(""));
    protected static final char PATH_SEPARATOR = '/';
    protected static final char PACKAGE_SEPARATOR = '.';
    protected static final String FILE_PROTOCOL = decodeString(toXorChars(""));
    protected static final String JAR_PROTOCOL = decodeString(toXorChars(""));
    protected static final String JAR_SUFFIX = decodeString(toXorChars(""));
    protected final URL url;
    /**
     * Obtained under the same name as the static method's logger, so java.util.logging hands back
     * one shared Logger for both.
     */
    protected final java.util.logging.Logger logger;

    /**
     * Index 0 is the logger name, 1 the warning for an entry that fails to load, and 2 the warning
     * for an archive that fails as a whole.
     */
    private static final String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    /**
     * Loads the classes accepted by the filter from each matching file
     * contained in the specified directory.
     */
    public static Class[] loadClasses(File path, ClassFilter filter) {

		Assert.notNull(path);
		Assert.notNull(filter);

		File[] jars = path.listFiles(new FileFilter() {

		    private static final String classSuffix = decodeString(toXorChars(""));

            public boolean accept(File f) {
				return f.isFile() && f.getName().endsWith(classSuffix);
			}

            private static char[] toXorChars(String encodedString) {

                char[] chars = encodedString.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ 99);
                }

                return chars;
            }

            @SuppressWarnings("fallthrough")
            private static String decodeString(char[] chars) {

                for (int i = 0, length = chars.length; i < length; i++) {
                    switch (i % 5) {
                        case 0:
                            chars[i] = (char) (chars[i] ^ 93);
                            break;
                        case 1:
                            chars[i] = (char) (chars[i] ^ 49);
                            break;
                        case 2:
                            chars[i] = (char) (chars[i] ^ 105);
                            break;
                        case 3:
                            chars[i] = (char) (chars[i] ^ 27);
                            break;
                        default:
                            chars[i] = (char) (chars[i] ^ 99);
                            break;
                    }
                }

                return new String(chars).intern();
            }
		});

		// listFiles returns null when path is not a directory or cannot be read, so that case
		// yields an empty array instead of an exception.
		if (jars == null) {

		    return new Class[0];
        }

		List classes = new ArrayList();
        for (int i = 0; i < jars.length; ++i) {

            try {

	        	// Each file gets its own loader, so classes from different archives are defined by
	        	// different loaders. URLClassLoader asks its parent first, so a class also on the
	        	// parent's path comes from the parent.
	        	classes.addAll(Arrays.asList(new JarClassLoader(jars[i]).loadClasses(filter)));

            } catch (Exception e) {

                // Just log the error and continue loading other JARs.
                java.util.logging.Logger.getLogger(encodedStrings[0]).log(Level.WARNING, encodedStrings[2], e);
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
	}

    /**
     * Precondition: the name must contain EXTENSION, which callers guarantee by checking endsWith
     * first; otherwise lastIndexOf gives -1 and substring throws. An entry "a/b/C" followed by
     * EXTENSION becomes "a.b.C".
     */
    protected static String getClassName(String jarEntryName) {

		String className = jarEntryName.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
		return className.substring(0, className.lastIndexOf(EXTENSION));
	}

    public JarClassLoader(URL url) {

		super(new URL[] { url });
		this.url = url;
		this.logger = java.util.logging.Logger.getLogger(encodedStrings[0]);
	}

    public JarClassLoader(File file) throws IOException {

		this(new URL(FILE_PROTOCOL, "", file.getPath()));
	}

    public Class[] loadClasses(ClassFilter filter) throws IOException {

		Assert.notNull(filter);

		String urlString = new StringBuffer().append(this.url).append(JAR_SUFFIX).toString();
		// The cast needs the URL's protocol handler to return a JarURLConnection; if it does not,
		// a ClassCastException leaves this method.
		JarURLConnection connection = (JarURLConnection) new URL(JAR_PROTOCOL, "", urlString).
			openConnection();
		JarFile jarFile = connection.getJarFile();
		List classes = new ArrayList();

		for(Enumeration e = jarFile.entries(); e.hasMoreElements();) {

		    ZipEntry entry = (ZipEntry) e.nextElement();
		    String entryName = entry.getName();

		    // Directory entries and names without the EXTENSION ending are skipped, which also
		    // keeps getClassName's precondition.
		    if (!entry.isDirectory() && entryName.endsWith(EXTENSION)) {

				// Only Exceptions are caught here. Errors such as NoClassDefFoundError leave the
				// loop, and the static method does not catch them either.
				try {

				    Class clazz = loadClass(getClassName(entryName));
				    if (filter.accept(clazz)) {

				        classes.add(clazz);
				    }

				} catch (Exception ex) {

				    logger.log(Level.WARNING, encodedStrings[1], ex);
				}
		    }
		}
		return (Class[]) classes.toArray(new Class[classes.size()]);
	}

    private static char[] toXorChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 93);
        }

        return chars;
    }

    @SuppressWarnings("fallthrough")
    private static String decodeString(char[] chars) {

        // Decodes in place: each char is XORed with one of five keys picked by its index modulo 5,
        // so the argument array itself is changed, and the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 51);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 123);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
