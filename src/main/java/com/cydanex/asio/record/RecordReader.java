/*
 * Turns a TCP byte stream into records described by an IRecordFactory. Callers queue handlers with
 * read_record, and check_buffer parses at most one record out of a shared growable buffer, asking
 * socket.read_some for more when the buffered bytes are short. Each parsed record is delivered
 * through an IOService custom callback at this reader's priority; that callback serves the oldest
 * handler and then parses for the next, so records reach handlers in call order. The static
 * readOneRecord reads a single record on its own, with buffers sized exactly to header and body.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class RecordReader {

	private final TCPSocket socket;
	private final IRecordFactory record_factory;
	
	/**
	 * Handlers waiting for a record, oldest first; the head is served by the next parsed record.
	 */
	private final Queue<IHandleReadRecord> read_tasks = new LinkedList<>();
	private final int priority;
	
	/**
	 * Kept in write mode between parses: position marks the end of received data, and the bytes
	 * from rec_start up to it are not yet consumed.
	 */
	private ByteBuffer read_buffer;
	
	private class ReadCallback implements IHandleCustomCallback {

		private final IRecord record;
		
		public ReadCallback(IRecord record) {
			this.record = record;
		}
		
		@Override
		public void handle_custom_callback() {
			// The handler is removed only after it runs, so a read_record call made from inside it
			// sees a non-empty queue and does not start a second parse.
			IHandleReadRecord handler = read_tasks.peek();
			handler.handle_read_record(record, IOError.OK);
			read_tasks.remove();
			
			if (!read_tasks.isEmpty()) {
				check_buffer();
			}
		}
		
	}
	
	public RecordReader(TCPSocket socket, IRecordFactory record_factory, int priority) {
		this.socket = socket;
		this.record_factory = record_factory;
		this.priority = priority;
		
		read_buffer = ByteBuffer.allocate(1024);
	}

	public RecordReader(TCPSocket socket, IRecordFactory record_factory) {
		this(socket, record_factory, socket.getDefaultPriority());
	}
	
	public TCPSocket socket() {
		return socket;
	}
	
	/**
	 * Offset in read_buffer where the next unparsed record begins.
	 */
	private int rec_start = 0;
	
	/**
	 * Returns 0 after consuming a record, otherwise the total bytes that record needs; e.g. an
	 * 8-byte header naming 100 body bytes with only 50 bytes buffered returns 108.
	 */
	private int parse_record() {
		int headerSize = record_factory.getHeaderSize();
		
		if (read_buffer.remaining() < headerSize) {
			return headerSize;
		}
		
		int pos = read_buffer.position();
		IRecordHeader header = record_factory.readHeader(read_buffer);
		pos += headerSize;
		
		int recordSize = header.getRecordSize();
		
		if (read_buffer.remaining() < recordSize) {
			return headerSize + recordSize;
		}
		
		IRecord record = record_factory.readRecord(header, read_buffer);
		pos += recordSize;
		// Position is set from the sizes rather than left where readRecord stopped, so the next
		// record starts right after this one's declared size.
		read_buffer.position(pos);
		
		socket.getIOService().add_custom_callback(new ReadCallback(record), priority);
		
		return 0;
	}
	
	/**
	 * Doubles the capacity until it reaches minsize (1024 with minsize 3000 gives 4096), then
	 * copies the unconsumed bytes between position and limit to the front of the new buffer, which
	 * is left in write mode.
	 */
	private void expand_read_buffer(int minsize) {
		int newsize = read_buffer.capacity();
		
		while (newsize < minsize) {
			// Doubling past the largest int would overflow, so the last step takes minsize itself.
			newsize = newsize > Integer.MAX_VALUE / 2 ? minsize : newsize * 2;
		}
		
		ByteBuffer new_buffer = ByteBuffer.allocate(newsize);
		new_buffer.put(read_buffer);
		read_buffer = new_buffer;
	}
	
	private final IHandleRead readSomeCallback = new IHandleRead() {
		
		@Override
		public void handle_read(IOError error) {
			// New bytes have been appended, so parsing is retried from rec_start.
			if (error.isOK()) {
				check_buffer();
			} else {
				// An error fails every waiting handler with a null record and drops the buffered
				// data.
				for (IHandleReadRecord handler : read_tasks) {
					handler.handle_read_record(null, error);
				}
				read_tasks.clear();
				read_buffer.clear();
			}
		}
		
	};
	
	/**
	 * Switches to read mode over rec_start up to the end of received data before parsing.
	 */
	private void check_buffer() {
		read_buffer.limit(read_buffer.position());
		read_buffer.position(rec_start);
		
		int size = parse_record();
		
		// After a parsed record, rec_start advances and the buffer goes back to write mode with
		// its data kept; the next parse waits for the delivery callback.
		if (size == 0) {
			rec_start = read_buffer.position();
			read_buffer.position(read_buffer.limit());
			read_buffer.limit(read_buffer.capacity());
		} else {
			// Rewinding to rec_start undoes the header read, so the same record is parsed again
			// from its start once more data arrives.
			read_buffer.position(rec_start);
			
			if (size > read_buffer.capacity()) {
				expand_read_buffer(size);
			} else {
				// compact moves the unconsumed bytes to offset 0, which is why rec_start resets to
				// 0.
				read_buffer.compact();
			}
			
			rec_start = 0;
			
			socket.read_some(read_buffer, readSomeCallback);
		}
	}
	
	/**
	 * Only the first queued handler starts parsing; later ones are served by the callback chain.
	 */
	public void read_record(IHandleReadRecord handler) {
		read_tasks.add(handler);

		if (read_tasks.size() == 1) {
			check_buffer();
		}
	}

	public void cancel() {
		socket.cancel();
	}
	
	public boolean cancelled() {
		return socket.cancelled();
	}
	
	/**
	 * Repeats read_some until the buffer is full or an error arrives, then calls the handler
	 * exactly once.
	 */
	private static class ReadWholeBuffer implements IHandleRead {
		
		private final TCPSocket socket;
		private final ByteBuffer buffer;
		private final IHandleRead handler;
		
		private ReadWholeBuffer(TCPSocket socket, ByteBuffer buffer, IHandleRead handler) {
			this.socket = socket;
			this.buffer = buffer;
			this.handler = handler;
		}
		
		public static void read(final TCPSocket socket, final ByteBuffer buffer, final IHandleRead handler) {
			new ReadWholeBuffer(socket, buffer, handler).start();
		}
		
		public void start() {
			socket.read_some(buffer, this);
		}
		
		public void handle_read(IOError error) {
			if (!error.isOK() || !buffer.hasRemaining()) {
				handler.handle_read(error);
			} else {
				socket.read_some(buffer, this);
			}
		}
		
	}
	
	/**
	 * Reads exactly one header, sizes the body buffer from it, reads exactly that many bytes and
	 * decodes them; a read error at either stage yields a null record.
	 */
	public static void readOneRecord(final TCPSocket socket, final IRecordFactory factory, final IHandleReadRecord handler) {
		final ByteBuffer headerBuffer = ByteBuffer.allocate(factory.getHeaderSize());
		
		ReadWholeBuffer.read(socket, headerBuffer, new IHandleRead() {
			@Override
			public void handle_read(IOError error) {

				if (error.isOK()) {
					headerBuffer.flip();

					final IRecordHeader header = factory.readHeader(headerBuffer);
					final ByteBuffer recordBuffer = ByteBuffer.allocate(header.getRecordSize());
				
					ReadWholeBuffer.read(socket, recordBuffer, new IHandleRead() {

						@Override
						public void handle_read(IOError error) {
							IRecord record = null;
							
							if (error.isOK()) {
								recordBuffer.flip();
								record = factory.readRecord(header, recordBuffer);
							}
							
							handler.handle_read_record(record, error);
						}
					});
				} else {
					handler.handle_read_record(null, error);
				}
				
			}
		});
	}
	
}
