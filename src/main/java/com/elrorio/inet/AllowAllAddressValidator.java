/*
 * Address validator that lets everything through: isAllowed fails through Assert on a null address
 * or data array and otherwise returns true whatever they contain.
 */
package com.elrorio.inet;

import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Simple address validator that accepts all addresses.
 *
 */
public class AllowAllAddressValidator implements AddressValidator, Serializable {
    public AllowAllAddressValidator() {}

    public boolean isAllowed(InetAddress address, byte[] data) {
        Assert.notNull(address);
        Assert.notNull(data);

        return true;
    }
}
