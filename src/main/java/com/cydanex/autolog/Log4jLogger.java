/*
 * Adapts the org.apache.log4j API, if it is found at runtime, to Logger through reflection, so
 * there is no compile-time dependency on it. The LOG4J backend's get loads Log4j's Logger class
 * from the system class loader. It configures Log4j from logging.conf or with a console appender,
 * looks up the Logger methods once and stores them in a LoggerFactoryImpl. Each getLogger call
 * then fetches a Log4j logger and wraps it, together with those Method handles, in a LoggerImpl
 * that invokes them. Any reflection failure in get returns null so Configurator moves to the next
 * backend, and failures while logging are swallowed.
 */
package com.cydanex.autolog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Использует Log4j если он доступен в рантайме и имеет правильную версию.
 */
public class Log4jLogger {
	/**
	 * A relative path, resolved against the process working directory; if a regular file exists
	 * there, it is used instead of the built-in console setup.
	 */
	private final static String defaultLogSettings = "logging.conf";
	
	// Набор методов логгера не имеет интерфейса.
	// Делаем свой.
	private final static class LoggerImpl extends Logger {
		/**
		 * The Log4j logger instance that every Method handle below is invoked on.
		 */
		private final Object obj_logger;
		private final Method meth_trace_ex;
		private final Method meth_debug_ex;
		private final Method meth_info_ex;
		private final Method meth_warn_ex;
		private final Method meth_error_ex;
		private final Method meth_fatal_ex;
		/**
		 * The three trace handles may be null when Log4j's Logger lacks them; the other handles
		 * always come from mandatory lookups in get.
		 */
		private final Method meth_trace;
		private final Method meth_debug;
		private final Method meth_info;
		private final Method meth_warn;
		private final Method meth_error;
		private final Method meth_fatal;
		private final Method meth_is_trace;
		private final Method meth_is_debug;
		private final Method meth_is_info;

		private LoggerImpl(Object obj_logger, Method meth_trace_ex, Method meth_debug_ex, Method meth_info_ex, Method meth_warn_ex, Method meth_error_ex, Method meth_fatal_ex,
				           Method meth_trace, Method meth_debug, Method meth_info, Method meth_warn, Method meth_error, Method meth_fatal,
				           Method meth_is_trace, Method meth_is_debug, Method meth_is_info) {
			this.obj_logger = obj_logger;
			this.meth_trace_ex = meth_trace_ex;
			this.meth_debug_ex = meth_debug_ex;
			this.meth_info_ex = meth_info_ex;
			this.meth_warn_ex = meth_warn_ex;
			this.meth_error_ex = meth_error_ex;
			this.meth_fatal_ex = meth_fatal_ex;
			this.meth_trace = meth_trace;
			this.meth_debug = meth_debug;
			this.meth_info = meth_info;
			this.meth_warn = meth_warn;
			this.meth_error = meth_error;
			this.meth_fatal = meth_fatal;
			this.meth_is_trace = meth_is_trace;
			this.meth_is_debug = meth_is_debug;
			this.meth_is_info = meth_is_info;
		}

		/**
		 * The null check is needed because the trace lookup is optional; a missing method or any
		 * invocation failure reports trace as disabled.
		 */
		@Override public boolean isTraceEnabled() {
			try {
				return meth_is_trace != null && (Boolean)meth_is_trace.invoke(obj_logger);
			} catch (Exception ex) { return false; }
		}
		/**
		 * Any reflection failure, including a failed cast of the result, reads as disabled, so
		 * callers that guard with this check simply skip logging.
		 */
		@Override public boolean isDebugEnabled() {
			try {
				return (Boolean)meth_is_debug.invoke(obj_logger);
			} catch (Exception ex) { return false; }
		}
		@Override public boolean isInfoEnabled() {
			try {
				return (Boolean)meth_is_info.invoke(obj_logger);
			} catch (Exception ex) { return false; }
		}

		/**
		 * Without trace support, trace calls are dropped rather than mapped to another level.
		 */
		@Override public void trace(Object obj, Throwable t) {
			if (meth_trace_ex == null)
				return;
			try {
				meth_trace_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		/**
		 * Overrides Logger's one-argument default so the call goes to Log4j's one-argument method
		 * instead of passing a null Throwable.
		 */
		@Override public void trace(Object obj) {
			if (meth_trace == null)
				return;
			try {
				meth_trace.invoke(obj_logger, obj);
			} catch (Exception ex) {}
		}
		/**
		 * Exceptions from the reflective call, including those thrown inside Log4j and wrapped in
		 * InvocationTargetException, are discarded, so logging never throws to the caller.
		 */
		@Override public void debug(Object obj, Throwable t) {
			try {
				meth_debug_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		@Override public void debug(Object obj) {
			try {
				meth_debug.invoke(obj_logger, obj);
				} catch (Exception ex) {}
			}
		@Override public void info(Object obj, Throwable t) {
			try {
				meth_info_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		@Override public void info(Object obj) {
			try {
				meth_info.invoke(obj_logger, obj);
			} catch (Exception ex) {}
		}
		@Override public void warn(Object obj, Throwable t) {
			try {
				meth_warn_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		@Override public void warn(Object obj) {
			try {
				meth_warn.invoke(obj_logger, obj);
			} catch (Exception ex) {}
		}
		@Override public void error(Object obj, Throwable t) {
			try {
				meth_error_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		@Override public void error(Object obj) {
			try {
				meth_error.invoke(obj_logger, obj);
			} catch (Exception ex) {}
		}
		@Override public void fatal(Object obj, Throwable t) {
			try {
				meth_fatal_ex.invoke(obj_logger, obj, t);
			} catch (Exception ex) {}
		}
		@Override public void fatal(Object obj) {
			try {
				meth_fatal.invoke(obj_logger, obj);
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Holds the Method handles resolved once by get and passes the same handles to every
	 * LoggerImpl it creates; only the Log4j logger object differs between loggers.
	 */
	private static final class LoggerFactoryImpl implements ILoggerFactory {
		private final Method meth_getLogger;
		private final Method meth_trace_ex;
		private final Method meth_debug_ex;
		private final Method meth_info_ex;
		private final Method meth_warn_ex;
		private final Method meth_error_ex;
		private final Method meth_fatal_ex;
		private final Method meth_trace;
		private final Method meth_debug;
		private final Method meth_info;
		private final Method meth_warn;
		private final Method meth_error;
		private final Method meth_fatal;
		private final Method meth_is_trace;
		private final Method meth_is_debug;
		private final Method meth_is_info;

		private LoggerFactoryImpl(Method meth_getLogger, Method meth_trace_ex, Method meth_debug_ex, Method meth_info_ex, Method meth_warn_ex, Method meth_error_ex, Method meth_fatal_ex,
				                  Method meth_trace, Method meth_debug, Method meth_info, Method meth_warn, Method meth_error, Method meth_fatal,
		                          Method meth_is_trace, Method meth_is_debug, Method meth_is_info) {
			this.meth_getLogger = meth_getLogger;
			this.meth_trace_ex = meth_trace_ex;
			this.meth_debug_ex = meth_debug_ex;
			this.meth_info_ex = meth_info_ex;
			this.meth_warn_ex = meth_warn_ex;
			this.meth_error_ex = meth_error_ex;
			this.meth_fatal_ex = meth_fatal_ex;
			this.meth_trace = meth_trace;
			this.meth_debug = meth_debug;
			this.meth_info = meth_info;
			this.meth_warn = meth_warn;
			this.meth_error = meth_error;
			this.meth_fatal = meth_fatal;
			this.meth_is_trace = meth_is_trace;
			this.meth_is_debug = meth_is_debug;
			this.meth_is_info = meth_is_info;
		}

		public Logger getLogger(String name) {
			try {
				// Log4j's getLogger is static, hence the null receiver; any failure here makes
				// this method return null instead of a logger.
				Object obj_logger = meth_getLogger.invoke(null, name);
				return new LoggerImpl(obj_logger, meth_trace_ex, meth_debug_ex, meth_info_ex, meth_warn_ex, meth_error_ex, meth_fatal_ex, meth_trace, meth_debug, meth_info, meth_warn, meth_error, meth_fatal, meth_is_trace, meth_is_debug, meth_is_info);
			} catch (Exception ex) {
				return null;
			}
		}
		
		/**
		 * Constant identifier reported through Configurator.getBackendIdentifier.
		 */
		public String getBackendIdentifier() {
			return "LOG4J";
		}
	}
	
	public final static IBackend LOG4J = new IBackend() {
		// Passes the file path to PropertyConfigurator.configure, which reads it as a properties
		// file.
		private void setConfigFromFile(ClassLoader loader, String filename) throws Exception {
			Class<?> class_PropertyConfigurator = loader.loadClass("org.apache.log4j.PropertyConfigurator");
			Method meth_configure = class_PropertyConfigurator.getMethod("configure", String.class);
			meth_configure.invoke(null, filename);
		}

		// Builds the fallback setup, a PatternLayout written through a ConsoleAppender attached to
		// the root logger. The pattern prints the date, the thread in 6 columns, the level in 5
		// columns, the last segment of the logger name in 30 columns, and then the message and a
		// line break.
		private void setDefaultConfig(ClassLoader loader, Class<?> class_Logger, Level level) throws Exception {
			Class<?> class_Layout = loader.loadClass("org.apache.log4j.Layout");
			
			Class<?> class_PatternLayout = loader.loadClass("org.apache.log4j.PatternLayout");
			Constructor constr_PatternLayout = class_PatternLayout.getConstructor(String.class);
			Object obj_PatternLayout = constr_PatternLayout.newInstance("%d %-6t %-5p %-30c{1} %m%n");

			Class<?> class_ConsoleAppender = loader.loadClass("org.apache.log4j.ConsoleAppender");
			// The constructor is looked up by the Layout parameter type because getConstructor
			// matches the declared parameter types exactly, not the PatternLayout subclass.
			Constructor constr_ConsoleAppender = class_ConsoleAppender.getConstructor(class_Layout);
			Object obj_ConsoleAppender = constr_ConsoleAppender.newInstance(obj_PatternLayout);
				
			// уровень по умолчанию
			Class<?> class_Level = loader.loadClass("org.apache.log4j.Level");
			// Maps our level to the Log4j static field of the same name through toString, so
			// Level.WARN selects the field WARN; a name with no matching public field falls back
			// to DEBUG.
			Field field_Level = null;
			try {
				field_Level = class_Level.getField(level.toString());
			} catch (Exception ex) {
			}
			if (field_Level == null)
				field_Level = class_Level.getField("DEBUG");
			
			Class<?> class_Appender = loader.loadClass("org.apache.log4j.Appender");
			Method meth_Logger_getRootLogger = class_Logger.getMethod("getRootLogger");
			Method meth_Logger_setLevel = class_Logger.getMethod("setLevel", class_Level);
			Method meth_Logger_addAppender = class_Logger.getMethod("addAppender", class_Appender);

			Object obj_rootLogger = meth_Logger_getRootLogger.invoke(null);
			
			// настройка корневого
			meth_Logger_setLevel.invoke(obj_rootLogger, field_Level.get(null));
			// The appender is added to whatever the root logger already has, and each call to get
			// that takes this path adds one more.
			meth_Logger_addAppender.invoke(obj_rootLogger, obj_ConsoleAppender);
		}
		
		@Override
		public ILoggerFactory get(Level level) {
			// Log4j must be visible to the system class loader; if the class cannot be loaded, the
			// catch below makes get return null.
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			try {
				Class<?> class_Logger = loader.loadClass("org.apache.log4j.Logger");
				Method meth_getLogger = class_Logger.getMethod("getLogger", String.class);
				
				// Configuration runs before the method lookups, so a failure in either step makes
				// get return null, while any configuration already applied stays in place.
				if (new File(defaultLogSettings).isFile())
					setConfigFromFile(loader, defaultLogSettings);
				else
					setDefaultConfig(loader, class_Logger, level);
	
				// These lookups are mandatory: getMethod throws NoSuchMethodException instead of
				// returning null, and the outer catch turns that into a null factory.
				Method meth_debug_ex = class_Logger.getMethod("debug", Object.class, Throwable.class);
				Method meth_info_ex = class_Logger.getMethod("info", Object.class, Throwable.class);
				Method meth_warn_ex = class_Logger.getMethod("warn", Object.class, Throwable.class);
				Method meth_error_ex = class_Logger.getMethod("error", Object.class, Throwable.class);
				Method meth_fatal_ex = class_Logger.getMethod("fatal", Object.class, Throwable.class);
				
				Method meth_debug = class_Logger.getMethod("debug", Object.class);
				Method meth_info = class_Logger.getMethod("info", Object.class);
				Method meth_warn = class_Logger.getMethod("warn", Object.class);
				Method meth_error = class_Logger.getMethod("error", Object.class);
				Method meth_fatal = class_Logger.getMethod("fatal", Object.class);
				Method meth_is_debug = class_Logger.getMethod("isDebugEnabled");
				Method meth_is_info = class_Logger.getMethod("isInfoEnabled");

				// The trace group is optional and is looked up in order. If isTraceEnabled alone
				// is missing, meth_trace_ex and meth_trace stay set, meth_is_trace stays null, and
				// isTraceEnabled then reports false.
				Method meth_trace_ex = null, meth_trace = null, meth_is_trace = null;
				try {
					// Если Logger не имеет таких методов, все вызовы в LoggerImpl не произведутся
					meth_trace_ex = class_Logger.getMethod("trace", Object.class, Throwable.class);
					meth_trace = class_Logger.getMethod("trace", Object.class);
					meth_is_trace = class_Logger.getMethod("isTraceEnabled");
				} catch (Exception ex) {}
				
				return new LoggerFactoryImpl(meth_getLogger, meth_trace_ex, meth_debug_ex, meth_info_ex, meth_warn_ex, meth_error_ex, meth_fatal_ex, meth_trace, meth_debug, meth_info, meth_warn, meth_error, meth_fatal, meth_is_trace, meth_is_debug, meth_is_info);
			} catch (Exception e) {}
			// Reached only through the catch, which tells Configurator to try the next backend.
			return null;
		}
	};
}
