/*
 * Watches a TCP connection for incoming traffic by pairing a RecordReader with a timer. The
 * wrapping Factory decodes ID-0 records as KeepAliveRecord and hands every other ID to the
 * caller's factory. Each successful read pushes the deadline forward and issues the next read.
 * Expiry or a read failure goes to error_handler, while real records go to read_handler. cancel
 * clears both fields, which stops the read/re-arm cycle.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class RecordReaderKeepAlive implements IHandleTimeout, IHandleReadRecord {
    private RecordReader record_reader;
    private final IHandleReadRecordKeepAlive read_handler;
    private final IHandleKeepAliveError error_handler;
    private Timer timer;
    private final long interval;
    
    /**
     * Decodes ID-0 headers itself, so the peer's keep-alives never reach the caller's factory;
     * every other header goes to record_factory.readRecord.
     */
    private static class Factory extends ARecordFactory {
        private final IRecordFactory record_factory;
        
        public Factory(IRecordFactory record_factory) {
            this.record_factory = record_factory;
        }
        
        @Override
        public IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
            return
                    header.getID() == KeepAliveRecord.id
                    ? new KeepAliveRecord(buffer)
                    : record_factory.readRecord(header,buffer);
        }
    };

    /**
     * Starts the first read and then arms and waits on the timer, so monitoring is running as soon
     * as the constructor returns; interval is passed straight to Timer.set_from_now.
     */
    public RecordReaderKeepAlive(
            TCPSocket socket,
            IRecordFactory record_factory,
            IHandleReadRecordKeepAlive read_handler,
            IHandleKeepAliveError error_handler,
            long interval, int priority )
    {
        this.record_reader = new RecordReader(
                socket,
                new Factory(record_factory),
                priority);
        this.read_handler = read_handler;
        this.error_handler = error_handler;
        this.interval = interval;
        this.timer = new Timer(socket.getIOService());
        record_reader.read_record(this);
        timer.set_from_now(interval);
        timer.wait(this);
    }
    public RecordReaderKeepAlive(
            TCPSocket socket,
            IRecordFactory record_factory,
            IHandleReadRecordKeepAlive read_handler,
            IHandleKeepAliveError error_handler,
            long interval )
    {
        // Same as above, at the socket's default priority.
        this( socket, record_factory, read_handler, error_handler, interval, socket.getDefaultPriority() );
    }
    
    /**
     * Cancels the timer before the reader and drops both references; is_cancelled and the timer
     * check in handle_read_record rely on these fields being null afterwards.
     */
    public void cancel() {
        timer.cancel();
        timer = null;
        record_reader.cancel();
        record_reader = null;
    }
    
    public boolean is_cancelled() {
        return record_reader == null;
    }
    
    public TCPSocket getSocket() {
        return record_reader.socket();
    }
        
    /**
     * An OK error can only arrive from the timer, since failed reads are the only other caller, so
     * it is reported as ReadTimeout; any failed error, from the timer or a read, becomes
     * ReadError.
     */
    private void reportError(IOError error) {
        error_handler.handle_keep_alive_error(error, error.isOK()
                ? IHandleKeepAliveError.KeepAliveError.ReadTimeout
                : IHandleKeepAliveError.KeepAliveError.ReadError );
    }
    
    public void handle_timeout(IOError error) {
        reportError(error);
    }
    
    /**
     * Keep-alive records are dropped but still count as traffic: every successful read, including
     * a null record (which is passed on), moves the deadline interval ahead and issues the next
     * read. A failed read is reported and issues no further read.
     */
    public void handle_read_record(IRecord record, IOError error) {
        if( error.isOK() ) {
            if( record == null || !( record instanceof KeepAliveRecord ) ) {
                read_handler.handle_read_record_keep_alive(record);
            }
            // timer is null once cancel has run, possibly from inside read_handler just above;
            // record_reader is then null too, so neither is touched.
            if( timer != null ) {
                timer.set_from_now(interval);
                record_reader.read_record(this);
            }
        } else {
            reportError(error);
        }
    }
}
