package com.elrorio.util.net;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import java.net.NetworkInterface;

/** Describes a network interface: its name, display name and addresses. */
class NetworkInterfaceInfo$InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo> {

    @Override
    public NetworkInterfaceInfo evaluate(NetworkInterface iface) {
        return new NetworkInterfaceInfo(iface.getName(), iface.getDisplayName(),
            Algorithms.<String, String>copy(TransformIterator.adapt(EnumerationIterator.iterator(iface.getInetAddresses()),
                new NetworkInterfaceInfo$HostAddress())));
    }

}
