/*
 * Workflow action that deletes one local file named by its single file property and reports the
 * outcome. execute relies on File.delete's boolean result: false becomes an IOException carrying
 * the absolute path, and true produces a result message around that path. Labels and messages come
 * from the class's own XOR decoding helpers.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {

  private static final String DESCRIPTION;

  private static final PropertyDescriptor[] DESCRIPTORS;

  static {
    DESCRIPTION = decodeString(xorChars(""));


    DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(decodeString(xorChars("")), true,
                               new FileField()),
        LOG_ACTION_DESCRIPTOR
    };
  }

  private String file;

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


  @Override
  protected void execute() throws Exception {
    File f = new File(file);
    // File.delete reports failure by returning false rather than throwing, so the check turns a
    // missing, locked or non-empty target into an exception that stops the action.
    if (!f.delete()) {
      throw new IOException(messages[2] + f.getAbsolutePath());
    }
    // The parts are used in reverse order here: messages[1] comes before the path and messages[0]
    // after it.
    resultMessage = messages[1] + f.getAbsolutePath() + messages[0];
  }

  private static final String[] messages = new String[]{

      decodeString(xorChars("")),
      decodeString(xorChars("")),
          decodeString(xorChars(""))



  };
  private static char[] xorChars(String str)
  {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
          chars[0] ^= 77;

      return chars;
  }
  /**
   * Same scheme as the other actions, but with this class's own five keys, chosen by index modulo
   * 5, and the result is interned.
   */
  private static String decodeString(char[] chars)
  {
      for (int i = 0, chars_length = chars.length; i < chars_length; i++)
      {
          switch (i % 5)
          {
              case 0:
                  chars[i] ^= 67;
                   break;

              case 1:
                  chars[i] ^= 8;
                   break;
              case 2:
                  chars[i] ^= 39;
                   break;
              case 3:
                  chars[i] ^= 46;
                   break;
              default:
                  chars[i] ^= 77;
                   break;
          }
      }
      String s = new String(chars);
      return s.intern();
  }
}
