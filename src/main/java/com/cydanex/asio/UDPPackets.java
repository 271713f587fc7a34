package com.cydanex.asio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.PriorityQueue;

/**
 * Model of a client or server for sending and receiving UDP packets.
 */
public class UDPPackets extends ASocket {
    /**
     * Sends are queued until the channel accepts them.
     */
    private final PriorityQueue<SendTask> sends = new PriorityQueue<SendTask>();
    /**
     * At most one receive is outstanding at a time.
     */
    private ReceiveTask receive_task = null;

    /**
     * Constructor: creates instance with given priority.
     * @param service Manager of asynchronous calls.
     * @param priority Default priority for all calls from this object.
     */
    public UDPPackets(IOService service, int priority) {
        super(service,priority);
    }

    /**
     * Constructor: creates an instance with priority of zero.
     * @param service Manager of asynchronous calls. 
     */
    public UDPPackets(IOService service) {
        super(service);
    }

    /**
     * Binds a local port from which to send packets.
     * @param port The local UDP port from which to send.
     *
     * @return Instance of {@code IOError}. Most common:
     *     {@code OK} for success, and {@code bind_error} for failure.
     *
     */
    public IOError bind(int port) {
        // Opens the channel lazily, registered with no interest ops.
        SelectionKey key = getKey();
        if (key == null) {
            try {
                key = open();
            } catch (IOException ex) {
                return IOError.open_channel_error;
            }
            this.setKey(key);
        }
        try {
            DatagramChannel channel = (DatagramChannel)key.channel();
            channel.socket().bind(new InetSocketAddress(port));
        } catch (IOException ex) {
            return IOError.bind_error;
        }
        return IOError.OK;
    }

    /**
     * Receives a datagram.
     * @param buffer Buffered data to be received.
     * @param handler Communicates operation results through the {@code IHandleReceive}
     *     interface.
     * @param priority Priority at which to perform the receive.
     */
    public void receive(ByteBuffer buffer, IHandleReceive handler, int priority) {
        // The cap keeps receive callbacks below the timer priority.
        ReceiveTask task = new ReceiveTask(buffer,Math.min(priority, ASocket.MAX_PRIORITY),handler);
        if (this.cancelled()) {
            ioservice.callback_add(task,IOError.operation_cancelled);
        } else {
            SelectionKey key = getKey();
            if (key == null) {
                try {
                    key = open();
                } catch (IOException ex) {
                    ioservice.callback_add(task,IOError.open_channel_error);
                    return;
                }
                setKey(key);
            }
            // A second receive while one is pending gets already_reading and leaves the first
            // untouched.
            if (receive_task == null) {
                receive_task = task;
                key.interestOps(key.interestOps() | SelectionKey.OP_READ);
            } else {
                ioservice.callback_add(task,IOError.already_reading);
            }
        }
    }

    /**
     * Overloaded method for {@link UDPPackets#receive(ByteBuffer, IHandleReceive, int) }.
     * Uses the default priority.
     */
    public void receive(ByteBuffer buffer, IHandleReceive handler) {
        this.receive(buffer,handler,this.getDefaultPriority());
    }

    /**
     * Sends a packet.
     * @param buffer Buffered data to be packaged.
     * @param address Address of the server to which to send packets.
     * @param handler Communicates information regarding packet send.
     * @param priority Priority at which to perform send.
     */
    public void send(ByteBuffer buffer, SocketAddress address, IHandleSend handler, int priority) {
        SendTask task = new SendTask(buffer,address,Math.min(priority, ASocket.MAX_PRIORITY),handler);
        if (this.cancelled()) {
            ioservice.callback_add(task,IOError.operation_cancelled);
        } else {
            // An empty buffer is reported as sent without touching the channel.
            if (!buffer.hasRemaining()) {
                // Nothing to send: report success without touching the channel
                ioservice.callback_add(task,IOError.OK);
            } else {
                SelectionKey key = getKey();
                if (key == null) {
                    try {
                        key = open();
                    } catch (IOException ex) {
                        ioservice.callback_add(task,IOError.open_channel_error);
                        return;
                    }
                    setKey(key);
                }
                // An immediate send is tried only when nothing is queued, so packets leave in
                // queue order.
                if (sends.isEmpty()) {
                    IOError error = do_send((DatagramChannel)key.channel(),task);
                    // buffer_too_small means the datagram was not sent at all. It is queued and
                    // retried when the channel becomes writable.
                    if (error != IOError.buffer_too_small) {
                        ioservice.callback_add(task,error);
                        if (!error.isOK()) {
                            // Any other failure closes the channel and key.
                            ioservice.cancel_key(key);
                        }
                        return;
                    }
                }
                sends.add(task);
                // Write interest is added only for the first queued send. Later sends are already
                // covered by it.
                if (sends.size() == 1) {
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                }
            }
        }
    }

    /**
     * Sends a packet.
     * @param buffer Buffered data to be packaged.
     * @param address Address of the server to which to send packets.
     * @param handler Communicates information regarding packet send.
     */
     public void send(ByteBuffer buffer, SocketAddress address, IHandleSend handler) {
        this.send(buffer, address, handler, getDefaultPriority());
    }

    /**
     * Masking with OP_READ drops write interest once the queue is empty and keeps any pending
     * receive.
     */
    @Override
    void write_ready() {

        // If sends is not empty, there are handlers waiting. One of these is
        // associated with the current write_ready call executed as
        // callback from within the service.

        SendTask task = sends.poll();
        SelectionKey key = getKey();
        IOError error = do_send((DatagramChannel)key.channel(),task);
        ioservice.callback_add(task,error);
        if ((error != IOError.OK) && (error!=IOError.buffer_too_small)) {
            // Cancel the key on failure
            ioservice.cancel_key(key);
        } else if (sends.isEmpty()) {
            key.interestOps(key.interestOps() & SelectionKey.OP_READ);
        }
    }

    @Override
    void read_ready() {
        SelectionKey key = getKey();
        // In non-blocking mode receive returns null when no datagram is available. This code
        // treats that as read_error.
        DatagramChannel sc = (DatagramChannel)key.channel();
        IOError error = IOError.OK;
        try {
            int pos = receive_task.getBuffer().position();
            SocketAddress sender = sc.receive(receive_task.getBuffer());
            if (sender != null) {
                // Bytes read is the position advance. Example: position 10 before and 58 after
                // counts 48 bytes.
                increase_read_count(receive_task.getBuffer().position()-pos);
                receive_task.setSender(sender);
            } else {
                error = IOError.read_error;
            }
        } catch (ClosedChannelException ex) {
            error = IOError.channel_closed;
        } catch (IOException ex) {
            error = IOError.read_error;
        }
        if (error.isOK()) {
            // Drops read interest and keeps write interest. The next receive call re-arms reading.
            key.interestOps(key.interestOps() & SelectionKey.OP_WRITE);
        } else {
            ioservice.cancel_key(key);
        }
        ioservice.callback_add(receive_task,error);
        // Cleared after queuing, because the callback runs later from the queue.
        receive_task = null;
    }

    private IOError do_send(DatagramChannel channel, SendTask task) {
        try {
            // A datagram is sent whole or not at all, so a count of 0 means nothing was written.
            int count = channel.send(task.getBuffer(),task.getAddress());
            increase_write_count(count);
            return count == 0 ? IOError.buffer_too_small : IOError.OK;
        } catch (ClosedChannelException ex) {
            return IOError.channel_closed;
        } catch (IOException ex) {
            return IOError.write_error;
        }
    }

    @Override
    void retrieve_tasks_and_clear(IOError error) {
        if (receive_task != null) {
            ioservice.callback_add(receive_task,error);
            receive_task = null;
        }
        while (!sends.isEmpty()) {
            ioservice.callback_add(sends.poll(),error);
        }
    }

    // Registers with no interest; callers set read or write interest themselves.
    private SelectionKey open() throws IOException {
        // Registered with no interest ops, and this socket as the attachment. Callers add read or
        // write interest themselves.
        DatagramChannel channel = DatagramChannel.open();
        channel.configureBlocking(false);
        return ioservice.register_channel(channel, 0, this);
    }
}
