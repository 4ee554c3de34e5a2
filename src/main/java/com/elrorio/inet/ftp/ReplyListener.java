/*
 * Handler type that ErrorReply.accept casts each receiving handler to.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyListener extends EventHandler {

    void onReply(ErrorReply reply);
}
