package com.cydanex.asio;

/**
 * Base class for all asynchronous objects.
 */
class AsyncObject
{
	protected final IOService ioservice;
	private int defaultPriority;
	
	AsyncObject(IOService service, int priority)
	{
		this.ioservice = service;
		setDefaultPriority(priority);
	}
	
	AsyncObject(IOService service)
	{
		this(service, ATaskObject.DEFAULT_PRIORITY);
	}
	
	/**
	 * Returns I/O service object.
	 */
	public IOService getIOService()
	{
		return ioservice;
	}
	
	/**
	 * Returns default task priority.
	 */
	public final int getDefaultPriority()
	{
		return defaultPriority;
	}
	
	/**
	 * Sets default task priority.
	 */
	public final void setDefaultPriority(int priority)
	{
		// Timer and fragmented write priorities lie above the user maximum
		defaultPriority = Math.min(priority, ASocket.MAX_PRIORITY);
	}
}
