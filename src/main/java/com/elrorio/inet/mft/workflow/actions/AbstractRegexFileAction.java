/*
 * Picks the files in a configured directory whose names pass a regular-expression filter and hands
 * them, with a destination directory, to a subclass's performAction. execute is final, so every
 * subclass gets the same checks: the source must be an existing directory and the listing must
 * succeed. A failed check throws an exception whose text comes from the messages table.
 * getFilePathes joins absolute paths for subclasses to report.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.FileRegexFilter;
import com.elrorio.util.regex.Perl5RegexFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractRegexFileAction extends AbstractAction {

    /**
     * Three editable properties, each flagged true, with the first and third as directory fields,
     * followed by the shared log-action descriptor from AbstractAction.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
    		LOG_ACTION_DESCRIPTOR
		    };   
    
    private String directory;
    private String regularExpression;
    private String destinationDirectory;
    
    /**
     * messages[0] and messages[1] wrap the missing directory's absolute path; messages[2] is used
     * when listFiles returns null.
     */
    private static final String[] messages = new String[] {
    	decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected final void execute() throws Exception {
        // If directory was never set, new File throws NullPointerException before the directory
        // check runs.
        File dir = new File(directory);
        if(!dir.isDirectory()){
            throw new FileNotFoundException(messages[0] + dir.getAbsolutePath() + messages[1]);
        }
        // The check above has already ruled out a non-directory, so a null listing here means
        // listing the directory failed.
        File[] files = dir.listFiles(createFilter(regularExpression));
        if(files == null){
              throw new IOException(messages[2]);
        }
        // The destination is not checked here; performAction receives it as given.
        File destDir = new File(destinationDirectory);
        performAction(files, destDir);
    }

    protected abstract void performAction(File[] files, File destDir) throws Exception;

    /**
     * Example with paths A, B, C and separator ",": with remoteFlag false the result is "A,B,C",
     * with no trailing separator; with remoteFlag true the loop stops after A. An empty array
     * gives "".
     */
    protected String getFilePathes(File[] files, String separator) {
        boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
		StringBuilder builder = new StringBuilder();
        for(int i=0, length=files.length; i<length; i++){
            builder.append(files[i].getAbsolutePath());
            if(i < length-1){
                builder.append(separator);
            }
            if(accessibilityOn){
            	break;
            }
        }
        return builder.toString();
    }

    /**
     * A regex that passes StringTools.isValidString is compiled by Perl5RegexFactory, which may
     * throw CreationException; otherwise the no-argument filter is used.
     */
    private FileRegexFilter createFilter(String regex) throws CreationException {
        return (StringTools.isValidString(regex))?
                new FileRegexFilter(new Perl5RegexFactory().create(regex)):
                new FileRegexFilter();
    }
    
    /**
     * Only a one-character input is changed, XORed with 0x4c.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0x4c;
        }
        return chars;
    }

    /**
     * The key cycles by i%5; for example, index 5 gives 5%5=0 and so XOR '+'. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)'+'; break;
                case 1: chars[i] ^= (char)'c'; break;
                case 2: chars[i] ^= (char)14; break;
                case 3: chars[i] ^= (char)'['; break;
                default: chars[i] ^= (char)76; break;
            }
        }
        return (new String(chars)).intern();
    }
}
