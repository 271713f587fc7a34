package com.cydanex.asio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.WritableByteChannel;
import java.util.PriorityQueue;

//
// A connected socket
//
abstract class AConnectedSocket extends ASocket
{
	/**
	 * Ordered by ATaskObject.compareTo: highest priority first, then lowest serial number, so
	 * equal-priority writes leave in submission order.
	 */
	private final PriorityQueue<WriteTask> writes = new PriorityQueue<WriteTask>();
	/**
	 * At most one read may be pending; a second read_some before this completes fails with
	 * already_reading.
	 */
	private ReadTask read_task = null;
		
	/**
	 * Constructor
	 * @param service I/O service
	 * @param priority default callback priority
	 */
	AConnectedSocket(IOService service, int priority)
	{
		super(service, priority);
	}
	
	/**
	 * Constructor
	 * @param service I/O service
	 */
	AConnectedSocket(IOService service)
	{
		super(service);
	}
	
	/**
	 * Returns the queued write buffers in queue order, or null when nothing is queued. Polling a
	 * copy keeps the live queue intact, since a PriorityQueue iterator is not ordered.
	 */
	ByteBuffer[] get_write_buffers()
	{
		int size = writes.size();
		if (size < 1) return null;
		
		ByteBuffer[] ret = new ByteBuffer[size];
		if (size > 1) {
			PriorityQueue<WriteTask> tmp = new PriorityQueue<WriteTask>(writes);
			for (int i = 0; i < size; ++i) {
				ret[i] = tmp.poll().getBuffer();
			}
		} else {
			ret[0] = writes.peek().getBuffer();
		}
		return ret;
	}
	
	@Override
	void retrieve_tasks_and_clear(IOError error)
	{
		if (read_task != null) {
			ioservice.callback_add(read_task, error);
			read_task = null;
		}
		while (!writes.isEmpty()) {
			ioservice.callback_add(writes.poll(), error);
		}
	}
	
	/**
	 * Initiates an asynchronous read operation.
	 * 
	 * @param buffer destination buffer.
	 * @param handler completion handler.
	 * @param priority task priority.
	 */
	public void read_some(ByteBuffer buffer, IHandleRead handler, int priority)
	{
		// Priority is capped so user tasks never reach the fragmented-write or timer levels.
		ReadTask task = new ReadTask(buffer, Math.min(priority, ASocket.MAX_PRIORITY), handler);
		if (!cancelled()) {
			SelectionKey key = getKey();
			// The key carries the socket itself only once connected; a ConnectTask or AcceptTask
			// attachment means the connection is not ready.
			if (key != null && key.attachment() != null && key.attachment() instanceof ASocket) {
				if (read_task != null) {
					ioservice.callback_add(task, IOError.already_reading);
					return;					
				}
				read_task = task;
				key.interestOps(key.interestOps() | SelectionKey.OP_READ);
			} else {
				ioservice.callback_add(task, IOError.not_connected);
			}
		} else {
			ioservice.callback_add(task, IOError.operation_cancelled);
		}
	}
	
	/**
	 * Initiates an asynchronous read operation.
	 * Uses the default task priority.
	 * 
	 * @param buffer destination buffer.
	 * @param handler completion handler.
	 */
	public void read_some(ByteBuffer buffer, IHandleRead handler)
	{
		read_some(buffer, handler, getDefaultPriority());
	}
	
	/**
	 * Add write task to the queue of scheduled write operations.
	 * 
	 * @param buffer source buffer.
	 * @param handler completion handler.
	 * @param priority task priority.
	 */
	public void write(ByteBuffer buffer, IHandleWrite handler, int priority)
	{
		WriteTask task = new WriteTask(buffer, Math.min(priority, ASocket.MAX_PRIORITY), handler);
		if (cancelled()) {
			ioservice.callback_add(task, IOError.operation_cancelled);
			return;
		}
		
		// No bytes remaining?
		if (!buffer.hasRemaining()) {
			ioservice.callback_add(task, IOError.OK);
			return;
		}
		
		SelectionKey key = getKey();
		if (key == null || key.attachment() == null || !(key.attachment() instanceof ASocket)) {
			ioservice.callback_add(task, IOError.not_connected);
			return;
		}
		
		// Write operation queue is empty?
		if (writes.isEmpty()) {
			WritableByteChannel channel = (WritableByteChannel) key.channel();
			IOError error = IOError.OK;
				
			try {
				int count = channel.write(task.getBuffer());
				if (count >= 0) {
					increase_write_count(count);
					
					// Partially wrote bytes? Increase priority
					if (task.getBuffer().hasRemaining() && count != 0) {
						task.setPriority(ATaskObject.FRAGMENTED_WRITE_PRIORITY);
					}
				} else {
					error = IOError.write_eof;
				}
			} catch (NotYetConnectedException ex) {
				error = IOError.not_connected;
			} catch (ClosedChannelException ex) {
				error = IOError.channel_closed;
			} catch (IOException ex) {
				error = IOError.write_error;
			}
			
			if (error.isOK() && task.getBuffer().hasRemaining()) {
				// Add write operation to queue
			} else {
				// Callback
				ioservice.callback_add(task, error);
				// Any write error tears down the key; the task already got its callback, so it is
				// not queued.
				if (!error.isOK()) ioservice.cancel_key(key);
				return;
			}
		}
		
		// Add task to queue
		writes.add(task);
		// OP_WRITE is enabled only on the transition from empty, as later additions find it
		// already set.
		if (writes.size() == 1) {
			key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
		}
	}
	
	/**
	 * Add write task to the queue of scheduled write operations.
	 * Uses the default task priority.
	 * 
	 * @param buffer source buffer.
	 * @param handler completion handler.
	 */
	public void write(ByteBuffer buffer, IHandleWrite handler)
	{
		write(buffer, handler, getDefaultPriority());
	}
	
	void write_ready_original()
	{
		SelectionKey key = getKey();
		GatheringByteChannel sc = (GatheringByteChannel) key.channel();
		IOError error = IOError.OK;
		
		// Attempt to complete write operations
		ByteBuffer buffers[] = get_write_buffers();
		int bufferRemaining[] = new int[buffers.length];
		for (int i = 0; i < buffers.length; ++i) {
			bufferRemaining[i] = buffers[i].remaining();
		}
		
		int n = 0;
		while (error.isOK() && n < buffers.length) {
			try {
				// Attempt to write remaining buffers
				long count = sc.write(buffers, n, buffers.length - n);
				if (count < 0) {
					// Operation failed
					error = IOError.write_eof;
				} else {
					increase_write_count(count);
				
					// Buffer 'n' was fully written?
					if (!buffers[n].hasRemaining()) {
						if (buffers[n].hasRemaining() && buffers[n].remaining() != bufferRemaining[n]) {
						}
						// Continue writing, remove task from queue
						while (n < buffers.length && !buffers[n].hasRemaining()) {
							WriteTask task = writes.poll();
							ioservice.callback_add(task, error);
							++n;
						}
					} else {
						// Bytes remaining, increase priority of this write task
						writes.peek().setPriority(ATaskObject.FRAGMENTED_WRITE_PRIORITY);
						break;
					}
				}
			} catch (NotYetConnectedException ex) {
				error = IOError.not_connected;
			} catch (ClosedChannelException ex) {
				error = IOError.channel_closed;
			} catch (IOException ex) {
				error = IOError.write_error;
			}
		}
		
		if (error.isOK()) {
			// Remove OP_WRITE interest
			if (writes.isEmpty() ) {
				key.interestOps(key.interestOps() & SelectionKey.OP_READ);
			}
		} else {
			// Error occured, remove complete write queue
			WriteTask task = writes.poll();
			ioservice.callback_add(task, error);
			ioservice.cancel_key(key);
			return;
		}
	}
	
	void write_ready1()
	{
		SelectionKey key = getKey();
		GatheringByteChannel sc = (GatheringByteChannel) key.channel();
		IOError error = IOError.OK;
		
		// Attempt to complete write operations
		ByteBuffer buffers[] = get_write_buffers();
		int bufferRemaining[] = new int[buffers.length];
		for (int i = 0; i < buffers.length; ++i) {
			bufferRemaining[i] = buffers[i].remaining();
		}
		
		int n = 0;
		if (buffers.length > 0) {
			try {
				// Attempt to write remaining buffers
				long count = sc.write(buffers, n, buffers.length - n);
				if (count >= 0) {
					increase_write_count(count);
				
					// Buffers 'n' to fully written?
					while (n < buffers.length && !buffers[n].hasRemaining()) {
						WriteTask task = writes.poll();
						ioservice.callback_add(task, error);
						++n;
					}
						
					// Bytes written to buffer 'n' (partially)?
					if (n < buffers.length && buffers[n].remaining() != bufferRemaining[n]) {
						// Bytes were written, increase priority of this write task
						writes.peek().setPriority(ATaskObject.FRAGMENTED_WRITE_PRIORITY);
					}
				} else {
					// Operation failed
					error = IOError.write_eof;
				}
			} catch (NotYetConnectedException ex) {
				error = IOError.not_connected;
			} catch (ClosedChannelException ex) {
				error = IOError.channel_closed;
			} catch (IOException ex) {
				error = IOError.write_error;
			}
		}
		
		if (error.isOK()) {
			// Remove OP_WRITE interest
			if (writes.isEmpty() ) {
				key.interestOps(key.interestOps() & SelectionKey.OP_READ);
			}
		} else {
			// Error occured, remove complete write queue
			WriteTask task = writes.poll();			
			ioservice.callback_add(task, error);
			ioservice.cancel_key(key);
		}
	}
	
	/**
	 * Drains the queue head by head until it empties, the channel accepts nothing, or a buffer is
	 * only partly sent. On error only the head task gets the error here; cancel_key is relied on
	 * to release the rest.
	 */
	@Override
	void write_ready() {
		SelectionKey key = getKey();
		GatheringByteChannel sc = (GatheringByteChannel) key.channel();
		IOError error = IOError.OK;
		while (error.isOK() && !writes.isEmpty()) {
			try {
				WriteTask task = writes.peek();
				
				// Attempt to write remaining buffer
				long count = sc.write(task.getBuffer());
				// A count of zero means the socket send buffer is full, so wait for the next
				// write-ready event.
				if (count > 0) {
					increase_write_count(count);
				
					// Buffer fully written?
					if (!task.getBuffer().hasRemaining()) {
						// Remove and callback complete write task
						writes.poll();
						ioservice.callback_add(task, error);
					} else {
						// Bytes were written, increase priority of this write task
						writes.peek().setPriority(ATaskObject.FRAGMENTED_WRITE_PRIORITY);
						break;
					}
				} else {
					// Nothing written, wait for next write ready event
					break;
				}
			} catch (NotYetConnectedException ex) {
				error = IOError.not_connected;
			} catch (ClosedChannelException ex) {
				error = IOError.channel_closed;
			} catch (IOException ex) {
				error = IOError.write_error;
			}
		}
		
		if (error.isOK()) {
			// Remove OP_WRITE interest
			if (writes.isEmpty() ) {
				// Masking with OP_READ clears OP_WRITE while keeping a pending read's interest.
				key.interestOps(key.interestOps() & SelectionKey.OP_READ);
			}
		} else {
			// Error occured, remove complete write queue
			WriteTask task = writes.poll();			
			ioservice.callback_add(task, error);
			ioservice.cancel_key(key);
		}
	}
	
	/**
	 * Called on read readiness with read_task set. One successful read of any length completes the
	 * task; a zero-byte read keeps it pending.
	 */
	@Override
	void read_ready() {
		SelectionKey key = getKey();
		ReadableByteChannel sc = (ReadableByteChannel) key.channel();
		IOError error = IOError.OK;
		try {
			// Attempt to read into buffer
			int count = sc.read(read_task.getBuffer());
			
			if (count == 0) {
				// Operation would block, wait for next read ready event
				return;
			} else {
				if (count < 0) {
					// Read failed / EOF reached
					error = IOError.read_eof;
				} else {
					increase_read_count(count);
				}
			}
		} catch (NotYetConnectedException ex) {
			error = IOError.not_connected;
		} catch (ClosedChannelException ex) {
			error = IOError.channel_closed;
		} catch (IOException ex) {
			error = IOError.read_error;
		}
		if (!error.isOK()) {
			ioservice.cancel_key(key);
		} else {
			// Masking with OP_WRITE clears OP_READ but leaves write interest in place for queued
			// writes.
			key.interestOps(key.interestOps() & SelectionKey.OP_WRITE);
		}
		ioservice.callback_add(read_task, error);
		read_task = null;
	}
}
