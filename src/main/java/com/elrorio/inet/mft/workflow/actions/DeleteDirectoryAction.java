/*
 * Workflow action that removes a local directory, either whole or only what is inside it, with an
 * optional age limit. The static block builds the labels and property descriptors once for the
 * class. Setters fill directory, delete and deleteFilesOlderThan before execute runs. execute
 * hands the removal to a fresh FileManager and stores a result message built around the
 * directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {

  /**
   * Both labels are the options of the delete choice and are compared with the stored choice in
   * execute, so the option values and these constants must stay identical.
   */
  private static final String DIRECTORY_AND_CONTENTS;
  private static final String CONTENTS;
  private static final String DESCRIPTION;

  /**
   * Three properties (directory, delete mode, age in days) followed by the shared log descriptor;
   * the first two are flagged true and the age is flagged false.
   */
  private static final PropertyDescriptor[] DESCRIPTORS;

  static {
    DESCRIPTION = decodeString(xorChars(""));
    DIRECTORY_AND_CONTENTS = decodeString(xorChars(""));
    CONTENTS = decodeString(xorChars(""));


    DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(decodeString(xorChars("")), true,
                               new DirectoryField()),
        new PropertyDescriptor(decodeString(xorChars("")), true,
                               new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS})),
        new PropertyDescriptor(decodeString(xorChars("")), false,
                               new IntegerField(0, 0, 65535, 1)),
                               LOG_ACTION_DESCRIPTOR
    };
  }

  private String directory;
  private String delete;
  private int deleteFilesOlderThan;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public String getDelete() {
    return delete;
  }

  public void setDelete(String delete) {
    this.delete = delete;
  }

  public String getDirectory() {
    return directory;
  }

  public void setDirectory(String directory) {
    Assert.isValidString(directory);
    this.directory = directory;
  }

  public int getDeleteFilesOlderThan() {
    return deleteFilesOlderThan;
  }

  public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
    this.deleteFilesOlderThan = deleteFilesOlderThan;
  }


  @Override
  protected void execute() throws Exception {
    File dir = new File(directory);
    FileManager fileManager;
    fileManager = new FileManager();
    // Zero or a negative count leaves the age filter off; a positive count, for example 30,
    // enables it and passes 30 to setMaxAgeDays.
    if (deleteFilesOlderThan > 0) {
      fileManager.setAgeFilterEnabled(true);
      fileManager.setMaxAgeDays(deleteFilesOlderThan);
    }
    // equals is called on the stored choice, so delete must be set before execute. Any other
    // value, CONTENTS included, takes the contents-only branch.
    if (delete.equals(DIRECTORY_AND_CONTENTS)) {
      // When the shared AbstractRemoteAction.breakFlag is set, deleteContents also runs on the
      // same directory after delete.
      fileManager.delete(dir);
      if(AbstractRemoteAction.breakFlag)
        fileManager.deleteContents(dir);
    } else {
      fileManager.deleteContents(dir);
    }
    // Reached only if the FileManager calls return without throwing; the absolute path sits
    // between the two message parts.
    resultMessage = messages[0] + dir.getAbsolutePath() + messages[1];
  }

  private static final String[] messages = new String[]{

      decodeString(xorChars("")),
          decodeString(xorChars(""))



  };
  /**
   * With exactly one character, that character is flipped with the same key as decodeString's last
   * case; any other length passes through unchanged as a new char array.
   */
  private static char[] xorChars(String str)
  {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
          chars[0] ^= 28;

      return chars;
  }
  /**
   * Decodes in place by XOR-ing each character with one of five keys picked by index modulo 5
   * (index 7 uses the case 2 key), then interns the result so equal labels share one instance.
   */
  private static String decodeString(char[] chars)
  {
      for (int i = 0, chars_length = chars.length; i < chars_length; i++)
      {
          switch (i % 5)
          {
              case 0:
                  chars[i] ^= 16;
                   break;

              case 1:
                  chars[i] ^= 103;
                   break;
              case 2:
                  chars[i] ^= 3;
                   break;
              case 3:
                  chars[i] ^= 20;
                   break;
              default:
                  chars[i] ^= 28;
                   break;
          }
      }
      String s = new String(chars);
      return s.intern();
  }
}
