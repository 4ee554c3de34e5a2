/*
 * A StringFilter stage that replaces column references in a string with values from the current
 * row of a JDBC ResultSet. Each reference found by the common column pattern gives a column name;
 * its value is read from the row, and every occurrence matching a regex built from that name is
 * replaced. The filter owns the ResultSet and closes it when disposed. Filters chain through the
 * optional next filter passed to the constructor.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbColumnFilter extends StringFilter {

    private static final String COLUMN_REGEXP_TEMPLATE;
    private static final String VALUE_REGEXP;
    private static final String COMMON_COLUMN_REGEXP;
    
    private final Pattern pattern;
    private final ResultSet resultSet;

    private static final char[] xorChars = new char[]{26, 93, 108, 61, 44};
    
    static {
        // strings is assigned here too; it is a blank final declared at the bottom of the class,
        // which the language allows.
        COLUMN_REGEXP_TEMPLATE = decodeStrings(toXorChars(""));
        VALUE_REGEXP = decodeStrings(toXorChars(""));
        COMMON_COLUMN_REGEXP = decodeStrings(toXorChars(""));
        strings = new String[] {
    		decodeStrings(toXorChars("")),
    			decodeStrings(toXorChars(""))
    	};
    }

    public DbColumnFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    /**
     * The ResultSet must not be null and should already be positioned on the row to read; the
     * filter does not advance it.
     */
    public DbColumnFilter(ResultSet resultSet, StringFilter next) {
        super(next);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        this.pattern = Pattern.compile(COMMON_COLUMN_REGEXP);
    }

    @Override
    protected String doApply(String s) throws ProcessException {
        try {
            Matcher matcher = pattern.matcher(s);
            // The matcher scans the original string while replacements build up in result, so text
            // inserted by a replacement is never scanned again.
            String result = s; 

            while (matcher.find()) {
                String columnName = matcher.group(1);
                String columnValue = getValue(columnName);
                // replaceAll replaces every occurrence of the reference, so a name repeated in s
                // is filled in by its first match; later matches of the same name find nothing
                // left to replace.
                result = result.replaceAll(makeRegexp(columnName), columnValue);
                if (StatementBuilder$Entry.loopOnce)
                	break;
            }
            return result;
        } catch (Exception e) {
            // Any failure, including a missing column, is wrapped in a ProcessException that
            // carries this filter.
            throw new ProcessException(this, e);
        }
    }

    @Override
    protected void doDispose() {
        // Closing here ends the filter's ownership of the ResultSet, so callers must not reuse it
        // after dispose.
        DBTools.close(resultSet);
    }

    private String getValue(String columnName) throws Exception {
        // Reads the column by name and post-processes its text with one fixed replaceAll before it
        // is used as a replacement.
        return resultSet.getObject(columnName).toString().replaceAll(strings[0], strings[1]);
    }

    private String makeRegexp(String columnName) {
        // Substitutes the column name into the template wherever VALUE_REGEXP matches, giving the
        // regex used to find that column's references.
        return COLUMN_REGEXP_TEMPLATE.replaceAll(VALUE_REGEXP, columnName);
    }

    private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 44;
        return chars;
    }

    /**
     * XORs each character with the key entry at index i mod 5 and interns the result.
     */
    private static String decodeStrings(char[] data) {
        char[] result = data;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = (char) (result[i] ^ xorChars[i % 5]);
        }
        return new String(result).intern();
    }

	private static final String[] strings;

}
