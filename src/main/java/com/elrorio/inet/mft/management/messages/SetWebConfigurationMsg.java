/*
 * Carries a complete web configuration update: the WebConfiguration, an array of TaggedProperties
 * resources and the raw logo bytes. createOutgoing fetches an id through GetIdRequest before
 * building the message; the assembler rebuilds received messages through the public constructor.
 * getName and getParametersString use two strings decoded once when the class loads, and accept
 * casts the handler to the type that handles this message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class SetWebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;
    private static final String[] lookupStrings = new String[]{
                                                               xorDecode(toKeyChars("")),
                                                               xorDecode(toKeyChars("")),
    };

    public static SetWebConfigurationMsg createOutgoing(
            ClientSessionContext context, WebConfiguration configuration,
            TaggedProperties[] resources, byte[] logoData) {
        long id = new GetIdRequest(context).fire().getId();
        return new SetWebConfigurationMsg(context, id, configuration, resources, logoData);
    }

    public SetWebConfigurationMsg(
            ClientSessionContext context, long id, WebConfiguration configuration,
            TaggedProperties[] resources, byte[] logoData) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        // Every field must be non-null, though an empty resources array or a zero-length logo
        // passes. Both arrays are kept by reference, not copied.
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    /**
     * Returns the array the message holds, so writes to it change what store later sends.
     */
    public byte[] getLogoData() {
        return logoData;
    }

    @Override
    public String getName() {
        return lookupStrings[0];
    }

    @Override
    public String getParametersString() {
        // For example, with id 7 the result is the entry 1 prefix followed by "7".
        return new StringBuffer()
                .append(lookupStrings[1])
                .append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetWebConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is pre-XORed, with 0x0b.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x0b;
        }
        return keys;
    }

    /**
     * The key for index i is chosen by i % 5; for example, index 4 uses 0x0b.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x5a : (i % 5) == 1 ? 0x4d :
                    (i % 5) == 2 ? 0x67 : (i % 5) == 3 ? 0x2d : 0x0b;
        return new String(chars).intern();
    }
}
