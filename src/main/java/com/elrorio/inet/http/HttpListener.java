/*
 * Callbacks from HttpConnection2: onMessage after connect, onState after disconnect, and
 * onProgress per transfer step.
 */
package com.elrorio.inet.http;

import java.util.EventListener;

public interface HttpListener extends EventListener {

    public void onMessage (MailTextEvent messageEvent);

    public void onState (MailNoticeEvent stateEvent);

    public void onProgress (TransferEvent progressEvent);

}
