package com.zenbevio.secure.task;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Array deque on a circular buffer whose length is a power of two, so indexes wrap with a mask.
 * Elements live from head (inclusive) to tail (exclusive); null elements are not allowed.
 */
class CircularDeque {

    Object[] elements = new Object[16];

    int head;

    int tail;

    /**
     * Adds e at the tail.
     */
    boolean offer(Object e) {
        if (e == null)
            throw new NullPointerException();
        elements[tail] = e;
        tail = (tail + 1) & (elements.length - 1);
        if (tail == head)
            doubleCapacity();
        return true;
    }

    /**
     * Removes and returns the head element, or null when empty.
     */
    Object poll() {
        Object result = elements[head];
        if (result == null)
            return null;
        elements[head] = null;
        head = (head + 1) & (elements.length - 1);
        return result;
    }

    Iterator iterator() {
        return new DequeIterator(this);
    }

    /**
     * Removes the element at index i, shifting the shorter side by one slot.
     * @return true if the elements after i moved back (tail changed), false if the ones before
     *         i moved forward (head changed)
     */
    boolean removeAt(int i) {
        final int mask = elements.length - 1;
        final int front = (i - head) & mask;
        if (front >= ((tail - head) & mask))
            throw new ConcurrentModificationException();
        if (front < ((tail - i) & mask)) {
            for (int j = i; j != head; j = (j - 1) & mask) {
                elements[j] = elements[(j - 1) & mask];
            }
            elements[head] = null;
            head = (head + 1) & mask;
            return false;
        }
        for (int j = i; ((j + 1) & mask) != tail; j = (j + 1) & mask) {
            elements[j] = elements[(j + 1) & mask];
        }
        tail = (tail - 1) & mask;
        elements[tail] = null;
        return true;
    }

    private void doubleCapacity() {
        int n = elements.length;
        int r = n - head;
        Object[] a = new Object[n << 1];
        System.arraycopy(elements, head, a, 0, r);
        System.arraycopy(elements, 0, a, r, head);
        elements = a;
        head = 0;
        tail = n;
    }
}
