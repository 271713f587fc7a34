/*
 * A backend that never fails: its get ignores the level and returns one shared factory, which
 * hands the same do-nothing logger out for every name. Configurator starts with it, and passing
 * NULL last to init ensures that init ends with a non-null factory, since NULL's get always
 * returns one.
 */
package com.cydanex.autolog;

/**
 * Логгер, который ничего не выводит.
 */
public class NullLogger {
	/**
	 * Only the static NULL backend is meant to be used, so instances are blocked.
	 */
	private NullLogger() {}
	
	private final static Logger nullLogger = new Logger() {
		@Override public boolean isTraceEnabled() { return false; }
		@Override public boolean isDebugEnabled() { return false; }
		@Override public boolean isInfoEnabled()  { return false; }
		
		@Override public void trace(Object obj, Throwable t) {}
		@Override public void debug(Object obj, Throwable t) {}
		@Override public void info (Object obj, Throwable t) {}
		@Override public void warn (Object obj, Throwable t) {}
		@Override public void error(Object obj, Throwable t) {}
		@Override public void fatal(Object obj, Throwable t) {}
	};
	
	private final static ILoggerFactory nullFactory = new ILoggerFactory() {
		public Logger getLogger(String name) {
			return nullLogger;
		}
		
		public String getBackendIdentifier() {
			return "NULL";
		}
	};

	public final static IBackend NULL = new IBackend() {
		public ILoggerFactory get(Level level) {
			return nullFactory;
		}
	};
}
