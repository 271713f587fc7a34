/*
 * Holds one pending write's buffer and handler; callHandler passes the task's recorded IOError to
 * that handler.
 */
package com.cydanex.asio;

import java.nio.ByteBuffer;

class WriteTask extends ATaskObject {

	private final ByteBuffer buffer;
	private final IHandleWrite handler;
	
	WriteTask(ByteBuffer buffer, int priority, IHandleWrite handler) {
		super(priority);
		this.buffer = buffer;
		this.handler = handler;
	}
	
	ByteBuffer getBuffer() {
		return buffer;
	}

	@Override
	void callHandler() {
		handler.handle_write(getIOError());
	}

}
