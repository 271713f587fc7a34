package com.cydanex.asio;

//
// Completion handler interface for connect operations
//
public interface IHandleConnect
{
	/**
	 * Called when a connect operation has finished.
	 * 
	 * @param error error state.
	 */
	public abstract void handle_connect(IOError error);
}
