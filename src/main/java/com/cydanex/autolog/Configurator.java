/*
 * Holds the process-wide logger factory that Logger.getLogger reads, starting with the do-nothing
 * backend. init tries backends in order and keeps the first whose get returns non-null; if none
 * does, the current factory stays unchanged.
 */
package com.cydanex.autolog;

/**
 * Настройка логгера.
 * 
 * Выбирает первый подходящий логгер из переданных.
 */
public class Configurator {
	protected static ILoggerFactory currentFactory = NullLogger.NULL.get(Level.OFF);

	public static String getBackendIdentifier() {
		return currentFactory.getBackendIdentifier();
	}

	public static boolean setBackend(Level level, IBackend backend) {
		if (backend != null) {
			ILoggerFactory factory = backend.get(level);
	
			if (factory != null) {
				currentFactory = factory;
				return true;
			}
		}
		return false;
	}
	
	public static void init(Level level, IBackend... backends) {
		for (IBackend backend: backends) {
			if (setBackend(level, backend))
				break;
		}
	}
}
