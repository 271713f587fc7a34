/*
 * Keeps timers in an array-backed binary min-heap ordered by expire time, so peek yields the
 * earliest. Each Timer's index field records its slot, letting changed and remove reposition it
 * without searching; -1 marks a timer out of the queue.
 */
package com.cydanex.asio;

class TimerQueue {
    private Timer[] items = new Timer[16];
    private int size = 0;

    void add(Timer x) {
        // A full array doubles, so the seventeenth add grows 16 slots to 32.
        if (size == items.length) {
            Timer[] newitems = new Timer[2*items.length];
            System.arraycopy(items, 0, newitems, 0, items.length);
            items = newitems;
        }
        x.index = size;
        items[size++] = x;
        siftUp(x);
    }
    
    void changed(Timer x) {
        int oldIndex = x.index;
        siftUp(x);
        // An unchanged slot means the timer did not move earlier, so it may need to move down.
        if (x.index == oldIndex) siftDown(x);
    }

    void remove(Timer x) {
        int oldIndex = x.index;
        x.index = -1;
        --size;
        // Unless the removed slot was last, the last timer fills the hole and is resifted.
        if (size > oldIndex) {
            Timer y = items[size];
            items[oldIndex] = y;
            y.index = oldIndex;
            changed(y);
        }
    }
    
    Timer peek() {
        return items[0];
    }

    Timer poll() {
        Timer x = items[0];
        x.index = -1;
        --size;
        if (size > 0) {
            Timer y = items[size];
            items[0] = y;
            y.index = 0;
            siftDown(y);
        }
        return x;
    }

    boolean isEmpty() {
        return size == 0;
    }

    private void siftUp(Timer x) {
        int xi = x.index;
        while (xi > 0) {
            // The parent of slot 5 is slot 2; equal times stop the climb.
            int up = (xi - 1) / 2;
            Timer y = this.items[up];
            if (x.compareTo(y)>=0)
                break;
            this.items[xi] = y;
            y.index = xi;
            xi = up;
        }
        this.items[xi] = x;
        x.index = xi;
    }

    private void siftDown(Timer x) {
        int xi = x.index;
        int downi;
        // The children of slot 1 are slots 3 and 4.
        while ((downi = 2 * xi + 1) < size) {
            Timer smallest = this.items[downi];
            int rightIndex = downi + 1;
            if (rightIndex < size && smallest.compareTo(this.items[rightIndex])>0)
                smallest = this.items[downi = rightIndex];
            if (x.compareTo(smallest) <= 0)
                break;
            this.items[xi] = smallest;
            smallest.index = xi;
            xi = downi;
        }
        this.items[xi] = x;
        x.index = xi;
    }
}
