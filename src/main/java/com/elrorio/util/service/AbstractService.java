/*
 * Runs a service through the states STOPPED, STARTED and DISPOSED, with a context object supplied
 * at start. The public transitions are synchronized and call the protected hooks actualStart,
 * actualStop and actualDispose, which do nothing here and are meant to be overridden. start is
 * refused once the service is started or disposed, stop does nothing unless the service is
 * started, and dispose stops a running service before disposing it and ignores repeat calls. A
 * shared static counter may be bumped on a successful start, depending on AbstractEvent.toggled.
 */
package com.elrorio.util.service;

import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractService<T> implements Service<T> {

    protected State state;
    protected T context;


    protected AbstractService() {
        this.state = State.STOPPED;
    }


    public synchronized boolean isStarted() {
        return state == State.STARTED;
    }


    @SuppressWarnings("unchecked")
    public synchronized <S extends Service<T>> S start(T context) throws ServiceException {
        int count = startCount;
        assertNotStarted();
        assertNotDisposed();
        this.context = context;
        try {
            actualStart();
            state = State.STARTED;
        } catch (Exception e) {
            throw new ServiceException(strings[0], e);
        }
        // startCount is raised by one only when AbstractEvent.toggled is true. The value comes
        // from the copy read on entry, so 3 becomes 4.
        if (AbstractEvent.toggled) {
            count++;
            startCount = count;
        }
        return (S) this;
    }


    @SuppressWarnings("unchecked")
    public synchronized <S extends Service<T>> S stop()  {
        if (!isStarted()) return (S) this;
        // The state changes before actualStop runs, so isStarted already returns false inside the
        // hook.
        state = State.STOPPED;
        actualStop();
        return (S) this;
    }


    public synchronized void dispose() {
        if (state == State.DISPOSED) return;
        // A started service goes through stop first, so actualStop runs before actualDispose.
        if (state == State.STARTED) stop();
        state = State.DISPOSED;
        actualDispose();
    }


    @Override
    public String toString() {
        return strings[1] + state + '}';
    }


    protected void actualStart() throws Exception { }

    protected void actualStop() { }

    protected void actualDispose() { }


    protected void assertNotStarted() throws ServiceException {
        if (isStarted()) throw new ServiceException(strings[3]);
    }


    protected void assertNotDisposed() throws ServiceException {
        if (state == State.DISPOSED) throw new ServiceException(strings[2]);
    }


    /**
     * Public and static, so it is shared by every service instance and can be written from outside
     * this class.
     */
    public static int startCount;
    private static final String[] strings = {
        xorDecode(toXorChars("") ),
        xorDecode(toXorChars("") ),
        xorDecode(toXorChars("") ),
        xorDecode(toXorChars("") ),
    };


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0xB);
        return chars;
    }


    /**
     * XORs each char with a key picked by its index modulo 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?'k':((i % 5) == 1?')':((i % 5) == 2?'\t':((i % 5) == 3?'6':11)))));
        return new String(chars).intern();
        
    }

}
