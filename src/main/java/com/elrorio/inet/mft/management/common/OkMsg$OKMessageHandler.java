/*
 * Handler for OkMsg. OkMsg.accept calls it with the message and the channel it arrived on.
 */
package com.elrorio.inet.mft.management.common;

public interface OkMsg$OKMessageHandler extends ManagerMsg$MessageHandler {
        public void handle(OkMsg request, MessageChannel mch) throws Exception;
    }
