/*
 * Pairs a read's buffer with its handler at a priority; when the service runs it, the queued error
 * goes to handle_read.
 */
package com.cydanex.asio;

import java.nio.ByteBuffer;

class ReadTask extends ATaskObject {
    private final ByteBuffer buffer;
    private final IHandleRead handler;
    ReadTask(ByteBuffer buffer, int priority, IHandleRead handler) {
        super(priority);
        this.buffer = buffer;
        this.handler = handler;
    }
    ByteBuffer getBuffer() {
        return buffer;
    }
    @Override
    void callHandler() {
        handler.handle_read(this.getIOError());
    }
}
