/*
 * ChannelListener whose three callbacks do nothing, so a subclass overrides only the events it
 * needs.
 */
package com.elrorio.inet.transfer;

public class SessionAdapter implements ChannelListener {

    public void onClose(ErrorCodeEvent event) {
    }

    public void onTimeout(StatusCodeEvent event) {
    }

    public void onData(MessageEvent event) {
    }
}
