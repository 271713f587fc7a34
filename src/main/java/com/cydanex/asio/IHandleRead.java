package com.cydanex.asio;

//
// Completion handler interface for read operations
//
public interface IHandleRead
{
	/**
	 * Called when a read operation  has finished.
	 * 
	 * @param error error state.
	 */
	public abstract void handle_read(IOError error);
}
