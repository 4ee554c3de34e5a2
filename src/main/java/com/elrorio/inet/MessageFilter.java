/*
 * Predicate that decides whether a given PacketVisitor is accepted.
 */
package com.elrorio.inet;

public interface MessageFilter {

	boolean accept(PacketVisitor visitor);
}
