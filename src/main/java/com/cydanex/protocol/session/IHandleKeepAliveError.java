/*
 * Callback interface for keep-alive failures, each tagged with the kind of failure.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IOError;

public interface IHandleKeepAliveError {
    public enum KeepAliveError { ReadTimeout, WriteKeepAliveError, ReadError }
    
    public void handle_keep_alive_error(IOError error, KeepAliveError keepAliveError);
}
