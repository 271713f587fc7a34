package com.cydanex.asio;

import java.nio.channels.SelectionKey;

//
// A socket
//
abstract class ASocket extends AsyncObject
{
	/**
	 * Highest priority a caller may request; one above it marks a partly sent write.
	 */
	public static final int MAX_PRIORITY = ATaskObject.MAX_USER_PRIORITY;
	
	private SelectionKey key = null;
	private long total_wrote = 0;
	private long total_read = 0;
	private boolean cancelled = false;

	ASocket(IOService service)
	{
		super(service);
	}
	
	ASocket(IOService service, int priority)
	{
		super(service, priority);
	}
	
	void setKey(SelectionKey k)
	{
		key = k;
	}
	
	SelectionKey getKey()
	{
		return key;
	}
	
	/**
	 * Updates both this socket's total and the service-wide total.
	 */
	void increase_read_count(int count)
	{
		total_read += count;
		ioservice.total_read += count;
	}
	
	void increase_write_count(long count)
	{
		total_wrote += count;
		ioservice.total_wrote += count;
	}
	
	abstract void retrieve_tasks_and_clear(IOError error);
	abstract void write_ready();
	abstract void read_ready();
	
	/**
	 * Returns total number of bytes read from socket.
	 */
	public long get_read_count()
	{
		return total_read;
	}
	
	/**
	 * Returns total number of bytes written to the socket.
	 */
	public long get_write_count()
	{
		return total_wrote;
	}

	/**
	 * Cancel all asynchronous operations.
	 * Cancel all pending asynchronous operations (such as connect(), accept(), etc) or makes them aborts without any effect as soon as possible.
	 * Pending, but not yet started read or write operations are aborted and discarded.
	 */
	public void cancel()
	{
		// Runs once; later calls do nothing. Queued reads and writes are flushed first, then any
		// pending connect or accept task attached to the key.
		if (!cancelled) {
			cancelled = true;
			retrieve_tasks_and_clear(IOError.operation_cancelled);
			// Retrieve task object from SelectionKey, only AcceptTask or ConnectTask
			if (key != null && key.isValid()) {
				Object att = key.attachment();
				if (att instanceof ConnectTask) {
					ioservice.callback_add((ConnectTask) att, IOError.operation_cancelled);
				} else if (att instanceof AcceptTask) {
					ioservice.callback_add((AcceptTask) att, IOError.operation_cancelled);
				}
				ioservice.cancel_key(key);
				key = null;
			}
		}
	}
	
	/**
	 * Returns true if cancel() was called.
	 */
	public boolean cancelled()
	{
		return cancelled;
	}
}
