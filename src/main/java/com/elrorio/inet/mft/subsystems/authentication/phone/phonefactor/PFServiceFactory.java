/*
 * Domain service factory that turns PFServiceDescriptor entries into PFService instances. The
 * constructor passes a name from its string table to DomainServiceFactory, logs, and calls attach.
 * create initialises a PFAuth from the descriptor's license directory, password and
 * international-calls flag, and wraps any failure in ServiceFactory$CreationException. supported
 * accepts only descriptors whose class is exactly PFServiceDescriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceFactory;
import com.elrorio.inet.mft.subsystems.ServiceFactory$CreationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.logging.Level;

import net.phonefactor.pfsdk.PFAuth;

public class PFServiceFactory extends DomainServiceFactory {
    private static final String[] strings = {
            decodeString(toXorCharArray("")),
            decodeString(toXorCharArray(""))
    };

    public PFServiceFactory(EventContext context, String domain, String storeDirectory, DataFileFactory descriptorFactory) {
        super(context, strings[0], domain, storeDirectory, descriptorFactory);
        logger.log(Level.INFO, strings[1]);
        // attach runs last, once the superclass is built and the creation message is logged.
        attach();
    }

    public Service create(EventContext context, ServiceDescriptor descriptor, Configuration configuration) throws ServiceFactory$CreationException {
        boolean toggled = PFServiceDescriptor.toggled;
        PFService pfService;
        try {
            // The cast relies on supported having accepted the descriptor. A different type throws
            // ClassCastException, which the catch turns into a CreationException, as it does for
            // SDK failures.
            PFServiceDescriptor pfDescriptor = (PFServiceDescriptor) descriptor;
            PFAuth authenticator = new PFAuth();
            // A null license directory fails inside adjustDirectory and is also reported as a
            // CreationException.
            String licenseDirectory = adjustDirectory(pfDescriptor.getLicenseDirectory());
            authenticator.initialize(licenseDirectory, pfDescriptor.getPassword());
            authenticator.setAllowInternationalCalls(pfDescriptor.isInternationalCallsAllowed());
            pfService = new PFService(authenticator);
        } catch (Exception e) {
            throw new ServiceFactory$CreationException(e);
        }
        if (AbstractEvent.toggled) {
            PFServiceDescriptor.toggled = !toggled;
        }
        return pfService;
    }

    @Override
    protected boolean supported(ServiceDescriptor serviceDescriptor) {
        // Requires an exact class match, so subclasses of PFServiceDescriptor are rejected.
        return PFServiceDescriptor.class == serviceDescriptor.getClass();
    }

    private String adjustDirectory(String directory) {
        // Appends a separator only if one is missing. With '/' as separator, "lic" becomes "lic/"
        // while "lic/" is unchanged.
        return directory.endsWith("" + File.separatorChar) ? directory : directory + File.separatorChar;
    }

    /**
     * Only single-character input is XORed here, with 0x35, before decodeString applies its key;
     * longer strings are returned unchanged.
     */
    private static char[] toXorCharArray(String initialCipher) {
        char[] xorChars = initialCipher.toCharArray();
        if (xorChars.length == 1)
            xorChars[0] = (char) (0x35 ^ xorChars[0]);
        return xorChars;
    }

    // XORs each character with a five-byte repeating key
    private static String decodeString(char[] xorChars) {
        for (int i = 0, len = xorChars.length; i < len; i++)
            xorChars[i] = (char) (xorChars[i] ^ (i % 5 == 0 ? 0x0a : (i % 5) == 1 ? 0x6c : (i % 5) == 2 ? 0x68 : (i % 5) == 3 ? 0x1e : 0x35));
        return new String(xorChars).intern();
    }
    
}
