/*
 * Visitor contract built on VisitorBase, with one handle method for VirtualLocalFileDescriptor
 * that may throw VisitorException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable.VisitorBase;
import com.elrorio.util.Visitable.VisitorException;

public interface VirtualLocalFileDescriptorVisitor extends VisitorBase {

	public Object handle(VirtualLocalFileDescriptor descriptor) throws VisitorException;
}
