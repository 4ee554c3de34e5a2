package com.elrorio.util;

/**
 * A first-in first-out queue of a fixed capacity: adding waits while it is full, removing while it is empty.
 */
public class ObjectFIFO {

    private final Object[] queue;
    private int head;
    private int size;

    public ObjectFIFO(int capacity) {
        Assert.greater(capacity, 0L, "capacity must be positive");
        queue = new Object[capacity];
    }

    public synchronized boolean isEmpty() {
        return size == 0;
    }

    public synchronized void add(Object element) throws InterruptedException {
        while (size == queue.length) {
            wait();
        }
        queue[(head + size) % queue.length] = element;
        size++;
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException {
        while (size == 0) {
            wait();
        }
        Object element = queue[head];
        queue[head] = null;
        head = (head + 1) % queue.length;
        size--;
        notifyAll();
        return element;
    }

    /** Removes all the elements there are now, without waiting. */
    public synchronized Object[] removeAll() throws InterruptedException {
        Object[] elements = new Object[size];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = remove();
        }
        return elements;
    }

}
