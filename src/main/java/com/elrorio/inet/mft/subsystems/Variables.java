/*
 * Builds string filters that replace placeholder patterns in templates, paths, login data and
 * email text with values passed in. The patterns are fixed at class load by the static
 * initializer, and each filter is a UnaryFunction chained with then, so the steps run in the order
 * they are chained. It also holds stopAfterFirst, a shared flag that Services reads before each of
 * its loops.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Variables {
    public static final String[] TEMPLATE_VARIABLES;
    public static final String[] PATH_VARIABLES;
    public static final String[] AUTHENTICATION_VARIABLES;
    public static final String[] EMAIL_VARIABLES;
    private static final String DECORATION = "";
    private static final String INSTALLDIR;
    private static final String DOMAIN;
    private static final String USERNAME;
    private static final String PASSWORD;
    private static final String CRLF;
    private static final String DATE;
    private static final String RESET_PASSWORD_URI;
    private static final String DATE_FORMAT;
    private static final String QUERYATTR_PATTERN;
    private static final String DBCOLUMN_PATTERN;
    private static final String VARIABLE;
    /**
     * Public and not final, with no value set here, so it starts false. Any change affects every
     * Services instance at once.
     */
    public static boolean stopAfterFirst;
    private static final String[] encodedStrings;
    
    static {
        // Each constant gets its value exactly once, and CRLF, DATE and RESET_PASSWORD_URI are
        // also passed through decorate.
        final String[] strings = new String[2];
        DOMAIN = decryptString(toKeyedChars(""));
        VARIABLE = decryptString(toKeyedChars(""));
        PASSWORD = decryptString(toKeyedChars(""));
        QUERYATTR_PATTERN = decryptString(toKeyedChars(""));
        DATE_FORMAT = decryptString(toKeyedChars(""));
        INSTALLDIR = decryptString(toKeyedChars(""));
        DBCOLUMN_PATTERN = decryptString(toKeyedChars(""));
        USERNAME = decryptString(toKeyedChars(""));
        strings[0] = decryptString(toKeyedChars(""));
        strings[1] = decryptString(toKeyedChars(""));
        encodedStrings = strings;
        TEMPLATE_VARIABLES = new String[] { decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")) };
        PATH_VARIABLES = new String[] { decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")) };
        AUTHENTICATION_VARIABLES = new String[] { decryptString(toKeyedChars("")), decryptString(toKeyedChars("")) };
        EMAIL_VARIABLES = new String[] { decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")), decryptString(toKeyedChars("")) };
        CRLF = decorate(decryptString(toKeyedChars("")));
        DATE = decorate(decryptString(toKeyedChars("")));
        RESET_PASSWORD_URI = decorate(decryptString(toKeyedChars("")));
    }
    
    public static String decorate(final String s) {
        return "" + s + "";
    }
    
    public static UnaryFunction<String, String> installdirFilter() {
        // getInstallDir is called each time the filter is built, so the working directory at that
        // moment is used.
        return new RegexValueReplacer(Variables.INSTALLDIR, getInstallDir());
    }
    
    public static UnaryFunction<String, String> domainFilter(final String replacement) {
        return new RegexValueReplacer(Variables.DOMAIN, replacement);
    }
    
    public static UnaryFunction<String, String> usernameFilter(final String replacement) {
        return new RegexValueReplacer(Variables.USERNAME, replacement);
    }
    
    public static UnaryFunction<String, String> passwordFilter(final String replacement) {
        return new RegexValueReplacer(Variables.PASSWORD, replacement);
    }
    
    public static UnaryFunction<String, String> templateFilter(final String replacement, final String replacement2, final Map<String, String> newVariables) {
        // The map's variables are replaced first, then the install directory, domain and username,
        // so text added by an earlier step can still be replaced by a later one.
        return RegexValueReplacer.make(newVariables).then(installdirFilter()).then(domainFilter(replacement)).then(usernameFilter(replacement2));
    }
    
    public static UnaryFunction<String, String> templateFilter(final String replacement, final String replacement2) {
        return installdirFilter().then(domainFilter(replacement)).then(usernameFilter(replacement2));
    }
    
    public static UnaryFunction<String, String> authenticationFilter(final String username, final String password) {
        return usernameFilter(username).then(passwordFilter(password));
    }
    
    public static UnaryFunction<String, String> emailFilter(final String username) {
        // The username is replaced before the newline placeholder.
        return usernameFilter(username).then(newLineFilter());
    }
    
    public static UnaryFunction<String, String> passwordRemainderEmailFilter(final String username, final Date date) {
        return emailFilter(username).then(dateFilter(date));
    }
    
    public static UnaryFunction<String, String> resetPasswordEmailFilter(final String replacement) {
        return new RegexValueReplacer(Variables.RESET_PASSWORD_URI, replacement).then(newLineFilter());
    }
    
    public static UnaryFunction<String, String> newLineFilter() {
        // The newline comes from the system property named by table entry 1's neighbour, entry 0,
        // and is "\n" when that property is not set.
        return new RegexValueReplacer(Variables.CRLF, System.getProperty(Variables.encodedStrings[0], "\n"));
    }
    
    public static UnaryFunction<String, String> dateFilter(final Date date) {
        // Uses the DATE_FORMAT pattern that was set at class load.
        return dateFilter(date, Variables.DATE_FORMAT);
    }
    
    public static UnaryFunction<String, String> dateFilter(final Date date, final String pattern) {
        // The date is formatted once, when the filter is built, using the default locale and time
        // zone; an invalid pattern throws IllegalArgumentException here.
        return new RegexValueReplacer(Variables.DATE, new SimpleDateFormat(pattern).format(date));
    }
    
    public static UnaryFunction<String, String> dbcolumnPattern() {
        return new RegexValueSubstituter(Variables.DBCOLUMN_PATTERN, Variables.VARIABLE);
    }
    
    public static UnaryFunction<String, String> queryattrPattern() {
        return new RegexValueSubstituter(Variables.QUERYATTR_PATTERN, Variables.VARIABLE);
    }
    
    public static String getInstallDir() {
        try {
            // new File("") resolves to the current working directory. Matches of the regex in
            // table entry 1 are removed from its canonical path, and an IOException gives an empty
            // string.
            return new File("").getCanonicalPath().replaceAll(Variables.encodedStrings[1], "");
        }
        catch (IOException ex) {
            return "";
        }
    }
    
    /**
     * Private, so the class is used only through its static members.
     */
    private Variables() {
        super();
    }
    
    // Single-character strings get an extra XOR on their first char before decoding.
    private static char[] toKeyedChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // The single-character key here differs from the one in Services.
            charArray[0] ^= '\u001b';
        }
        return charArray;
    }
    
    // XORs each char with a five-value repeating key.
    private static String decryptString(final char[] array) {
        for (int i = 0; i < array.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 27;
                    break;
            }
            // XOR with the same key undoes itself, so running a result through this again gives
            // back the input.
            array[i] ^= (char) key;
        }
        return new String(array).intern();
    }
}
