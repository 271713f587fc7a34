/*
 * Callback receiving the result of a caller's write made through WriterKeepAlive.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IOError;

public interface IHandleWriteKeepAlive {
    public void handle_write_keep_alive(IOError error);
}
