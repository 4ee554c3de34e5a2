/*
 * Registers itself on an EventContext for ItemSetRequest. It answers each request by adding a new
 * NoneServicePanel backed by a new NoneServicePresenter. Its logger name and startup log message
 * come from a static string table filled at class load.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.ItemSetRequest;
import com.elrorio.inet.mft.ObjectSetHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NoneServicePanelFactory implements ObjectSetHandler {
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public NoneServicePanelFactory(EventContext eventContext) {
        Logger logger = Logger.getLogger(strings[1]);
        logger.log(Level.INFO, strings[0]);

        // Binding happens inside the constructor, so the factory can receive requests as soon as
        // construction finishes.
        eventContext.bind(ItemSetRequest.class, this);
    }

    public void handle(ItemSetRequest request) {
        // Each request gets its own panel and presenter; the items share only static state.
        request.addItem(new NoneServicePanel(new NoneServicePresenter()));
    }

    /**
     * Only single-character input is XORed here, with 0x25, before xorDecode applies its key;
     * longer strings are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (0x25 ^ chars[0]);
        return chars;
    }
    
    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x47 : i % 5 == 1 ? 0x51 : i % 5 == 2 ? 0x09 : i % 5 == 3 ? 0x54 : 0x25));
        return new String(chars).intern();
    }
}
