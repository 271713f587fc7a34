/*
 * Supplies a thread factory that names threads with a shared prefix plus a counter and gives each
 * thread one fixed priority.
 */
package com.cydanex.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class Threads {

	public static class ThreadFactory implements java.util.concurrent.ThreadFactory {
	    private final AtomicInteger threadNumber = new AtomicInteger(1);

	    private final String namePrefix;
	    private final int priority;

	    public ThreadFactory(String namePrefix, int priority) {
	    	this.priority = priority;
	        this.namePrefix = namePrefix;
	    }

	    public ThreadFactory(String poolPrefix) {
	    	// Takes the priority of the thread that builds the factory, not of later callers.
	    	this(poolPrefix, Thread.currentThread().getPriority());
	    }

	    public Thread newThread(Runnable r) {
	        // Numbers start at 1, so the prefix "worker-" yields "worker-1", then "worker-2".
	        Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
	        thread.setPriority(priority);
	        return thread;
	    }
	}

}
