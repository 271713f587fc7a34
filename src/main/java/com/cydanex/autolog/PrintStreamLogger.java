/*
 * A backend that writes formatted lines to a PrintStream; STDOUT is its only instance and is bound
 * to System.out. Each getLogger call builds a new LoggerImpl that holds the threshold level passed
 * to get. A call logs when its level is at least that threshold, printing a UTC timestamp, the
 * thread name, the level, the short logger name and the message, followed by the stack trace if
 * one is given.
 */
package com.cydanex.autolog;

import com.cydanex.utils.StringUtils;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PrintStreamLogger {
	private final static class LoggerImpl extends Logger {
		/**
		 * SimpleDateFormat is not thread-safe, and this static instance is shared by all loggers
		 * and threads, so every use of it is synchronized.
		 */
		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS ");
		/**
		 * The number of trailing dot-separated name parts to keep; with 1, "com.x.Foo" becomes
		 * "Foo", and with 2 it would become "x.Foo".
		 */
		private static final int maxNameItems = 1;
		
		private final Level level;
		private final PrintStream out;
		private final String name;
		
		static {
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		private LoggerImpl(Level level, PrintStream out, String name) {
			this.level = level;
			this.out = out;
			{
				// A name without dots splits into one part and is kept whole; with maxNameItems at
				// 1, the loop body never runs.
				String[] nameitems = name.split("\\.");
				if (nameitems.length > 1) {
					name = nameitems[nameitems.length - 1];
					for (int n = 1; n < maxNameItems; n++)
						name = nameitems[nameitems.length - 1 - n] + "." + name;
				}
				this.name = StringUtils.rightPad(name, 25) + " ";
			}
		}
		
		private String format(String type, Object obj) {
			String time;
			synchronized (dateFormat) {
				time = dateFormat.format(new Date());
			}
			// The formatted time already ends with a space; the message is joined by string
			// concatenation, so a null message prints as "null".
			return    time
					+ StringUtils.rightPad(Thread.currentThread().getName(), 9)
					+ StringUtils.rightPad(type, 6)
					+ name
					+ obj;
		}
		
		private void log(Level messageLevel, Object obj, Throwable t) {
			// Example: with an INFO threshold (300), WARN (400) prints and DEBUG (200) does not;
			// with an OFF threshold (1000), even FATAL (600) is blocked.
			if (messageLevel.isGreaterOrEqual(level)) {
				out.println(format(messageLevel.toString(), obj));
				// The stack trace goes to the same stream, right after the message line.
				if (t != null)
					t.printStackTrace(out);
			}
		}

		/**
		 * This uses the same comparison as log, so each check is true exactly when a call at that
		 * level would print.
		 */
		@Override public boolean isTraceEnabled() { return Level.TRACE.isGreaterOrEqual(level); }
		@Override public boolean isDebugEnabled() { return Level.DEBUG.isGreaterOrEqual(level); }
		@Override public boolean isInfoEnabled()  { return Level.INFO.isGreaterOrEqual(level); }
		
		@Override public void trace(Object obj, Throwable t) { log(Level.TRACE, obj, t); }
		@Override public void debug(Object obj, Throwable t) { log(Level.DEBUG, obj, t); }
		@Override public void info (Object obj, Throwable t) { log(Level.INFO, obj, t); }
		@Override public void warn (Object obj, Throwable t) { log(Level.WARN, obj, t); }
		@Override public void error(Object obj, Throwable t) { log(Level.ERROR, obj, t); }
		@Override public void fatal(Object obj, Throwable t) { log(Level.FATAL, obj, t); }		
	}
	
	private final static class LoggerFactoryImpl implements ILoggerFactory {
		private final Level level;
		private final PrintStream out;
		private final String id;
		
		private LoggerFactoryImpl(Level level, PrintStream out, String id) {
			this.level = level;
			this.out = out;
			this.id = id;
		}

		/**
		 * Loggers are not cached: every call creates a new one, and all of them share this
		 * factory's stream and level.
		 */
		public Logger getLogger(String name) {
			return new LoggerImpl(level, out, name);
		}
		
		public String getBackendIdentifier() {
			return id;
		}
	}

	/**
	 * Each get call returns a new factory, so the threshold is fixed at the moment Configurator
	 * installs it.
	 */
	public final static IBackend STDOUT = new IBackend() {
		public ILoggerFactory get(Level level) {
			return new LoggerFactoryImpl(level, System.out, "STDOUT");
		}
	};
}
