/*
 * Nonblocking UDP socket driven by the IOService selector loop. Every public operation opens a
 * DatagramChannel through open() if no key exists yet, and stores the returned key. Unconnected
 * sends and receives are tracked here as SendTask and ReceiveTask objects. When the channel is
 * ready, read_ready and write_ready route to receive_ready and send_ready, or to the inherited
 * AConnectedSocket versions once connect() has succeeded. Every outcome, including failures before
 * any I/O, reaches the caller through ioservice.callback_add, and any channel error cancels the
 * key.
 */
package com.cydanex.asio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.PriorityQueue;

public class UDPSocket extends AConnectedSocket {

	/**
	 * Sends waiting for the channel to accept them, in SendTask's natural ordering; write interest
	 * is armed only while this queue is non-empty.
	 */
	private final PriorityQueue<SendTask> sends = new PriorityQueue<>();
	/**
	 * The single outstanding receive; a second receive call while this is set is rejected with
	 * already_reading.
	 */
	private ReceiveTask receive_task = null;
	/**
	 * Chooses between the datagram paths in this class and the inherited connected-socket paths in
	 * read_ready and write_ready.
	 */
	private boolean connected = false;

	public UDPSocket(IOService ioservice, int priority) {
		super(ioservice, priority);
	}

	public UDPSocket(IOService ioservice) {
		super(ioservice);
	}

	/**
	 * Binds to the given local port on the wildcard address, opening the channel first if no key
	 * exists yet.
	 */
	public IOError bind(int port) {
		SelectionKey key = getKey();
		
		if (key == null) {
			try {
				key = open();
			} catch (IOException e) {
				return IOError.open_channel_error;
			}
			setKey(key);
		}

		try {
			DatagramChannel channel = (DatagramChannel) key.channel();
			channel.socket().bind(new InetSocketAddress(port));
		} catch (IOException e) {
			return IOError.bind_error;
		}
		
		return IOError.OK;
	}

	/**
	 * Fixes the channel's peer so later readiness events go to the inherited handlers; a second
	 * call without disconnect returns already_connected and leaves the channel untouched.
	 */
	public IOError connect(SocketAddress remote) {
		if (connected) {
			return IOError.already_connected;
		}
	
		SelectionKey key = getKey();
		
		if (key == null) {
			try {
				key = open();
			} catch (IOException e) {
				return IOError.open_channel_error;
			}
			setKey(key);
		}
		
		try {
			DatagramChannel channel = (DatagramChannel) key.channel();
			channel.connect(remote);
		} catch (IOException e) {
			return IOError.connect_error;
		}
		
		connected = true;
		return IOError.OK;
	}
	
	public IOError disconnect() {
		if (!connected) {
			return IOError.not_connected;
		}
		
		DatagramChannel channel = (DatagramChannel) getKey().channel();
		try {
			channel.disconnect();
		} catch (IOException e) {
			return IOError.io_error;
		}
		
		connected = false;
		return IOError.OK;
	}

	/**
	 * Arms one datagram receive into buffer with the priority capped at MAX_PRIORITY; a cancelled
	 * socket, a channel open failure or an already pending receive is reported through the
	 * callback queue instead of being thrown.
	 */
	public void receive(ByteBuffer buffer, IHandleReceive handler, int priority) {
		ReceiveTask task = new ReceiveTask(buffer, Math.min(priority, ASocket.MAX_PRIORITY), handler);
		
		if (cancelled()) {
			ioservice.callback_add(task, IOError.operation_cancelled);
			return;
		}
		
		SelectionKey key = getKey();
		
		if (key == null) {
			try {
				key = open();
			} catch (IOException e) {
				ioservice.callback_add(task, IOError.open_channel_error);
				return;
			}
			setKey(key);
		}

		if (receive_task == null) {
			receive_task = task;
			// Adds read interest without dropping any write interest that a queued send has
			// already set.
			key.interestOps(key.interestOps() | SelectionKey.OP_READ);
		} else {
			ioservice.callback_add(task, IOError.already_reading);
		}
	}
	
	public void receive(ByteBuffer buffer, IHandleReceive handler) {
		receive(buffer, handler, getDefaultPriority());
	}
	
	/**
	 * A nonblocking DatagramChannel returns 0 when it cannot take the datagram yet, which becomes
	 * buffer_too_small so the caller can queue the task and retry on write readiness.
	 */
	private IOError do_send(DatagramChannel channel, SendTask task) {
		try {
			int count = channel.send(task.getBuffer(), task.getAddress());
			increase_write_count(count);
			return count == 0 ? IOError.buffer_too_small : IOError.OK;
		} catch (ClosedChannelException e) {
			return IOError.channel_closed;
		} catch (IOException e) {
			return IOError.write_error;
		}
	}

	/**
	 * Sends at once only when nothing is queued, so a new datagram never overtakes waiting ones;
	 * only a full socket buffer falls through to queueing, while success or any other error
	 * completes the task immediately.
	 */
	public void send(ByteBuffer buffer, SocketAddress address, IHandleSend handler, int priority) {
		SendTask task = new SendTask(buffer, address, Math.min(priority, ASocket.MAX_PRIORITY), handler);

		if (cancelled()) {
			ioservice.callback_add(task, IOError.operation_cancelled);
			return;
		}
		
		// An empty buffer completes with OK without touching the channel.
		if (buffer.hasRemaining() == false) {
			ioservice.callback_add(task, IOError.OK);
			return;
		}
		
		SelectionKey key = getKey();
		
		if (key == null) {
			try {
				key = open();
			} catch (IOException e) {
				ioservice.callback_add(task, IOError.open_channel_error);
				return;
			}
			setKey(key);
		}

		if (sends.isEmpty()) {
			IOError error = do_send((DatagramChannel) key.channel(), task);
			if (error != IOError.buffer_too_small) {
				ioservice.callback_add(task, error);
				
				if (error.isOK() == false) {
					// Any real send error cancels the key, ending the socket's registration.
					ioservice.cancel_key(key);
				}
				
				return;
			}
		}
		
		sends.add(task);
		
		// Write interest is armed only when the queue goes from empty to one task; later additions
		// rely on the interest already set.
		if (sends.size() == 1) {
			key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
		}
	}

	public void send(ByteBuffer buffer, SocketAddress address, IHandleSend handler) {
		send(buffer, address, handler, getDefaultPriority());
	}
	
	/**
	 * Runs on write readiness: takes the first queued task, sends it and reports the result; a
	 * buffer_too_small result goes to that task's handler as well and is not retried.
	 */
	void send_ready() {
		SendTask task = sends.poll();
		
		SelectionKey key = getKey();

		IOError ioerror = do_send((DatagramChannel) key.channel(), task);
		ioservice.callback_add(task, ioerror);

		if (ioerror == IOError.OK || ioerror == IOError.buffer_too_small) {
			if (sends.isEmpty()) {
				// Masking with OP_READ keeps only read interest, clearing write interest once the
				// queue is empty.
				key.interestOps(key.interestOps() & SelectionKey.OP_READ);
			}
		} else {
			ioservice.cancel_key(key);
		}
	}

	/**
	 * Runs on read readiness: receives one datagram into the pending task's buffer and counts the
	 * bytes as the change in position, e.g. position 10 moving to 58 counts 48.
	 */
	void receive_ready() {
		SelectionKey key = getKey();

		DatagramChannel sc = (DatagramChannel) key.channel();

		IOError error = IOError.OK;
		
		try {
			int pos = receive_task.getBuffer().position();
			SocketAddress sender = sc.receive(receive_task.getBuffer());
			
			// A null sender means no datagram was waiting, which is treated as a read error.
			if (sender != null) {
				increase_read_count(receive_task.getBuffer().position() - pos);
				receive_task.setSender(sender);
			} else {
				error = IOError.read_error;
			}
		} catch (ClosedChannelException e) {
			error = IOError.channel_closed;
		} catch (IOException e) {
			error = IOError.read_error;
		}

		if (error.isOK()) {
			// Masking with OP_WRITE keeps only write interest, since no receive is pending once
			// this one completes.
			key.interestOps(key.interestOps() & SelectionKey.OP_WRITE);
		} else {
			ioservice.cancel_key(key);
		}
		
		ioservice.callback_add(receive_task, error);
	
		receive_task = null;
	}

	@Override
	void read_ready() {
		if (connected) {
			super.read_ready();
		} else {
			receive_ready();
		}
	}

	@Override
	void write_ready() {
		if (connected) {
			super.write_ready();
		} else {
			send_ready();
		}
	}
	
	@Override
	void retrieve_tasks_and_clear(IOError error) {
		if (receive_task != null) {
			ioservice.callback_add(receive_task, error);
			receive_task = null;
		}
		
		while (!sends.isEmpty()) {
			ioservice.callback_add(sends.poll(), error);
		}
		
		super.retrieve_tasks_and_clear(error);
	}

	/**
	 * Registers with interest ops 0; interest is added only when a receive or a queued send needs
	 * it.
	 */
	private SelectionKey open() throws IOException {
		DatagramChannel channel = DatagramChannel.open();
		channel.configureBlocking(false);
		return ioservice.register_channel(channel, 0, this);
	}

}
