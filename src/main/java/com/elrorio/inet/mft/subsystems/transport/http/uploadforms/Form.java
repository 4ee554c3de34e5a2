/*
 * Describes an upload form: its name, description, enabled and batch flags, group, and the array
 * of elements it contains. Equality and hash use the name only. toString also reads and writes
 * static state shared with MemoElement: it reads toStringCount before building its text and, if
 * that value was nonzero, flips AbstractEvent.toggled, while MemoElement.toString raises
 * toStringCount whenever toggled is set.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;

public class Form {

  private String name;
  private String description;
  private boolean enabled;
  private boolean batch;
  private String group;
  private FormElement[] elements;
    /**
     * Public and unsynchronized; MemoElement.toString raises it, and this class only reads it.
     */
    public static int toStringCount;

  /**
   * Each value goes through its setter, so the name is checked by Assert.isValidString; the
   * elements array is stored by reference.
   */
  public Form(String name, String description,
      boolean enabled, boolean batch, String group,
      FormElement[] elements) {
    setName(name);
    setDescription(description);
    setEnabled(enabled);
    setBatch(batch);
    setGroup(group);
    setElements(elements);
  }

  /**
   * Leaves name null, so equals and hashCode throw NullPointerException until setName has been
   * called.
   */
  public Form() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    Assert.isValidString(name);
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isBatch() {
    return batch;
  }

  public void setBatch(boolean batch) {
    this.batch = batch;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public FormElement[] getElements() {
    return elements;
  }

  public void setElements(FormElement[] elements) {
    this.elements = elements;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Form form = (Form) o;

    return name.equals(form.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
        // The count is captured before the text is built, so raises made by MemoElement.toString
        // while Arrays.asList(elements) is printed do not decide this call's flip; a count of 0 on
        // entry leaves toggled as it was even if the elements raise it.
        int count = toStringCount;
        String result = strings[5] + name + '\'' +
         strings[2] + description + '\'' +
         strings[0] + enabled +
         strings[3] + batch +
         strings[4] + group + '\'' +
         strings[1] + Arrays.asList(elements) + '}';
    // Runs after the string is complete, so the flip changes only later calls, never this result.
    if (count != 0) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
    
    return result;
  }

    // Encoded string table, decoded once at class load
    private static final String strings[] = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /**
     * A one-char input gets 0x5c here before decodeString applies 96 to it.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * Same in-place XOR cycle as the element classes, with keys 96, 102, 87, 34 and 92 for
     * positions 0 to 4 of each group of five.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
