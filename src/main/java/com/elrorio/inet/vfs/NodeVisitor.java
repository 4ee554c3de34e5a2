/*
 * Visitor contract built on VisitorBase, with one visit method for LocalVirtualFile that may throw
 * VisitorException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Visitable.VisitorBase;
import com.elrorio.util.Visitable.VisitorException;

public interface NodeVisitor extends VisitorBase {

	public Object visit(LocalVirtualFile dir) throws VisitorException;
}
