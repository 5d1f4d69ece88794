package com.zenbevio.secure.task;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterate over a deque.
 */
class DequeIterator implements Iterator {

    final CircularDeque deque;

    /**
     * Index of element to be returned by next.
     */
    private int head;

    /** Tail recorded at construction (also in remove), to stop iterator and also
      to check for comodification. */
    private int tail;

    /** Index of element returned by most recent call to next, or -1 if there is
     * none or it has been removed. */
    private int lastReturned;

    DequeIterator(CircularDeque deque) {
        this.deque = deque;
        head = deque.head;
        tail = deque.tail;
        lastReturned = -1;
    }

    @Override
    public boolean hasNext() {
        return head != tail;
    }

    @Override
    public Object next() {
        if (head == tail)
            throw new NoSuchElementException();
        Object element = deque.elements[head];
        // A changed deque tail or an empty slot means the deque was changed outside this iterator.
        if (deque.tail != tail || element == null)
            throw new ConcurrentModificationException();
        lastReturned = head;
        // The mask wraps the index back to 0. This only works if the array length is a power of
        // two.
        head = (head + 1) & (deque.elements.length - 1);
        return element;
    }

    @Override
    public void remove() {
        if (lastReturned < 0)
            throw new IllegalStateException();
        if (deque.removeAt(lastReturned)) {
            // Step back one slot and resync the recorded tail.
            head = (head - 1) & (deque.elements.length - 1);
            tail = deque.tail;
        }
        // Clearing this makes a second remove() call without next() throw.
        lastReturned = -1;
    }
}
