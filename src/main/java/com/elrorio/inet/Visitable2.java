/*
 * Lets an object accept a ChannelRequestVisitor, the entry point for visiting channel requests.
 */
package com.elrorio.inet;

public interface Visitable2 {

    void accept(ChannelRequestVisitor visitor);
}
