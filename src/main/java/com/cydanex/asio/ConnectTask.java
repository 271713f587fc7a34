/*
 * Finishes a non-blocking connect once the selector reports the channel connectable, then queues
 * itself so callHandler passes the outcome to the handler. On failure the socket loses its key,
 * which is cancelled.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

//
// Connect task
//
class ConnectTask extends ATaskObject
{
	private final TCPSocket socket;
	private final SocketAddress address;
	private final IHandleConnect handler;
	
	ConnectTask(TCPSocket socket, SocketAddress address, int priority, IHandleConnect handler)
	{
		super(priority);
		this.socket = socket;
		this.address = address;
		this.handler = handler;
	}
	
	SocketAddress getAddress() {
		return address;
	}

	@Override
	void callHandler() {
		handler.handle_connect(getIOError());
	}

	void do_connect(SelectionKey key)
	{
		SocketChannel sc = (SocketChannel) key.channel();
		IOService service = socket.getIOService();
		IOError error;
		try {
			// A false result from finishConnect is not waited on; it is reported as connect_error.
			error = sc.finishConnect() ? IOError.OK : IOError.connect_error;
		} catch (NoConnectionPendingException ex) {
			error = IOError.not_connecting;
		} catch (ClosedChannelException ex) {
			error = IOError.channel_closed;
		} catch (Exception ex) {
			error = IOError.connect_error;
		}		
		// Connection established?
		if (error.isOK()) {
			// Connection established, clear interest set
			key.interestOps(0);
			// Pass final socket to comp. handler
			key.attach(socket);
		} else {
			// Failed to set up connection, release socket object
			socket.setKey(null);
			service.cancel_key(key);
		}
		service.callback_add(this, error);
	}
}
