/*
 * Holds a datagram's buffer, destination and handler. UDPPackets queues these by priority, passes
 * buffer and address to channel.send, and reports the outcome through handle_send.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

class SendTask extends ATaskObject {
    private final ByteBuffer buffer;
    private final SocketAddress address;
    private final IHandleSend handler;
    
    SendTask(ByteBuffer buffer, SocketAddress address, int priority, IHandleSend handler) {
        super(priority);
        this.buffer = buffer;
        this.address = address;
        this.handler = handler;
    }
    
    ByteBuffer getBuffer() {
        return buffer;
    }
    SocketAddress getAddress() {
        return address;
    }
    
    @Override
    void callHandler() {
        handler.handle_send(this.getIOError());
    }
}
