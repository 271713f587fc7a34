/*
 * Pairs a datagram buffer with its handler; when run, callHandler hands handle_receive the queued
 * error and the sender.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

class ReceiveTask extends ATaskObject {
    private final ByteBuffer buffer;
    private final IHandleReceive handler;
    /**
     * Stays null unless a datagram arrives, as on cancellation or error.
     */
    private SocketAddress sender = null;
    ReceiveTask(ByteBuffer buffer, int priority, IHandleReceive handler) {
        super(priority);
        this.buffer = buffer;
        this.handler = handler;
    }
    ByteBuffer getBuffer() {
        return buffer;
    }
    void setSender(SocketAddress sender) {
        this.sender = sender;
    }
    @Override
    void callHandler() {
        handler.handle_receive(this.getIOError(),sender);
    }
}
