/*
 * Represents an FTP command carrying a text value and an optional minimum and maximum, and is
 * dispatched to RangeEventHandler.onTransferEvent. The constructor validates the bounds before
 * storing them: either bound may be null, a present maximum must be at least 0, and a present
 * minimum is checked to lie between 0 and the maximum. The getters return the Long objects as
 * stored, including null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeEvent extends Command {
   private final String text;
   private final Long minimum;
   private final Long maximum;
   private static final String[] strings = new String[]{unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask(""))};

   public RangeEvent(ClientSessionContext context, String text, Long minimum, Long maximum) {
      super(context);
      // The text must pass Assert.isValidString before it is stored.
      Assert.isValidString(text);
      this.text = text;
      if (minimum != null) {
         // The minimum is checked against 0 and the maximum inclusively. For example, minimum 5
         // with maximum 10 passes, and minimum 12 with maximum 10 fails. Both checks report the
         // same message constant.
         Assert.inRangeInclusive(minimum, 0L, maximum, strings[0]);
      }

      if (maximum != null) {
         // The maximum is checked on its own because the minimum check above is skipped when the
         // minimum is null. For example, a maximum of -1 fails.
         Assert.greaterOrEqual(maximum, 0L, strings[0]);
      }

      this.minimum = minimum;
      this.maximum = maximum;
   }

   public String getText() {
      return this.text;
   }

   public Long getMinimum() {
      return this.minimum;
   }

   public Long getMaximum() {
      return this.maximum;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      // A null bound shows up as the text "null" through string concatenation.
      return strings[2] + this.text + strings[4] + this.minimum + strings[3] + this.maximum;
   }

   /**
    * A handler that is not a RangeEventHandler causes a ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((RangeEventHandler) handler).onTransferEvent(this);
   }

   /**
    * Only a one-character array is changed before unmask.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x2d;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // The key is picked by i % 5, so it repeats every five characters.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 120;
               break;
            case 1:
               key = 127;
               break;
            case 2:
               key = 123;
               break;
            case 3:
               key = 125;
               break;
            default:
               key = 45;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
