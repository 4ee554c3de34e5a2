package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BaseTreeItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;

/** The root of the {@link KeyPairPanel} tree; its children are the {@link KeyPairEntry} nodes. */
final class KeyPairRootNode extends BaseTreeItem implements TreeItem {

    KeyPairRootNode(EventContext context) {
        super(context, "");
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }
}
