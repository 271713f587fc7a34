/*
 * Writes a string as one line: encodes it with the platform default charset, appends the chosen
 * terminator (CR unless setTerminator changes it), and passes the buffer to the socket's write.
 * The write completion is adapted to IHandleWriteString.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;

public class StringWriter {

	private static final byte CR = 13;
	private static final byte LF = 10;
	
	private TCPSocket socket;
	
	public enum Terminator {
		CR, LF, CRLF
	}
	
	private Terminator terminator = Terminator.CR;
	
	private class HandlerHelper implements IHandleWrite {
		
		private final IHandleWriteString handler;
		
		public HandlerHelper(IHandleWriteString handler) {
			this.handler = handler;
		}
		
		@Override
		public void handle_write(IOError error) {
			handler.handle_write_string(error);
		}
		
	}
	
	public StringWriter(TCPSocket socket) {
		this.socket = socket;
	}
	
	public TCPSocket socket() {
		return socket;
	}
	
	public void setTerminator(Terminator terminator) {
		this.terminator = terminator;
	}

	public void write_string(String string, IHandleWriteString handler) {
		byte[] bytes = string.getBytes();
		// room for the encoded text plus up to two terminator bytes
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 2);
		buffer.put(bytes);
		
		switch (terminator) {
		case CR:
			buffer.put(CR);
			break;
			
		case LF:
			buffer.put(LF);
			break;
			
		case CRLF:
			buffer.put(CR);
			buffer.put(LF);
			break;
		}
		
		// Flip limits the write to the bytes put, so an unused terminator slot is never sent.
		buffer.flip();

		socket.write(buffer, new HandlerHelper(handler));
	}

}
