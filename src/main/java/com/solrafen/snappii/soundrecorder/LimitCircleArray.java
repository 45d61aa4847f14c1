/*
 * Fixed-capacity float window that slides left as values arrive, with get(i) reading the visible
 * window by offset from shift. Writes go into an array twice the capacity and advance the window
 * start, so data is copied only when writing reaches the array end.
 */
package com.solrafen.snappii.soundrecorder;

import java.util.Arrays;

/**
 * Float buffer that stays constant size when the limit is reached and only shifts left.
 */
class LimitCircleArray {

    private int position = 0;
    private int shift = 0;

    private float[] backingArray;
    private int capacity;

    private LimitCircleArray(int capacity) {
        this.capacity = capacity;
        this.backingArray = new float[capacity * 2];
        Arrays.fill(backingArray, 0f);
    }

    @SuppressWarnings("WeakerAccess")
    public static LimitCircleArray allocate(int capacity) {
        return new LimitCircleArray(capacity);
    }

    private int getPosition() {
        return position + shift;
    }

    /**
     * With capacity 4, the fourth put leaves position at 4, so shift becomes 1 and position 3;
     * later puts keep shifting until index 7 is written, then indices 5 to 7 move to the front and
     * writing resumes at index 3.
     */
    private void shiftIfNeeded() {
        final int position = getPosition();
        if (position == backingArray.length) {
            System.arraycopy(backingArray, capacity + 1, backingArray, 0, capacity - 1);
            Arrays.fill(backingArray, capacity - 1, backingArray.length, 0f);
            this.position = capacity - 1;
            shift = 0;
        } else if (this.position == capacity) {
            shift++;
            this.position--;
        }
    }

    @SuppressWarnings("unused")
    public int capacity() {
        return capacity;
    }

    public synchronized void clear() {
        Arrays.fill(backingArray, 0f);
        position = 0;
    }

    public synchronized float get(int index) {
        // Once full, the window holds the newest capacity - 1 values followed by a zero slot that
        // the next put fills.
        return backingArray[shift + index];
    }

    public synchronized void put(float item) {
        backingArray[getPosition()] = item;
        position++;
        shiftIfNeeded();
    }
}
