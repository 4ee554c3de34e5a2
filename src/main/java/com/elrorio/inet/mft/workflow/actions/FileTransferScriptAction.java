/*
 * A workflow action that runs a script stored as a memo property. execute rewrites backslashes as
 * forward slashes in lines that do not start with either of two prefixes and joins the lines with
 * the system line separator. It then passes the bytes of the result to a new ByteSink for parsing.
 * The result message is set only after parsing returns without an exception.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.script.ByteSink;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    private static final String DESCRIPTION = decodeString(xorChars(""));
    /**
     * strings[0] is the success message and strings[2] is a system property name whose value
     * separates output lines. strings[1] and strings[3] are the line prefixes that are exempt from
     * slash rewriting.
     */
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(xorChars("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String script;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public String getScript() {
        return this.script;
    }


    public void setScript(String script) {
        // The check runs before the assignment, so the field is overwritten only after
        // Assert.isValidString returns.
        Assert.isValidString(script);
        this.script = script;
    }


    @Override
    protected void execute() throws Exception {
        // getBytes() with no argument uses the platform default charset, so how non-ASCII script
        // text is encoded depends on the JVM settings.
        new ByteSink().parseBytes(nicefyPaths(this.script).getBytes());
        this.resultMessage = strings[0];
    }


    private static String nicefyPaths(String script) throws Exception {
        boolean controlFlag = AbstractRemoteAction.controlFlag;
        // readLine strips \n, \r\n and \r, so mixed line endings come out as one separator, and a
        // separator follows the last line too. For example, "a\\b\r\nc" becomes "a/b" + sep + "c"
        // + sep.
        String lineSep = System.getProperty(strings[2]);
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new StringReader(script));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines with either prefix are copied as they are, so backslashes in them survive.
            if (!line.startsWith(strings[3]) && !line.startsWith(strings[1])) {
                // String.replace(char, char) replaces every occurrence in the line, not just the
                // first.
                line = line.replace('\\', '/');
            }
            buffer.append(line).append(lineSep);
            if (controlFlag) break;
        }
        return buffer.toString();
    }


    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String s) {
        // Only single-character input is changed before decodeString XORs the array in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }


    // Second step of decoding: XORs each char with a rotating key.
    private static String decodeString(char[] chars) {
        // The key repeats every five positions. For example, index 6 gives 6 % 5 = 1 and so uses
        // 54.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }


}
