package com.cydanex.asio;

//
// Completion handler interface for a timer
//
public interface IHandleTimeout
{
	/**
	 * Called if the given timer has timed out.
	 * 
	 * @param error will always be OK.
	 */
	public abstract void handle_timeout(IOError error);
}
