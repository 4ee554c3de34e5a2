package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

/** A row of the {@link ActionContextTableModel}: a workflow action and its description; rows are equal when their actions are. */
final class ActionContextRow {

    final ActionContext context;
    final String description;

    ActionContextRow(ActionContext context, String description) {
        this.context = context;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionContextRow && context.equals(((ActionContextRow) o).context);
    }

    @Override
    public int hashCode() {
        return context.hashCode();
    }
}
