/*
 * Carries one pending accept from Acceptor.accept until the selector reports the listening channel
 * ready. do_accept then takes the connection, gives it to the prepared TCPSocket and queues this
 * task, so callHandler later hands that socket and the result to the user's handler.
 */
package com.cydanex.asio;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetBoundException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

//
// Accept task
//
class AcceptTask extends ATaskObject
{
	private final Acceptor acceptor;
	private final TCPSocket socket;
	private final int port;
	private final IHandleAccept handler;
	
	AcceptTask(Acceptor acceptor, TCPSocket socket, int port, int priority, IHandleAccept handler)
	{
		super(priority);
		this.acceptor = acceptor;
		this.socket = socket;
		this.port = port;
		this.handler = handler;
	}

	@Override
	void callHandler() {
		handler.handle_accept(socket, getIOError());
	}
		
	void do_accept(SelectionKey key)
	{
		ServerSocketChannel server = (ServerSocketChannel) key.channel();
		IOService service = socket.getIOService();
		SocketChannel client = null;
		IOError error = IOError.OK;
		try {
			// Create new connection
			client = server.accept();
			// No connection is waiting after all, so the accept stays armed for the next one.
			if (client == null) return;
			client.configureBlocking(false);
			// Register new connection with new TCPSocket
			SelectionKey new_key = service.register_channel(client, 0, socket);
			socket.setKey(new_key);
			// Zero interest and no attachment is the state in which Acceptor.accept re-arms
			// OP_ACCEPT with a new task instead of answering already_accepting.
			key.interestOps(0);		// Disable op_accept
			key.attach(null);
		} catch (ClosedChannelException ex) {
			error = IOError.channel_closed;
		} catch (NotYetBoundException ex) {
			error = IOError.not_bound;
		} catch (SecurityException ex) {
			error = IOError.security_error;
		} catch (Exception ex) {
			error = IOError.accept_error;
		}	
		// On any failure the listening key is cancelled, so the next Acceptor.accept finds it
		// invalid and binds a fresh server channel; an accepted client is closed.
		if (!error.isOK()) {
			service.cancel_key(key);
			try {
				if (client != null) client.close();
			} catch (Exception e) {
				// Ignore close failure
			}
		}
		// Queued on success and on failure, so the handler always gets the socket along with the
		// result.
		service.callback_add(this, error);		
	}

	public Acceptor getAcceptor() {
		return acceptor;
	}
	
	public int getPort() {
		return port;
	}
}
