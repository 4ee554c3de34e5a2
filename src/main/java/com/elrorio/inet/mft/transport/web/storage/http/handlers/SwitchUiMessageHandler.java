/*
 * Sends the user from this web interface to another one by redirect. At session start it stores
 * the SwitchUiMsg class under an attribute key and binds itself as that message's handler.
 * Handling the message builds a RedirectView whose parameters carry the authenticated domain and
 * username, plus two fixed values from the string table. It then renders the view to the response
 * and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.AbstractEvent;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {
    private static final String[] stringTable;
    static {
	stringTable = (new String[] { decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")) });
    }

    public SwitchUiMessageHandler() {
    }

    public void handle(PayloadEvent2 event) {
	ClientSessionContext session = event.getPayload();
	session.setAttribute(stringTable[0], com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg.class);
	session.bind(com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg message) {
	int counter = AbstractMessageHandler.skipFlag;
	// The AuthToken is used without a null check, so this handler expects an authenticated
	// request.
	AuthToken authToken = message.getRequestContext().getAuthentication();
	View view = new RedirectView(stringTable[3]);
	view.addObject(stringTable[2], authToken.getDomain());
	view.addObject(stringTable[7], authToken.getUsername());
	// These two parameters take fixed table values; the first value is the same entry used as the
	// session attribute key.
	view.addObject(stringTable[5], stringTable[0]);
	view.addObject(stringTable[4], stringTable[1]);
	view.render(message.getRequest(), message.getResponse());
	message.setHandled();
	if (AbstractEvent.toggled) {
	    counter++;
	    AbstractMessageHandler.skipFlag = counter;
	}
    }

    private static char[] prepareKey(String keyPattern) {
	char key[] = keyPattern.toCharArray();
	if (key.length == 1) {
	    key[0] = (char) (key[0] ^ 'Z');
	}
	return key;
    }

    private static String decodeString(char encoded[]) {
	int l = encoded.length;
	char temp[] = encoded;
	for(int i = 0; l > i; i++) {
            char tmp = temp[i];
            int toggledIndex = i % 5;
            char key = '\0';
            // Indexes 3 and 4 share the same key, so only four distinct values cycle over each
            // group of five chars.
            switch (toggledIndex) {
                case 0:
                    key = 'c';
                    break;
                case 1:
                    key = '\034';
                    break;
                case 2:
                    key = 'b';
                    break;
                case 3:
                    key = 'Z';
                    break;
                default:
                    key = 'Z';
                    break;
            }
            temp[i] = (char) (tmp ^ key);
        }
	return (new String(temp)).intern();
    }
}
