package com.cydanex.asio;

//
//Completion handler interface for accept operations
//
public interface IHandleAccept
{
	/**
	 * Called when an accept operation has finished.
	 * 
	 * @param socket socket for the accepted connection.
	 * @param error error state.
	 */
	public abstract void handle_accept(TCPSocket socket, IOError error);
}
