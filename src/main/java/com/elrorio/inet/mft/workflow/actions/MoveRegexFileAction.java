/*
 * Regex-file action that moves every file passed to performAction into the destination directory
 * with one FileManager.moveFiles call, then lists their paths in the result message. It declares
 * only a description and message fragments; properties and file matching come from
 * AbstractRegexFileAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;

import java.io.File;

public class MoveRegexFileAction extends AbstractRegexFileAction {

   private static final String DESCRIPTION;
   private static final String decodedStrings[];

   public String getDescription() {
      return DESCRIPTION;
   }

   @Override
   protected void performAction(File fileList[], File destinationDirectory) throws Exception {
      (new FileManager()).moveFiles(fileList, destinationDirectory);
      // The path list comes from getFilePathes with decodedStrings[2] as its second argument and
      // is wrapped between fragments 0 and 1.
      resultMessage = decodedStrings[0] + getFilePathes(fileList, decodedStrings[2]) + decodedStrings[1];
   }
   /**
    * Does the same job as xorChars in the other actions: a one-character input is XORed with 0x3.
    */
   private static char[] toCharBuffer(String s) {

       char[] c = s.toCharArray();
       if(c.length == 1)
           c[0] = (char)(c[0] ^ 0x3);

       return c;

   } // #toCharBuffer(String)

   /**
    * Index remainder 0 uses 0x4f, 1 uses 0x60, 2 uses 0x1a, 3 uses 0xc and 4 uses 0x3, repeating
    * every five characters.
    */
   private static String decodeString(char[] c) {

       for(int i = 0; i < c.length; i++) {

           char ch = c[i];

           if((i % 5) == 3)
               ch = (char)(ch ^ 0xc);
           else if((i % 5) == 0)
               ch = (char)(ch ^ 0x4f);
           else if((i % 5) == 1)
               ch = (char)(ch ^ 0x60);
           else if((i % 5) == 2)
               ch = (char)(ch ^ 0x1a);
           else
               ch = (char)(ch ^ 0x3);

           c[i] = ch;

       } // for
       return (new String(c)).intern();

   } // #decodeString(char[])

   static {

       DESCRIPTION = decodeString(toCharBuffer(""));

       decodedStrings = new String[3];
       decodedStrings[0] = decodeString(toCharBuffer(""));
       decodedStrings[1] = decodeString(toCharBuffer(""));
       decodedStrings[2] = decodeString(toCharBuffer(""));

   } // #static

} // MoveRegexFileAction
