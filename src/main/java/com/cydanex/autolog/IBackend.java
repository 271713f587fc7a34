/*
 * Makes a logger factory for a threshold level; null means the backend cannot be used.
 */
package com.cydanex.autolog;

public interface IBackend {
	ILoggerFactory get(Level level);
}
