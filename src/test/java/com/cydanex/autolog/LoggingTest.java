/*
 * Tests the logging Configurator: choosing a backend, filtering by level, the standard-output line
 * format, and keeping the current backend when a replacement fails. Backend choice is static, so
 * every test restores standard output and the null backend afterwards.
 */
package com.cydanex.autolog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoggingTest {
    private final PrintStream stdout = System.out;

    @AfterEach
    void restore() {
        System.setOut(stdout);
        // Resets the static backend so one test's configuration cannot leak into the next.
        Configurator.setBackend(Level.OFF, NullLogger.NULL);
    }

    @Test
    void initPicksLog4jWhenItIsOnTheClassPath() {
        // init is given backends in order of preference. This test expects Log4j to be chosen.
        Configurator.init(Level.INFO, Log4jLogger.LOG4J, PrintStreamLogger.STDOUT);
        assertEquals("LOG4J", Configurator.getBackendIdentifier());
        Logger logger = Logger.getLogger(LoggingTest.class);
        assertTrue(logger.isInfoEnabled());
        assertFalse(logger.isDebugEnabled());
        assertFalse(logger.isTraceEnabled());
        logger.info("through log4j");
    }

    @Test
    void stdoutWritesAtOrAboveItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Replaces System.out so the output of the STDOUT backend can be captured.
        System.setOut(new PrintStream(out, true));
        assertTrue(Configurator.setBackend(Level.INFO, PrintStreamLogger.STDOUT));
        assertEquals("STDOUT", Configurator.getBackendIdentifier());
        Logger logger = Logger.getLogger("com.example.Worker");
        logger.debug("dropped debug");
        logger.trace("dropped trace");
        logger.info("kept info");
        logger.error("kept error", new IllegalStateException("the cause"));
        String[] lines = out.toString().split("\\R");
        // The expected format is a timestamp with milliseconds, the level padded to five
        // characters, then the simple class name "Worker" followed by 20 spaces, then the message.
        // The package is dropped.
        assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} .*INFO  Worker {20}kept info"), lines[0]);
        assertTrue(lines[1].endsWith("ERROR Worker                    kept error"), lines[1]);
        // The throwable's toString is expected on its own line after the message.
        assertEquals("java.lang.IllegalStateException: the cause", lines[2]);
        assertFalse(out.toString().contains("dropped"));
        assertFalse(logger.isDebugEnabled());
    }

    @Test
    void failedBackendsKeepTheCurrentOne() {
        assertTrue(Configurator.setBackend(Level.ALL, NullLogger.NULL));
        // A null backend and a backend that returns null are both rejected, and the NULL backend
        // stays in place.
        assertFalse(Configurator.setBackend(Level.ALL, null));
        assertFalse(Configurator.setBackend(Level.ALL, level -> null));
        assertEquals("NULL", Configurator.getBackendIdentifier());
        // init skips the backend that fails and settles on STDOUT, the next one in the list.
        Configurator.init(Level.ALL, level -> null, PrintStreamLogger.STDOUT, NullLogger.NULL);
        assertEquals("STDOUT", Configurator.getBackendIdentifier());
        assertTrue(Logger.getLogger("x").isTraceEnabled());
        // NullLogger's loggers report info as disabled even at Level.ALL.
        assertFalse(NullLogger.NULL.get(Level.ALL).getLogger("x").isInfoEnabled());
    }
}
