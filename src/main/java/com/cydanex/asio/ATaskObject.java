package com.cydanex.asio;

//
// A task object
//
abstract class ATaskObject implements Comparable<ATaskObject>
{
	protected static final int TIMER_PRIORITY = 1000000000;
	protected static final int FRAGMENTED_WRITE_PRIORITY = 999999999;
	protected static final int MAX_USER_PRIORITY = 999999998;
	protected static final int DEFAULT_PRIORITY = 0;
	
	// Serial number counter
	private static long serialNumberCounter = 0;
	// Serial number
	private final long serialnum = ++ATaskObject.serialNumberCounter;
	// Task object priority
	private int priority;
	// IO error to be passed to handler
	private IOError ioerror = IOError.OK;
	
	ATaskObject()
	{
		priority = DEFAULT_PRIORITY;
	}
	
	ATaskObject(int priority)
	{
		this.priority = priority;
	}
	
	// Call custom handler
	abstract void callHandler();
	
	void setIOError(IOError error)
	{
		ioerror = error;
	}
	
	IOError getIOError()
	{
		return ioerror;
	}
	
	void setPriority(int priority)
	{
		this.priority = priority;
	}
	
	int getPriority()
	{
		return priority;
	}
	
	@Override
	public int compareTo(ATaskObject x) {
		// Plain subtraction is exact only for priorities near the defined range; far negative
		// values could overflow.
		int c = x.priority - priority;
	    if (c != 0) return c;  // higher priority runs first
	    return (serialnum < x.serialnum ? -1 : (serialnum > x.serialnum ? 1 : 0));
	}
}
