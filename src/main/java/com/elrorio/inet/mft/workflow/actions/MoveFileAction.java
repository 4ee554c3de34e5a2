/*
 * Workflow action that moves one file into a destination directory through FileManager.moveFile,
 * then reports the file's former absolute path. It is built like the directory move action, but
 * uses a file field for the source and its own decoding keys. The static block fills in the
 * description, two message fragments and the descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {

   private static final String DESCRIPTION;
   private static final PropertyDescriptor[] DESCRIPTORS;
   private static final String decodedStrings[];
   private String file;
   private String destinationDirectory;

   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   public String getFile() {
      return file;
   }

   public void setFile(String file) {
      Assert.isValidString(file);
      this.file = file;
   }

   public String getDestinationDirectory() {
      return destinationDirectory;
   }

   public void setDestinationDirectory(String destinationDirectory) {
      Assert.isValidString(destinationDirectory);
      this.destinationDirectory = destinationDirectory;
   }

   @Override
   protected void execute() throws Exception {
      // The paths become File objects only here, so the setters can be called in any order before
      // execute.
      File f = new File(file);
      File dest = new File(destinationDirectory);
      (new FileManager()).moveFile(f, dest);
      // getAbsolutePath resolves against the working directory, so a relative file such as
      // in/a.txt is reported as a full path.
      resultMessage = decodedStrings[0] + f.getAbsolutePath() + decodedStrings[1];
   }
   /**
    * Only a one-character input is XORed, with 0x19, before decodeString processes it.
    */
   private static char[] xorChars(String s) {

       char[] chars = s.toCharArray();
       if(chars.length == 1)
           chars[0] = (char)(chars[0] ^ 0x19);

       return chars;

   } // #xorChars(String)

   /**
    * The index modulo 5 picks the key; for example, index 6 gives 1 and uses XOR 0x1c. The other
    * remainders use 0x4e, 0x2f, 0x7d or 0x19 in the same way.
    */
   private static String decodeString(char[] chars) {

       for(int i = 0; i < chars.length; i++) {

           char c = chars[i];

           if((i % 5) == 3)
               c = (char)(c ^ 0x7d);
           else if((i % 5) == 0)
               c = (char)(c ^ 0x4e);
           else if((i % 5) == 1)
               c = (char)(c ^ 0x1c);
           else if((i % 5) == 2)
               c = (char)(c ^ 0x2f);
           else
               c = (char)(c ^ 0x19);

           chars[i] = c;

       } // for
       return (new String(chars)).intern();

   } // #decodeString(char[])

   static {

       DESCRIPTION = decodeString(xorChars(""));

       decodedStrings = new String[2];
       decodedStrings[0] = decodeString(xorChars(""));
       decodedStrings[1] = decodeString(xorChars(""));

       // A file field for the source and a directory field for the target, both passed true,
       // followed by LOG_ACTION_DESCRIPTOR.
       DESCRIPTORS = new PropertyDescriptor[] {
           new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
           new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()), LOG_ACTION_DESCRIPTOR
       };

   } // #static

} // MoveFileAction
