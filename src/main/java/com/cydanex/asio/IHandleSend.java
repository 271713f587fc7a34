package com.cydanex.asio;

//
// Completion handler interface for send operations
//
public interface IHandleSend
{
	/**
	 * Called when a send operation has finished.
	 * 
	 * @param error error state.
	 */
	public abstract void handle_send(IOError error);
}
