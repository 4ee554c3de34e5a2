/*
 * Holds a web configuration, its default cipher names, login resource property sets and logo bytes
 * as one manager message, all four required non-null at construction. The getters return the
 * stored arrays themselves, so callers share and can change them. The name and parameter text come
 * from a string table built when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationMsg extends ManagerMsg {

    /**
     * Each of the four fields is set once in the constructor and never reassigned, but the array
     * contents stay changeable through the getters.
     */
    private final WebConfiguration configuration;
    private final String[] defaultCiphers;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    /**
     * Every argument is checked with Assert.notNull before it is stored, so the assembler's store
     * can write each field without null tests.
     */
    public WebConfigurationMsg(ClientSessionContext context,
                               long id,
                               WebConfiguration configuration,
                               String[] defaultCiphers,
                               TaggedProperties[] loginResources,
                               byte[] logo) {
        super(context, id);

        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;

        Assert.notNull(loginResources);
        this.loginResources = loginResources;

        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    public String getName() {
        // Here index 0 is the name and index 1 prefixes the id in getParametersString, the
        // opposite of TestResourceMsg's table.
        return encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // For id 7 the result is entry 1 followed by "7".
        return encodedStrings[1] + id;
    }

    /**
     * A handler bound for this message that is not a WebConfigurationMsg$Handler makes this cast
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WebConfigurationMsg$Handler) handler).handle(this);
    }

    private final static String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

    // Removes the position-dependent XOR mask from an embedded string constant.
    private static String decodeString(char[] array) {
        // The caller's array is overwritten in place, and the interned result lets equal strings
        // share one instance.
        char[] chars = array;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            // The mask repeats every five positions, e.g. index 9 gives 9 % 5 = 4, the default
            // branch, and so mask 19.
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed here, with 19; other lengths are returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }


}
