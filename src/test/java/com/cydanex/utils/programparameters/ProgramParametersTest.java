/*
 * Tests command-line parameter parsing done through TracTracDefaults.parseParameters. Each test
 * builds Parameter objects, feeds them key=value strings, then reads the parsed values back from
 * those same objects, so each instance carries state from parse to its getters. The parse helper
 * captures what a failed parse prints to standard error. The tests cover typed values, defaults in
 * getSettings output, failures and their messages, and each type's own parse method, which returns
 * null on success or an error string.
 */
package com.cydanex.utils.programparameters;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.protocol.TracTracDefaults;
import com.cydanex.utils.Duration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProgramParametersTest {

    /** Runs parseParameters with stderr captured; returns what it printed, or null when it returned true. */
    private static String parse(String[] args, Parameter... parms) {
        // The original stream is saved so the finally block can restore it, even when parsing
        // throws; otherwise later tests would write into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            // The captured text is returned only when parseParameters reports failure, so a null
            // result means the parse succeeded.
            return TracTracDefaults.parseParameters(args, parms) ? null : out.toString();
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void goodArgumentsSetEachType() throws Exception {
        IntParameter port = new IntParameter("port", "port", 1024, 65535, 5100);
        StringParameter name = new StringParameter("name", "name", false, true);
        ChoiceParameter mode = new ChoiceParameter("mode", "mode", "live", "stored");
        DateTimeParameter from = new DateTimeParameter("from", "start", true);
        HostPortParameter server = new HostPortParameter("server", "server");
        IntListParameter ids = new IntListParameter("ids", "ids", 0, 100, false, true);
        URIParameter uri = new URIParameter("uri", "uri", true);
        UUIDParameter event = new UUIDParameter("event", "event", true);
        DurationParameter keepalive = new DurationParameter("keepalive", "keep-alive", TracTracDefaults.DefaultKeepAlive);
        UUID id = UUID.randomUUID();
        // "name=a=b" shows that only the first '=' splits key from value, "STORED" matches the
        // choice "stored" without regard to case, and "ids=1,2;3 4" shows that commas, semicolons
        // and spaces all separate list items.
        assertNull(parse(new String[] { "port=6000", "name=a=b", "mode=STORED", "from=2024-01-02 03:04:05",
                "server=localhost:2000", "ids=1,2;3 4", "uri=http://localhost/x", "event=" + id, "keepalive=1500ms" },
                port, name, mode, from, server, ids, uri, event, keepalive));
        assertEquals(6000, port.getInt());
        assertEquals("a=b", name.getString());
        // Choices are indexed from zero in the order given, so "stored" yields 1.
        assertEquals(1, mode.getChoice());
        assertEquals("2024-01-02 03:04:05", from.valueAsString());
        assertEquals("localhost", server.getHost());
        assertEquals(2000, server.getPort());
        assertEquals(Arrays.asList(1, 2, 3, 4), ids.getInts());
        assertEquals(new URI("http://localhost/x"), uri.getURI());
        assertEquals(id, event.getUUID());
        assertEquals(1500, keepalive.getDuration().inMillis());
    }

    @Test
    void defaultsStandWhenNotGiven() {
        IntParameter port = new IntParameter("port", "port", 1024, 65535, 5100);
        DurationParameter keepalive = new DurationParameter("keepalive", "keep-alive", TracTracDefaults.DefaultKeepAlive);
        assertNull(parse(new String[0], port, keepalive));
        assertEquals(5100, port.getInt());
        assertEquals(TracTracDefaults.DefaultKeepAlive, keepalive.getDuration());
        // getSettings lists every parameter as name=value, including unset ones at their defaults;
        // the default keep-alive is rendered as "10s".
        assertEquals(Arrays.asList("port=5100", "keepalive=10s"),
                new ProgramParameters("help", port, keepalive).getSettings());
        DurationParameter wait = new DurationParameter("wait", "wait", Duration.zero, Duration.forever, true);
        ChoiceParameter mode = new ChoiceParameter("mode", "mode", true, "live", "stored");
        // These parameters get no default, so getSettings reports them as "not set" instead of a
        // value.
        assertEquals(Arrays.asList("wait=not set", "mode=not set"), new ProgramParameters("help", wait, mode).getSettings());
    }

    @Test
    void failuresReturnFalseWithUsage() {
        // Each case pairs a bad argument with a fragment of the expected message.
        String[][] cases = {
            { "colour=red", "Unknown option: colour" },
            { "port", "Argument must have form key=value" },
            { "port=abc", "Expecting integer, got 'abc'" },
            { "port=1", "Illegal value 1 (must be in [1024,65535])" },
            { "keepalive=10 parsecs", "'10 parsecs'" },
            { "keepalive=-5s", "Illegal duration -5s (must be 0ms or larger)" },
            { "timeout=1min", "Illegal duration 1min (must be in [1s,30s])" },
        };
        for (String[] c : cases) {
            // "name=x" is added to every case so that the missing required name doesn't replace
            // the error under test.
            String printed = parse(new String[] { c[0], "name=x" }, parameters());
            assertNotNull(printed, c[0]);
            assertTrue(printed.contains(c[1]), printed);
            // Every failure prints the full usage as well as the error, with each description and
            // its default.
            assertTrue(printed.contains("keep-alive interval (default: 10s)"), printed);
        }
        String missing = parse(new String[] { "port=2000" }, parameters());
        assertTrue(missing.contains("Required option: name"), missing);
        // Here "help" comes before an unknown option, yet no unknown-option error appears. The
        // output is only the usage listing, which starts with a line break and the first parameter
        // indented by two spaces.
        String help = parse(new String[] { "name=x", "help", "colour=red" }, parameters());
        assertFalse(help.contains("Unknown option"), help);
        assertTrue(help.startsWith(System.lineSeparator() + "  port"), help);
    }

    /**
     * Fresh instances are built for each call, so values set by one parse can't leak into the next
     * case.
     */
    private static Parameter[] parameters() {
        return new Parameter[] {
            new IntParameter("port", "port", 1024, 65535, 5100),
            new StringParameter("name", "name", false, true),
            new DurationParameter("keepalive", "keep-alive interval", TracTracDefaults.DefaultKeepAlive),
            new DurationParameter("timeout", "timeout", new Duration(1, Duration.Unit.SECONDS),
                    new Duration(30, Duration.Unit.SECONDS), false),
        };
    }

    @Test
    void eachTypeRejectsBadValues() {
        // With false as its third argument, StringParameter rejects an empty value; with true it
        // accepts it.
        assertNotNull(new StringParameter("s", "s", false, "d").parse(""));
        assertNull(new StringParameter("s", "s", true, "d").parse(""));
        assertNotNull(new ChoiceParameter("c", "c", "a", "b").parse("x"));
        // A bare date is rejected; the first test shows that a time part is also needed.
        assertNotNull(new DateTimeParameter("d", "d", true).parse("2024-01-02"));
        HostPortParameter hp = new HostPortParameter("h", "h");
        assertEquals("Must have format 'host:port'", hp.parse("localhost"));
        // "80" is a valid number here, but it is still rejected as a port.
        assertEquals("Illegal port number 80", hp.parse("localhost:80"));
        assertEquals("Illegal port number x", hp.parse("localhost:x"));
        IntListParameter ids = new IntListParameter("i", "i", 0, 10, false, true);
        // Blank input fails when the fifth argument is false. emptyOk, below, accepts "" and still
        // counts as set.
        assertEquals("Expecting integer value(s)", ids.parse(" "));
        assertEquals("Illegal value 11 (must be in [0,10])", ids.parse("1,11"));
        assertEquals("Illegal number format: x", ids.parse("x"));
        IntListParameter emptyOk = new IntListParameter("i", "i", 0, 10, true, true);
        assertNull(emptyOk.parse(""));
        assertTrue(emptyOk.isSet());
        assertEquals("Empty URI not allowed", new URIParameter("u", "u", URI.create("http://a/"), false).parse(""));
        // The space inside the host makes the URI syntax invalid.
        assertNotNull(new URIParameter("u", "u", true).parse("http://bad host/"));
        assertNotNull(new UUIDParameter("u", "u", true).parse("not-a-uuid"));
    }
}
