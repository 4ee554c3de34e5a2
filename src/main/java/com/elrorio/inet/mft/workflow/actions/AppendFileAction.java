/*
 * Appends a configured message and a line separator to the end of a file, as a workflow action
 * with a file property and a memo property. execute opens the file with RandomAccessFile, seeks to
 * its current length, writes both byte sequences, and closes the file in finally even when a write
 * fails.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.File;
import java.io.RandomAccessFile;

public class AppendFileAction extends AbstractAction {
	
    private String file;
    private String message;
    private static final String DESCRIPTION = decodeString(xorChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
        new PropertyDescriptor(decodeString(xorChars("")), true, new MemoField()),
        LOG_ACTION_DESCRIPTOR
    };
  
    /**
     * Read once when the class loads, so later changes to that system property have no effect
     * here.
     */
    private static final String LINE = System.getProperty(decodeString(xorChars("")));
    private static final String fileMode = decodeString(xorChars(""));

    @Override
    protected void execute() throws Exception {
        // RandomAccessFile throws IllegalArgumentException for a mode it does not accept and
        // FileNotFoundException when the file cannot be opened.
        RandomAccessFile raf = new RandomAccessFile(new File(file), fileMode);
        try{
            // Seeking to the current length makes the writes append rather than overwrite from
            // offset 0.
            raf.seek(raf.length());
            // getBytes uses the platform default charset, so the bytes written depend on the JVM's
            // default encoding. A null message throws before anything is written, and the finally
            // block still closes the file.
            raf.write(message.getBytes());
            raf.write(LINE.getBytes());
        }finally{
            raf.close();
        }
    }
    
    public void setFile(String file) {
        this.file = file;
    }
    
    public String getFile() {
        return file;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    
    /**
     * Only a one-character input is changed, XORed with 0x7c.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0x7c;
        }
        return chars;
    }

    /**
     * The key cycles by i%5; for example, index 6 gives 6%5=1 and so XOR 33. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)57; break;
                case 1: chars[i] ^= (char)33; break;
                case 2: chars[i] ^= (char)59; break;
                case 3: chars[i] ^= (char)34; break;
                default: chars[i] ^= (char)124; break;
            }
        }
        return (new String(chars)).intern();
    }
}
