package com.elrorio.inet.http;

public class HttpListenerAdapter implements HttpListener {

    public void onMessage (MailTextEvent event) {
        // do nothing
    }

    public void onState (MailNoticeEvent event) {
        // do nothing
    }

    public void onProgress (TransferEvent event) {
        // do nothing
    }

}
