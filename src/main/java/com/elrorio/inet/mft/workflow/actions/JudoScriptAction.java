/*
 * Workflow action that runs a stored JudoScript source by writing it to a temporary file, passing
 * that file's absolute path to a new JudoEngine and deleting the file afterwards. createScriptFile
 * must succeed before the engine runs. The temp file's prefix and suffix come from decoded
 * strings, which the static block builds along with the description and the single memo-field
 * descriptor.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudoScriptAction extends AbstractAction {

   private static final String DESCRIPTION;
   private static final PropertyDescriptor[] DESCRIPTORS;
   private static final String decodedStrings[];
   private String script;

   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   public String getDescription() {
      return DESCRIPTION;
   }

   public String getScript() {
      return script;
   }

   public void setScript(String script) {
      Assert.isValidString(script);
      this.script = script;
   }

   @Override
   public void execute() throws Exception {
      // Created outside the try, so if writing fails no engine runs, and createScriptFile has
      // already removed its own file.
      File f = createScriptFile();
     try {
         (new JudoEngine()).runScript(f.getAbsolutePath(), null, null);
         // Set only when runScript returns normally; an exception skips it and propagates after
         // the finally block.
         resultMessage = decodedStrings[0];
     } finally {
         // Runs on success and on failure alike, so execute leaves no script file behind.
         f.delete();
     }
   }

   private File createScriptFile() throws IOException {
      // createTempFile takes the prefix first and the suffix second, so decodedStrings[2] is the
      // prefix and decodedStrings[1] is the suffix.
      File f = File.createTempFile(decodedStrings[2], decodedStrings[1]);
      try {
         FileOutputStream fileoutputstream = new FileOutputStream(f);
         // getBytes uses the platform default charset, so the file's encoding follows the JVM's
         // setting.
         fileoutputstream.write(script.getBytes());
         fileoutputstream.close();
      } catch(IOException ioexception) {
         // Removes the partly written file before rethrowing, so callers still see the original
         // IOException.
         f.delete();
         throw ioexception;
      }
      return f;
   }
   private static char[] xorChars(String s) {

       char[] chars = s.toCharArray();
       if(chars.length == 1)
           chars[0] = (char)(chars[0] ^ 0x52);

       return chars;

   } // #xorChars(String)

   /**
    * Each character is XORed with a key chosen by its index modulo 5, using this class's own keys:
    * index 5 gives 5 % 5 = 0 and XOR 0x1a. The chars are rewritten in place and the string is
    * interned.
    */
   private static String decodeString(char[] chars) {

       for(int i = 0; i < chars.length; i++) {

           char c = chars[i];

           if((i % 5) == 3)
               c = (char)(c ^ 0x22);
           else if((i % 5) == 0)
               c = (char)(c ^ 0x1a);
           else if((i % 5) == 1)
               c = (char)(c ^ 0x5e);
           else if((i % 5) == 2)
               c = (char)(c ^ 0x13);
           else
               c = (char)(c ^ 0x52);

           chars[i] = c;

       } // for
       return (new String(chars)).intern();

   } // #decodeString(char[])

   static {

       DESCRIPTION = decodeString(xorChars(""));

       decodedStrings = new String[3];
       decodedStrings[0] = decodeString(xorChars(""));
       decodedStrings[1] = decodeString(xorChars(""));
       decodedStrings[2] = decodeString(xorChars(""));

       DESCRIPTORS = new PropertyDescriptor[] {
               new PropertyDescriptor(decodeString(xorChars("")), true, new MemoField()),
               LOG_ACTION_DESCRIPTOR
       };

   } // #static

} // JudoScriptAction
