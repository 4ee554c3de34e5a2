/*
 * A VfsEvent for a file rename that also records the source file, delivered through
 * MoveEventHandler.onFileRename.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MoveEvent2 extends VfsEvent {
    private final VirtualFile source;

    public MoveEvent2(EventContext context, Account account, VirtualFile file,
            VirtualFile source, boolean authenticated)
    {
        super(context, account, file, authenticated);
        // The source is checked before storing, so getSource has a value from construction on.
        Assert.notNull(source);
        this.source = source;
    }

    public VirtualFile getSource() {
        return source;
    }

    protected void accept(EventHandler handler) {
        ((MoveEventHandler)handler).onFileRename(this);
    }
}
