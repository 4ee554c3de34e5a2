/*
 * Base class for named GUI items that are identifiable, can own a popup menu and can act as tree
 * items. Each instance gets a fixed name and an id fetched from the context at construction.
 * destroy is empty here.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class NamedItem
        extends AlgorithmsPanelBase
        implements Identifiable, PopupMenuOwner, TreeItem, Destroyable {

    protected final String name;
    protected final String id;

    public static int count;

    protected NamedItem(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        // The id is requested once through a GetIdRequest fired on the context and stored as text,
        // so it stays fixed for the object's lifetime.
        this.id = new GetIdRequest(this.context).fire().getId().toString();
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void destroy() {
    }
}
