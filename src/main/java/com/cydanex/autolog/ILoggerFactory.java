/*
 * Names its backend and hands out loggers by name for the Logger facade.
 */
package com.cydanex.autolog;

public interface ILoggerFactory {
	String getBackendIdentifier();

	Logger getLogger(String symbolic_name);
}
