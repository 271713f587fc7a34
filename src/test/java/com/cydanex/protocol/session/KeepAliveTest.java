/*
 * Runs a RecordReaderKeepAlive on the server side of a loopback connection and checks what it
 * reports for a client that keeps the line alive, one that stays silent and one that closes. Every
 * outcome goes into the shared events list. The first record or real error calls stop(), which
 * cancels the reader and the acceptor. Each test compares the whole list after IOTestSupport.run
 * returns.
 */
package com.cydanex.protocol.session;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;
import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.protocol.SignIn;
import com.cydanex.utils.Duration;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class KeepAliveTest {
    private final IOService service = new IOService();
    private final List<String> events = new ArrayList<>();
    private Acceptor acceptor;
    private RecordReaderKeepAlive reader;

    /**
     * Errors marked cancelled are not recorded, so only real errors reach events.
     */
    private final IHandleKeepAliveError errors = (error, kind) -> {
        if (!error.isCancelled()) events.add(kind + " " + error);
    };

    /** Starts a keep-alive reader with the interval on the accepted socket; the client runs the sender. */
    private void start(long readInterval, Consumer<TCPSocket> sender) throws Exception {
        int port = IOTestSupport.freeTcpPort();
        acceptor = new Acceptor(service, port);
        // The reader is assigned inside the accept callback. stop() is only reached from the
        // reader's own callbacks, so reader is set by then.
        acceptor.accept((socket, error) -> reader = new RecordReaderKeepAlive(socket, SignIn.signInFactory, record -> {
            events.add("record " + record);
            stop();
        }, (e, kind) -> {
            errors.handle_keep_alive_error(e, kind);
            // Stops on the first real error; cancelled errors trigger no further stop().
            if (!e.isCancelled()) stop();
        }, readInterval));
        TCPSocket client = new TCPSocket(service);
        client.connect(new InetSocketAddress("127.0.0.1", port), error -> sender.accept(client));
    }

    private void stop() {
        // The guard keeps an already cancelled reader from being cancelled again.
        if (!reader.is_cancelled()) reader.cancel();
        acceptor.cancel();
    }

    @Test
    void idleWriterSendsKeepAlivesThatTheReaderDrops() throws Exception {
        // The reader allows 400 ms of silence, while the record only comes after 600 ms. The test
        // therefore passes only if the writer's 25 ms keep-alives reach the reader in between
        // without being delivered as records.
        start(400, client -> {
            WriterKeepAlive writer = new WriterKeepAlive(client, errors, 25);
            Timer later = new Timer(service);
            later.set_from_now(600);
            later.wait(error -> writer.write(RecordWriter.allocate_and_encode(new SignIn("g", "id", 1, Duration.zero)), e -> {
                events.add("wrote " + e);
                writer.cancel();
            }));
        });
        IOTestSupport.run(service);
        assertEquals(List.of("wrote OK", "record group:g, id:id, custom:1, keep-alive:0ms"), events);
        // the SignIn is 27 bytes, each keep-alive 8
        assertTrue(service.get_read_count() >= 27 + 5 * 8, "bytes read: " + service.get_read_count());
    }

    @Test
    void silentPeerGivesReadTimeout() throws Exception {
        // With a 100 ms interval and a client that never writes, the reader reports ReadTimeout.
        start(100, client -> {});
        IOTestSupport.run(service);
        assertEquals(List.of("ReadTimeout OK"), events);
    }

    @Test
    void closedPeerGivesReadError() throws Exception {
        // The client closes at once, so the read ends with EOF long before the 5000 ms interval.
        start(5000, TCPSocket::cancel);
        IOTestSupport.run(service);
        assertEquals(List.of("ReadError Read EOF"), events);
    }
}
