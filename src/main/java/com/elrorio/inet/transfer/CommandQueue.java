package com.elrorio.inet.transfer;

import java.io.Serializable;
import java.util.Vector;

public class CommandQueue implements Serializable {
    TransferSession first = null,last = null;
    SessionClient owner = null;
    private transient Vector listeners = new Vector();
    private boolean closed = false;
    private String name;

    public CommandQueue(SessionClient client) {
        this.owner = client;
    }

    public CommandQueue(SessionClient client, String name) {
        this(client);
        this.name = name;
    }
    public boolean isEmpty() {
        return first == null;
    }
    public void add(TransferSession session) {
        synchronized ( this ) {
            session.setChain(this);
            //all sessions should use the chain's terminator
            if (name != null) session.setLineTerminator(name);
            if (!isEmpty()) {
                session.previous = last;
                session.next = null;
                this.last = session;
                last.previous.next = last;
                //waiting for previous session to finish
                if (last.previous.isDone()) {
                    last.setState(TransferSession.READING);
                    owner.addListener(last);
                    //without a start marker the session sends at once
                    if (last.getStartMarker() == null) {
                        last.send();
                    }
                }
            }
            else {
                first = session;
                last = first;
                first.setState(TransferSession.READING);
                owner.addListener(first);
                //without a start marker the session sends at once
                if (first.getStartMarker() == null) {
                    first.send();
                }
            }
        }
    }
    public TransferSession find(String verb) {
        synchronized( this ) {
            TransferSession session = first, match = null;
            while (session != null) {
                String description = session.getDescription();
                if (description != null && description.equals(verb)) {
                    match = session;
                    break;
                }
                session = session.next;
            }
            return match;
        }
    }

    public void clear() {
        first = last = null;
    }

    public synchronized void addListener(SessionListener l) {
        listeners.addElement(l);
    }
    public synchronized void removeListener(SessionListener l) {
        if (listeners.contains(l)) listeners.removeElement(l);
    }

    protected void fireSending(TransferSession session) {
        Vector clone = new Vector();
        ConnectionEvent event = new ConnectionEvent(this,session);
        synchronized (this) {
            clone = (Vector)listeners.clone();
        }
        for (int i = 0; i < clone.size(); i++) {
            SessionListener l = (SessionListener)clone.elementAt(i);
            l.onSending(event);
        }
    }

    protected void fireWaiting(TransferSession session) {
        Vector clone = new Vector();
        ConnectionErrorEvent event = new ConnectionErrorEvent(this,session);
        synchronized (this) {
            clone = (Vector)listeners.clone();
        }
        for (int i = 0; i < clone.size(); i++) {
            SessionListener l = (SessionListener)clone.elementAt(i);
            l.onWaiting(event);
        }
    }
    protected void fireDone(TransferSession session) {
        Vector clone = new Vector();
        SessionEvent event = new SessionEvent(this,session);
        synchronized (this) {
            clone = (Vector)listeners.clone();
        }
        for (int i = 0; i < clone.size(); i++) {
            SessionListener l = (SessionListener)clone.elementAt(i);
            l.onDone(event);
        }
    }
    protected void fireFailed(TransferSession session, Exception e) {
        Vector clone = new Vector();
        SessionErrorEvent event = new SessionErrorEvent(this,session,e);
        synchronized (this) {
            clone = (Vector)listeners.clone();
        }
        for (int i = 0; i < clone.size(); i++) {
            SessionListener l = (SessionListener)clone.elementAt(i);
            l.onFailed(event);
        }
    }
    public boolean isComplete() {
        synchronized(this) {
            if (this.last != null)
                return last.isDone();
            else
                return true;
        }
    }
}
