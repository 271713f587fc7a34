/*
 * Callback told the outcome of writing one terminated string.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleWriteString {
	public void handle_write_string(IOError error);
}
