/*
 * Ends the client session when its HTTP session is destroyed: the ClientSessionContext stored
 * under its class name is disconnected, sessions without one are left alone, and creation does
 * nothing.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ClientSessionContext;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebTransportSessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent se) { }

    public void sessionDestroyed(HttpSessionEvent se) {
        ClientSessionContext clientSessionContext = (ClientSessionContext)se.getSession().
            getAttribute(ClientSessionContext.class.getName());
        if(clientSessionContext != null)
            clientSessionContext.disconnect();
    }

}
