/*
 * Holds one free-text field of an upload form: its name, default value and required flag, with a
 * typed visitor hook. Equality and hash rest on the name alone. Its toString has a side effect on
 * shared state: when AbstractEvent.toggled is set, it increments Form.toStringCount, which
 * Form.toString reads, so printing a form that holds memo elements can change what the next
 * Form.toString call does.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.event.AbstractEvent;

public class MemoElement
    implements FormElement<MemoElement.Visitor> {

  private String name;
  private String value;
  private boolean required;

  /**
   * Runs the setters, so the name gets the Assert.isValidString check; value is stored as given
   * and may be null.
   */
  public MemoElement(String name, String value, boolean required) {
    setName(name);
    setValue(value);
    setRequired(required);
  }

  /**
   * Leaves name null, so equals and hashCode throw NullPointerException until setName has been
   * called.
   */
  public MemoElement() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    Assert.isValidString(name);
    this.name = name;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Hands this element to the visitor's MemoElement overload and returns its result as is.
   */
  public Object accept(Visitor visitor)
      throws VisitorException {
    return visitor.visit(this);
  }

  /** Visits the memo elements. */
  public interface Visitor extends Visitable.VisitorBase {
    Object visit(MemoElement element) throws VisitorException;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MemoElement that = (MemoElement) o;

    return name.equals(that.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
        // The text is built first, so the counter update below never changes the returned string.
        String result = strings[1] + name + '\'' +
         strings[2] + value + '\'' +
         strings[0] + required + '}';
    // Only reads toggled; flipping it is left to Form.toString.
    if (AbstractEvent.toggled) {
      ++Form.toStringCount;
    }
    
    return result;
  }

    // Encoded string table, decoded once at class load
    private static final String strings[] = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /**
     * A one-char input gets 0x32 here before decodeString applies 102 to it.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys 102, 84, 107, 122 and 50, cycling by position modulo five,
     * then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
