package com.elrorio.inet.mft.management.common;

/**
 * Interface for handling ErrorMsg instances.
 */
public interface ErrorMsg$ErrorMessageHandler extends ManagerMsg$MessageHandler {

    /**
     * Callback method invoked when an ErrorMsg instance is received.
     * @param message the ErrorMsg instance that was created.
     * @param channel the MessageChannel handling the incoming message.
     * @exception Exception on errors.
     */
    void handle(ErrorMsg message, MessageChannel channel) throws Exception;
}
