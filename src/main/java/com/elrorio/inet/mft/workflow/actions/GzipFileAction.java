/*
 * Workflow action that gzips one file, either into a chosen destination file or through the
 * compressor's single-argument compress, then optionally deletes the source and records a result
 * message. The source path, destination and delete flag are set through bean setters, and execute
 * reads them at run time. The static block builds the description, the result-message pieces and
 * the property descriptors once, by passing literals through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.GzipCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {

   private static final String DESCRIPTION;
   private static final PropertyDescriptor[] DESCRIPTORS;
   /**
    * Two fragments that execute places around the absolute source path to form resultMessage.
    */
   private static final String decodedStrings[];
   private String file;
   private String destinationFile;
   /**
    * Defaults to false, so the source file survives unless the flag is set.
    */
   private boolean deleteSource = false;

   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   public boolean getDeleteSource() {
      return deleteSource;
   }

   public void setDeleteSource(boolean deleteSource) {
      this.deleteSource = deleteSource;
   }

   public String getFile() {
      return file;
   }

   public void setFile(String file) {
      // The path is checked with Assert.isValidString before it is stored; destinationFile gets no
      // such check, because a blank destination is a valid choice in execute.
      Assert.isValidString(file);
      this.file = file;
   }

   public String getDestinationFile() {
      return destinationFile;
   }

   public void setDestinationFile(String destinationFile) {
      this.destinationFile = destinationFile;
   }

   @Override
   protected void execute() throws Exception {
      File f = new File(file);
      GzipCompressor compressor = new GzipCompressor();
      // A null, empty or whitespace-only destination, such as "  ", goes to the else branch and
      // uses compress(f).
      if (destinationFile != null && destinationFile.trim().length() > 0) {
         compressor.compress(f, new File(destinationFile));
         if (AbstractRemoteAction.breakFlag)
            compressor.compress(f);
      }
      else
         compressor.compress(f);
      // Deletion runs only after compression returned without throwing, so a failed compress
      // leaves the source in place.
      if (deleteSource)
         f.delete();
      resultMessage = decodedStrings[0] + f.getAbsolutePath() + decodedStrings[1];
   }
   /**
    * Only a one-character input is changed here, XORed with 0x30; longer strings pass through
    * untouched and are handled entirely by decodeString.
    */
   private static char[] xorChars(String s) {

       char[] chars = s.toCharArray();
       if(chars.length == 1)
           chars[0] = (char)(chars[0] ^ 0x30);

       return chars;

   } // #xorChars(String)

   /**
    * Each character is XORed with one of five keys picked by its index modulo 5, so index 7 gives
    * 7 % 5 = 2 and uses 0x57; the array is rewritten in place and the result is interned.
    */
   private static String decodeString(char[] chars) {

       for(int i = 0; i < chars.length; i++) {

           char c = chars[i];

           if((i % 5) == 3)
               c = (char)(c ^ 0x56);
           else if((i % 5) == 0)
               c = (char)(c ^ 0x5);
           else if((i % 5) == 1)
               c = (char)(c ^ 0x47);
           else if((i % 5) == 2)
               c = (char)(c ^ 0x57);
           else
               c = (char)(c ^ 0x30);

           chars[i] = c;

       } // for
       return (new String(chars)).intern();

   } // #decodeString(char[])

   static {

       DESCRIPTION = decodeString(xorChars(""));

       decodedStrings = new String[2];
       decodedStrings[0] = decodeString(xorChars(""));
       decodedStrings[1] = decodeString(xorChars(""));

       // A file field, a second file field and a boolean field defaulting to false, followed by
       // the shared LOG_ACTION_DESCRIPTOR; only the first passes true as its second argument.
       DESCRIPTORS = new PropertyDescriptor[] {
           new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
           new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
           new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(false)), 
           LOG_ACTION_DESCRIPTOR
       };

   } // #static

} // GzipFileAction
