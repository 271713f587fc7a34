/*
 * Starts a listener and a persistent client on one IOService. Port and keep-alive interval come
 * from the command line, and the interval is shared by both keep-alive objects. The accept
 * callback builds the reader, and the connect callback builds the writer. Both objects live in
 * static fields, so the reader's record handler can cancel the writer as well as itself and the
 * acceptor. service.run blocks this thread until that cancellation leaves nothing pending.
 */
import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IOService;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.asio.session.PersistentConnect;
import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Log4jLogger;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.TracTracDefaults;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.programparameters.DurationParameter;
import com.cydanex.utils.programparameters.IntParameter;

import java.net.InetSocketAddress;

/**
 * A server and a client on one IOService: the client signs in through a keep-alive writer, the
 * server logs the sign-in it reads, then both are cancelled so run() returns.
 */
public class SignInExample {
    /**
     * Assigned only inside the connect callback. The server's record handler reads it later, after
     * the client's write has gone out.
     */
    private static WriterKeepAlive writer;
    /**
     * Kept as a field because the record handler cancels this same reader. A lambda can't refer to
     * a local that is still being initialised by the expression that contains the lambda.
     */
    private static RecordReaderKeepAlive reader;

    public static void main(String[] args) {
        // The port must fall within 1024..65535; the default comes from TracTracDefaults.
        IntParameter port = new IntParameter("port", "TCP port to listen on", 1024, 65535, TracTracDefaults.MobileServer_port);
        DurationParameter keepalive = new DurationParameter("keepalive", "keep-alive interval", TracTracDefaults.DefaultKeepAlive);
        // When parsing fails, the program exits with status 1 before any socket or logger is set
        // up.
        if (!TracTracDefaults.parseParameters(args, port, keepalive)) System.exit(1);

        Configurator.init(Level.INFO, Log4jLogger.LOG4J, PrintStreamLogger.STDOUT);
        final Logger logger = Logger.getLogger(SignInExample.class);
        // Converted once to milliseconds, which is what both keep-alive constructors receive.
        final long interval = keepalive.getDuration().inMillis();
        final IOService service = new IOService();
        final Acceptor acceptor = new Acceptor(service, port.getInt());
        // Cancellation errors are expected during shutdown, so only other errors are logged as
        // warnings.
        final IHandleKeepAliveError onError = (error, kind) -> {
            if (!error.isCancelled()) logger.warn(kind + ": " + error);
        };

        acceptor.accept((socket, error) -> {
            if (!error.isOK()) { logger.error("accept: " + error); return; }
            reader = new RecordReaderKeepAlive(socket, SignIn.signInFactory, record -> {
                logger.info("received sign-in: " + record);
                reader.cancel();
                writer.cancel();
                acceptor.cancel();
            }, onError, interval);
        });
        // Targets the port this process listens on. PersistentConnect retries at the
        // DefaultReconnect interval until the connect succeeds.
        PersistentConnect.connect(service, new InetSocketAddress("localhost", port.getInt()), socket -> {
            writer = new WriterKeepAlive(socket, onError, interval);
            // The SignIn record carries the same keep-alive duration the writer uses.
            writer.write(RecordWriter.allocate_and_encode(new SignIn("group", "example", 42, keepalive.getDuration())),
                    error -> logger.info("sign-in sent: " + error));
        }, TracTracDefaults.DefaultReconnect);

        service.run();
        // getError reports how the loop ended once run has returned.
        logger.info("IOService finished: " + service.getError());
    }
}
