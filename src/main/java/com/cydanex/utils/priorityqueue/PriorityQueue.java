package com.cydanex.utils.priorityqueue;

import java.util.ArrayList;

/**
 * Min-heap over compareTo; each element stores its own slot so changed and remove run in O(log n).
 */
public class PriorityQueue<T extends PriorityQueueObject<T>> {

	private ArrayList<T> items = new ArrayList<T>();

	private void set(int k, T x) {
		items.set(k, x);
		x.setPriorityQueueIndex(k);
	}
	
	public void add(T x) {
		// siftUp reads the index from x, so it must be set before sifting.
		x.setPriorityQueueIndex(items.size());
		items.add(x);
		siftUp(x);
	}

	public void changed(T x) {
		// Keep track of the index before and after the siftUp.
		// If the index does not change in the siftUp, x may now have
		// a higher value than one or both of its children, so a
		// siftDown is needed.
		// If the index has decreased in the siftUp, x is already in
		// place and no siftDown is necessary.
		int k = x.getPriorityQueueIndex();
		siftUp(x);
		if (x.getPriorityQueueIndex() == k) {
			siftDown(x);
		}
	}

	public void remove(T x) {
		int k = x.getPriorityQueueIndex();
		// An index of -1 means x is not queued, so removing twice is harmless.
		if (k < 0)
			return;
		x.setPriorityQueueIndex(-1);
		T y = items.remove(items.size() - 1);
		// When x was the last slot, removing the tail is enough.
		if (k < items.size()) {
			set(k, y);
			changed(y);
		}
	}

	public T peek() {
		// Throws on an empty queue rather than returning null.
		return items.get(0);
	}

	public T poll() {
		T x = items.get(0);
		x.setPriorityQueueIndex(-1);
		T y = items.remove(items.size() - 1);
		if (!items.isEmpty()) {
			set(0, y);
			siftDown(y);
		}
		return x;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}

	private void siftUp(T x) {
		int up;
		int k = x.getPriorityQueueIndex();
		while (k > 0) {
			up = (k - 1) / 2;
			T y = items.get(up);
			if (x.compareTo(y) < 0) {
				set(k, y);
				k = up;
			} else {
				break;
			}
		}
		set(k, x);
	}

	private void siftDown(T x) {
		int down;
		int k = x.getPriorityQueueIndex();
		while ((down = 2 * k + 1) < items.size()) {
			T smallest = items.get(down);
			int r = down + 1;
			if (r < items.size() && smallest.compareTo(items.get(r)) > 0) {
				down = r;
				smallest = items.get(r);
			}
			if (x.compareTo(smallest) > 0) {
				set(k, smallest);
				k = down;
			} else {
				break;
			}
		}
		set(k, x);
	}

}
