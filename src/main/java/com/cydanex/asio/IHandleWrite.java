package com.cydanex.asio;

//
// Completion handler interface for write operations
//
public interface IHandleWrite
{
	/**
	 * Called when a write operation has finished.
	 * 
	 * @param error error state.
	 */
	public abstract void handle_write(IOError error);
}
