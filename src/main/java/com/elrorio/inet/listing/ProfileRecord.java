/*
 * Unix-style permission record made of a file type plus owner, group and other triads. It converts
 * among a mode integer whose low nine bits hold the three triads (owner highest), a text form of
 * type symbol plus nine permission characters, and the four parts. toBits and toString rebuild the
 * integer and the text, with the type part handled by FileType.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class ProfileRecord {

    private static final int triadMask = 0x07;
    
    private final FileType type;
    private final Digit owner;
    private final Digit group;
    private final Digit other;
    
    private static final String[] encodedStrings = {xorString(xorChars("")), xorString(xorChars(""))};

    public ProfileRecord(FileType type, Digit owner, Digit group, Digit other) {
        Assert.notNull(type);
        Assert.notNull(owner);
        Assert.notNull(group);
        Assert.notNull(other);

        this.type = type;
        this.owner = owner;
        this.group = group;
        this.other = other;
    }

    /**
     * For example, mask 0755 (binary 111 101 101 in the low bits) gives owner 7 rwx, group 5 r-x
     * and other 5 r-x; FileType.fromMode reads the type from the same mask.
     */
    public ProfileRecord(int mask) {
        type = FileType.fromMode(mask);
        owner = new Digit((mask >>> 6) & triadMask);
        group = new Digit((mask >>> 3) & triadMask);
        other = new Digit(mask & triadMask);
    }

    /**
     * The text must have at least ten characters, and the whole text goes to FileType.fromSymbol.
     * Characters 1 to 3 form the owner, 4 to 6 the group, and everything from 7 onward the other
     * triad. Digit checks only the first three characters of that tail, so trailing characters are
     * accepted.
     */
    public ProfileRecord(String text) {
        int counter = FileAttribute.counter;
        Assert.notNull(text, encodedStrings[1]);
        Assert.greaterOrEqual(text.length(), 10, encodedStrings[0]);

        type = FileType.fromSymbol(text);
        owner = new Digit(text.substring(1, 4));
        group = new Digit(text.substring(4, 7));
        other = new Digit(text.substring(7));
        if (AbstractEvent.toggled) {
            counter++;
            FileAttribute.counter = counter;
        }
    }

    public FileType getType() {
        return type;
    }

    public Digit getOwner() {
        return owner;
    }

    public Digit getGroup() {
        return group;
    }

    public Digit getOther() {
        return other;
    }

    public int toBits() {
        // The shifts place owner in bits 8 to 6, group in 5 to 3 and other in 2 to 0; the type's
        // mode value is ORed in unchanged.
        return type.getMode() | (owner.getBits() << 6) | (group.getBits() << 3) | other.getBits();
    }

    @Override
    public String toString() {
        // The parts are joined in type, owner, group, other order, the same layout the text
        // constructor reads.
        return type.getSymbol() + owner.toString() + group.toString() + other.toString();
    }
    
    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 'O';
        }
        return chars;
    }
    
    private static String xorString(char[] in) {
        int len = in.length;
        char[] chars = in;
        for(int i = 0; i < len; i++){
            switch(i%5){
                case 0:
                    chars[i] ^= '\b';break;
                case 1:
                    chars[i] ^= 'y';break;
                case 2:
                    chars[i] ^= 'j';break;
                case 3:
                    chars[i] ^= 23;break;
                default:
                    chars[i] ^= 'O';
            }
        }
        return new String(chars).intern();
    }
}
