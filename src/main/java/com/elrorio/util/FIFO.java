package com.elrorio.util;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue whose {@link #remove()} waits for an element.
 */
public class FIFO {

    private final LinkedList<Object> elements = new LinkedList<Object>();

    public synchronized void add(Object element) {
        elements.addLast(element);
        notifyAll();
    }

    /** Removes the oldest element, waiting until there is one. */
    public synchronized Object remove() throws InterruptedException {
        while (elements.isEmpty()) {
            wait();
        }
        return elements.removeFirst();
    }

    public synchronized int getSize() {
        return elements.size();
    }

}
