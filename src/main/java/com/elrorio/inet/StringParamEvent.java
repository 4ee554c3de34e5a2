/*
 * Command event that carries one non-null string. getName returns a fixed label,
 * getParametersString puts another label in front of the value, and accept passes the event to a
 * StringParamEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamEvent extends Command {
    private final String s;

    private static final String[] LABELS = {
      unmaskString(toCharArrayMasked("")),
      unmaskString(toCharArrayMasked(""))
    };
    public StringParamEvent(final ClientSessionContext source, final String s) {
        super(source);
        Assert.notNull(s);
        this.s = s;
    }
    public String getValue() {
        return s;
    }
    @Override
    public String getName() {
        return LABELS[1];
    }
    @Override
    public String getParametersString() {
        return LABELS[0] + s;
    }
    /**
     * A handler that does not implement StringParamEventHandler causes a ClassCastException here.
     */
    @Override
    protected void accept(final EventHandler handler) {
      ((StringParamEventHandler) handler).handleStringParam(this);
    }
    private static char[] toCharArrayMasked(final String source) {
      final char[] chars = source.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 21;
      }
      return chars;
    }
    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the
     * resulting string is interned.
     */
    private static String unmaskString(final char[] chars) {
      for (int index = 0, total = chars.length; index < total; index++) {
        chars[index] ^= switch(index % 5) {
          case 0 -> 87;
          case 1 -> 79;
          case 2 -> 19;
          case 3 -> 108;
          default -> 21;
        };
      }
      return new String(chars).intern();
    }
}
