/*
 * Callback receiving one line of text, or null with the failing error.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleReadString {
	public void handle_read_string(String string, IOError error);
}
