/*
 * Result codes passed to the completion handlers. Only OK means success, and toString gives each
 * constant a readable message.
 */
package com.cydanex.asio;

//
// I/O errors
//
public enum IOError
{
	OK,
	already_accepting,
	bind_error,
	already_connecting,
	already_connected,
	open_channel_error,
	/**
	 * Used when the key is missing or has no socket attached, and when the channel throws
	 * NotYetConnectedException.
	 */
	not_connected,
	connect_error,
	not_connecting,
	/**
	 * Set when the channel throws ClosedChannelException during accept, connect, read or write.
	 */
	channel_closed,
	accept_error,
	not_bound,
	security_error,
	write_error,
	read_error,
	selector_closed,
	select_error,
	operation_cancelled,
	open_selector_error,
	/**
	 * Set when a channel read returns a negative count, which means end of stream; the key is then
	 * cancelled.
	 */
	read_eof,
	/**
	 * Set when a channel write returns a negative count; the key is then cancelled.
	 */
	write_eof,
	already_reading,
	already_waiting,
	buffer_too_small,
	io_error,
	other;
	
	/**
	 * Returns true if error is OK.
	 */
	public boolean isOK() {
		return this == IOError.OK;
	}
	
	/**
	 * Returns true if error is operation canceled.
	 */
	public boolean isCancelled() {
		// Lets a handler tell a call to cancel() apart from a real failure, because cancelled
		// tasks are still called back.
		return this == IOError.operation_cancelled;
	}
	
	/**
	 * Replaces the default constant name. Every constant has its own case, so the final null is
	 * reached only by a constant that lacks one.
	 */
	public String toString() {
		switch (this) {
		case OK:
			return "OK";
		case already_accepting:
			return "Already accepting";
		case bind_error:
			return "Bind error";
		case already_connecting:
			return "Already connecting";
		case already_connected:
			return "Already connected";
		case open_channel_error:
			return "Open channel error";
		case not_connected:
			return "Not connected";
		case connect_error:
			return "Connect error";
		case not_connecting:
			return "Not connecting";
		case channel_closed:
			return "Channel closed";
		case accept_error:
			return "Accept error";
		case not_bound:
			return "Not bound";
		case security_error:
			return "Security error";
		case write_error:
			return "Write error";
		case read_error:
			return "Read error";
		case selector_closed:
			return "Selector closed";
		case select_error:
			return "Select error";
		case operation_cancelled:
			return "Operation cancelled";
		case open_selector_error:
			return "Open selector error";
		case read_eof:
			return "Read EOF";
		case write_eof:
			return "Write EOF";
		case already_reading:
			return "Already reading";
		case already_waiting:
			return "Already waiting";
		case buffer_too_small:
			return "Buffer too small";
		case io_error:
			return "I/O error";
		case other:
			return "Other error";
		}
		return null;
	}
}
