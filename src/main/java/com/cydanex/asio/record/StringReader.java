/*
 * Reads CR- or LF-terminated lines from a TCP socket and hands each line to one queued handler in
 * call order. check_tasks parses the buffered bytes for as many waiting handlers as it can, asks
 * for more data when a line is incomplete, and collects finished lines in to_call. Those lines are
 * delivered afterwards, through an IOService custom callback when read_string triggered the parse,
 * or directly from the read completion.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class StringReader {

	private static final byte CR = 13;
	private static final byte LF = 10;
	
	private final TCPSocket socket;
	private final ByteBuffer read_buffer;
	/**
	 * Text of a line still waiting for its terminator, carried across reads.
	 */
	private String parsed_string = new String();
	/**
	 * Set after a CR so an LF right after it is skipped, making CRLF count as one terminator; it
	 * stays set until a byte is available to check.
	 */
	private boolean eat_newline = false;

	private Queue<IHandleReadString> read_tasks = new LinkedList<>();
	private Queue<Callback> to_call = new LinkedList<>();

	private static class Callback {
		
		private final IHandleReadString handler;
		private final String string;
		
		Callback(IHandleReadString handler, String string) {
			this.handler = handler;
			this.string = string;
		}
		
		void call_handler() {
			handler.handle_read_string(string, IOError.OK);
		}
		
	}
	
	public StringReader(TCPSocket socket) {
		this.socket = socket;
		read_buffer = ByteBuffer.allocate(512);
	}
	
	public TCPSocket socket() {
		return socket;
	}
	
	private void check_eat_newline() {
		if (eat_newline && read_buffer.hasRemaining()) {
			read_buffer.mark();
			if (read_buffer.get() != LF) {
				read_buffer.reset();
			}
			eat_newline = false;
		}
	}
	
	/**
	 * Consumes bytes up to and including the first CR or LF; e.g. buffered ab CR LF cd gives the
	 * line ab, then the next call skips the LF and keeps cd as a partial line. Returns false when
	 * the buffer runs out first.
	 */
	private boolean parse_string(IHandleReadString handler) {
		int start = read_buffer.position();
		int length = 0;
		
		while (read_buffer.hasRemaining()) {
			byte ch = read_buffer.get();
			++length;
			
			if (ch == LF || ch == CR) {
				if (ch == CR) {
					eat_newline = true;
				}
				
				// length - 1 excludes the terminator; the bytes are decoded with the platform
				// default charset.
				parsed_string = parsed_string.concat(new String(read_buffer.array(), start, length - 1));
				to_call.add(new Callback(handler, parsed_string));
				parsed_string = new String();

				return true;
			}
		}
		
		parsed_string = parsed_string.concat(new String(read_buffer.array(), start, length));
		
		return false;
	}

	private final IHandleRead readSomeHandler = new IHandleRead() {
		
		@Override
		public void handle_read(IOError error) {
			if (error.isOK()) {
				check_tasks();
				call_callbacks();
			} else {
				for (IHandleReadString handler : read_tasks) {
					handler.handle_read_string(null, error);
				}
				read_tasks.clear();
				read_buffer.clear();
			}
		}
	};
	
	private void check_tasks() {
		// Flips to read mode for parsing; the compact at the end keeps the unparsed bytes and
		// returns to write mode.
		read_buffer.flip();
		
		while (!read_tasks.isEmpty()) {
			check_eat_newline();
			IHandleReadString handler = read_tasks.peek();
			if (parse_string(handler)) {
				read_tasks.remove();
			} else {
				socket.read_some(read_buffer, readSomeHandler);
				break;
			}
		}
		
		read_buffer.compact();
	}
	
	private void call_callbacks() {
		// The queue is swapped out before any handler runs, so lines produced by a handler's own
		// read_string call land in the new queue.
		Queue<Callback> tmp = to_call;
		to_call = new LinkedList<Callback>();
		
		for (Callback callback : tmp) {
			callback.call_handler();
		}
	}
	
	private final IHandleCustomCallback customHandler = new IHandleCustomCallback() {
		
		@Override
		public void handle_custom_callback() {
			call_callbacks();
		}
	};

	public void read_string(IHandleReadString handler) {
		read_tasks.add(handler);
		check_tasks();
		
		if (!to_call.isEmpty()) {
			socket.getIOService().add_custom_callback(customHandler);
		}
	}
	
}
