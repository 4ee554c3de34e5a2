/*
 * Workflow action that moves a directory to a destination through FileManager.moveFile and reports
 * the source's absolute path in resultMessage. Both paths are checked by their setters, and
 * execute builds File objects from them only at run time. The static block builds the description,
 * the two message fragments and descriptors for two directory fields plus the shared log
 * descriptor.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {

   private static final String DESCRIPTION;
   private static final PropertyDescriptor[] DESCRIPTORS;
   private static final String decodedStrings[];
   private String directory;
   private String destinationDirectory;

   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   public String getDirectory() {
      return directory;
   }

   public void setDirectory(String directory) {
      // Both setters check their argument with Assert.isValidString before storing it.
      Assert.isValidString(directory);
      this.directory = directory;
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
      // No existence checks are made here; any failure comes from moveFile and propagates out of
      // execute.
      File d = new File(directory);
      File dest = new File(destinationDirectory);
      (new FileManager()).moveFile(d, dest);
      // Runs only after moveFile returned; d still names the source path, so the message shows
      // where the directory came from.
      resultMessage = decodedStrings[0] + d.getAbsolutePath() + decodedStrings[1];
   }

   /**
    * Only a single-character input is XORed, with 0x1a, before decodeString processes it.
    */
   private static char[] xorChars(String s) {

       char[] chars = s.toCharArray();
       if(chars.length == 1)
           chars[0] = (char)(chars[0] ^ 0x1a);

       return chars;

   } // #xorChars(String)

   /**
    * Keys cycle by index modulo 5: index 3 uses 0x43, and index 4 falls to the else branch and
    * uses 0x1a. The input array is overwritten and the result is interned.
    */
   private static String decodeString(char[] chars) {

       for(int i = 0; i < chars.length; i++) {

           char c = chars[i];

           if((i % 5) == 3)
               c = (char)(c ^ 0x43);
           else if((i % 5) == 0)
               c = (char)(c ^ 0x65);
           else if((i % 5) == 1)
               c = (char)(c ^ 0x4b);
           else if((i % 5) == 2)
               c = (char)(c ^ 0x20);
           else
               c = (char)(c ^ 0x1a);

           chars[i] = c;

       } // for
       return (new String(chars)).intern();

   } // #decodeString(char[])

   static {

       DESCRIPTION = decodeString(xorChars(""));

       decodedStrings = new String[2];
       decodedStrings[0] = decodeString(xorChars(""));
       decodedStrings[1] = decodeString(xorChars(""));

       // Both directory descriptors pass true as their second argument, matching the two setters
       // that check their values.
       DESCRIPTORS = new PropertyDescriptor[] {
           new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
           new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()), LOG_ACTION_DESCRIPTOR
       };

   } // #static

} // MoveDirectoryAction
