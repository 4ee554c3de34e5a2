/*
 * Carries a license record together with the allowed descriptor classes, two permission flags and
 * an array of network-interface info. The constructor asserts that each reference argument is
 * non-null and keeps all values in final fields. The getters hand back the stored record and
 * arrays themselves, so a caller that changes a returned array changes what this message holds.
 * LicenseMsg$Assembler.restore builds instances with the id it was given. accept routes the
 * message to a LicenseMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.NetworkInterfaceInfo;

public class LicenseMsg extends ManagerMsg {

    private final LicenseRecord license;
    /**
     * Kept as the array passed in; the assembler writes each entry by class name and resolves it
     * back with Class.forName.
     */
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    /**
     * Required to be non-null but may be empty; the assembler serializes it through
     * XmlObjectAssembler.
     */
    private final NetworkInterfaceInfo[] interfaces;

    public LicenseMsg(ClientSessionContext ctx,
                      long id,
                      LicenseRecord license,
                      Class[] allowedDescriptors,
                      boolean clientKeysAllowed,
                      boolean accountQuotaAllowed,
                      NetworkInterfaceInfo[] interfaces) {

        super(ctx, id);

        // Each reference argument is checked just before it is stored, in parameter order.
        Assert.notNull(license);
        this.license = license;

        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;

        // The flags are primitives, so they need no null check.
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;

        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public LicenseRecord getLicense() {
        return license;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    /**
     * Returns the stored array itself, which LicenseMsg$Assembler passes straight to
     * XmlObjectAssembler.
     */
    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    @Override
    public String getName() {
        // Returns the second entry of the strings table.
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Joins the first table entry with the inherited id.
        return strings[0] + id;
    }

    /**
     * Any handler that is not a LicenseMsg$Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler event) {
        ((LicenseMsg$Handler)event).handle(this);
    }

//region Obfuscated
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its position-0
        // key.
        if(chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Each char is XORed in place with one of five keys picked by its index modulo 5, and the
        // result is interned.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 96;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
