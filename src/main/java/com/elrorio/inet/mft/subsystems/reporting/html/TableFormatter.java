/*
 * Renders a Table as an HTML fragment built in a single StringBuilder. The fragment has an opening
 * element with an optional CSS class, then the title, the header row and the body rows, then a
 * closing element. format calls the three private append methods in that fixed order, and each
 * writes into the same builder and returns it. Markup fragments come from the strings array. Cell
 * values pass through escapeHtml, while the title and column names are appended as given.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

public class TableFormatter {

    /**
     * An optional class for the outer element. When it is null, no class attribute is written.
     */
    private final String cssClass;
    /**
     * A class added only to body rows whose zero-based index is even. When it is null, rows get no
     * class.
     */
    private final String evenRowCssClass;
    /**
     * Markup fragments, built once at class load. strings[2] closes both the header row and every
     * body row, and strings[6] starts a class attribute in both places where one is written.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    public TableFormatter(String cssClass, String evenRowCssClass) {
        this.cssClass = cssClass;
        this.evenRowCssClass = evenRowCssClass;
    }


    public String format(Table table) {
        StringBuilder html = new StringBuilder();
        html.append(strings[8]);
        // The attribute is written only when a class was supplied to the constructor.
        if(cssClass != null) {
            html.append(strings[6]).append(cssClass).append("");
        }
        html.append("");
        // The order matters: the title goes first, then the header row, then the body rows, each
        // appended after the opening element.
        appendTitle(table, html);
        appendHeader(table, html);
        appendBody(table, html);
        html.append(strings[9]);
        return html.toString();
    }


    private StringBuilder appendTitle(Table table, StringBuilder html) {
        html.append(strings[10]);
        html.append(table.getTitle());
        html.append(strings[11]);
        return html;
    }


    private StringBuilder appendHeader(Table table, StringBuilder html) {
        html.append(strings[0]);
        // The header gets one cell per column, each wrapped in strings[1] and strings[3].
        for(int i = 0, columnCount = table.getColumnCount(); i < columnCount; i++) {
            html.append(strings[1]);
            html.append(table.getColumnName(i));
            html.append(strings[3]);
        }
        html.append(strings[2]);
        return html;
    }


    private StringBuilder appendBody(Table table, StringBuilder html) {
        for(int i = 0, rowCount = table.getRowCount(); i < rowCount; i++) {
            html.append(strings[5]);
            // Indices count from zero, so rows 0, 2 and 4 (the first, third and fifth rows shown)
            // get the even-row class.
            if(evenRowCssClass != null && isEven(i)) {
                html.append(strings[6]).append(evenRowCssClass).append("");
            }
            html.append("");
            for(int j = 0, columnCount = table.getColumnCount(); j < columnCount; j++) {
                html.append(strings[7]);
                // Every cell value is escaped before it is added to the builder.
                html.append(escapeHtml(table.getValueAt(i, j)));
                html.append(strings[4]);
            }
            html.append(strings[2]);
        }
        return html;
    }


    private boolean isEven(int number) {
        return number % 2 == 0;
    }


    private static String escapeHtml(Object value) {
        // String.valueOf turns a null cell into the text "null" instead of throwing.
        String text = String.valueOf(value);
        // The builder is sized to the input length, because escaping can only make the text
        // longer.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            // Five characters are replaced with entities; for example, a<b becomes a&lt;b and "x"
            // becomes &quot;x&quot;.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    
    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // A literal longer or shorter than one character is returned unchanged. A single character
        // is XORed with a fixed key first.
        if (chars.length != 1) return chars;
        char first = chars[0];
        chars[0] = (char) (first ^ 79);
        return chars;
    }


    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the String
        // is interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ ((i % 5) > 0 ? (i % 5) > 1 ? (i % 5) > 2 ? (i % 5) > 3 ? 79 : 28 : 56 : 61 : 80));
        return new String(chars).intern();
    }
    
}
