/*
 * Callback receiving a decoded record, or null with the failing error.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleReadRecord {
	public void handle_read_record(IRecord record, IOError error);
}
