/*
 * Tests record and line framing over a loopback TCP connection. The connect helper wires an accept
 * handler to a client callback. Server-side readers decode SignIn records or lines, and the client
 * writes and then cancels its socket, so the last read ends in "Read EOF". Events are checked in
 * callback order.
 */
package com.cydanex.asio.record;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;
import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IHandleAccept;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.TracTracProtocol;
import com.cydanex.utils.Duration;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class RecordStreamTest {
    private final IOService service = new IOService();
    private final List<String> events = new ArrayList<>();

    private static SignIn signIn(String identifier) {
        // The custom value is the identifier length, so each event shows which record arrived.
        return new SignIn("g", identifier, identifier.length(), new Duration(1, Duration.Unit.SECONDS));
    }

    /** Accepts one connection with the handler, and connects a client that runs the sender. */
    private void connect(IHandleAccept server, Consumer<TCPSocket> sender) throws Exception {
        int port = IOTestSupport.freeTcpPort();
        new Acceptor(service, port).accept(server);
        TCPSocket client = new TCPSocket(service);
        // The connect error is ignored, and the sender runs whatever the outcome.
        client.connect(new InetSocketAddress("127.0.0.1", port), error -> sender.accept(client));
    }

    @Test
    void recordsWrittenInOneBufferAreReadInOrder() throws Exception {
        String large = "x".repeat(3000);
        connect((socket, error) -> {
            RecordReader reader = new RecordReader(socket, SignIn.signInFactory);
            // All four reads are queued at once. The test expects them to complete in order, with
            // the fourth seeing EOF after the client cancels.
            for (int i = 0; i < 4; i++) {
                reader.read_record((record, e) -> events.add(e + " " + (record == null ? null : ((SignIn)record).get_identifier().length())));
            }
        }, client -> client.write(RecordWriter.allocate_and_encode(List.of(signIn("one"), signIn(large), signIn("three"))),
                error -> client.cancel()));
        IOTestSupport.run(service);
        assertEquals(List.of("OK 3", "OK 3000", "OK 5", "Read EOF null"), events);
    }

    @Test
    void recordAnnouncedPastAGigabyteStillEndsInError() throws Exception {
        connect((socket, error) -> new RecordReader(socket, SignIn.signInFactory).read_record((record, e) -> events.add(e + " " + record)),
                client -> client.write(ByteBuffer.allocate(8).putInt(TracTracProtocol.Major.SignIn).putInt((1 << 30) + 1).flip(),
                        error -> client.cancel()));
        IOTestSupport.run(service);
        assertEquals(List.of("Read EOF null"), events);
    }

    @Test
    void readOneRecordReadsExactlyOne() throws Exception {
        connect((socket, error) -> RecordReader.readOneRecord(socket, SignIn.signInFactory, (record, e) -> {
            events.add(e + " " + record);
            // A second readOneRecord on the same socket is expected to get only the EOF.
            RecordReader.readOneRecord(socket, SignIn.signInFactory, (r, e2) -> events.add(e2 + " " + r));
        }), client -> client.write(RecordWriter.allocate_and_encode(signIn("abc")), error -> client.cancel()));
        IOTestSupport.run(service);
        // This shows SignIn's toString: group, id, custom value, and keep-alive in Duration text.
        assertEquals(List.of("OK group:g, id:abc, custom:3, keep-alive:1s", "Read EOF null"), events);
    }

    @Test
    void linesArriveWholeWhateverTheTerminator() throws Exception {
        connect((socket, error) -> readLines(new StringReader(socket)), client -> {
            StringWriter writer = new StringWriter(client);
            // Written before any setTerminator call, so it uses the writer's initial terminator.
            writer.write_string("cr", e -> {});
            writer.setTerminator(StringWriter.Terminator.LF);
            writer.write_string("lf", e -> {});
            writer.setTerminator(StringWriter.Terminator.CRLF);
            writer.write_string("crlf", e -> {});
            // An empty line must still come through as a line, shown as "OK " with nothing after
            // it.
            writer.write_string("", e -> {});
            writer.write_string("y".repeat(1200), e -> {});
            writer.setTerminator(StringWriter.Terminator.CR);
            writer.write_string("last", e -> client.cancel());
        });
        IOTestSupport.run(service);
        assertEquals(List.of("OK cr", "OK lf", "OK crlf", "OK ", "OK " + "y".repeat(1200), "OK last", "Read EOF null"), events);
    }

    private void readLines(StringReader reader) {
        reader.read_string((line, error) -> {
            events.add(error + " " + line);
            // Reading continues only on OK, so the chain ends after the EOF event.
            if (error.isOK()) readLines(reader);
        });
    }
}
