/*
 * Keeps an outgoing connection alive by sending a pre-encoded KeepAliveRecord whenever the timer
 * expires without a write. Caller writes go through write(), which moves the deadline forward when
 * the write is issued. The constructor arms the timer, and each OK timeout sends a keep-alive at
 * MAX_PRIORITY, re-arms and waits again. A failed keep-alive write cancels the timer and reports
 * WriteKeepAliveError. A failed caller write also cancels the timer, but only the caller's handler
 * hears about it.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.RecordWriter;

import java.nio.ByteBuffer;

public class WriterKeepAlive implements IHandleTimeout, IHandleWrite {
    private final TCPSocket socket;
    private final long interval;
    private final Timer timer;
    private final IHandleKeepAliveError error_handler;
    
    /**
     * Encoded once in the static initializer and shared by all instances; only duplicates of it
     * are ever written.
     */
    private static final ByteBuffer keep_alive_buffer;
    
    /**
     * Wraps a caller's write handler so that a failed caller write stops keep-alives before the
     * caller is told; error_handler is not involved.
     */
    private class HandlerHelper implements IHandleWrite {
        private final IHandleWriteKeepAlive write_handler;
        public HandlerHelper( IHandleWriteKeepAlive write_handler ) {
            this.write_handler = write_handler;
        }
        
        public void handle_write( IOError error ) {
            if( !error.isOK() ) {
                timer.cancel();
            }
            write_handler.handle_write_keep_alive(error);
        }
    };
    
    public WriterKeepAlive( TCPSocket socket, IHandleKeepAliveError error_handler, long interval ) {
        this.socket = socket;
        this.interval = interval;
        this.error_handler = error_handler;
        this.timer = new Timer(socket.getIOService());
        timer.set_from_now(interval);
        timer.wait(this);
    }
    
    /**
     * Unlike RecordReaderKeepAlive.cancel, this also cancels the socket itself.
     */
    public void cancel() {
        timer.cancel();
        socket.cancel();
    }
    
    public TCPSocket socket() {
        return socket;
    }
    
    private void reset_timeout() {
        timer.set_from_now(interval);
    }
    
    /**
     * A caller write counts as traffic when it is queued, not when it completes, so the next
     * keep-alive waits a full interval from here.
     */
    public void write( ByteBuffer buffer, IHandleWriteKeepAlive handler, int priority ) {
        socket.write(buffer, new HandlerHelper(handler), priority);
        reset_timeout();
    }
    public void write( ByteBuffer buffer, IHandleWriteKeepAlive handler ) {
        socket.write(buffer, new HandlerHelper(handler));
        reset_timeout();
    }
    
    public void handle_timeout(com.cydanex.asio.IOError error) {
        if( error.isOK() ) {
            // duplicate() gives each write its own position over the shared static buffer, so
            // concurrent sends do not consume it; it goes at the highest priority a caller may give.
            socket.write(keep_alive_buffer.duplicate(),this,TCPSocket.MAX_PRIORITY);
            // Re-arming and waiting again happen only on an OK timeout; a non-OK timeout ends the
            // cycle without any report.
            reset_timeout();
            timer.wait(this);
        }
    }

    /**
     * Receives completions of keep-alive writes only; caller writes complete through
     * HandlerHelper.
     */
    public void handle_write(IOError error) {
        if( ! error.isOK() ) {
            timer.cancel();
            error_handler.handle_keep_alive_error(error,IHandleKeepAliveError.KeepAliveError.WriteKeepAliveError);
        }
    }
    
    static {
        keep_alive_buffer = RecordWriter.allocate_and_encode(new KeepAliveRecord());
    }
}
