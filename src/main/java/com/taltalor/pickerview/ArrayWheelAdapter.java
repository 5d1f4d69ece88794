package com.taltalor.pickerview;

/**
 * Wheel items taken from the first length entries of an array.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    private final int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public int getItemsCount() {
        return length;
    }

    public T getItem(int index) {
        return items[index];
    }

}
