package com.elrorio.util.net;

import com.elrorio.util.functor.UnaryFunction;
import java.net.InetAddress;

/** The text form of an IP address. */
class NetworkInterfaceInfo$HostAddress extends UnaryFunction<InetAddress, String> {

    @Override
    public String evaluate(InetAddress address) {
        return address.getHostAddress();
    }

}
