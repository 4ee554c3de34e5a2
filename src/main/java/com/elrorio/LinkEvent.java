/*
 * Carries a source and a destination path for a link and hands itself to a handler's onLink
 * callback; dispatch to a null handler has no effect.
 */
package com.elrorio;

public class LinkEvent extends BaseFileEvent {
    private String fromPath;
    private String toPath;

    public LinkEvent(Object who, String fromPath, String toPath) {
        super(who);
        this.fromPath = fromPath;
        this.toPath = toPath;
    }

    public void dispatch(EventHandler2 object) {
        if (object != null) object.onLink(this);
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }
}
