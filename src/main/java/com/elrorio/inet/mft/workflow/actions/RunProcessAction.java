/*
 * Runs an external program, waits for it to exit, and checks its exit code against a regular
 * expression. getCommand builds the argument list, and runAndWait starts the process. runAndWait
 * optionally connects the child's standard output and standard error to files, then blocks until
 * the child exits. isSuccessReturnValue tests the decimal exit code against successReturnValue. A
 * mismatch throws, and otherwise resultMessage is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.Perl5RegexFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.mortbay.util.QuotedStringTokenizer;

public class RunProcessAction extends AbstractAction {

    /**
     * The first and third descriptors are required; the second has no field type, and the third
     * uses a StringField built with an empty string.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
                    new PropertyDescriptor(decodeString(xorChars("")), false),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new StringField("")),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };

    private static final String DESCRIPTION = decodeString(xorChars(""));
    private String program;
    /**
     * A single string split into separate arguments by getCommand; null means the program runs
     * with no arguments.
     */
    private String arguments;
    private String successReturnValue;
    private String errorStream;
    /**
     * Path of the file that receives the child's standard output, because Process.getInputStream
     * reads what the child writes.
     */
    private String inputStream;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setProgram(String program) {
        // Only null is refused here; an empty program name gets through this setter.
        Assert.notNull(program);
        this.program = program;
    }

    public String getProgram() {
        return program;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getArguments() {
        return arguments;
    }

    public String getSuccessReturnValue() {
        return successReturnValue;
    }

    public void setSuccessReturnValue(String successReturnValue) {
        // Stored as pattern text, then compiled again on every check in isSuccessReturnValue.
        Assert.isValidString(successReturnValue);
        this.successReturnValue = successReturnValue;
    }

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    public String getErrorStream() {
        return errorStream;
    }

    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }

    public String getInputStream() {
        return inputStream;
    }

    @Override
    public void execute() throws Exception {
        int returnValue = runAndWait(getCommand());
        if (!isSuccessReturnValue(returnValue)) {
            // The text holds the program and the numeric exit code; appending an empty string only
            // ends the concatenation.
            throw new Exception(strings[0] + program + strings[1] + returnValue + "");
        }
        resultMessage = strings[3] + program + strings[2];
    }

    private int runAndWait(List<String> command) throws Exception {
        // A null working directory makes the child inherit the working directory of this JVM. The
        // output files are connected only after start, through the returned Process.
        Process process = new ProcessBuilder(command).directory(null).start();
        attachOutputStream(process);
        attachErrorStream(process);
        // Blocks the workflow thread until the child ends, and returns its exit code.
        return process.waitFor();
    }

    private boolean isSuccessReturnValue(int returnValue) throws CreationException {
        // The exit code is turned into text before matching. For example, with a pattern of 0|1,
        // exit code 1 is tested as the string "1".
        return new Perl5RegexFactory().create(successReturnValue).matches(String.valueOf(returnValue));
    }

    /**
     * The program is always element 0, followed by the argument tokens in order.
     * QuotedStringTokenizer splits on spaces, drops the delimiters and keeps the quote characters.
     * For example, -f "a b" gives -f and "a b" with its quotes still on.
     */
    private List<String> getCommand() {
        List<String> command = new ArrayList<String>();
        command.add(program);
        if (arguments != null) {
            for (StringTokenizer tokenizer = new QuotedStringTokenizer(arguments, " ", false, true); tokenizer.hasMoreTokens();) {
                command.add(tokenizer.nextToken());
            }
        }
        return command;
    }

    /**
     * Skipped when no valid path is set. Otherwise FileOutputStream creates or truncates the file,
     * and the child's output stream and the file stream go to a new StreamCopier, on which start
     * is called.
     */
    private void attachOutputStream(Process process) throws IOException {
        if (!StringTools.isValidString(inputStream)) {
            return;
        }
        FileOutputStream out = new FileOutputStream(new File(inputStream));
        InputStream in = process.getInputStream();
        new StreamCopier(in, out).start();
    }

    /**
     * Same pattern as attachOutputStream, but for the child's standard error and the errorStream
     * path.
     */
    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) {
            return;
        }
        FileOutputStream out = new FileOutputStream(new File(errorStream));
        InputStream in = process.getErrorStream();
        new StreamCopier(in, out).start();
    }

    // Applies the single-character key to a one-character obfuscated literal
    private static char[] xorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0, size = chars.length; size > i; i++) {
            char current = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char)(current ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Indexes 0 and 1 build the failure message around the program and exit code, and indexes 3
     * and 2 build the success message.
     */
    private static final String[] strings = new String[]{
    	decodeString(xorChars("")),
    	decodeString(xorChars("")),
    	decodeString(xorChars("")),
    	decodeString(xorChars(""))
    };

}
