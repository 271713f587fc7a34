/*
 * Abstract logging facade. Its static getLogger asks whatever factory Configurator holds at that
 * moment, so a logger keeps the backend that was current when it was obtained. Subclasses
 * implement the three enabled checks and the two-argument methods; the one-argument methods
 * forward with a null Throwable unless a subclass overrides them.
 */
package com.cydanex.autolog;

/**
 * Интерфейс вывода записей в журнал.
 */
public abstract class Logger {
	public static Logger getLogger(String name) { return Configurator.currentFactory.getLogger(name); }
	/**
	 * Uses the fully qualified class name, for example com.cydanex.autolog.Level.
	 */
	public static Logger getLogger(Class clazz) { return getLogger(clazz.getName()); }

	public abstract boolean isTraceEnabled() ;
	public abstract boolean isDebugEnabled() ;
	public abstract boolean isInfoEnabled() ;

	public abstract void trace(Object msg, Throwable t);
	public abstract void debug(Object msg, Throwable t);
	public abstract void info (Object msg, Throwable t);
	public abstract void warn (Object msg, Throwable t);
	public abstract void error(Object msg, Throwable t);
	public abstract void fatal(Object msg, Throwable t);
	
	public void trace(Object msg) { trace(msg, null); }
	public void debug(Object msg) { debug(msg, null); }
	public void info (Object msg) { info (msg, null); }
	public void warn (Object msg) { warn (msg, null); }
	public void error(Object msg) { error(msg, null); }
	public void fatal(Object msg) { fatal(msg, null); }
}
