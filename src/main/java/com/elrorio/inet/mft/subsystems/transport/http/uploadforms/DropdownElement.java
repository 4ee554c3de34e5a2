/*
 * Holds one dropdown field of an upload form: its name, the list of choices and a required flag,
 * with a visitor hook so callers can act on the element's concrete type. Identity rests on the
 * name alone, so two dropdowns with one name but different choices compare equal and hash alike.
 * The labels in toString come from a string table that is filled once, when the class loads.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Arrays;

public class DropdownElement
    implements FormElement<DropdownElement.Visitor> {

  private String name;
  private String[] values;
  private boolean required;

  /**
   * Goes through the setters, so the name gets the same Assert.isValidString check as a later
   * setName call; the choices array is kept by reference, not copied.
   */
  public DropdownElement(String name, String[] values, boolean required) {
    setName(name);
    setValues(values);
    setRequired(required);
  }

  /**
   * Leaves name null, so equals and hashCode throw NullPointerException until setName has been
   * called.
   */
  public DropdownElement() {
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

  public String[] getValues() {
    return values;
  }

  public void setValues(String[] values) {
    this.values = values;
  }

  /**
   * Double dispatch: the DropdownElement overload of the visitor is chosen at compile time here,
   * and whatever it returns is passed back unchanged.
   */
  public Object accept(Visitor visitor)
      throws VisitorException {
    return visitor.visit(this);
  }

  /** Visits the dropdown elements. */
  public interface Visitor extends Visitable.VisitorBase {
    Object visit(DropdownElement element) throws VisitorException;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DropdownElement that = (DropdownElement) o;

    return name.equals(that.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    // Table entries are used in the order 1, 2, 0, with the choices printed through Arrays.asList.
    return strings[1] + name + '\'' + strings[2] + Arrays.asList(values) +
        strings[0] + required + '}';
  }

    // Encoded string table, decoded once at class load
    private static final String strings[] = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /**
     * A one-char input is XORed with 0xf here and then with 116 in decodeString, so its single
     * char gets both keys.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, so a three-char input
     * uses keys 116, 110 and 104; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
