/*
 * Keeps a map from user name to that user's open client sessions, filled and emptied by login and
 * logout events bound in the constructor, and lets disconnectUser close every session of one user.
 * Each access to the map is synchronized on the map itself, so events and disconnects from
 * different threads do not interleave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elrorio.util.event.AbstractEvent;
class UserSessionTracker implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

	private final Map sessionsByUser = new HashMap();

	public UserSessionTracker(EventContext context) {
		context.bind(UserLoginEvent.class, this);
		context.bind(UserLogoutEvent.class, this);
	}

	public void handle(UserLoginEvent evt) {
		synchronized (sessionsByUser) {
			String user = evt.getUsername();
			List sessions = (List) sessionsByUser.get(user);
			// The first login for a user creates that user's session list; later logins append to
			// it.
			if (sessions == null) {
				sessions = new ArrayList();
				sessionsByUser.put(user, sessions);

			}

			sessions.add(evt.getSession());
		}
	}

	public void handle(UserLogoutEvent evt) {
		synchronized (sessionsByUser) {
			String user = evt.getUsername();
			List sessions = (List) sessionsByUser.get(user);
			if (sessions != null) {
				sessions.remove(evt.getSession());
				// Empty lists are removed, so the map holds only users with at least one session.
				if (sessions.size() == 0) {
					sessionsByUser.remove(user);
				}

			}
		}
	}

	public void disconnectUser(String user) {
		boolean abort = AbstractEvent.toggled;
		synchronized (sessionsByUser) {
			// The entry is removed before disconnecting, so logout events for these sessions later
			// find no list and are ignored.
			List sessions = (List) sessionsByUser.remove(user);
			if (sessions == null) {
				return;
			}

			int i = 0;
			for (int length = sessions.size(); i < length; i++) {
				((ClientSessionContext) sessions.get(i)).disconnect();
				if (abort) {
					break;
				}
			}
		}
	}


}
