package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Model of a client connection that connects to a TCP server.
 */
public class TCPSocket extends AConnectedSocket {
    
    /**
     * Constructor: create with a default priority of zero.
     * @param service Manager of asynchronous calls.
     */
    public TCPSocket(IOService service) {
        super(service);
    }
    
    /**
     * Constructor.
     * @param service Manager of asynchronous calls.
     * @param priority Default priority for all calls from this object.
     */
    public TCPSocket(IOService service, int priority) {
        super(service, priority);
    }
    
    /**
     * Connects to a server with the given server address.
     * @param address Address of the server to which to connect.
     * @param handler Communicates operation results through the {@code IHandleConnect}
     *     interface.
     */
    public void connect(SocketAddress address, IHandleConnect handler) {
        // The handler always receives exactly one callback from this method or from later connect
        // processing.
        ConnectTask task = new ConnectTask(this,address,getDefaultPriority(),handler);
        if (this.cancelled()) {
            // A cancelled socket never opens a channel. The handler just receives
            // operation_cancelled.
            ioservice.callback_add(task,IOError.operation_cancelled);
        } else {
            SelectionKey key = getKey();
            // A key cancelled by a read or write error is replaced by a new connection.
            if (key != null && key.isValid()) {
                // A ConnectTask attachment means a connect is still pending. Any other
                // attachment means the socket is already connected.
                IOError error = 
                    (key.attachment() instanceof ConnectTask ? IOError.already_connecting : IOError.already_connected); 
                ioservice.callback_add(task,error);
            } else {
                SocketChannel channel = null;
                try {
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    // In non-blocking mode this usually returns false at once. Completion is then
                    // signalled by OP_CONNECT and handled through ConnectTask.do_connect in
                    // IOService.process_keys; a connect that completes at once is reported here.
                    boolean connected = channel.connect(task.getAddress());
                    // The task is the key's attachment, so process_keys and close_down can find
                    // it; a connected channel carries the socket, as after do_connect.
                    key = ioservice.register_channel(channel, connected ? 0 : SelectionKey.OP_CONNECT, connected ? this : task);
                    setKey(key);
                    if (connected) ioservice.callback_add(task,IOError.OK);
                } catch (Exception ex) {
                    try { 
                        // Close the half-opened channel so a failed connect does not leave it
                        // open.
                        if (channel!=null) channel.close(); 
                    } catch (Exception ex2) {}
                    ioservice.callback_add(task,IOError.open_channel_error);
                }
            }
        }
    }
}
