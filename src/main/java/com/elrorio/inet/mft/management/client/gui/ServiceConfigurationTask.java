/*
 * Sends a domain's transport services and configurations to the management side as a long-running
 * task. The constructor wraps a SetTransportServices operation for the domain name, services and
 * configurations, and takes the title from a localized string resource. execute8 runs it and
 * reports any failure as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetTransportServices;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceConfigurationTask extends ManagementLongTask {


    private static final String titleKey7 = toString(toXorChars(""));

    public ServiceConfigurationTask(EventContext context, String domainName, ServiceDescriptor[] services, Configuration[] configurations) {
        super(
            context,
            new StringResource(context, titleKey7).toString(),
            new SetTransportServices(context, domainName, services, configurations)
        );
    }

    /**
     * start must come before assertSuccess, which turns the task's outcome into an exception for
     * the caller.
     */
    public void execute8() throws Throwable {
        start();
        assertSuccess();
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value is changed, with the same value as the fifth key entry.
        // toString XORs it again at position 0.
        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x68));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        // The key repeats every five characters: position 6 uses the second entry (6 % 5 = 1).
        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x7b;
                    break;
                case 1:
                    xor = 0x18;
                    break;
                case 2:
                    xor = 0x0d;
                    break;
                case 3:
                    xor = 0x3c;
                    break;
                default:
                    xor = 0x68;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        // intern() lets equal decoded values share a single String instance.
        return new String(chars).intern();
    }

}
