/*
 * Holds an element's slot in a heap's array for the queue to maintain, and is -1 while the element
 * is unqueued.
 */
package com.cydanex.utils.priorityqueue;

public abstract class PriorityQueueObject <T> implements Comparable<T> {
	private int index = -1;

	protected int getPriorityQueueIndex() {
		return index;
	}
	
	protected void setPriorityQueueIndex(int index) {
		this.index = index;		
	}
}
