/*
 * Event handler callback that receives ResponseEvent notices through handleNotice.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoticeEventHandler2 extends EventHandler {
    void handleNotice(ResponseEvent event);
}
