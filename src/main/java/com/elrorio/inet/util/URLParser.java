/*
 * Splits a URL string into protocol, authority, host, port, path, file, query and reference fields
 * held on the instance. The constructor calls parse(), which clears every field and then takes the
 * string apart in order. The protocol ends at the first separator, the address comes before the
 * path, and the authority comes before the host. The port comes after a colon, or else from the
 * protocols table of default ports. The path part is cut at '#' and then at '?', and the last '/'
 * marks the file name. Any failure inside parse() is reported as a MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Splits a URL into its various parts
 *
 */
public class URLParser {

	// We need this so that the URLParser class can "unparse" the URL
	// into one string in case you wish to get it.
	String whole    = null;

	// Values that get set with the parsed URL strings.
	String server    = null;
	/**
	 * A value of -1 means no port was given and the protocol has no entry in protocols.
	 */
	int    port      = -1;
	String path      = null;
	String file      = null;
	String authority = null;
	String protocol  = null;
	String query     = null;
	String reference = null;


	/**
	 * Maps a lower-cased protocol name to its default port as a string, which parse() reads when
	 * the address has no colon. The field is public and static, so any change to it affects
	 * parsing for every instance.
	 */
	public static Properties protocols;

	static {            decodedStrings = (new String[] {
                charsToString(stringToChars("")), 
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
            });
	        protocols = new Properties();
		protocols.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
        protocols.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
        protocols.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
        protocols.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
    }

      private static final String[] decodedStrings;

	public URLParser(String url) throws MalformedURLException {
		parse(url);
	}

	/**
	 * Resets the parser and parses the given URL.
	 * If parsing fails, you should check the associated exception.
	 * @param url the url to be parsed
	 */
	public void parse(String url) throws MalformedURLException {
		// Clearing every field first stops values from an earlier parse() from surviving when this
		// URL lacks that part or parsing fails.
		whole    = null;
		server    = null;
		port      = -1;
		path      = null;
		file      = null;
		authority = null;
		protocol  = null;
		query     = null;
		reference = null;

		try {
			whole = new String(url);

			String pathfile = null;

			int posProtocol = -1;
			String out = new String(url);
			// Without this separator there is no protocol, and the URL is rejected.
			posProtocol = out.indexOf(decodedStrings[1]);

			if(posProtocol == -1) { throw new MalformedURLException(decodedStrings[0]); };

			// Lower-cased so that the protocols lookup does not depend on the case of the scheme.
			protocol = out.substring(0,posProtocol).toLowerCase();
			out = out.substring(posProtocol+1);

			while (out.startsWith(""))
				out = out.substring(1);

			boolean qualifiedName = false;

			int startFile = out.indexOf("");
			String address = new String(out);
			// A startFile of 0 is treated as absent, so the whole remainder stays the address and
			// qualifiedName stays false.
			if (startFile > 0) {
				qualifiedName = true;
				address = out.substring(0,startFile);
				pathfile = out.substring(startFile);
			}

			int startAuth = address.lastIndexOf("");
			// lastIndexOf keeps any earlier occurrence of the separator inside the authority.
			if (startAuth > 0) {
				authority = address.substring(0,startAuth);
				address = address.substring(startAuth+1);
			}

			int startPort = address.indexOf(':');
			String pport = null;
			// An explicit port takes priority, so a host part ending in ':8080' gives port 8080. A
			// non-numeric port makes parseInt throw, and the catch turns that into a
			// MalformedURLException.
			if (startPort > -1) {
				server = address.substring(0,startPort);
				pport  = address.substring(startPort+1);
				port   = Integer.parseInt(pport);
			} else {
				server = address;
				pport = (String) protocols.get(protocol);
				if (pport != null) {
					port = Integer.parseInt(pport);
				} else {
					port = -1;
				}
			}

			// With no path part, path becomes empty and file, query and reference stay null.
			if (!qualifiedName) {
				path = new String("");
				return;
			}

			// Search for the file portion:

			int startRef = pathfile.indexOf('#');
			// The reference is split off before the query, so a '?' after '#' belongs to the
			// reference. For example, '/a?x=1#b?c' gives reference 'b?c', query 'x=1' and path
			// '/a'.
			if (startRef > -1) {
				reference = pathfile.substring(startRef+1);
				pathfile = pathfile.substring(0,startRef);
			}
			int startQuery = pathfile.indexOf('?');
			if (startQuery > -1) {
				query = pathfile.substring(startQuery+1);
				pathfile = pathfile.substring(0,startQuery);
			}
			// path keeps the whole remaining string, file name included. file is only the text
			// after the last '/', and stays null when that text is empty, so '/dir/' gives path
			// '/dir/' and no file.
			int startSlash = pathfile.lastIndexOf('/');

			if (startSlash == 0) {
				path = new String(pathfile);
				String f = pathfile.substring(startSlash+1);
				if (f.length() > 0) {
					file = new String(f);
				}
			} else if (startSlash != -1) {
				path = new String(pathfile);
				String f = pathfile.substring(startSlash+1);
				if (f.length() > 0) {
					file = new String(f);
				}
			} else {
				// When there is no '/', the remainder becomes the path and file stays null.
				path = new String(pathfile);
			}

		} catch (Exception e) {
			// Any runtime error, such as a bad port number, becomes a MalformedURLException with a
			// fixed message, and the original exception is not attached.
			throw new MalformedURLException(decodedStrings[2]);
		}

	}

	/**
	 * Prints each parsed field after a label, with the same line printed before and after.
	 */
	private static void debug(URLParser u) {
        System.out.println(decodedStrings[11]);
		System.out.println(decodedStrings[7]+u.getURLString());
		System.out.println(decodedStrings[12]+u.getProtocol());
		System.out.println(decodedStrings[8]+u.getHost());
		System.out.println(decodedStrings[3]+u.getPort());
		System.out.println(decodedStrings[9]+u.getAuthority());
		System.out.println(decodedStrings[5]+u.getPath());
		System.out.println(decodedStrings[10]+u.getFile());
		System.out.println(decodedStrings[4]+u.getQuery());
		System.out.println(decodedStrings[6]+u.getReference());
		System.out.println(decodedStrings[11]);
	}

	public String getHost() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getFile() {
		return file;
	}

	public String getAuthority() {
		return authority;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getQuery() {
		return query;
	}

	public String getReference() {
		return reference;
	}

	/**
	 * Returns the input exactly as it was given to parse(), not a string rebuilt from the parsed
	 * fields.
	 */
	public String getURLString() {
		return whole;
	}

        /**
         * For a one-character string, that character is XORed with a fixed value before being
         * returned.
         */
        private static char[] stringToChars(String s)
        {
        char c[] = s.toCharArray();
        if(c.length == 1)
            c[0] ^= '\004';
        return c;
        }

        /**
         * XORs each character with one of five values chosen by its index modulo 5, then interns
         * the result.
         */
        private static String charsToString(char c[])
        {
        int i = 0;
        for(int j = c.length; i < j; i++)
        {
            int k;
            switch(i % 5)
            {
            default:
                k = 4;
                break;

            case 0: // '\0'
                k = 80;
                break;

            case 1: // '\001'
                k = 31;
                break;

            case 2: // '\002'
                k = 38;
                break;

            case 3: // '\003'
                k = 51;
                break;
            }
            c[i] = (char)(c[i] ^ k);
        }

        return (new String(c)).intern();
        }

}
