/*
 * Path visitor that turns a PathMessage3 or a SymlinkMessage into a ProtocolMessage; either
 * overload may throw IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;

public interface Resolver extends PathVisitor {
    ProtocolMessage resolve(PathMessage3 visitable) throws IOException;

    ProtocolMessage resolve(SymlinkMessage visitable) throws IOException;
}
