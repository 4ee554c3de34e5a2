/*
 * Renders a byte count as a number in a size unit followed by that unit's symbol. format(Object)
 * parses the object's string form as a long and hands it to format(long). That method picks the
 * Size for the count, divides by the unit's value and prints with a DecimalFormat. It then appends
 * the symbol chosen by a ChoiceFormat whose limits are the unit values. setSymbols can swap the
 * symbols later without rebuilding the formatter.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.EnumMap;

public class SizeFormat extends Format {

    /**
     * Symbols are paired with limits in the map's iteration order, which for an EnumMap is the
     * enum's declaration order.
     */
    private static final EnumMap<Size, String> DEFAULT_SYMBOLS = new EnumMap<Size, String>(Size.class);

    static {
        DEFAULT_SYMBOLS.put(Size.Byte, decodeString(decodeChars("")));
        DEFAULT_SYMBOLS.put(Size.Kilobyte, decodeString(decodeChars("")));
        DEFAULT_SYMBOLS.put(Size.Megabyte, decodeString(decodeChars("")));
        DEFAULT_SYMBOLS.put(Size.Gigabyte, decodeString(decodeChars("")));
        DEFAULT_SYMBOLS.put(Size.Terabyte, decodeString(decodeChars("")));
    }


    private final DecimalFormat valueFormat;
    private final ChoiceFormat dimensionFormat;


    public SizeFormat() {
        this(DEFAULT_SYMBOLS);
    }

    public SizeFormat(EnumMap<Size, String> dimension) {
        // Default-locale number format; grouping is off so large values print without separators,
        // and a minimum of 0 fraction digits drops trailing zeros.
        valueFormat = (DecimalFormat) NumberFormat.getInstance();
        valueFormat.setGroupingUsed(false);
        valueFormat.setMinimumIntegerDigits(1);
        valueFormat.setMinimumFractionDigits(0);
        // Empty choices until setSymbols fills them below.
        dimensionFormat = new ChoiceFormat(new double[0], new String[0]);
        setSymbols(dimension);
    }

    public void setSymbols(EnumMap<Size, String> dimension) {
        boolean flag = WebMsg.flag;
        // ChoiceFormat rejects arrays of different lengths, so the map must hold a symbol for each
        // of the five units.
        dimensionFormat.setChoices(new double[]{
                Size.Byte.value(),
                Size.Kilobyte.value(),
                Size.Megabyte.value(),
                Size.Gigabyte.value(),
                Size.Terabyte.value()
        }, dimension.values().toArray(new String[dimension.values().size()]));
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }


    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition pos) {
        // Non-integer text makes Long.parseLong throw NumberFormatException.
        return format(Long.parseLong(obj.toString()), buffer, pos);
    }

    public StringBuffer format(long bytes, StringBuffer buffer, FieldPosition pos) {
        boolean flag = WebMsg.flag;
        Size dimension = Size.valueOf(bytes);
        // The maximum fraction digits equal the unit's ordinal, so units declared later in Size
        // print more decimals.
        valueFormat.setMaximumFractionDigits(dimension.ordinal());       // precision depends on dimension
        buffer.append(valueFormat.format((double) bytes / dimension.value()));
        buffer.append(' ');
        // ChoiceFormat picks the symbol of the largest limit not above bytes; counts below the
        // first limit, such as negatives, get the first symbol.
        buffer.append(dimensionFormat.format(bytes));
        if (AbstractEvent.toggled) {
            WebMsg.flag = !flag;
        }
        return buffer;
    }

    @Override
    public Object parseObject(String s, ParsePosition pos) {
        return null;
    }


    private static char[] decodeChars(String s) {
        char[] res = s.toCharArray();
        if (res.length == 1) {
            res[0] ^= 26;
        }
        return res;
    }

    private static String decodeString(char[] res) {
        for (int i = 0, l = res.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    res[i] ^= 100;
                    break;
                case 1:
                    res[i] ^= 73;
                    break;
                case 2:
                    res[i] ^= 10;
                    break;
                case 3:
                    res[i] ^= 24;
                    break;
                default:
                    res[i] ^= 26;
            }
        }
        return new String(res).intern();
    }
}
