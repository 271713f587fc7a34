package com.cydanex.asio;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

//
// Acceptor to allow for accepting incoming TCP connections
//
public class Acceptor extends AsyncObject
{
	private final int port;
	private SelectionKey key = null;
	private boolean cancelled = false;
	
	/**
	 * Constructor.
	 *  
	 * @param service I/O service.
	 * @param port local port number.
	 */
	public Acceptor(IOService service, int port)
	{
		super(service);
		this.port = port;
	}
	
	/**
	 * Constructor.
	 *  
	 * @param service I/O service.
	 * @param port local port number.
	 * @param priority default task priority.
	 */
	public Acceptor(IOService service, int port, int priority)
	{
		super(service, priority);
		this.port = port;
	}
	
	/**
	 * Initiates an asynchronous accept operation to accept a new connection.
	 * 
	 * @param handler completion handler.
	 */
	public void accept(IHandleAccept handler)
	{
		if (handler == null) return;
		
		AcceptTask task = new AcceptTask(this, new TCPSocket(ioservice, getDefaultPriority()), port, getDefaultPriority(), handler);
		if (!cancelled) {
			// An existing key with nonzero interest has an accept pending, so a second is refused.
			// A key cancelled by a failed accept is replaced by binding again.
			if (key != null && key.isValid()) {
				if (key.interestOps() == 0) {
					key.interestOps(SelectionKey.OP_ACCEPT);
					key.attach(task);
				} else {
					ioservice.callback_add(task, IOError.already_accepting);
				}
			} else {
				ServerSocketChannel server = null;
				try {
					server = ServerSocketChannel.open();
					server.configureBlocking(false);
					// Binding to the port only listens on all local addresses.
					server.socket().bind(new InetSocketAddress(task.getPort()));
					this.key = ioservice.register_channel(server, SelectionKey.OP_ACCEPT, task);
				} catch (Exception ex) {
					try {
						if (server != null) server.close();
					} catch (Exception exx) {}
					ioservice.callback_add(task, IOError.bind_error);
				}
			}
		} else {
			ioservice.callback_add(task, IOError.operation_cancelled);
		}
	}
	
	/**
	 * Returns the local port.
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Cancels the pending accept operation.
	 * Successfully accepted connections are not affected and have to be freed manually. 
	 */
	public void cancel() {
		// Only a still-pending AcceptTask is attached; after an accept the attachment is null, so
		// no callback fires.
		if (key != null && key.isValid()) {
			Object obj = key.attachment();
			if (obj != null) ioservice.callback_add((AcceptTask) obj, IOError.operation_cancelled);
			ioservice.cancel_key(key);
			key = null;
		}
		cancelled = true;
	}
	
	/**
	 * Returns true if cancel() was called.
	 */
	public boolean is_cancelled() {
		return cancelled;
	}
}
