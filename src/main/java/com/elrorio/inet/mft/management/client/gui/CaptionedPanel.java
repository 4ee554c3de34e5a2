package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

/** A {@link ContextPanel2} whose header shows a heading under its caption. */
abstract class CaptionedPanel extends ContextPanel2 {

    protected CaptionedPanel(EventContext context, JPanel body) {
        super(context, body);
    }

    public abstract String getHeading();
}
